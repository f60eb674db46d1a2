package vellavio.ru.relaxfm.model.videoStreaming;

/**
 * One video stream link; service is "ok" or "vk".
 */
public class LinksToVideoStream {
    private String service;
    private String url;

    public String getService() {
        return service;
    }

    public String getUrl() {
        return url;
    }
}
