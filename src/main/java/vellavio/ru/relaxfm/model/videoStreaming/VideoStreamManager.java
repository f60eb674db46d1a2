package vellavio.ru.relaxfm.model.videoStreaming;

/**
 * Answer of getAboutStation: {result: {linksToVideoStream: [{service, url}]}}.
 */
public class VideoStreamManager {
    private VideoStreamResult result;

    public VideoStreamResult getResult() {
        return result;
    }
}
