/*
 * Retrofit turns each method into a Call, which ApiFactory binds to one of two base URLs from the
 * config; the paths are relative, since that base URL is given a trailing slash. Nothing is sent
 * until the caller executes or enqueues the Call. The channel calls name the channel by id and
 * type in the query. Two paths have two methods each, one returning the raw String and one a
 * parsed manager, because the converter is picked by the declared return type.
 */
package vellavio.ru.relaxfm.network;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;
import vellavio.ru.relaxfm.model.history.HistoryManager;
import vellavio.ru.relaxfm.model.history.HistoryManager101;
import vellavio.ru.relaxfm.model.listServers.ServerManager;
import vellavio.ru.relaxfm.model.news.NewsManager;
import vellavio.ru.relaxfm.model.popularTrack.PopularTrackManager;
import vellavio.ru.relaxfm.model.searchBroadcast.SearchBroadcastManager;
import vellavio.ru.relaxfm.model.thematics.ThematicManager;
import vellavio.ru.relaxfm.model.title.TrackManager;
import vellavio.ru.relaxfm.model.videoStreaming.VideoStreamManager;

/**
 * The station's REST API. Every call takes the header map that MyApplication builds from the
 * config. Calls typed String hand the raw JSON to callers that parse and cache it themselves.
 */
public interface ServiceApi {

    @GET("api/track")
    Call<TrackManager> getTrackInfo(@HeaderMap Map<String, String> headers);

    /**
     * Same answer shape as getTrackInfo, but for the channel named by id and type.
     */
    @GET("api/channel/track")
    Call<TrackManager> getTrackInfo101(@HeaderMap Map<String, String> headers,
                                       @Query("channel") int channelId,
                                       @Query("type") String channelType);

    @GET("api/history")
    Call<HistoryManager> getHistoryBroadcast(@HeaderMap Map<String, String> headers);

    /**
     * The channel history comes as a bare list in result, hence HistoryManager101 rather than
     * HistoryManager.
     */
    @GET("api/channel/history")
    Call<HistoryManager101> getHistoryBroadcast101(@HeaderMap Map<String, String> headers,
                                                   @Query("channel") int channelId,
                                                   @Query("type") String channelType);

    /**
     * The servers answer depends on channel, type, format and quality, all sent as query values.
     */
    @GET("api/channel/servers")
    Call<ServerManager> listServers(@HeaderMap Map<String, String> headers,
                                    @Query("channel") int channelId,
                                    @Query("type") String channelType,
                                    @Query("format") String stationFormat,
                                    @Query("quality") int quality);

    @GET("api/channels")
    Call<ThematicManager> listChannels(@HeaderMap Map<String, String> headers,
                                       @Query("group") int idGroup);

    /**
     * The moment to search goes as five separate integers; result is typed Object, since it may be
     * false or a text.
     */
    @GET("api/air")
    Call<SearchBroadcastManager> getsearchBroadcastAir(@HeaderMap Map<String, String> headers,
                                                       @Query("month") int month,
                                                       @Query("day") int day,
                                                       @Query("year") int year,
                                                       @Query("hour") int hour,
                                                       @Query("minute") int minute,
                                                       @Query("order") String order);

    /**
     * Same path as listNews; this one is parsed by Gson into NewsManager, while that one returns
     * the raw body.
     */
    @GET("api/news")
    Call<NewsManager> listNews20(@HeaderMap Map<String, String> headers,
                                 @Query("offset") int offset,
                                 @Query("rubrics") String rubrics,
                                 @Query("width") int width,
                                 @Query("height") int height);

    @GET("api/news")
    Call<String> listNews(@HeaderMap Map<String, String> headers,
                          @Query("offset") int offset,
                          @Query("rubrics") String rubrics,
                          @Query("width") int width,
                          @Query("height") int height);

    @GET("api/about")
    Call<VideoStreamManager> getAboutStation(@HeaderMap Map<String, String> headers);

    /**
     * Raw body; ChartFragment parses it into ChartManager itself.
     */
    @GET("api/chart")
    Call<String> getChartTracks(@HeaderMap Map<String, String> headers);

    @GET("api/popular")
    Call<String> getPopularTracks(@HeaderMap Map<String, String> headers,
                                  @Query("app") int appId,
                                  @Query("count") int count);

    /**
     * Same path as getPopularTracks, but parsed by Gson through the SerializedName mapping in
     * PopularTrackManager.
     */
    @GET("api/popular")
    Call<PopularTrackManager> getPopularTracks2(@HeaderMap Map<String, String> headers,
                                                @Query("app") int appId,
                                                @Query("count") int count);

    /**
     * Raw body; callers parse it into NoveltiesManager.
     */
    @GET("api/novelties")
    Call<String> getMusicNovelties(@HeaderMap Map<String, String> headers);

    /**
     * Raw body, which ActionFragment parses into ActionsManager, as it does its cached copy.
     */
    @GET("api/actions")
    Call<String> getListActions(@HeaderMap Map<String, String> headers,
                                @Query("section") String section,
                                @Query("width") int width,
                                @Query("height") int height);

    /**
     * Raw body, parsed by ProgramsFragment into ProgrammsManager; section, offset, limit, keyword
     * and width go in the query.
     */
    @GET("api/programs")
    Call<String> getListProgramms(@HeaderMap Map<String, String> headers,
                                  @Query("section") String section,
                                  @Query("offset") int offset,
                                  @Query("limit") int limit,
                                  @Query("keyword") String keyword,
                                  @Query("width") int width);
}
