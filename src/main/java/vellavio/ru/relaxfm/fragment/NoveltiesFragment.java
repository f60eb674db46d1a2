/*
 * Shows the music novelties list and keeps its rows in step with PlayerService playback.
 * onActivityCreated binds to the service and then fills the list either from the DB service cache
 * or, when nothing is cached, from a getMusicNovelties request whose good, non-empty reply is
 * written back to that cache; both routes end in buildContent. Once connected, the fragment
 * registers its Messenger with the service, and IncomingMessageHandler refreshes the adapter and
 * the isAnotherPlay flag as playback messages arrive. onPause stops a track started from here and
 * cancels the request; onDestroyView unregisters and unbinds.
 */
package vellavio.ru.relaxfm.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.adapters.NoveltiesAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.novelties.NoveltiesManager;
import vellavio.ru.relaxfm.network.ServiceApi;
import vellavio.ru.relaxfm.service.PlayerService;

import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own ServiceConnection, so onServiceConnected and onServiceDisconnected below receive
 * the PlayerService binding.
 */
public class NoveltiesFragment extends Fragment implements ServiceConnection {
    LinearLayout noInternetLayout;
    TextView textViewNoData;

    RelativeLayout root_layout;

    Context context;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    public static NoveltiesFragment getInstanse(){
        return new NoveltiesFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
            doBindService();
            // The same slot that sendRequest writes.
            String serviceCashe = DB.getInstance(context).getServiceFromCashe(StaticValues.CASHE_ID_MUSIC_NOVELTIES, StaticValues.CASHE_TIME_MUSIC_NOVELTIES);
        // A cached body that fails to parse shows the no-data text, and no request is sent in that
        // case.
        if(serviceCashe !=null) {
            NoveltiesManager cashedModel=null;
            try {
                cashedModel=MyApplication.getGsonInstace().fromJson(serviceCashe, NoveltiesManager.class);
                buildContent(cashedModel);}
                catch (Exception e){

                    textViewNoData.setVisibility(View.VISIBLE);
                }

        } else {
            sendRequest();
        }
    }

    MyApplication application;
    /**
     * The latest novelties request; onPause cancels it and onResume checks whether it was
     * cancelled.
     */
    Call<String> call;
    public void sendRequest(){

        progressBar.setVisibility(View.VISIBLE);
        application=(MyApplication) getActivity().getApplication();
        ServiceApi serviceApi= application.getServiceApiCashed();



        call = serviceApi.getMusicNovelties(application.getRequestHeader());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                progressBar.setVisibility(View.GONE);
                // A non-successful HTTP reply only hides the spinner and leaves the list empty.
                if(response.isSuccessful()){
                    String text = response.body();

                    NoveltiesManager noveltiesManager;

                    try {


                        noveltiesManager = MyApplication.getGsonInstace().fromJson(text, NoveltiesManager.class);

                        if(noveltiesManager.getStatus().equals("1")&&noveltiesManager.getErrorCode().equals("0")){
                            // Only a good reply with at least one item is cached; buildContent
                            // still runs for any body that parsed and shows the no-data text for
                            // the rest.
                            if(noveltiesManager.getResult().getList().size()!=0) {
                                DB.getInstance(context).insertCacheService(StaticValues.CASHE_ID_MUSIC_NOVELTIES, text);
                            }
                        }
                    }catch (Exception e){
                        textViewNoData.setVisibility(View.VISIBLE);
                        // Returning here keeps buildContent from running with a model that was
                        // never set.
                        return;
                    }
                    buildContent(noveltiesManager);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                progressBar.setVisibility(View.GONE);
                try{
                    // Rethrown so the catch clauses pick by type; only UnknownHostException shows
                    // the no-internet panel, other failures leave just the hidden spinner.
                    throw t;
                }
                catch (UnknownHostException e) {noInternet(noInternetLayout);}
                catch (Throwable thr){}
            }
        });



    }
    /**
     * Shows the list only for status "1", error code "0" and at least one item, hiding the no-data
     * and no-internet views; every other case shows the no-data text. Comparing with the literal
     * first means a null status or error code takes the no-data branch instead of throwing. The
     * adapter gets this fragment along with the list and is kept in novelsAdapter for the message
     * handler.
     */
    private void buildContent(NoveltiesManager noveltiesManager){
        String status=noveltiesManager.getStatus();
        String errorCode=noveltiesManager.getErrorCode();
        if("1".equals(status)&&"0".equals(errorCode)){
            if(noveltiesManager.getResult().getList().size()!=0) {
                textViewNoData.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.GONE);
                novelsAdapter = new NoveltiesAdapter(noveltiesManager.getResult().getList(), context, this);
                recyclerView.setAdapter(novelsAdapter);
            }
            else{

                textViewNoData.setVisibility(View.VISIBLE);

            }
        }
        else{

            textViewNoData.setVisibility(View.VISIBLE);
        }

    }

    NoveltiesAdapter novelsAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_chart, container, false);

        recyclerView=(RecyclerView)v.findViewById(R.id.chartList);

        final LinearLayoutManager layoutManager=new LinearLayoutManager(context);

        recyclerView.setLayoutManager(layoutManager);
        noInternetLayout= (LinearLayout) v.findViewById(R.id.no_interet_layout);
        textViewNoData=(TextView)v.findViewById(R.id.textView_no_data);
        progressBar=(ProgressBar)v.findViewById(R.id.start_loading_progressBar);
