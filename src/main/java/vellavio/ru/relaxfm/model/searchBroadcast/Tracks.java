package vellavio.ru.relaxfm.model.searchBroadcast;

/**
 * One aired track. shorting is false, "" or "false" when the track has no details, else the
 * object SearchHistoryAdapter turns into a Short.
 */
public class Tracks {
    private String titleExecutor;
    private String titleTrack;
    private Object shorting;

    public String getTitleExecutor() {
        return titleExecutor;
    }

    public String getTitleTrack() {
        return titleTrack;
    }

    public Object getShorting() {
        return shorting;
    }
}
