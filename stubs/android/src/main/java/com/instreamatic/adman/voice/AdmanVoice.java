// Stand-in for the Instreamatic Adman audio-ad SDK, written from this app's callers, because an
// ad service cannot be reached here: it serves an empty ad (READY, then COMPLETED).
package com.instreamatic.adman.voice;

import android.content.Context;

import com.instreamatic.adman.module.IAdmanModule;

/**
 * The voice-answer module. An empty ad asks for no voice answer, so it has nothing to do.
 */
public class AdmanVoice implements IAdmanModule {

    public AdmanVoice(Context context) {
    }
}
