package vellavio.ru.relaxfm.model.sendSms;

import android.graphics.drawable.Drawable;

/**
 * One contact row: packageApp is "tel", "sms", "message/rfc822" or the messenger's package name.
 */
public class ItemSendSMS {
    public String title;
    public String number;
    public Drawable icon;
    public boolean isInstaled;
    public String packageApp;

    public ItemSendSMS(String title, String number, Drawable icon, boolean isInstaled, String packageApp) {
        this.title = title;
        this.number = number;
        this.icon = icon;
        this.isInstaled = isInstaled;
        this.packageApp = packageApp;
    }
}
