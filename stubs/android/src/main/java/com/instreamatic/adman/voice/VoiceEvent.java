// Stand-in for the Instreamatic Adman audio-ad SDK, written from this app's callers, because an
// ad service cannot be reached here: it serves an empty ad (READY, then COMPLETED).
package com.instreamatic.adman.voice;

import com.instreamatic.adman.event.EventType;

/**
 * Events of the voice module. An empty ad asks for no voice answer, so none is ever dispatched.
 */
public final class VoiceEvent {

    public static final EventType<Listener> TYPE = new EventType<>("voice");

    private VoiceEvent() {
    }

    public interface Listener {

        void onVoiceEvent(VoiceEvent event);
    }
}
