package vellavio.ru.relaxfm.model.history;

import vellavio.ru.relaxfm.model.title.Short;

/**
 * One aired track of the broadcast history: the time it aired (was_time.time, "HH:mm"), the
 * artist, the title and the track details. PlayerService builds one for each new track.
 */
public class History {
    private WasTime was_time;
    private Short shorting;
    private String mdbUidTrack;
    private String titleExecutor;
    private String titleTrack;

    public History() {
    }

    public History(String time, Short shorting, String mdbUidTrack, String titleExecutor, String titleTrack) {
        this.was_time = new WasTime(time);
        this.shorting = shorting;
        this.mdbUidTrack = mdbUidTrack;
        this.titleExecutor = titleExecutor;
        this.titleTrack = titleTrack;
    }

    public WasTime getWas_time() {
        return was_time;
    }

    public Short getShorting() {
        return shorting;
    }

    public String getTitleExecutor() {
        return titleExecutor;
    }

    public String getTitleTrack() {
        return titleTrack;
    }
}