// Under the toolbar the root gets 105 dp of top padding, e.g. 210 px at density 2.0.
if(ConfigClass.isNoveltiesInToolbar){root_layout=(RelativeLayout)v.findViewById(R.id.root_layout);
    root_layout.setPadding(0,(int)(105*this.context.getResources().getDisplayMetrics().density),0,0);}

        return v;
    }
    // обновляет список по сообщениям от PlayerService
    private class IncomingMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // READY marks playback as running and refreshes the rows; END refreshes only if READY
            // came first; ERROR and PLAYER_STOPPED clear the flag and refresh. Every branch does
            // nothing until an adapter exists, and unknown codes are ignored.
            switch (msg.what) {


                case StaticValues.MSG_ANOTHER_READY:
                    if (novelsAdapter != null) {
                        isAnotherPlay = true;
                        novelsAdapter.notifyDataSetChanged();
                    }
                    break;

                case StaticValues.MSG_ANOTHER_END:

                    if (novelsAdapter != null && isAnotherPlay==true) {
                        novelsAdapter.notifyDataSetChanged();
                        isAnotherPlay=false;
                    }

                    break;
                case StaticValues.MSG_ANOTHER_ERROR:
                    if (novelsAdapter != null) {
                        novelsAdapter.notifyDataSetChanged();
                        isAnotherPlay=false;
                    }
                    break;
                case StaticValues.MSG_PLAYER_STOPPED:

                    if (novelsAdapter != null) {

                        isAnotherPlay=false;
                        novelsAdapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;

            }
        }
    }
    /**
     * Set while the service reports a track started from this list; onPause uses it to stop that
     * track.
     */
    public boolean isAnotherPlay=false;
    public int nowPlayingId=-1;
    //from service
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
    /**
     * The service binder is wrapped in a Messenger, and sending MSG_REGISTER_CLIENT with replyTo
     * set to this fragment's Messenger is what lets the service send the playback messages handled
     * above.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        mServiceMessenger = new Messenger(service);
        try {
            Message msg = Message.obtain(null, StaticValues.MSG_REGISTER_CLIENT);
            msg.replyTo = mMessenger;
            mServiceMessenger.send(msg);

        } catch (RemoteException e) {
            // There is nothing special we need to do if the service has crashed.
        }
    }

    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        mServiceMessenger = null;

    }




    boolean mIsBound;
    private ServiceConnection mConnection = this;
    /**
     * Flags 0 leave out BIND_AUTO_CREATE, so the connection only completes while PlayerService is
     * running for another reason; mIsBound tells doUnbindService that an unbind is due.
     */
    private void doBindService() {


        getActivity().bindService(new Intent(getActivity(),
                PlayerService.class), mConnection,0);
        mIsBound = true;



    }

    /**
     * Unregisters the Messenger first, while the service messenger is still known, then unbinds;
     * mIsBound is cleared even when unbindService throws, so a second call does nothing.
     */
    private void doUnbindService() {
        if (mIsBound) {
            // If we have received the service, and hence registered with
            // it, then now is the time to unregister.
            if (mServiceMessenger != null) {
                try {
                    Message msg = Message.obtain(null,
                            StaticValues.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has
                    // crashed.
                }
            }
            // Detach our existing connection.
            try {
                getActivity().unbindService(mConnection);
                mIsBound = false;
            }catch(Exception e){
                mIsBound = false;
            }
        }
    }
    private Messenger mServiceMessenger = null;

    /**
     *
     * Call to send message to the PlayerService
     */
    public void sendMessageToService(int sendMsg, int arg, Bundle data) {
        // Does nothing until bound and connected, so messages sent before onServiceConnected are
        // dropped. arg travels as arg1, arg2 is 0, and replyTo lets the service answer this
        // fragment.
        if (mIsBound) {
            if (mServiceMessenger != null) {
                try {
                    Message msg = Message.obtain(null, sendMsg, arg, 0);
                    if(data!=null) {
                        msg.setData(data);
                    }
                    msg.replyTo = mMessenger;
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                }
            }

        }
    }

    public void onPause(){
        super.onPause();
        // A track started from this list is stopped when the fragment leaves the foreground.
        if(isAnotherPlay){
            sendMessageToService(StaticValues.MSG_STOP_PLAYER,0,null);
        }
        if(call!=null){
            call.cancel();
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // A request that onPause cancelled before any list was shown is sent again.
        if(call!=null && call.isCanceled() && recyclerView.getAdapter()==null){
            sendRequest();
        }
    }
    public void onDestroyView(){
        super.onDestroyView();

        doUnbindService();
        // Detaching the adapter unregisters it from this RecyclerView before the view hierarchy
        // goes away.
        recyclerView.setAdapter(null);

    }

    /**
     * The button here only hides the panel; unlike the news screen, it sends no new request.
     */
    private void noInternet(LinearLayout v){
        v.setVisibility(View.VISIBLE);
        Button button_no_internet=(Button)v.findViewById(R.id.button_no_internet);

        button_no_internet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                v.setVisibility(View.GONE);
            }
        });
    }
}
