// Stand-in for the Instreamatic Adman audio-ad SDK, written from this app's callers, because an
// ad service cannot be reached here: it serves an empty ad (READY, then COMPLETED).
package com.instreamatic.adman.module;

/**
 * What Adman.bindModule takes: the app's ad view module and AdmanVoice. The stand-in asks nothing
 * of a module.
 */
public interface IAdmanModule {
}
