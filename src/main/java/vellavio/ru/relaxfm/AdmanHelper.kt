/*
 * Wraps the Adman SDK so the app can show one ad with a custom view and the voice module attached,
 * then hand control back through two callbacks. Construction subscribes to lifecycle events,
 * builds the Adman instance and registers this object for ad and voice events. start() stores the
 * callbacks and asks Adman to show an ad. Events then drive the rest: READY runs the stop
 * callback, COMPLETED drops the Adman reference and runs the main callback, and ON_DESTROY resets
 * Adman and unregisters the listeners. The companion keeps process-wide flags, including the guard
 * that lets firstStartS start an ad only once.
 */
package vellavio.ru.relaxfm

import android.app.Activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.instreamatic.adman.Adman
import com.instreamatic.adman.AdmanRequest
import com.instreamatic.adman.Region
import com.instreamatic.adman.Type
import com.instreamatic.adman.event.AdmanEvent
import com.instreamatic.adman.voice.AdmanVoice
import com.instreamatic.adman.voice.VoiceEvent

import vellavio.ru.relaxfm.config.ConfigClass

class AdmanHelper(private val activity: Activity, private val lifecycle: Lifecycle?) :
    LifecycleObserver, AdmanEvent.Listener,
    VoiceEvent.Listener {
    private var callback: Runnable? = null
    private var callbackStop: Runnable? = null

    private var adman: Adman? = null
    /**
     * Set to true by start() and cleared when a READY event arrives.
     */
    private var _timeOut = false

    /**
     * Every failure is printed and swallowed, so construction never throws. If it fails, adman may
     * stay null and later calls do nothing.
     */
    init {
        try {

            if (lifecycle != null) {
                lifecycle.addObserver(this)
            }
            initAdman()
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * Without a lifecycle no observer is added, so destroyListener is never called automatically.
     */
    constructor(activity: Activity) : this(activity, null) {}

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onresume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onpause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onstop() {
    }

    /**
     * Undoes initAdman by resetting Adman and removing both listener types it registered.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroyListener() {
        try {
            if (adman != null) {
                adman!!.reset()
            }

            if (adman != null && adman!!.dispatcher != null) {
                adman!!.dispatcher.removeListener(AdmanEvent.TYPE, this)
            }
            if (adman != null && adman!!.dispatcher != null) {
                adman!!.dispatcher.removeListener(VoiceEvent.TYPE, this)
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    override fun onVoiceEvent(event: VoiceEvent) {}

    override fun onAdmanEvent(event: AdmanEvent) {
        try {
            if (event.type != null) when (event.type) {
                AdmanEvent.Type.READY -> {
                    // Runs the runnable passed as the first argument of start().
                    if (callbackStop != null) callbackStop!!.run()
                    _timeOut = false
                }
                AdmanEvent.Type.COMPLETED -> {
                    // Nulling adman before the callback means a later start() on this helper sends
                    // nothing.
                    adman = null
                    if (callback != null) callback!!.run()
                    return
                }
                else -> {}
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    private fun initAdman() {
        try {
            val request = AdmanRequest.Builder()
                .setSiteId(ConfigClass.admanID)
                .setRegion(Region.EUROPE).setType(Type.ANY)
                .build()

            adman = Adman(activity, request)
            if (adman != null) {
                adman!!.bindModule(CustomAdmanView(activity))
            }
            if (adman != null) {
                adman!!.bindModule(AdmanVoice(activity))
            }

            if (adman != null && adman!!.dispatcher != null) {
                adman!!.dispatcher.addListener(AdmanEvent.TYPE, this)
            }
            if (adman != null && adman!!.dispatcher != null) {
                adman!!.dispatcher.addListener(VoiceEvent.TYPE, this)
            }

        } catch (th: Throwable) {
            th.printStackTrace()
        }

    }

    /**
     * The callbacks are stored before Adman starts, so they are already set when its events
     * arrive.
     */
    fun start(callbackStopArg: Runnable, callbackArg: Runnable) {
        try {
            _timeOut = true
            callback = callbackArg
            callbackStop = callbackStopArg

            if (adman != null) {
                adman!!.sendCanShow()
            }

            if (adman != null) {
                adman!!.start()
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }

    }

    companion object {
        var firstLaunchAdHasBeen = false

        /// переменная для хранения времени c посл показа рекламы
        var timeLapseFromLastShownAd: Long = 0

        /**
         * A helper is built on every call, but only the first call while the flag is false starts
         * it.
         */
        fun firstStartS(activity: Activity, stopR: Runnable, startR: Runnable) {
            val adm = AdmanHelper(activity)
            if (!firstLaunchAdHasBeen) {
                firstLaunchAdHasBeen = true
                adm.start(stopR, startR)
            }
        }
    }
}
