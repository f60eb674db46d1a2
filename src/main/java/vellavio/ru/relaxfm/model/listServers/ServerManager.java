package vellavio.ru.relaxfm.model.listServers;

/**
 * Answer of listServers: {status, errorCode, result: [{urlStream}]}, the stream URLs in the order
 * PlayerService tries them.
 */
public class ServerManager {
    private String status;
    private String errorCode;
    private ServerItem[] result;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ServerItem[] getResult() {
        return result;
    }
}
