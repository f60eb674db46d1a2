/*
 * Shows one track list on a tab, picked by ConfigClass.AppName: "energy" builds a chart list and
 * any other name builds a popular-tracks list. onActivityCreated first tries a cached response
 * from DB. If there is none, sendRequest fetches one with Retrofit, caches valid bodies and passes
 * the parsed manager to the matching buildContent, which validates it before setting the adapter.
 * Player-state messages arrive through the static iMsg hook or through the Messenger handler, and
 * both go to hendleMsg. onCreateView assigns every view, so it must run before onActivityCreated
 * or any response callback touches them.
 */
package vellavio.ru.relaxfm.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.adapters.ChartTrackAdapter;
import vellavio.ru.relaxfm.adapters.PopularTrackAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.chart.ChartItem;
import vellavio.ru.relaxfm.model.chart.ChartManager;
import vellavio.ru.relaxfm.model.popularTrack.PopularTrackManager;
import vellavio.ru.relaxfm.model.popularTrack.ResultPopular;
import vellavio.ru.relaxfm.network.ServiceApi;
import vellavio.ru.relaxfm.service.PlayerService;

import java.net.UnknownHostException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own ServiceConnection (see mConnection) and the IMsg target that
 * handleMessageS forwards to.
 */
public class ChartFragment extends Fragment implements ServiceConnection , IMsg {


    public RecyclerView recyclerView;
    ProgressBar progressBar;

    /**
     * For a given app name only one of these two lists is filled, together with its matching
     * adapter.
     */
    ArrayList<ChartItem> chartItems ;
    ArrayList<ResultPopular> resultPopular ;

    public int nowPlayingId = -1;

    public ChartTrackAdapter chartTrackAdapter;
    public PopularTrackAdapter popularTrackAdapter;

    TextView textViewNoData;
boolean mIsBound;
    LinearLayout noInternetLayout;

    Context context;

    /**
     * Static, so the flag is shared by every instance and outlives a recreated fragment; hendleMsg
     * sets and clears it.
     */
    public static boolean isAnotherPlay;

    /**
     * This is sent as replyTo when registering with the service, so the service's replies reach
     * IncomingMessageHandler and then hendleMsg.
     */
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
    private ServiceConnection mConnection = this;
    private Messenger mServiceMessenger = null;
    /**
     * Kept as a field so that onPause can cancel it and onResume can see whether it was cancelled.
     */
    Call<String> call2;
    RelativeLayout root_layout;


    public static ChartFragment getInstanse() {
        return new ChartFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        doBindService();
        // A null result means there is no usable cached entry under CASHE_ID_CHART within
        // CASHE_TIME_CHART, so the network is asked instead.
        String cashedService = DB.getInstance(context).getServiceFromCashe(StaticValues.CASHE_ID_CHART, StaticValues.CASHE_TIME_CHART);
        if (cashedService != null) {
            // The cached body must be parsed as the same type that sendRequest cached for this app
            // name.
            if (ConfigClass.AppName.equals("energy")) {
                buildContent(MyApplication.getGsonInstace().fromJson(cashedService, ChartManager.class));
            } else {
                buildContent(MyApplication.getGsonInstace().fromJson(cashedService, PopularTrackManager.class));
            }
        } else {
            sendRequest();
        }
    }

    MyApplication application;

