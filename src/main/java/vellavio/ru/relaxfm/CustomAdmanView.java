package vellavio.ru.relaxfm;

import android.app.Activity;

import com.instreamatic.adman.module.IAdmanModule;

/**
 * The ad view module that AdmanHelper binds to Adman for the given activity. The ads served here
 * are audio only, so the module adds no view of its own.
 */
public class CustomAdmanView implements IAdmanModule {

    public CustomAdmanView(Activity activity) {
    }
}
