/*
 * Callers parse this from the raw String body; status and errorCode stay text, and the tracks lie
 * in result.list.
 */
package vellavio.ru.relaxfm.model.novelties;

/**
 * Answer of getMusicNovelties: {status, errorCode, result: {list: [NoveltiesItem]}}.
 */
public class NoveltiesManager {
    private String status;
    private String errorCode;
    private NoveltiesResult result;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public NoveltiesResult getResult() {
        return result;
    }
}
