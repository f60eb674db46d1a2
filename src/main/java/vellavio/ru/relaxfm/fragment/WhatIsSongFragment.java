/*
 * Lists the tracks aired in a period around a chosen date and time, fetched through a REST helper,
 * and passes playback state messages between that list and the player service. The date and time
 * fields are shared. The pickers write them, the save button turns them into a calendar for
 * sendRequest, and sendRequest overwrites them with the calendar it was given. sendRequest works
 * on a background thread and hands the answer to another thread for parsing. Every change to the
 * views is posted to the main looper. The static iMsg points at this fragment from onCreateView or
 * onResume until onPause, so handleMessageS reaches it only in that span; the player messages it
 * gets refresh the adapter and track whether another playback is active.
 */
package vellavio.ru.relaxfm.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.adapters.SearchHistoryAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.model.cashe.RCall;
import vellavio.ru.relaxfm.model.cashe.TitleHelperCallbackFirst;
import vellavio.ru.relaxfm.model.searchBroadcast.ResultSearchBroadcast;
import vellavio.ru.relaxfm.model.searchBroadcast.SearchBroadcastManager;
import vellavio.ru.relaxfm.model.searchBroadcast.Tracks;
import vellavio.ru.relaxfm.service.PlayerService;
import vellavio.ru.relaxfm.service.TitleHelper;
import vellavio.ru.relaxfm.viewelement.SlidingUpPanel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Shows tracks aired around a chosen date and time, lets the user pick that period, and passes
 * playback messages between itself and the player service.
 */
public class WhatIsSongFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, ServiceConnection, IMsg {
    /**
     * Set from the hosting activity on each request; the header lookup and the API call inside
     * sendRequest read it.
     */
    MyApplication application;
    public int nowPlayingId = -1;


