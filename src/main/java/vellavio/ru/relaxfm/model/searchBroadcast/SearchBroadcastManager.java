package vellavio.ru.relaxfm.model.searchBroadcast;

/**
 * Answer of getsearchBroadcastAir: {status, errorCode, result}. result is false or a message
 * text when nothing aired in the period, else the object callers turn into ResultSearchBroadcast.
 */
public class SearchBroadcastManager {
    private String status;
    private String errorCode;
    private Object result;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Object getResult() {
        return result;
    }
}
