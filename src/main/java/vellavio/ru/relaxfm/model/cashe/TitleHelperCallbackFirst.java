package vellavio.ru.relaxfm.model.cashe;

/**
 * Callback of TitleHelper.getCachedRestAPI: the answer, from the cache or the network, is stored
 * in response before run() is called.
 */
public abstract class TitleHelperCallbackFirst implements Runnable {
    public Object response;
}
