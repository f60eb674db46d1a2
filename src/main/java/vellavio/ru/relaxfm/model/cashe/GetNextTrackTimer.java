/*
 * Holds the arguments for one cached REST request; each time a Timer fires it, it passes them
 * unchanged to TitleHelper.Companion.getCachedRestAPI.
 */
package vellavio.ru.relaxfm.model.cashe;

import android.content.Context;

import vellavio.ru.relaxfm.service.TitleHelper;

import java.lang.reflect.Type;
import java.util.TimerTask;

import retrofit2.Call;

public class GetNextTrackTimer <T> extends TimerTask{

    Context ctx;
    String idRequest;
    Type type;
    Long timeout;
    TitleHelperCallbackFirst titleCallback;
    Call<T> call;

    /**
     * Stores references only, so the same call and callback are reused on every run.
     */
    public GetNextTrackTimer(Context ctx, String idRequest, Type type, Long timeout,TitleHelperCallbackFirst titleCallback, Call<T> call){

        this.ctx = ctx;
        this.idRequest = idRequest;
        this.type = type;
        this.titleCallback = titleCallback;
        this.call = call;
        this.timeout = timeout;
    }
    @Override
    public void run(){
        TitleHelper.Companion.getCachedRestAPI(ctx,idRequest,type,timeout, titleCallback,call);
    }

}
