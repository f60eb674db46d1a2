/*
 * Filled from JSON; status and errorCode come back as text, and the aired tracks sit two levels
 * down, in result.list.
 */
package vellavio.ru.relaxfm.model.history;

/**
 * Answer of getHistoryBroadcast: {status, errorCode, result: {list: [History]}}.
 */
public class HistoryManager {
    private String status;
    private String errorCode;
    private HistoryResult result;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public HistoryResult getResult() {
        return result;
    }
}
