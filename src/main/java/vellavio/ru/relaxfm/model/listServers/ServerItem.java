/*
 * One stream server entry; urlStream holds the stream address.
 */
package vellavio.ru.relaxfm.model.listServers;

public class ServerItem {
    private String urlStream;

    public String getUrlStream() {
        return urlStream;
    }
}
