/*
 * Lists contact channels, each with an icon and title from an ItemSendSMS, and starts the matching
 * app when a row is tapped. getView copies the item's number, install flag and package key into
 * the row's ViewHolder, and the click listener reads those holder fields at tap time. The package
 * key selects the action: "tel", "message/rfc822" and "sms" use numbers and addresses from
 * ConfigClass, while any other key acts only when the item is marked installed. The error path
 * casts the context to Activity, so the context must be one.
 */
package vellavio.ru.relaxfm.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.sendSms.ItemSendSMS;

import java.util.ArrayList;

public class AlertListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList<ItemSendSMS> data;
    Context mContext;

    public AlertListAdapter(ArrayList<ItemSendSMS> list, Context context) {
        data = list;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Besides the views, the holder stores the bound item's number, install flag and package key.
     * A recycled row's listener therefore reads the item the row currently shows.
     */
    public static class ViewHolder {
        ImageView icon;
        TextView title;
        LinearLayout mainLayout;
        String phoneNumber;
        boolean isInstaled;
        String packageApp;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position; getView reads items from
     * data directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.send_sms_item, parent, false);
            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.imageView);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.phoneNumber = data.get(position).number;
        holder.isInstaled = data.get(position).isInstaled;
        holder.packageApp = data.get(position).packageApp;
        holder.title.setText(data.get(position).title);
        holder.icon.setImageDrawable(data.get(position).icon);

        // A final copy of the holder lets the anonymous listener reach it. Because the fields are
        // read at click time, rebinding the row also changes what a later click does.
        final ViewHolder clickHolder = holder;
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // ACTION_DIAL opens the dialer with ConfigClass.phoneStudio filled in but does
                    // not place the call.
                    if (clickHolder.packageApp.equals("tel")) {
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                        dialIntent.setData(Uri.parse("tel:" + ConfigClass.phoneStudio));
                        mContext.startActivity(dialIntent);
                    }

                    // если email
                    if (clickHolder.packageApp.equals("message/rfc822")) {
                        // The rfc822 MIME type asks the chooser for mail apps, and the address
                        // goes in EXTRA_EMAIL as a one-element array. If no app can handle it, a
                        // toast says so.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{ConfigClass.emailAdress});
                        try {
                            mContext.startActivity(Intent.createChooser(i, "Отправить сообщение..."));
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(mContext, "Не установлено ни одного приложения",
                                    Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    if (clickHolder.packageApp.equals("sms")) {
                        // The smsto: URI opens a messaging app addressed to ConfigClass.SMSNumber,
                        // and only the "energy" build prefills the body. The return ends the click
                        // handling here.
                        String SMSNumber = ConfigClass.SMSNumber;
                        Uri uri = Uri.parse("smsto:" + SMSNumber);
                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                        if (ConfigClass.AppName.equals("energy"))
                            it.putExtra("sms_body", "ЭФИР ");
                        mContext.startActivity(it);
                        return;
                    }

                    // Any other key is treated as an app package that must be installed. When
                    // isInstaled is false, the only result is a toast naming the row's title.
                    if (!clickHolder.isInstaled) {
                        Toast.makeText(mContext, "У вас не установлено приложение " + clickHolder.title.getText(), Toast.LENGTH_SHORT).show();
                    } else {
                        if (clickHolder.packageApp.equals("com.whatsapp")) {
                            Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(clickHolder.phoneNumber) + "@s.whatsapp.net");
                            mContext.startActivity(sendIntent);
                        }

                        if (clickHolder.packageApp.equals("com.viber.voip")) {
                            // Viber's WelcomeActivity receives the number as an encoded tel: URI.
                            Uri uri = Uri.parse("tel:" + Uri.encode(clickHolder.phoneNumber));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setClassName("com.viber.voip", "com.viber.voip.WelcomeActivity");
                            intent.setData(uri);
                            mContext.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    // Any failure to start an activity, such as a missing component, ends here.
                    // The toast appears only while the Activity is not finishing.
                    if (mContext != null && !((Activity) mContext).isFinishing())
                        Toast.makeText(mContext, "Проверьте возможность отправки смс на вашем устройстве или попробуйте позже", Toast.LENGTH_SHORT).show();
                }


            }
        });

        return convertView;
    }
}
