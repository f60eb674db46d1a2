/*
 * Builds the contact tab: onCreateView adds one ItemSendSMS for each channel that ConfigClass
 * enables, in the fixed order call, SMS, two messenger apps and email, and shows them through
 * AlertListAdapter in a single-choice ListView. For the two messenger entries, a package-manager
 * lookup decides between the normal icon with the flag true and the "_empty" icon with the flag
 * false. All strings, drawables and package checks use the context stored in onAttach, so that
 * call must come first.
 */
package vellavio.ru.relaxfm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.adapters.AlertListAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.sendSms.ItemSendSMS;

import java.util.ArrayList;

public class ContactFragment extends Fragment implements View.OnClickListener {

    Context context;

    public static ContactFragment getInstanse(){
        return new ContactFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreateView reads strings, drawables and the package manager from this context.
        this.context = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.new_tab_contact, container, false);

        ListView listView = (ListView) layout.findViewById(R.id.alertListSmsSend);
        ArrayList<ItemSendSMS> items = new ArrayList<>();
        // The last constructor argument changes by channel: a URI scheme ("tel", "sms"), a package
        // name, or an email MIME type for the email entry.
        if (ConfigClass.isCall) {

            ItemSendSMS item = new ItemSendSMS(context.getString(R.string.call_in_studio),
                    ConfigClass.phoneStudio,
                    context.getResources().getDrawable(R.drawable.phone_icon),true,"tel");

            items.add(item);
        }
        if (ConfigClass.isSMS) {
            ItemSendSMS item = new ItemSendSMS(context.getString(R.string.smsName),
                    ConfigClass.SMSNumber,
                    context.getResources().getDrawable(R.drawable.sms),true,"sms");

            items.add(item);
        }

        if (ConfigClass.isWhatsUp) {

            // getLaunchIntentForPackage returns null when the package has no launchable activity
            // on the device, for example when it is not installed.
            if(context.getPackageManager().getLaunchIntentForPackage("com.whatsapp")!=null){
                ItemSendSMS item = new ItemSendSMS(context.getString(R.string.whatsupName),
                        ConfigClass.WhatsUpNumber,
                        context.getResources().getDrawable(R.drawable.whatsup),true,"com.whatsapp");

                items.add(item);


            }
            else {

                // The item is still listed, but with the empty icon and false, so the adapter can
                // tell that the app is missing.
                ItemSendSMS item = new ItemSendSMS(context.getString(R.string.whatsupName),
                        ConfigClass.WhatsUpNumber,
                        context.getResources().getDrawable(R.drawable.whatsup_empty),false,"com.whatsapp");

                items.add(item);

            }

        }

        if (ConfigClass.isViber) {


            if(context.getPackageManager().getLaunchIntentForPackage("com.viber.voip")!=null){
                ItemSendSMS item = new ItemSendSMS(context.getString(R.string.viberName),
                        ConfigClass.ViberNumber,
                        context.getResources().getDrawable(R.drawable.viber),true,"com.viber.voip");

                items.add(item);


            }
            else {

                ItemSendSMS item = new ItemSendSMS(context.getString(R.string.viberName),
                        ConfigClass.ViberNumber,
                        context.getResources().getDrawable(R.drawable.viber_empty),false,"com.viber.voip");

                items.add(item);

            }


        }

        if (ConfigClass.isEmail) {

            ItemSendSMS item = new ItemSendSMS(context.getString(R.string.email),
                    ConfigClass.emailAdress,
                    context.getResources().getDrawable(R.drawable.email_icon),true,"message/rfc822");

            items.add(item);


        }


        // With no channel enabled, the adapter gets an empty list and the tab shows no rows.
        listView.setAdapter(new AlertListAdapter(items,context));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return layout;
    }

    @Override
    public void onClick(View v) {

    }
}
