// Stand-in for the Instreamatic Adman audio-ad SDK, written from this app's callers, because an
// ad service cannot be reached here: it serves an empty ad (READY, then COMPLETED).
package com.instreamatic.adman.event;

/**
 * An event that knows how to hand itself to a listener of type L.
 */
public interface Event<L> {

    void deliverTo(L listener);
}
