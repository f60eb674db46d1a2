// Stand-in for AppMetrica, written from this app's callers: the real SDK would report to its
// maker's servers, which no run here may reach. It keeps the activation in memory.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

public final class YandexMetrica {

    static YandexMetricaConfig activeConfig;
    static boolean activityAutoTracking;

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        activeConfig = config;
    }

    public static void enableActivityAutoTracking(Application application) {
        activityAutoTracking = true;
    }
}
