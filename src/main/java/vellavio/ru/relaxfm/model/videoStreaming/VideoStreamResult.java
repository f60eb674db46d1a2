/*
 * Holds the about answer's video stream links, one entry per link.
 */
package vellavio.ru.relaxfm.model.videoStreaming;

import java.util.List;

public class VideoStreamResult {
    private List<LinksToVideoStream> linksToVideoStream;

    public List<LinksToVideoStream> getLinksToVideoStream() {
        return linksToVideoStream;
    }
}
