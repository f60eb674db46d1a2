package vellavio.ru.relaxfm.rxwebsocket;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One OkHttp web socket whose events come out as RxJava streams. Each stream keeps its latest
 * event for a subscriber that comes later, because TitleHelper subscribes on another thread and
 * subscribes to the text messages only after connect().
 */
public class RxWebSocket {

    private static final OkHttpClient client = new OkHttpClient();

    private final String url;
    private volatile WebSocket webSocket;

    private final BehaviorSubject<OpenEvent> openSubject = BehaviorSubject.create();
    private final BehaviorSubject<MessageEvent> messageSubject = BehaviorSubject.create();
    private final BehaviorSubject<Integer> closingSubject = BehaviorSubject.create();
    private final BehaviorSubject<Integer> closedSubject = BehaviorSubject.create();
    private final BehaviorSubject<Throwable> failureSubject = BehaviorSubject.create();

    public RxWebSocket(String url) {
        this.url = url;
    }

    public Observable<OpenEvent> onOpen() {
        return openSubject;
    }

    public Observable<MessageEvent> onTextMessage() {
        return messageSubject;
    }

    /** Emits the close code the server sent. */
    public Observable<Integer> onClosing() {
        return closingSubject;
    }

    /** Emits the close code once the socket is closed. */
    public Observable<Integer> onClosed() {
        return closedSubject;
    }

    public Observable<Throwable> onFailure() {
        return failureSubject;
    }

    public void connect() {
        Request request = new Request.Builder().url(url).build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                openSubject.onNext(new OpenEvent(response));
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                messageSubject.onNext(new MessageEvent(text));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                closingSubject.onNext(code);
                // Answers the server's close, so the socket goes on to onClosed.
                webSocket.close(code, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                closedSubject.onNext(code);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                failureSubject.onNext(t);
            }
        });
    }

    /** Starts a normal close; the value is false when the socket was already closing or closed. */
    public Single<Boolean> close() {
        return Single.fromCallable(() -> webSocket.close(1000, null));
    }

    public static class OpenEvent {
        public final Response response;

        OpenEvent(Response response) {
            this.response = response;
        }
    }

    public static class MessageEvent {
        public final String text;

        MessageEvent(String text) {
            this.text = text;
        }
    }
}