    /**
     * Reply channel given to the service as replyTo; its handler sends each incoming message to
     * handleMsg, the same path that handleMessage and handleMessageS use.
     */
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());

    private ServiceConnection mConnection = this;
    boolean mIsBound; //подключение к сервису
    /**
     * Static, so it is shared by every instance. handleMsg sets it true on MSG_ANOTHER_READY and
     * false on stop, end or error, and onPause sends MSG_STOP_PLAYER while it is true.
     */
    public static boolean isAnotherPlay = false;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; sendMessageToService sends
     * through it only when it is non-null.
     */
    private Messenger mServiceMessenger = null; //для отправки сообщений сервису

    private SlidingUpPanel mSlidingUpPanel;
    private Button mClickToClose;
    private Button save;
    private Button cancel;
    private TextView infoTextView; //текст для вывода
    private TextView timeTextView;
    private TextView dateTextView;
    TextView NoDataTextView;
    RelativeLayout setDateLayout;
    RelativeLayout setTimeLayout;

    //поля даты и времени
    private int day;
    /**
     * Holds the 0-based Calendar month; onDateSet shows it plus one, and the API call adds one as
     * well.
     */
    private int month;
    private int year;
    private int minute;
    private int hour;

    /**
     * Filled from the period of a successful answer and joined by buildInfoString into the header
     * text.
     */
    public String dateStart = "";
    public String startTime = "";
    public String endTime = "";
    ProgressBar progressBar;

    LinearLayout noInternetLayout;
    private TextView noInternet;

    public SearchHistoryAdapter adapter;

    public static WhatIsSongFragment getInstanse() {
        return new WhatIsSongFragment();
    }

    public static IMsg iMsg;

    /**
     * Replaced by the track list of each successful answer; the same list object is given to the
     * adapter.
     */
    ArrayList<Tracks> trackes;
    public RecyclerView listView;

    Call<SearchBroadcastManager> call;
    Call<String> callSponsor;

    /**
     * Set in onAttach and used for the layout manager, theme lookups, the REST helper and the
     * adapter, so all of these need the fragment attached.
     */
    Context context;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        super.onStart();
        // The cancel and save buttons also call openPanel; only the close button calls closePanel.
        mSlidingUpPanel.openPanel();
        doBindService();
        noInternet.setVisibility(View.GONE);

        // The RecyclerView needs a layout manager before the adapter attached in sendRequest can
        // lay out rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(linearLayoutManager);

        mClickToClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingUpPanel.closePanel();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingUpPanel.openPanel();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingUpPanel.openPanel();
                // Builds the request time from the fields the pickers last wrote. A picker that
                // was not used leaves the values of the previous request in place, such as the
                // current time from the first load.
                GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, day, hour, minute);
                sendRequest(gregorianCalendar, null);
            }
        });

        setDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        WhatIsSongFragment.this,
                        now.get(Calendar.YEAR),
                        // Initial year selection
                        now.get(Calendar.MONTH),
                        // Initial month selection
                        now.get(Calendar.DAY_OF_MONTH)
                        // Inital day selection
                );
                // Limits the choice to the six months up to today. Calendar.add clamps the day, so
                // moving back from a 31st into a shorter month lands on that month's last day.
                dpd.setMaxDate(Calendar.getInstance());
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, -6);
                dpd.setMinDate(calendar);
                dpd.setThemeDark(false);
                // The accent colour is the theme's colorPrimaryDark, resolved with references
                // followed, so typedValue.data holds the colour itself.
                TypedValue typedValue = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
                dpd.setAccentColor(typedValue.data);
                dpd.show(getActivity().getFragmentManager(), "tag");
            }
        });
        setTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                {
                    Calendar calendar = Calendar.getInstance();
                    // The last argument opens the dialog in 24-hour mode, which matches the
                    // HOUR_OF_DAY value passed in.
                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(WhatIsSongFragment.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                    timePickerDialog.setThemeDark(false);
                    TypedValue typedValue = new TypedValue();
                    context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
                    timePickerDialog.setAccentColor(typedValue.data);
                    timePickerDialog.show(getActivity().getFragmentManager(), "tag");
                }
            }
        });

        // The first load uses the current time, and the header reads as covering the last hour
        // until buildInfoString shows the period of the answer.
        sendRequest(new GregorianCalendar(), null);
        infoTextView.setText("За последний час");
    }

    /**
     * Loads the tracks for the period around calendar and shows them, putting track first when it
     * is non-null; each caller shown passes null. The work runs on a new thread, and every view
     * update is posted back to the main looper.
     */
    private void sendRequest(final Calendar calendar, final Tracks track) {
        new Thread(() -> {
            // Stops before any request when the fragment is no longer attached, since the
            // application object below comes from the activity.
            if (getActivity() == null) return;
            // Overwrites the shared date and time fields, so pressing save later without using the
            // pickers repeats this period.
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            year = calendar.get(Calendar.YEAR);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            new Handler(Looper.getMainLooper()).post(() -> {
                progressBar.setVisibility(View.VISIBLE);
            });
            application = (MyApplication) getActivity().getApplication();
            // The cache key uses the raw 0-based month and the other fields, each followed by "_".
            // For example, month 2, day 5, year 2020, hour 9 and minute 7 give the suffix
            // "2_5_2020_9_7", so 1:11 and 11:01 get keys of their own.
            String key = ConfigClass.baseUrl + "getsearchBroadcastAir_" + month + "_" + day + "_" + year + "_" + hour + "_" + minute;
            HashMap<String, String> headers = application.getRequestHeader();
            RCall call = new RCall() {
                @Override
                public Call rCall() {
                    // The API takes a 1-based month, hence month + 1: a 0-based month 2 is
                    // requested as 3. The last argument is passed as the literal "DESC".
                    return application.getServiceApi().getsearchBroadcastAir(headers, month + 1, day, year, hour, minute, "DESC");
                }
            };
            // The helper receives the cache key, the configured timeout and the prepared call, and
            // reports through run(), where this.response holds the answer.
            TitleHelper.Companion.getCachedRestAPI(context, key, SearchBroadcastManager.class, ConfigClass.timeOutForWhatIsSong, new TitleHelperCallbackFirst() {
                @Override
                public void run() {
                    SearchBroadcastManager response = (SearchBroadcastManager) this.response;
                    // Parsing runs on yet another thread, so run() returns at once on whatever
                    // thread the helper calls it.
                    new Thread(() -> {

                        // Default message for the no-data label, kept unless the server returns a
                        // text result.
                        String string = "Данные не найдены";
                        try {
                            // Any answer other than status "1" with error code "0" and a result
                            // that is neither null nor false goes to the catch block. So does any
                            // exception thrown while parsing below.
                            if (
                                    !response.getStatus().equals("1") ||
                                            !response.getErrorCode().equals("0") ||
                                            response.getResult() == null ||
                                            response.getResult().equals(false))
                                throw new Exception("Данные не найдены");

                            // The result arrives untyped and StaticValues.getObject converts it to
                            // ResultSearchBroadcast.
                            ResultSearchBroadcast resultSearchBroadcast = (ResultSearchBroadcast) StaticValues.getObject(response.getResult(), ResultSearchBroadcast.class);
                            dateStart = resultSearchBroadcast.getPeriod().getStartDateString();
                            startTime = resultSearchBroadcast.getPeriod().getStartTimeString();
                            endTime = resultSearchBroadcast.getPeriod().getEndTimeString();
                            buildInfoString();

                            trackes = resultSearchBroadcast.getTracks();

                            // Inserted at index 0 so the given track comes before the listed ones.
                            if (track != null)
                                trackes.add(0, track);


                            // The adapter is created once per view and attached on the main thread.
                            // Later loads hand the new list to the existing adapter there too.
                            if (adapter == null) {
                                adapter = new SearchHistoryAdapter(trackes, context);

                                new Handler(Looper.getMainLooper()).post(() -> {
                                    listView.setAdapter(adapter);

                                });
                            } else {
                                // Local copies fix the adapter and list that the posted task uses,
                                // even if a later request or onDestroyView replaces the fields
                                // before the task runs.
                                SearchHistoryAdapter shown = adapter;
                                ArrayList<Tracks> found = trackes;
                                new Handler(Looper.getMainLooper()).post(() -> shown.notifyDataSetChange(found));
                            }
                            // Hides the progress bar and any earlier no-data message once the list
                            // is in place.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                progressBar.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                NoDataTextView.setVisibility(View.GONE);
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On failure a new adapter with a null list replaces the field and is
                            // attached, which drops the rows of an earlier answer. The next
                            // success reuses this adapter through notifyDataSetChange.
                            adapter = new SearchHistoryAdapter(null, context);

                            // A String result is shown as the server's message; any other result
                            // keeps the default text.
                            if (response.getResult() instanceof String)
                                string = response.getResult().toString();

                            // An effectively final copy, because the posted lambda cannot capture
                            // the reassigned variable.
                            final String finalString = string;
                            new Handler(Looper.getMainLooper()).post(() -> {
                                listView.setAdapter(adapter);
                                NoDataTextView.setVisibility(View.VISIBLE);
                                infoTextView.setText("Нет данных за выбранный период");
                                NoDataTextView.setText(finalString);
                            });
                        }
                    }).start();
                }
            }, call.rCall());

        }).start();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the view setup and the background work, which run after attachment.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes this fragment the target of handleMessageS as soon as its view exists.
        iMsg = this;
        View view = inflater.inflate(R.layout.tab_what_is_song, container, false);
        listView = view.findViewById(R.id.what_is_song_listView);
        mSlidingUpPanel = view.findViewById(R.id.sliding_up_panel);
        mClickToClose = view.findViewById(R.id.click_to_close);
        save = view.findViewById(R.id.save_state);
        cancel = view.findViewById(R.id.cancel_state);
        infoTextView = view.findViewById(R.id.what_is_song_info_textView);
        timeTextView = view.findViewById(R.id.setTimeTextView);
        dateTextView = view.findViewById(R.id.setDateTextView);
        NoDataTextView = view.findViewById(R.id.noWhatIsSongTextView);
        progressBar = view.findViewById(R.id.start_loading_progressBar);
        progressBar.setVisibility(View.GONE);
        noInternet = view.findViewById(R.id.noInternet_whatIsSong);
        setDateLayout = view.findViewById(R.id.setDateLayout);
        setTimeLayout = view.findViewById(R.id.setTimeLayout);
        noInternetLayout = view.findViewById(R.id.no_interet_layout);

        // Converts 105 dp to pixels with the display density; at density 2.0 this gives 210 px of
        // top padding.
        if (ConfigClass.isWhatIsSongInToolbar) {
            FrameLayout frameLayout = view.findViewById(R.id.root_layout_whatIsSong);
            frameLayout.setPadding(0, (int) (105 * context.getResources().getDisplayMetrics().density), 0, 0);
        }

        return view;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // Only the fields and the label change here; no request is sent until the save button is
        // pressed.
        month = monthOfYear;
        day = dayOfMonth;
        this.year = year;

        // monthOfYear is 0-based, so monthOfYear 2 with dayOfMonth 5 gives a label starting with
        // 05.03, followed by the year.
        String date = String.format("%02d.%02d", day, monthOfYear + 1) + "." + year;
        dateTextView.setText(date);
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
        // Zero-padded on both sides, so hour 9 and minute 7 show as "09 : 07". The seconds value
        // is not used.
        String time = String.format("%02d : %02d", hour, minute);
        timeTextView.setText(time);

        this.hour = hour;
        this.minute = minute;
    }

    //\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    //                                   Сервис
    //\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

    private void doBindService() {
    }

    private void doUnbindService() {
    }

    //определяем объект для интерфейса с сервисом.
    public void onServiceConnected(ComponentName className, IBinder service) {
        //Отправляем данные для IncomingMessageHandler.
        mServiceMessenger = new Messenger(service);

        // Sends MSG_REGISTER_CLIENT with mMessenger as replyTo, so the service can answer through
        // IncomingMessageHandler.
        try {
            Message msg = Message.obtain(null, StaticValues.MSG_REGISTER_CLIENT);
            msg.replyTo = mMessenger;
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
            // Сервис убит, ни чего не делаем
        }


    }

    public void onServiceDisconnected(ComponentName className) {
        // Обрыв соединения с сервисом.
        mServiceMessenger = null;
    }

    //обработчик приема сообщений
    private class IncomingMessageHandler extends Handler {
        /**
         * Built with no Looper argument, so the handler uses the looper of the thread that creates
         * the fragment.
         */
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    }


    //////////////////////////////////////////////////////////
    ///////////                 СТАРТ                  //////
    ///                       Из фрагментов!                //
    /////////////////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment again as the target of handleMessageS after it was cleared in
        // onPause.
        iMsg = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing iMsg keeps handleMessageS from reaching a paused fragment. If another playback
        // is marked active, the service is told to stop it.
        iMsg = null;
        if (isAnotherPlay) {
            sendMessageToService(StaticValues.MSG_STOP_PLAYER, 0, null);
        }
        if (call != null) call.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        doUnbindService();
        // Detaching the adapter lets the RecyclerView release its item views with the view. The
        // next view's first answer builds a new adapter and attaches it.
        listView.setAdapter(null);
        adapter = null;
    }

    @Override
    public void handleMessage(Message msg) {
        // The IMsg entry point that handleMessageS calls; it goes to the same handleMsg as the
        // Messenger path.
        handleMsg(msg);
    }

    //////////////////////////////////////////////////////////
    ///////////                 КОНЕЦ                  //////
    ///                           Из фрагментов!            //
    /////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////
    ///////////                 СТАРТ                  //////
    ///                       Из StreamFragment!            //
    /////////////////////////////////////////////////////////
    static public void handleMessageS(Message msg) {
        // Forwards to this fragment only while it has a registered iMsg. Otherwise the message is
        // dropped.
        if (iMsg != null) {
            iMsg.handleMessage(msg);
        }
    }
    //////////////////////////////////////////////////////////
    ///////////                 КОНЕЦ                  //////
    ///                           Из StreamFragment!            //
    /////////////////////////////////////////////////////////

    //\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    //                                   Обработчик
    //\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

    //Обработчик принятых сообщений
    private void handleMsg(Message msg) {

        //получаем итоговое собщение формата Message
        switch (msg.what) {

            // Each case redraws all rows so they can show the new playback state. It acts only
            // when an adapter exists; without one the flag stays unchanged as well. Any other
            // message code is ignored.
            case StaticValues.MSG_PLAYER_STOPPED:
                if (adapter != null) {
                    isAnotherPlay = false;
                    adapter.notifyDataSetChanged();
                }
                break;

            case StaticValues.MSG_ANOTHER_READY:
                if (adapter != null) {
                    isAnotherPlay = true;
                    adapter.notifyDataSetChanged();
                }
                break;

            // Acts only if another playback is marked active. ERROR, by contrast, resets the flag
            // whenever an adapter exists.
            case StaticValues.MSG_ANOTHER_END:
                if (adapter != null && isAnotherPlay) {
                    adapter.notifyDataSetChanged();
                    isAnotherPlay = false;
                }
                break;

            case StaticValues.MSG_ANOTHER_ERROR:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    isAnotherPlay = false;
                }
                break;


        }
    }

    //\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    //                                   Отправка сообщения сервису для другой вкладки
    //\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

    public static void sendMessageToService2(int what, int value, Bundle bundle) {
        // Hands the message straight to the player service's static iMsg, with value as arg1 and 0
        // as arg2; nothing happens while that is null.
        if (PlayerService.iMsg != null) {
            Message msg = Message.obtain(null, what, value, 0);
            if (bundle != null) {
                msg.setData(bundle);
            }
            PlayerService.iMsg.handleMessage(msg);
        }
    }

    //\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    //                                   Отпавка сообщения в сервис
    //\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

    public void sendMessageToService(int what, int value, Bundle bundle) {
        // The direct route always runs first. The Messenger route also runs when mIsBound is true
        // and a messenger exists, so both routes get the message when both are available.
        sendMessageToService2(what, value, bundle);
        if ((mIsBound) && (mServiceMessenger != null)) {
            try {
                Message msg = Message.obtain(null, what, value, 0);
                if (bundle != null) {
                    msg.setData(bundle);
                }
                // Gives the service the reply target, so its answers come back through
                // IncomingMessageHandler.
                msg.replyTo = mMessenger;

                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                // Сервис убит, ни чего не делаем
            }
        }
    }

    public void buildInfoString() {
        // Posted to the main looper because it is called from the parsing thread; the three fields
        // are read when the task runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            infoTextView.setText(dateStart + " " + startTime + " - " + endTime);
        });
    }

    /**
     * Shows the given offline layout and hides the progress bar. Its button hides the layout again
     * and reloads the period around the current time, not the one chosen in the pickers.
     */
    private void noInternet(LinearLayout linearLayout) {
        linearLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        Button button = linearLayout.findViewById(R.id.button_no_internet);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayout.setVisibility(View.GONE);
                sendRequest(new GregorianCalendar(), null);
            }
        });
    }
}
