/*
 * Runs the stream tab of a radio player. It forwards user actions to the player service as Message
 * objects by calling the static PlayerService.iMsg directly, and receives state updates through
 * its own static iMsg, which onCreateView and onResume set and onPause clears. hendleMsg switches
 * on message codes to update the play icon, loading bar, track text and cover, the thematic
 * channel spinner, the sleep timer badge and the history list. Picking a thematic channel writes
 * the channel id, format and quality into the shared ConfigClass fields and saves the choice
 * through PersistenceHelper. onAttach must set mContext before onCreateView uses it, and
 * onViewCreated relies on the cardView that onCreateView assigns.
 */
package vellavio.ru.relaxfm.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import vellavio.ru.relaxfm.AdmanHelper;
import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.UtilsHelperJava;
import vellavio.ru.relaxfm.Utils.PersistenceHelper;
import vellavio.ru.relaxfm.adapters.HistoryAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.model.history.History;
import vellavio.ru.relaxfm.model.thematics.ThematicManager;
import vellavio.ru.relaxfm.model.thematics.Thematics;
import vellavio.ru.relaxfm.service.PlayerService;
import vellavio.ru.relaxfm.viewelement.SleepTimerDialog;

import java.util.ArrayList;
import java.util.List;

public class StreamFragment extends Fragment implements ServiceConnection, IMsg {
    Context mContext;
    ImageView mainPlayer,playpause, history, cover, labelRadio, coverImage, coverImageBlured,share;
    TextView time_textView, artist, track, textCartItemCount,no_internet;
    ProgressBar progressBarLoadingStream;
    RelativeLayout sleepTimerLayout;
    boolean mIsBound;
    /**
     * The fragment is its own ServiceConnection, so the connection callbacks below run on this
     * instance.
     */
    private ServiceConnection mConnection = this;
    SlidingUpPanelLayout slidingUpPanel;
    RecyclerView history_listview;
    HistoryAdapter adapter;
    ArrayList<History> histories;
    /**
     * Set and cleared only by the sleep timer register and end messages; it decides whether the
     * menu action stops the timer or opens the dialog.
     */
    private boolean isSleepTimerActive;
    CardView cardView;
    private PopupWindow mDropdown;
    private Spinner sp1;
    LinearLayout layoutTextView;
    LinearLayout root_layout_tab_stream;
    LinearLayout buttons_layout_tab_stream;
    /**
     * After setupThematical, the positions in this manager's result list match the spinner
     * positions, with the standard channel at index 0.
     */
    ThematicManager thematics;
    private LayoutInflater mInflater;
    LinearLayout trackArtistLayout;

    private AdmanHelper admanHelper;

    public static StreamFragment getInstance(){
        return new StreamFragment();
    }

    public StreamFragment() {
        // The instance survives configuration changes, so fields such as thematics, histories,
        // adapter and currentTrack keep their values while onCreateView rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Glide, the layout manager and the sleep timer dialog all use mContext, so it has to be
        // set here before onCreateView runs.
        mContext = context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup.LayoutParams params = cardView.getLayoutParams();
        // Width and height both become the screen width less the pixel value of 90 dp, which makes
        // the card square. For example, if 90 dp is 270 px on a 1080 px wide screen, the card is
        // 810 by 810.
        params.height = params.width = getResources().getDisplayMetrics().widthPixels - StaticValues.convertDpToPixel(90,mContext);
        cardView.setLayoutParams(params);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_stream_tab, container, false);

        // Registers as the message receiver before the views are complete, so a message that
        // arrives early can still reach this instance.
        StreamFragment.iMsg = this;

        admanHelper = new AdmanHelper(getActivity(), getLifecycle());

        // Without this call, onCreateOptionsMenu, and with it the sleep timer badge, would never
        // be set up.
        setHasOptionsMenu(true);
        time_textView = (TextView) view.findViewById(R.id.sleep_timer_time_textView);
        cardView = (CardView) view.findViewById(R.id.cardView);

