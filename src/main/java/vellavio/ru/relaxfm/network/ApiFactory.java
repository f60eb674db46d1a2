package vellavio.ru.relaxfm.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import vellavio.ru.relaxfm.config.ConfigClass;

/**
 * Builds each ServiceApi once, on the first call, so the base URLs must be loaded from the config
 * by then. The scalars converter comes first, so calls typed String get the raw body and the other
 * calls are parsed by Gson.
 */
public class ApiFactory {

    private static ServiceApi service;
    private static ServiceApi service101;
    private static ServiceApi cachedService;

    public static ServiceApi getService() {
        if (service == null) {
            service = create(ConfigClass.baseUrl);
        }
        return service;
    }

    public static ServiceApi getService101() {
        if (service101 == null) {
            service101 = create(ConfigClass.baseUrl101);
        }
        return service101;
    }

    public static ServiceApi getCachedService() {
        if (cachedService == null) {
            cachedService = create(ConfigClass.baseUrl);
        }
        return cachedService;
    }

    // The config holds the base URLs without the trailing slash Retrofit needs.
    private static ServiceApi create(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                // As Retrofit does on Android: callbacks run on the main thread, which the
                // callers' view updates need. Off Android, Retrofit would run them on OkHttp's.
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build()
                .create(ServiceApi.class);
    }
}
