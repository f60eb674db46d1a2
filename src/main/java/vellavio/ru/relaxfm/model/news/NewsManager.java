package vellavio.ru.relaxfm.model.news;

/**
 * Answer of listNews20 and listNews: {status, errorCode, result: {list}}, where list is false
 * when there is no (more) news, else an array of News objects that callers convert one by one.
 */
public class NewsManager {
    private String status;
    private String errorCode;
    public NewsResult result;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
