// Part of the stand-in for the station's servers: computes each answer from station.json and
// the clock.
package vellavio.ru.relaxfm.stubs.server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the station's servers (see StationServer): computes every answer of
 * the REST API from the data file station.json and the clock. The JSON keys are the field names of
 * the app's model classes (vellavio.ru.relaxfm.model.*).
 *
 * Each channel plays its playlist in a loop that started at data.epoch (epoch seconds); every
 * item lasts its track's duration. Local times (history times, the searched hour, news dates) are
 * read in the clock's zone.
 */
class Station {

    static class Data {
        long epoch;
        int mainChannel;
        int historySize;
        int newsPageSize;
        List<Integer> silentHours;
        int archiveDays;
        String archiveText;
        List<String> streamServers;
        int failingStreams;
        List<String> videoServices;
        List<TrackData> tracks;
        List<ChannelData> channels;
        List<NewsData> news;
        Map<String, List<ProgramData>> programs;
        Map<String, List<ActionData>> actions;
        List<Integer> novelties;
        List<Integer> chart;
        Map<String, List<Integer>> popular;
    }

    static class TrackData {
        int id;
        String artist;
        String artistFull;
        String title;
        long duration;
        boolean cover;
        boolean sample;
        boolean advertising;
    }

    static class ChannelData {
        int id;
        String rusName;
        List<Integer> groups;
        String format;
        int quality;
        String socketName;
        List<Integer> playlist;
    }

    static class NewsData {
        int id;
        int rubric;
        String title;
        String text;
        String published;
        boolean image;
    }

    static class ProgramData {
        int id;
        String title;
        String caption;
        String time;
        String text;
        boolean picture;
    }

    static class ActionData {
        int id;
        String title;
        String date;
        String text;
        boolean picture;
    }

    /** One item of a channel's loop: the track and the second it starts. */
    static class Slot {
        final TrackData track;
        final long start;

        Slot(TrackData track, long start) {
            this.track = track;
            this.start = start;
        }

        long end() {
            return start + track.duration;
        }
    }

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    final Data data;
    private final String root;
    private final Map<Integer, TrackData> tracks = new HashMap<>();
    volatile Clock clock = Clock.systemDefaultZone();

