package vellavio.ru.relaxfm.model.title;

/**
 * Answer of getTrackInfo and getTrackInfo101, and the text the title web socket pushes:
 * {status, errorCode, result: Track}.
 */
public class TrackManager {
    private String status;
    private String errorCode;
    private Track result;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Track getResult() {
        return result;
    }
}
