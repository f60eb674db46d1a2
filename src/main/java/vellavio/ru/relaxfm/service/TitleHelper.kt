/*
 * Keeps a reconnecting WebSocket that pushes text to a callback, and serves REST responses from a
 * local cache before falling back to the network. connectSocketWS subscribes to the socket's
 * streams and hands each text message to titleCallback on the main thread. getCachedRestAPI reads
 * the DB cache, and on a miss getNetworkRequest enqueues the Retrofit call. Its callback caches
 * successful bodies, or marks the id in isRetry and schedules GetNextTrackTimer after 10 seconds.
 * isRetry and mTimer live in the companion object, so all requests share them.
 */
package vellavio.ru.relaxfm.service

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import vellavio.ru.relaxfm.MainActivity
import vellavio.ru.relaxfm.config.ConfigClass
import vellavio.ru.relaxfm.model.cashe.DB
import vellavio.ru.relaxfm.model.cashe.GetNextTrackTimer
import vellavio.ru.relaxfm.model.cashe.TitleHelperCallbackFirst
import vellavio.ru.relaxfm.rxwebsocket.RxWebSocket
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type
import java.util.Timer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TitleHelper {

    companion object {
        /**
         * Each of these holds only the disposable from the latest connectSocketWS call and is
         * overwritten on every reconnect.
         */
        private var openSubscription: Disposable? = null
        private var closedSubscription: Disposable? = null
        private var closingSubscription: Disposable? = null
        private var failureSubscription: Disposable? = null
        private var textSubscription: Disposable? = null
        var mTimer: Timer? = null
        /**
         * Keyed by idRequest, where true means that request's Call has already run. A missing key
         * reads as null, so the first request enqueues the original call.
         */
        var isRetry = HashMap<String, Boolean>()

        fun connectSocketWS(titleCallback: TitleHelperCallback): RxWebSocket {
            val rxWebSocket = RxWebSocket(
                ConfigClass.socketUrl
            )
            openSubscription = rxWebSocket.onOpen()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    Log.v("logAdmanHelper", "connectSocketWS:onOpen${event.response}")
                }
            // Reconnect 10 seconds after the socket closes, while the activity still exists
            closedSubscription = rxWebSocket.onClosed()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The wait runs on a new plain thread, so the main-thread observer is not
                    // blocked for 10 seconds. The RxWebSocket returned by the nested connect is
                    // discarded here.
                    val thread = Thread(Runnable {
                        Thread.sleep(10000)
                        if (MainActivity.isExist) connectSocketWS(titleCallback)
                    })
                    thread.start()
                }
            closingSubscription = rxWebSocket.onClosing()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                }
            // Reconnect 10 seconds after a failure, while the activity still exists
            failureSubscription = rxWebSocket.onFailure()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val thread = Thread(Runnable {
                        Thread.sleep(10000)
                        if (MainActivity.isExist) connectSocketWS(titleCallback)

                    })
                    thread.start()
                }
            rxWebSocket.connect()
            textSubscription = rxWebSocket.onTextMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { event ->
                        titleCallback.text = event.text!!
                        // The text is assigned before run(), so run() sees the newest message. A
                        // message with null text throws at the !! above.
                        titleCallback.run()

                    }, {
                    })
            // Returned so the caller can keep it and later pass it to disconnectSocketWS.
            return rxWebSocket
        }
         fun disconnectSocketWS(rxWebSocket: RxWebSocket?) {
            // PlayerService passes null when its socket was never opened.
            if (rxWebSocket == null) return
            // Both handlers are empty, so the close result and any error are ignored.
            rxWebSocket.close()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ event ->
                    }, { t ->
                    })
        }

        @Synchronized
        fun <T> getCachedRestAPI(ctx: Context, idRequest: String, type: Type, timeout: Long, titleCallback: TitleHelperCallbackFirst, call: Call<T>) {
            // A null result means no usable cached JSON for this id and timeout, so the network
            // path is taken.
            val jsoncache = DB.getInstance(ctx).getCache(idRequest, timeout)
             if (jsoncache == null) {
                 getNetworkRequest(ctx, idRequest, type, timeout, titleCallback, call)
             } else {
                 // The type must match what callback serialized from response.body(), or Gson
                 // builds the wrong object.
                 titleCallback.response = Gson().fromJson<Any>(jsoncache, type)
                 titleCallback.run()
             }
         }

        @Synchronized
        private fun <T> getNetworkRequest(ctx: Context, idRequest: String, type: Type, timeout: Long, titleCallback: TitleHelperCallbackFirst, call: Call<T>) {
            // A call that was already executed has to be cloned before it can be enqueued again
            if (isRetry[idRequest] == true)
            {
                call.clone().enqueue(callback(ctx,idRequest, type,timeout,titleCallback, call))
            }else{
                call.enqueue(callback(ctx,idRequest, type,timeout,titleCallback, call))
            }
        }

        private fun <T> callback(ctx: Context, idRequest: String, type: Type, timeout: Long, titleCallback: TitleHelperCallbackFirst, call1: Call<T>): Callback<T> {
            return object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    isRetry[idRequest] = false
                    if (response.isSuccessful) {

                        // Stored under idRequest, so a later getCachedRestAPI with the same id can
                        // skip the network.
                        val json = Gson().toJson(response.body()) // json as a String
                        DB.getInstance(ctx).insertToCache(idRequest, json)

                        titleCallback.response =response.body()
                        titleCallback.run()
                    }
                    else
                    {
                        // This call has run, so the retry has to clone it, as after a failure.
                        isRetry[idRequest] = true
                        // Only one timer is kept. If request A fails and request B gets an error
                        // response within 10 seconds, A's pending task is cancelled here.
                        if (mTimer != null) {
                            mTimer?.cancel()
                            mTimer?.purge()
                            mTimer = null
                        }
                        mTimer = Timer()
                        // call1 is the Call passed to getNetworkRequest, not this callback's call
                        // argument.
                        mTimer?.schedule(GetNextTrackTimer(ctx,idRequest, type,timeout,titleCallback, call1), 10000)
                    }
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
                    isRetry[idRequest] = true
                    // Unlike the error-response path, the previous timer is not cancelled, so its
                    // task still fires. mTimer then refers only to the newest timer.
                    mTimer = Timer()
                    mTimer?.schedule(GetNextTrackTimer(ctx, idRequest, type,timeout, titleCallback, call1), 10000)
                }
            }
        }
    }
}