    Station(String root) {
        this.root = root;
        try (Reader reader = new InputStreamReader(Station.class.getResourceAsStream("station.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        } catch (Exception e) {
            throw new IllegalStateException("station.json", e);
        }
        for (TrackData track : data.tracks) tracks.put(track.id, track);
    }

    long now() {
        return clock.millis() / 1000;
    }

    ChannelData channel(int id) {
        for (ChannelData channel : data.channels) if (channel.id == id) return channel;
        return null;
    }

    /** The channel whose socketName is the web socket's channelName, else the main channel. */
    ChannelData socketChannel(String name) {
        for (ChannelData channel : data.channels) if (name != null && name.equals(channel.socketName)) return channel;
        return channel(data.mainChannel);
    }

    /** The item on air at second t. */
    Slot slotAt(ChannelData channel, long t) {
        long cycle = 0;
        for (int id : channel.playlist) cycle += tracks.get(id).duration;
        long into = Math.floorMod(t - data.epoch, cycle);
        long start = t - into;
        for (int id : channel.playlist) {
            TrackData track = tracks.get(id);
            if (into < track.duration) return new Slot(track, start);
            into -= track.duration;
            start += track.duration;
        }
        throw new IllegalStateException();
    }

    // ---- answers (null: the channel or list is not in the data, answered 404) ----

    /** getTrackInfo / getTrackInfo101 and the web socket text: TrackManager. */
    Object track(int channelId) {
        ChannelData channel = channel(channelId);
        if (channel == null) return null;
        Slot slot = slotAt(channel, now());
        return ok(map("shorting", shorting(slot.track), "stat", map("finishSong", slot.end())));
    }

    /**
     * getHistoryBroadcast (HistoryManager, result.list) and getHistoryBroadcast101
     * (HistoryManager101, result is the list): the last historySize songs that started by now,
     * newest first, the current one included; advertising is not logged.
     */
    Object history(int channelId, boolean v101) {
        ChannelData channel = channel(channelId);
        if (channel == null) return null;
        List<Object> list = new ArrayList<>();
        for (Slot slot = slotAt(channel, now()); list.size() < data.historySize; slot = slotAt(channel, slot.start - 1)) {
            if (slot.track.advertising) continue;
            list.add(map("titleExecutor", slot.track.artist, "titleTrack", slot.track.title,
                    "mdbUidTrack", slot.track.id, "shorting", shorting(slot.track),
                    "was_time", map("time", TIME.format(local(slot.start)))));
        }
        return ok(v101 ? list : map("list", list));
    }

    /**
     * getsearchBroadcastAir: the songs that started in the hour before the requested minute and
     * have aired by now, outside the silent hours. Nothing there gives result false; a period
     * older than the archive gives the archive text.
     */
    Object air(int month, int day, int year, int hour, int minute, String order) {
        ZonedDateTime end = ZonedDateTime.of(year, month, day, hour, minute, 0, 0, clock.getZone());
        ZonedDateTime begin = end.minusHours(1);
        if (end.toEpochSecond() < now() - data.archiveDays * 86400L) return ok(data.archiveText);
        ChannelData channel = channel(data.mainChannel);
        List<Object> tracks = new ArrayList<>();
        for (Slot slot = slotAt(channel, Math.min(end.toEpochSecond(), now())); slot.start >= begin.toEpochSecond(); slot = slotAt(channel, slot.start - 1)) {
            if (slot.track.advertising || data.silentHours.contains(local(slot.start).getHour())) continue;
            tracks.add(map("titleExecutor", slot.track.artist, "titleTrack", slot.track.title, "shorting", shorting(slot.track)));
        }
        if (tracks.isEmpty()) return ok(false);
        if ("ASC".equalsIgnoreCase(order)) Collections.reverse(tracks);
        return ok(map("tracks", tracks, "period", map(
                "startDateString", DATE.format(begin), "startTimeString", TIME.format(begin), "endTimeString", TIME.format(end))));
    }

    /** listChannels: ThematicManager, the channels of the group. */
    Object channels(int group) {
        List<Object> list = new ArrayList<>();
        for (ChannelData channel : data.channels) {
            if (!channel.groups.contains(group)) continue;
            list.add(map("id", channel.id, "rusName", channel.rusName, "aacFormat", "AAC".equals(channel.format) ? 1 : 0,
                    "format", channel.format, "quality", channel.quality));
        }
        return map("result", list);
    }

    /** listServers: ServerManager, one stream URL of this server per name in streamServers. */
    Object servers(int channelId, String type, String format, int quality) {
        List<Object> list = new ArrayList<>();
        if (channel(channelId) != null)
            for (String name : data.streamServers)
                list.add(map("urlStream", root + "/stream/" + name + "/" + channelId + "-" + type + "-" + format + "-" + quality));
        return ok(list);
    }

    /** getAboutStation: VideoStreamManager, a page of this server per video service. */
    Object about() {
        List<Object> links = new ArrayList<>();
        for (String service : data.videoServices) links.add(map("service", service, "url", root + "/video/" + service));
        return ok(map("linksToVideoStream", links));
    }

    /**
     * listNews / listNews20: NewsManager. The published news of the requested rubrics, newest
     * first, newsPageSize from offset; list false past the end.
     */
    Object news(int offset, String rubrics, int width, int height) {
        List<String> wanted = List.of(rubrics.split(","));
        LocalDateTime now = LocalDateTime.now(clock);
        List<NewsData> found = new ArrayList<>();
        for (NewsData news : data.news)
            if (wanted.contains(String.valueOf(news.rubric)) && !LocalDateTime.parse(news.published).isAfter(now)) found.add(news);
        found.sort((a, b) -> b.published.compareTo(a.published));
        List<Object> list = new ArrayList<>();
        for (int i = offset; i < found.size() && i < offset + data.newsPageSize; i++) {
            NewsData news = found.get(i);
            LocalDateTime published = LocalDateTime.parse(news.published);
            Object images = news.image
                    ? List.of(map("path", root + "/img/news-" + news.id + ".png?w=" + width + "&h=" + height, "y", height))
                    : false;
            list.add(map("id", news.id, "title", news.title, "text", news.text,
                    "pubDateString", DATE.format(published), "pubTime", TIME.format(published), "images", images));
        }
        return ok(map("list", list.isEmpty() ? false : list));
    }

    /**
     * getListProgramms: ProgrammsManager, limit programs of the section from offset (0 first,
     * then the item count, as for the news); an empty list past the end.
     */
    Object programs(String section, int offset, int limit, int width) {
        List<ProgramData> all = data.programs.getOrDefault(section, List.of());
        List<Object> list = new ArrayList<>();
        for (int i = offset; i < all.size() && list.size() < limit; i++) {
            ProgramData program = all.get(i);
            list.add(map("stringval", map("one", program.title, "two", program.caption),
                    "textval", map("one", program.text, "two", program.time),
                    "pictures", pictures(program.picture, "program-" + program.id, width, width / 2)));
        }
        return ok(map("list", list));
    }

    /** getListActions: ActionsManager, the actions of the section (empty for another section). */
    Object actions(String section, int width, int height) {
        List<Object> list = new ArrayList<>();
        for (ActionData action : data.actions.getOrDefault(section, List.of()))
            list.add(map("stringval", map("one", action.title, "two", action.date),
                    "textval", map("one", action.text),
                    "pictures", pictures(action.picture, "action-" + action.id, width, height)));
        return ok(map("list", list));
    }

    /** getMusicNovelties: NoveltiesManager. */
    Object novelties() {
        return ok(map("list", shortings(data.novelties, data.novelties.size())));
    }

    /** getChartTracks: ChartManager. */
    Object chart() {
        return ok(map("list", shortings(data.chart, data.chart.size())));
    }

    /** getPopularTracks / getPopularTracks2: PopularTrackManager, the first count of the app's list. */
    Object popular(int app, int count) {
        return ok(shortings(data.popular.getOrDefault(String.valueOf(app), List.of()), count));
    }

    /** The track behind /sample/<id>.mp3, or null when it has no sample. */
    TrackData sample(int id) {
        TrackData track = tracks.get(id);
        return track != null && track.sample ? track : null;
    }

    // ---- shapes ----

    /** model.title.Short */
    private Map<String, Object> shorting(TrackData track) {
        String artistFull = track.artistFull != null ? track.artistFull : track.artist;
        return map("mdbUidTrack", track.id,
                "titleExecutor", track.artist,
                "titleExecutorFull", artistFull,
                "titleTrack", track.title,
                "title", track.artist.isEmpty() ? track.title : artistFull + " - " + track.title,
                "sample", track.sample ? root + "/sample/" + track.id + ".mp3" : false,
                "cover", track.cover
                        ? map("cover150", root + "/img/cover-" + track.id + "-150.png", "cover400", root + "/img/cover-" + track.id + "-400.png")
                        : false,
                "advertising", track.advertising ? "1" : "0");
    }

    private List<Object> shortings(List<Integer> ids, int count) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < ids.size() && i < count; i++) list.add(map("shorting", shorting(tracks.get(ids.get(i)))));
        return list;
    }

    private Map<String, Object> pictures(boolean picture, String name, int width, int height) {
        if (!picture) return map();
        return map("one", map("src", root + "/img/" + name + ".png?w=" + width + "&h=" + height, "height", height));
    }

    private ZonedDateTime local(long epochSecond) {
        return Instant.ofEpochSecond(epochSecond).atZone(clock.getZone());
    }

    private static Map<String, Object> ok(Object result) {
        return map("status", "1", "errorCode", "0", "result", result);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
