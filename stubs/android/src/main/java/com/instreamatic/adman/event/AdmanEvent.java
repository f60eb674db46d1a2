// Stand-in for the Instreamatic Adman audio-ad SDK, written from this app's callers, because an
// ad service cannot be reached here: it serves an empty ad (READY, then COMPLETED).
package com.instreamatic.adman.event;

/**
 * A step of the ad: READY when it is about to play, COMPLETED when it is over.
 */
public final class AdmanEvent implements Event<AdmanEvent.Listener> {

    public static final EventType<Listener> TYPE = new EventType<>("adman");

    private final Type type;

    public AdmanEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public void deliverTo(Listener listener) {
        listener.onAdmanEvent(this);
    }

    public enum Type {
        READY,
        COMPLETED
    }

    public interface Listener {

        void onAdmanEvent(AdmanEvent event);
    }
}