        sp1 = (Spinner) view.findViewById(R.id.spinner1);
        // The spinner stays hidden, but MSG_THEMATICAL still fills it and sets its selection.
        sp1.setVisibility(View.GONE);
        //тематические включения
        sp1.post(() -> {
            sp1.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long id) {
                    // While sp1Flag is false, the listener skips one selection (the one hendleMsg
                    // makes in code) and then sets the flag back to true, so only user picks
                    // switch the channel.
                    if(sp1Flag){
                        // The position indexes thematics.getResult() directly, because
                        // setupThematical built the adapter in the same order.
                        Thematics current = thematics.getResult().get(position);
                        ConfigClass.channelId = current.getId();
                        // A quality of 0 keeps the current format and quality and changes only the
                        // channel id. The standard entry has quality 64, so choosing it also
                        // applies its format and quality.
                        if(current.quality != 0 ){
                            ConfigClass.stationFormat = current.format;
                            ConfigClass.quality = current.quality;
                        }
                        progressBarLoadingStream.setVisibility(View.VISIBLE);
                        // The message carries no channel data (arg1 is 0 and there is no bundle),
                        // so the ConfigClass fields are assigned before it is sent.
                        sendMessageToService(StaticValues.MSG_CHANGE_THEMATICAL,0,null);

                        ConfigClass.persDO.getThematicalChoice().setIdChannel(current.getId());
                        ConfigClass.persDO.getThematicalChoice().setPosChannel(position);
                        // The saved position is what MSG_THEMATICAL later passes to setSelection
                        // to restore the choice.
                        PersistenceHelper.savePersDO(getContext(),ConfigClass.persDO);

                    }
                    sp1Flag = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            } );

        });
        sleepTimerLayout = (RelativeLayout) view.findViewById(R.id.sleeptimerLayout);
        progressBarLoadingStream = (ProgressBar) view.findViewById(R.id.progressbarMainStream);
        progressBarLoadingStream.setVisibility(View.GONE);

        share = (ImageView) view.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    String base_url = ConfigClass.baseUrl;
                    String artist = "";
                    String track = "";
                    // When no title has arrived yet, or a getString call throws, both names stay
                    // empty and the generic text is used.
                    if (currentTrack != null) {
                        try {
                            artist = currentTrack.getString("Artist");
                            track = currentTrack.getString("Track");
                        } catch (Exception e) {
                            artist = "";
                            track = "";
                        }
                    }
                    // Strips every "..." from the names. getString returns null for a missing key,
                    // which is why both values are checked for null.
                    if (artist != null) artist = artist.replace("...","");
                    if (track != null) track = track.replace("...","");

                    String txt = null;
                    // The message names the track only when both artist and track are non-empty;
                    // otherwise it falls back to the generic line.
                    if (track != null && artist != null && !track.equals("") && !artist.equals("")) {
                        txt = "Я слушаю " + artist + " - " + track + " в мобильном приложении ZenitFM. Присоединяйся и ты! " + base_url + "/apps";
                    } else {
                        txt = "Я слушаю мобильное приложение ZenitFM. Присоединяйся и ты! " + base_url + "/apps";
                    }

                    sendIntent.putExtra(Intent.EXTRA_TEXT, txt);
                    sendIntent.setType("text/plain");

                    // Any exception while building or starting the chooser is caught below, and a
                    // toast is shown if the fragment still has a context.
                    startActivity(Intent.createChooser(sendIntent, "Share"));
                } catch (Exception ex) {
                    if (mContext != null) {
                        Toast.makeText(mContext, "На вашем устройстве не доступна эта функция", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        history_listview = (RecyclerView) view.findViewById(R.id.history_listview);
        // The adapter is attached later, in buildHistoty, once a history message arrives.
        history_listview.setLayoutManager(new LinearLayoutManager(mContext));

        cover = (ImageView) view.findViewById(R.id.cover);
        labelRadio = (ImageView) view.findViewById(R.id.labelRadio);
        playpause = (ImageView) view.findViewById(R.id.play);
        history = (ImageView) view.findViewById(R.id.history);
        track = (TextView) view.findViewById(R.id.track);
        artist = (TextView) view.findViewById(R.id.artist);

        slidingUpPanel = view.findViewById(R.id.sliding_layout);

        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the artist and track text currently shown on screen, not currentTrack, to
                // the UtilsHelperJava search helper.
                UtilsHelperJava.openYoutubeSearch(getContext(), artist.getText().toString(), track.getText().toString());
            }
        });

        track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping either the track or the artist copies both values through the same
                // helper.
                UtilsHelperJava.copyToClipboard(getContext(), artist.getText().toString(), track.getText().toString());
            }
        });
        artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilsHelperJava.copyToClipboard(getContext(), artist.getText().toString(), track.getText().toString());
            }
        });



        root_layout_tab_stream = (LinearLayout)view.findViewById(R.id.root_layout_tab_stream);
        layoutTextView = (LinearLayout)view.findViewById(R.id.layoutTextView);
        buttons_layout_tab_stream = (LinearLayout)view.findViewById(R.id.buttons_layout_tab_stream);

        // For this one configured app name, the history button is hidden and the panel cannot be
        // opened from it.
        if(ConfigClass.AppName.equals("detifm")) {
            history.setVisibility(View.GONE);
        }

        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only expands the panel; the list inside it is filled by
                // MSG_HISTORY_ARRAY_FLAG.
                slidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });



        // Drawables are looked up by a name built from AppName, for example AppName "abc" gives
        // "abc_logo". getIdentifier returns 0 when no drawable has that name.
        Glide.with(mContext).load(getResources().getIdentifier(ConfigClass.AppName+"_logo", "drawable", mContext.getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(labelRadio);
        Glide.with(mContext).load(getResources().getIdentifier(ConfigClass.AppName+"_main_player_play", "drawable", mContext.getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(playpause);

        playpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading bar stays visible until a starting, stopped, no-internet or
                // channel-not-working message hides it.
                progressBarLoadingStream.setVisibility(View.VISIBLE);
                sendMessageToService(StaticValues.MSG_STARTSTOP_BUTTON_CLICKED,0,null);

                // After the first toggle, AdmanHelper.firstStartS gets two callbacks. The first
                // one stops the player. The second one toggles again only if
                // PlayerService.isPlaying is false.
                AdmanHelper.Companion.firstStartS(getActivity(), () -> {
                    sendMessageToService(StaticValues.MSG_STOP_PLAYER, 0,null);
                }, () -> {
                    if(!PlayerService.isPlaying)
                        sendMessageToService(StaticValues.MSG_STARTSTOP_BUTTON_CLICKED,0,null);

                });
            }
        });

        return view;
    }

    /**
     * Inserts the standard channel at index 0 of the received list, or of a new list when no
     * manager exists, and then fills the spinner with the Russian names in that same order.
     * hendleMsg parses a new manager before each call, so each list gets this entry inserted once.
     */
    private void setupThematical(){
        List<Thematics> ts = new ArrayList<>();
        if(thematics != null){
            ts = thematics.getResult();
        }else {thematics = new ThematicManager();}

        Thematics rad = new Thematics();
        rad.setId(ConfigClass.channelStd);
        rad.quality = 64;
        rad.format = "ACC";
        rad.setRusName(ConfigClass.AppNameRUS);
        // When thematics is not null, ts is the manager's own result list, so this insert changes
        // that list in place before setResult stores it again.
        ts.add(0,rad);

        thematics.setResult(ts);

        ArrayList<String> from = new ArrayList<>();

        for(Thematics t: thematics.getResult()){
            from.add(t.getRusName());
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                getContext(), android.R.layout.simple_spinner_dropdown_item, from);
        // Dp values are turned into pixels through the density. At density 2, the 45 dp offset
        // becomes 90 px and the 500 dp width becomes 1000 px.
        sp1.setDropDownVerticalOffset((int) (45 * getResources().getDisplayMetrics().density));
        sp1.setDropDownWidth((int)(500 * getResources().getDisplayMetrics().density));
        sp1.setAdapter(spinnerArrayAdapter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the old RecyclerView; the retained adapter is attached again
        // the next time buildHistoty runs.
        history_listview.setAdapter(null);
    }

    /**
     * Calls the service's handler synchronously on the caller's thread rather than through a
     * Messenger. If PlayerService.iMsg is null, the command is dropped without any notice. arg1
     * carries values such as the sleep timer duration in milliseconds.
     */
    public void sendMessageToService2(int cmd, int arg1, Bundle bundle) {
        if (PlayerService.iMsg != null) {
            Message msg = Message.obtain(null, cmd, arg1, 0);
            if (bundle != null)
                msg.setData(bundle);
            PlayerService.iMsg.handleMessage(msg);
        }
    }
    /**
     * Every call site in this fragment goes through this method.
     */
    public void sendMessageToService(int cmd, int arg1, Bundle bundle){

        sendMessageToService2(cmd,arg1,bundle);
    }


    @Override
    public void onResume() {
        super.onResume();

        doBindService();
        // Registers again as the receiver, because onPause cleared it.
        StreamFragment.iMsg = this;
        if (PlayerService.iMsg != null) {
            // Sends MSG_REGISTER_CLIENT with no data, and only if the service has set its handler.
            Message msg = Message.obtain(null, StaticValues.MSG_REGISTER_CLIENT);
            PlayerService.iMsg.handleMessage(msg);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the fragment is paused, handleMessageS finds no receiver and drops incoming
        // messages, so no views are updated off screen.
        StreamFragment.iMsg = null;
    }

    /**
     * Holds the one current receiver; the static handleMessageS reads it.
     */
    public static IMsg iMsg;

    /**
     * A copy of the latest title bundle, which the share button reads.
     */
    Bundle currentTrack;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sleep_timer_menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.sleep_timer);

        View actionView = MenuItemCompat.getActionView(menuItem);

        // The badge view is stored here; setupBadge does nothing while it is still null, that is,
        // before the menu exists.
        textCartItemCount = (TextView) actionView.findViewById(R.id.cart_badge);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the custom action view are routed by hand to onOptionsItemSelected.
                onOptionsItemSelected(menuItem);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Whatever item is selected, this stops the sleep timer or opens its dialog.
        showSleepTimerDialog();
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Clears the messenger when the service connection drops.
        mServiceMessenger = null;
    }

    private Messenger mServiceMessenger = null;

    private class IncomingMessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
            hendleMsg(msg);
        }
    }

    @Override
    public void handleMessage(Message msg) {//FRAGMENT
        hendleMsg(msg);
    }

    /**
     * Static entry point: forwards the message to the registered fragment, or drops it when none
     * is registered.
     */
    public static void handleMessageS(Message msg){//FRAGMENT
        if(iMsg !=null)
            iMsg.handleMessage(msg);
    }


    /**
     * Starts true so the first user selection is acted on; hendleMsg sets it to false around its
     * own setSelection call.
     */
    boolean sp1Flag = true;
    private void hendleMsg(Message msg){
        switch(msg.what){
            case StaticValues.MSG_PLAYER_STARTING:
                // playing: show the pause icon
                try {
                    if(getActivity() != null) {
                        Glide.with(mContext).load(getResources().getIdentifier(ConfigClass.AppName+"_main_player_pause", "drawable", mContext.getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(playpause);
                        progressBarLoadingStream.setVisibility(View.GONE);
                    }
                }catch (Exception e){

                }
                break;
            case StaticValues.MSG_STATE_BUFFERING:
                progressBarLoadingStream.setVisibility(View.VISIBLE);
                break;
            case StaticValues.MSG_THEMATICAL:
                String json = msg.getData().getString("json");
                // A new manager is parsed for each message, which keeps setupThematical from
                // inserting a second standard entry into an old list.
                thematics = new Gson().fromJson(json, ThematicManager.class);
                setupThematical();
                sp1Flag = false;//чтоб не вызвало событие onSelect
                // Restores the saved position without animation, while the flag stops the listener
                // from switching channels.
                sp1.setSelection(ConfigClass.persDO.getThematicalChoice().getPosChannel(),false);
                // Resets the flag after 1000 ms on the current thread's looper, in case
                // setSelection made no listener call, for example because the position did not
                // change.
                new Handler().postDelayed(() -> sp1Flag = true, 1000);

                break;
            case StaticValues.MSG_PLAYER_STOPPED:
                // stopped: show the play icon
                try {
                    if (getActivity() != null) {
                        Glide.with(mContext).load(getResources().getIdentifier(ConfigClass.AppName + "_main_player_play", "drawable", mContext.getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(playpause);
                        if (adapter != null && histories != null)
                            adapter.notifyDataSetChange(histories);
                        progressBarLoadingStream.setVisibility(View.GONE);
                    }
                }catch (Exception e){

                }

                break;
            case StaticValues.MSG_NO_INTERNET:
                // Shows the placeholder cover and hides the loading bar.
                Glide.with(this).load(R.drawable.zenitfm_nocover_track).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(cover);
                progressBarLoadingStream.setVisibility(View.GONE);
                noInternet();
                break;
            case StaticValues.MSG_TITLE:
                // current track metadata
                try {
                    // The data is copied into a new Bundle rather than kept by reference, so the
                    // share button keeps the values after the Message is gone.
                    currentTrack = new Bundle();
                    currentTrack.putAll(msg.getData());
                    artist.setText(msg.getData().getString("Artist"));
                    track.setText(msg.getData().getString("Track"));

                    // If "Cover" is missing, equals is called on null and throws. The catch below
                    // then leaves the old cover in place, but the new text has already been set.
                    if(msg.getData().getString("Cover").equals("NoCover")){
                        Glide.with(this).load(R.drawable.zenitfm_nocover_track).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(cover);
                    }else {
                        Glide.with(this).load(msg.getData().getString("Cover")).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(cover);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case StaticValues.MSG_SLEEP_TIMER_REGISTER:
                // sleep timer running
                setupBadge(msg.getData().getString("time"), true);
                isSleepTimerActive = true;
                break;
            case StaticValues.MSG_SLEEP_TIMER_END:
                // sleep timer stopped
                setupBadge("", false);
                isSleepTimerActive = false;
                break;
            case StaticValues.MSG_HISTORY_ARRAY_FLAG:
                // The history arrives as a JSON array string under "History_Array".
                buildHistoty(msg.getData().getString("History_Array"));
                break;
            case StaticValues.MSG_START_HISTORY_PLAY:
                if(adapter != null && histories != null)
                    adapter.notifyDataSetChange(histories);
                break;
            case StaticValues.MSG_CHANNEL_NOT_WORK:
                progressBarLoadingStream.setVisibility(View.GONE);
                break;
        }
    }

    public void noInternet(){
    }
    public void buildHistoty(String json) {
        try {
            // Parses the JSON into a list of History objects; any parse failure is printed and the
            // previous list and adapter stay as they are.
            histories  = MyApplication.getGsonInstace().fromJson(json, new TypeToken<List<History>>() {
            }.getType());
            // The adapter is created on the first call, with this fragment passed in, and updated
            // with the new list after that. It is attached on every call, which matters after
            // onDestroyView has cleared it.
            if (adapter == null) {
                adapter = new HistoryAdapter(histories,mContext,this);
            } else {
                adapter.notifyDataSetChange(histories);
            }
            history_listview.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void doBindService() {
    }
    private void doUnbindService() {
    }


    private void showSleepTimerDialog(){
        // While a timer is running, the menu action only asks the service to stop it. The flag
        // changes only when MSG_SLEEP_TIMER_END arrives.
        if(isSleepTimerActive){
            sendMessageToService(StaticValues.MSG_SLEEP_TIMER_STOP,0,null);
            return;
        } if(((Activity) mContext).isFinishing()) {
            return;
        }

        final SleepTimerDialog sleepTimerDialog = new SleepTimerDialog(mContext);
        sleepTimerDialog.show();

        sleepTimerDialog.findViewById(R.id.alarm_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both text views must hold integer text, because Integer.parseInt throws
                // otherwise.
                int hour_time = Integer.parseInt(((TextView)sleepTimerDialog.findViewById(R.id.hour_text_view)).getText().toString());
                int minute_time = Integer.parseInt(((TextView)sleepTimerDialog.findViewById(R.id.minute_text_view)).getText().toString());
                // For example, 1 hour and 30 minutes gives 3,600,000 + 1,800,000 = 5,400,000 ms,
                // which is sent as arg1. This int arithmetic overflows above roughly 596 hours.
                int millis = hour_time * 60 * 60 * 1000 + minute_time * 60 * 1000;
                sendMessageToService(StaticValues.MSG_SLEEP_TIMER,millis,null);
                sleepTimerDialog.dismiss();
            }
        });
    }


    private void setupBadge(String text, boolean visible) {
        // Hides the badge when it is not visible; otherwise sets its text and shows it.
        if(!(textCartItemCount == null)){
            if (!visible) {
                textCartItemCount.setVisibility(View.GONE);
            } else {
                textCartItemCount.setText(text);
                textCartItemCount.setVisibility(View.VISIBLE);
            }
        }
    }
}
