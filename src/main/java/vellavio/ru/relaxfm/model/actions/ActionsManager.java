package vellavio.ru.relaxfm.model.actions;

/**
 * Answer of getListActions: {status, errorCode, result: {list: [Action]}}. ActionFragment parses
 * it from the raw body and from its cached copy.
 */
public class ActionsManager {
    private String status;
    private String errorCode;
    private ActionsResult result;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ActionsResult getResult() {
        return result;
    }
}
