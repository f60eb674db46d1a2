/*
 * Callback for delivering an android.os.Message to a fragment.
 */
package vellavio.ru.relaxfm.fragment;

import android.os.Message;

public interface IMsg {
    void handleMessage(Message msg);
}