    public void sendRequest() {




  // The spinner stays visible until either callback hides it.
  progressBar.setVisibility(View.VISIBLE);

        // getActivity() must be non-null here, so this only works while the fragment is attached.
        application = (MyApplication) getActivity().getApplication();
        ServiceApi service = application.getServiceApiCashed();


        if(ConfigClass.AppName.equals("energy")) {
            call2 = service.getChartTracks(application.getRequestHeader());
        }
        else {
            call2 = service.getPopularTracks(application.getRequestHeader(), 402, 20);
        }

        // On Android, Retrofit runs these callbacks on the main thread, which is why they touch
        // views directly.
        call2.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // For a non-2xx response the only visible effect is that the spinner is hidden.
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    String body = response.body();


                    if(ConfigClass.AppName.equals("energy")) {
                        ChartManager chartManager = null;
                        // The try also covers the getters, so a null body, status or result list
                        // throws and shows the no-data text instead of crashing.
                        try {
                            chartManager = MyApplication.getGsonInstace().fromJson(body, ChartManager.class);
                            if (chartManager.getStatus().equals("1") && chartManager.getErrorCode().equals("0") &&
                                    chartManager.getResult().getList().size() != 0) {

                                // Only valid, non-empty payloads are cached. Both branches write
                                // to the chart slot, so the last app flavour to load wins.
                                DB.getInstance(context).insertCacheService(StaticValues.CASHE_ID_CHART, body);
                            }


                        } catch (Exception e) {
                            textViewNoData.setVisibility(View.VISIBLE);
                            return;
                        }
                        // buildContent checks the payload again, so a body that parses but is
                        // invalid still ends with the no-data text.
                        buildContent(chartManager);
                    }
                    else {
                        PopularTrackManager chartManager = null;
                        try {
                            chartManager = MyApplication.getGsonInstace().fromJson(body, PopularTrackManager.class);
                            if (chartManager.getStatus().equals("1") && chartManager.getErrorCode().equals("0") &&
                                    chartManager.getResultPopular().size() != 0) {

                                DB.getInstance(context).insertCacheService(StaticValues.CASHE_ID_CHART, body);
                            }


                        } catch (Exception e) {
                            textViewNoData.setVisibility(View.VISIBLE);
                            return;
                        }
                        buildContent(chartManager);
                    }

                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                try {
                    // Rethrowing lets the catch clauses sort the failure by type.
                    // UnknownHostException (no network or DNS) shows the no-internet layout. Every
                    // other failure, including a cancellation from onPause, only hides the
                    // spinner.
                    throw t;
                } catch (UnknownHostException e) {
                    noInternet(noInternetLayout);
                } catch (Throwable throwable) {

                }
            }
        });


    }

    private void buildContent(PopularTrackManager chartManager) {

        String status = chartManager.getStatus();
        String errorCode = chartManager.getErrorCode();
        // Comparing the constants first keeps a null status or error code from throwing. For
        // example, status "1", code "0" and 20 items build the adapter, while status "0" shows
        // textViewNoData.
        if ("1".equals(status) && "0".equals(errorCode) &&
                chartManager.getResultPopular().size() != 0) {
            textViewNoData.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.GONE);
            resultPopular = chartManager.getResultPopular();
            // A fresh adapter replaces any earlier one, so a later response or cache hit fully
            // replaces the list.
            popularTrackAdapter = new PopularTrackAdapter( resultPopular, context);

            recyclerView.setAdapter(popularTrackAdapter);
        } else {
            textViewNoData.setVisibility(View.VISIBLE);

        }

    }

    private void buildContent(ChartManager chartManager) {

        String status = chartManager.getStatus();
        String errorCode = chartManager.getErrorCode();
        if ("1".equals(status) && "0".equals(errorCode) &&
                chartManager.getResult().getList().size() != 0) {
            textViewNoData.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.GONE);
            chartItems = chartManager.getResult().getList();
            // Unlike PopularTrackAdapter, the chart adapter also receives this fragment.
            chartTrackAdapter = new ChartTrackAdapter(chartItems, context, ChartFragment.this);

            recyclerView.setAdapter(chartTrackAdapter);
        } else {
            textViewNoData.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is stored here because onCreateView, the DB calls and the adapters all need
        // it before or without getActivity().
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.tab_chart, container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.chartList);

        LinearLayoutManager layoutManager = new LinearLayoutManager((context));
        recyclerView.setLayoutManager(layoutManager);

        noInternetLayout = layout.findViewById(R.id.no_interet_layout);
        textViewNoData = layout.findViewById(R.id.textView_no_data);

        progressBar = (ProgressBar) layout.findViewById(R.id.start_loading_progressBar);


        if(ConfigClass.isChartInToolbar) {
            // 105 dp are converted to pixels; at density 2.0 this is (int) 210.0 = 210 px of top
            // padding.
            int marginTop = (int) (105 * context.getResources().getDisplayMetrics().density);
            ((RelativeLayout) layout.findViewById(R.id.root_layout)).setPadding(0, marginTop, 0, 0);
        }

        // Registering here lets static service messages reach this instance. Because the field is
        // static, the most recently registered fragment receives them.
        iMsg = this;

        return layout;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mServiceMessenger = new Messenger(service);

        try {

            // replyTo tells the service where to send its messages; if sending fails, the fragment
            // stays unregistered without any notice.
            Message msg = Message.obtain(null, StaticValues.MSG_REGISTER_CLIENT);
            msg.replyTo = mMessenger;
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mServiceMessenger = null;
    }

    /**
     * Messages are dropped while no fragment is registered, for example between onPause and
     * onResume.
     */
    public static  void handleMessageS(Message msg) {
        if(iMsg!=null) {
            iMsg.handleMessage(msg);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        hendleMsg(msg);
    }

    public static IMsg iMsg ;


private class IncomingMessageHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      hendleMsg(msg);
    }






};

    // Refreshes the track lists on player state messages
    private void hendleMsg(Message msg) {
        switch (msg.what) {
            // A non-null adapter marks that another playback is active and redraws the list.
            case StaticValues.MSG_ANOTHER_READY:
                if(popularTrackAdapter != null) {
                    isAnotherPlay = true;

                    popularTrackAdapter.notifyDataSetChanged();
                }

                if(chartTrackAdapter != null) {
                    isAnotherPlay = true;
                    chartTrackAdapter.notifyDataSetChanged();
                }

                break;


            // The list is refreshed only if READY set the flag earlier. The first adapter that
            // refreshes clears the flag, which skips the second check.
            case StaticValues.MSG_ANOTHER_END:

                if(popularTrackAdapter != null && isAnotherPlay) {
                    popularTrackAdapter.notifyDataSetChanged();
                    isAnotherPlay = false;
                }

                if(chartTrackAdapter != null && isAnotherPlay) {
                    chartTrackAdapter.notifyDataSetChanged();
                    isAnotherPlay = false;
                }
                break;
            case StaticValues.MSG_ANOTHER_ERROR:

                if(popularTrackAdapter != null ) {
                    popularTrackAdapter.notifyDataSetChanged();
                    isAnotherPlay = false;
                }
                if(chartTrackAdapter != null && isAnotherPlay) {
                    chartTrackAdapter.notifyDataSetChanged();
                    isAnotherPlay = false;
                }
                break;

            // A stopped player always clears the flag and redraws whichever adapters exist.
            case StaticValues.MSG_PLAYER_STOPPED:

                if(popularTrackAdapter != null ) {
                    isAnotherPlay = false;
                    popularTrackAdapter.notifyDataSetChanged();
                }
                if(chartTrackAdapter != null ) {
                    isAnotherPlay = false;
                    chartTrackAdapter.notifyDataSetChanged();
                }
                break;



        }
    }


    public static void sendMessageToService2(int flag, int value, Bundle bundle) {
        // what = flag, arg1 = value and arg2 = 0. The message goes straight to PlayerService's
        // static handler instead of through the bound Messenger.
        Message msg = Message.obtain(null, flag, value, 0);

        if (bundle != null) msg.setData(bundle);

        PlayerService.handleMessageS(msg);
    }
    public void sendMessageToService( int flag, int value, Bundle bundle) {
        sendMessageToService2(flag,value,bundle);
    } private void doBindService() {
    }

    private void doUnbindService() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver and cancels the request, so no callback reaches this fragment's
        // views after pause; onResume sends it again.
        iMsg = null;
        if(call2!=null) {
            call2.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        iMsg = this;
        // A request that onPause cancelled before any list was shown is sent again.
        if (call2 != null && call2.isCanceled() && recyclerView.getAdapter() == null) {
            sendRequest();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        doUnbindService();
        // Detaching the adapter lets the RecyclerView release its item views when the view is torn
        // down.
        recyclerView.setAdapter(null);

    }

    /**
     * The button only hides the layout again; it does not send the request a second time.
     */
    private void noInternet(LinearLayout noInternetLayout ) {

        noInternetLayout.setVisibility(View.VISIBLE);

        Button button_no_internet = (Button) noInternetLayout.findViewById(R.id.button_no_internet);


        button_no_internet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                noInternetLayout.setVisibility(View.GONE);
            }
        });

    }

}
