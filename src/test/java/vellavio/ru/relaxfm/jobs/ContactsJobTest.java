/*
 * Checks the contacts screen opened in UniversalActivity. It registers one messenger package as a
 * launchable app in Robolectric's package manager and reads the five row titles. It then clicks
 * each row in turn and checks either the intent the activity started or, for the messenger that is
 * not installed, the toast. The private row helper lays the list out before each lookup, so the
 * rows exist as child views.
 */
package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.UniversalActivity;

/**
 * Contacts. Rows by the config flags (all on in config.json); taps dial, write an SMS or
 * an e-mail, open the installed messenger, or say that one is not installed.
 */
public class ContactsJobTest extends JobTest {

    @Test
    public void rowsByFlagsAndTheirTaps() {
        // Viber is installed on this device, WhatsApp is not.
        ComponentName viber = new ComponentName("com.viber.voip", "com.viber.voip.WelcomeActivity");
        // Robolectric's package manager knows only what a test adds: the activity plus a
        // MAIN/LAUNCHER filter makes that package resolve as installed, while the other
        // messenger's package is never added and so counts as absent.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viber);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viber, launcher);

        UniversalActivity activity = open(R.string.contact_tab_name);
        ListView list = activity.findViewById(R.id.alertListSmsSend);
        // The indexes clicked below rely on this exact order; each click is matched to the title
        // checked here.
        assertEquals(5, list.getAdapter().getCount());
        String[] titles = new String[5];
        for (int i = 0; i < 5; i++) titles[i] = ((TextView) row(list, i).findViewById(R.id.title)).getText().toString();
        assertArrayEquals(new String[]{"Позвонить в студию", "SMS", "WhatsApp", "Viber", "E-mail"}, titles);

        row(list, 0).performClick();
        // getNextStartedActivity takes the oldest recorded intent, so each click's intent has to
        // be taken before the next click or the checks would read the wrong one.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+70000000003", dial.getDataString());

        row(list, 1).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0000", sms.getDataString());

        // No activity is started for the missing messenger, so no intent is taken here and the
        // queue stays in step for the next row.
        row(list, 2).performClick();
        assertEquals("У вас не установлено приложение WhatsApp", ShadowToast.getTextOfLatestToast());

        row(list, 3).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(viber, call.getComponent());
        // The plus sign of the number shows up percent-encoded as %2B here, unlike the plain tel:
        // URI of the dial intent above.
        assertEquals("tel:%2B70000000002", call.getDataString());

        row(list, 4).performClick();
        // The e-mail row starts a chooser; the mail intent itself travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"studio@station.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** The list's row at that position after a layout pass; its item layout takes the taps. */
    private static View row(ListView list, int position) {
        // 4000 px of height leaves room for all five rows, so each one is a child after layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The adapter position is turned into a child index; with the list unscrolled the first
        // visible position is 0, so position 3 is child 3. A row outside the laid-out area would
        // give a null child here.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.item_layout);
    }
}
