// Stand-in for the Instreamatic Adman audio-ad SDK, written from this app's callers, because an
// ad service cannot be reached here: it serves an empty ad (READY, then COMPLETED).
package com.instreamatic.adman;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.instreamatic.adman.event.AdmanEvent;
import com.instreamatic.adman.event.EventDispatcher;
import com.instreamatic.adman.module.IAdmanModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one ad per start(). No ad is served here, so the ad has nothing in it: start() dispatches
 * READY and then COMPLETED to the AdmanEvent listeners, each posted on the main looper.
 */
public class Adman {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EventDispatcher dispatcher = new EventDispatcher();
    private final List<IAdmanModule> modules = new ArrayList<>();
    private final AdmanRequest request;
    private boolean canShow;

    public Adman(Context context, AdmanRequest request) {
        this.request = request;
    }

    public void bindModule(IAdmanModule module) {
        modules.add(module);
    }

    public EventDispatcher getDispatcher() {
        return dispatcher;
    }

    /** Tells the SDK that the app may show the ad now. */
    public void sendCanShow() {
        canShow = true;
    }

    public void start() {
        post(AdmanEvent.Type.READY);
        post(AdmanEvent.Type.COMPLETED);
    }

    /** Drops the events not yet dispatched and the permission to show. */
    public void reset() {
        mainHandler.removeCallbacksAndMessages(null);
        canShow = false;
    }

    private void post(final AdmanEvent.Type type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatcher.dispatch(AdmanEvent.TYPE, new AdmanEvent(type));
            }
        });
    }
}
