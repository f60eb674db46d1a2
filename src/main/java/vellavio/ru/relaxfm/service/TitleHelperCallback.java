package vellavio.ru.relaxfm.service;

/**
 * Callback of TitleHelper.connectSocketWS: each text message of the title web socket is stored in
 * text before run() is called.
 */
public abstract class TitleHelperCallback implements Runnable {
    public String text;
}
