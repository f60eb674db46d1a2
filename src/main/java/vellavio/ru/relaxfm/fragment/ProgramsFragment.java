/*
 * Shows a paged list of programs in a RecyclerView, taken from a cached response when one is
 * available and otherwise from the network. sendRequest loads the first 20 items and caches a good
 * answer. It also starts a timer that repeats the request until one succeeds. The scroll listener
 * added in onActivityCreated fetches further pages of 20 when the list is scrolled to its end and
 * hands them to the adapter. isLoading, call and adapter are shared by both paths, and the views
 * must exist (onCreateView) before either path runs.
 */
package vellavio.ru.relaxfm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import vellavio.ru.relaxfm.adapters.ProgrammsAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.programms.Programm;
import vellavio.ru.relaxfm.model.programms.ProgrammsManager;
import vellavio.ru.relaxfm.network.ServiceApi;

import java.net.UnknownHostException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment holding the program list; the view fields below are filled in onCreateView and used by
 * every callback.
 */
public class ProgramsFragment extends Fragment {


    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static ProgramsFragment  getInstanse(){
        return new ProgramsFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This detaches the adapter from the destroyed RecyclerView. The adapter field itself is
        // kept. The retry timer stops with the view; a new view sends its own request.
        listView.setAdapter(null);
        if (cntDown != null) cntDown.cancel();
    }


    MyApplication application;

    ProgramsFragment thisFragment;
    ProgressBar progressBar;

    /**
     * Holds only the most recently started retry timer, so onDestroyView can cancel just that one.
     */
    private CountDownTimer cntDown;
    /**
     * Set only after a first-page response parses; until then the timer keeps calling sendRequest
     * again.
     */
    private boolean requestIsSuccesfull = false;
    LinearLayout noInternetLayout;

    ProgrammsAdapter adapter;

    LinearLayoutManager layoutManager;

    /**
     * Latest request from either path; each new request overwrites it, and onPause cancels only
     * this one.
     */
    Call<String> call;

    /**
     * Blocks the scroll listener from starting a second request while one is running; cleared in
     * every response and failure callback.
     */
    boolean isLoading;

    /**
     * Snapshot of layout-manager counts taken on each downward scroll; totalItemCount doubles as
     * the paging offset.
     */
    int totalItemCount, visibleItemCount, pastVisiblesItems;

    RecyclerView listView;

    TextView noData, no_programms;
    /**
     * Stored in onAttach and used for the DB, the layout manager and the adapter.
     */
    Context context;

    /**
     * Loads the first page (offset 0, size 20); the endpoint name and filter depend on the
     * configured app name.
     */
    public void sendRequest(){
        progressBar.setVisibility(View.VISIBLE);
        application = (MyApplication) getActivity().getApplication();
        ServiceApi serviceApi = application.getServiceApiCashed();
        isLoading = true;

        // Screen width in pixels is sent with the request.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        if (ConfigClass.AppName.equals("relaxfm")){
            call = serviceApi.getListProgramms(application.getRequestHeader(),
                    "programs", 0, 20, "", width);

        }

        else if (ConfigClass.AppName.equals("comedy")){
            call = serviceApi.getListProgramms(application.getRequestHeader(),
                    "programms", 0, 20, "", width);
        }

        else if (ConfigClass.AppName.equals("humor")){
            call = serviceApi.getListProgramms(application.getRequestHeader(),
                    "pr_name", 0, 20, "kw1:131458", width);
        }

        else if (ConfigClass.AppName.equals("energy")){
            call = serviceApi.getListProgramms(application.getRequestHeader(),
                    "mobileprograms", 0, 20, "", width);
        }
        else if (ConfigClass.AppName.equals("romantika")){
            call = serviceApi.getListProgramms(application.getRequestHeader(),
                    "programs", 0, 20, "", width);
        }
        else call = serviceApi.getListProgramms(application.getRequestHeader(),
                "programs", 0, 20, "", width);




        // Checked after the chain, so for "detifm" this request replaces the default "programs"
        // one built by the else branch.
        if(ConfigClass.AppName.equals("detifm")){

            call = serviceApi.getListProgramms(application.getRequestHeader(),
                    "prog-name", 0, 20, "", width);

        }

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                // A null body makes Gson return null, so the getStatus call below throws, and the
                // catch shows the no-data text.
                String jsonAnswer = response.body();
                ProgrammsManager mnf;
                try {
                    mnf = MyApplication.getGsonInstace().fromJson(jsonAnswer, ProgrammsManager.class);
                    // The response is cached only when status is "1", error code is "0" and the
                    // list is not empty, in the slot that onActivityCreated reads.
                    if (mnf.getStatus().equals("1") && mnf.getErrorCode().equals("0") && mnf.getResult().getList().size()!=0){
                        DB.getInstance(context).insertCacheService(StaticValues.CACHE_ID_PROGRAMM, jsonAnswer);
                    }
                }catch (Exception e){
                    noData.setVisibility(View.VISIBLE);
                    return;
                }
                // Reached after any successful parse, even when status or error code is bad;
                // buildContent then shows the no-data text.
                buildContent(mnf);
                requestIsSuccesfull = true;
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                // Rethrowing t lets the catch clauses sort failures by type: an unknown host shows
                // the offline layout, and any other failure shows the no-data text.
                try{
                    throw t;
                }catch (UnknownHostException unknownHostException){
                    noInternet(noInternetLayout);
                }catch (Throwable throwable){
                    noData.setVisibility(View.VISIBLE);
                }
            }
        });
        // Retry the request after 50 seconds if it has not succeeded yet
        cntDown = new CountDownTimer(50000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (!requestIsSuccesfull) {
                    sendRequest();
                }
            }
        }.start();
    }


    /**
     * Uses the cached first page if DB returns one for the given age limit; only in the other case
     * does it go to the network and start the retry timer. The scroll listener is added in both
     * cases.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached response is valid for 4 hours
        String jsonCashe = DB.getInstance(context).getServiceFromCashe(StaticValues.CACHE_ID_PROGRAMM, StaticValues.CASHE_TIME_PROGRAMMS);
        if (jsonCashe != null){
            buildContent(MyApplication.getGsonInstace().fromJson(jsonCashe, ProgrammsManager.class));
        }else {
            sendRequest();
        }

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (positive dy) can trigger paging.
                if (dy>0){
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    if (!isLoading){
                        // The next page is requested once the last visible position reaches the
                        // end of the list. For example, 20 items loaded gives offset 20 with page
                        // size 20.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount){
                            isLoading = true;
                            // When detached, the application field from an earlier call is reused.
                            if (getActivity() != null)
                                application = (MyApplication) getActivity().getApplication();
                            ServiceApi api = application.getServiceApiCashed();

                            int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

                            // Same endpoint choice as sendRequest, but the offset is the current
                            // item count, not 0. "romantika" falls to the else branch, which sends
                            // the same "programs" name.
                            if (ConfigClass.AppName.equals("relaxfm")){
                                call = api.getListProgramms(application.getRequestHeader(),
                                        "programs", totalItemCount, 20, "", width);

                            }

                            else if (ConfigClass.AppName.equals("comedy")){
                                call = api.getListProgramms(application.getRequestHeader(),
                                        "programms", totalItemCount, 20, "", width);
                            }

                            else if (ConfigClass.AppName.equals("humor")){
                                call = api.getListProgramms(application.getRequestHeader(),
                                        "pr_name", totalItemCount, 20, "kw1:131458", width);
                            }

                            else if (ConfigClass.AppName.equals("energy")){
                                call = api.getListProgramms(application.getRequestHeader(),
                                        "mobileprograms", totalItemCount, 20, "", width);
                            }

                            else call = api.getListProgramms(application.getRequestHeader(),
                                    "programs", totalItemCount, 20, "", width);

                            // Applied only to paging: "avtoradio" gets "progmobile" here, while
                            // its first page uses the default name.
                            if (ConfigClass.AppName.equals("avtoradio")){
                                call = api.getListProgramms(application.getRequestHeader(),
                                        "progmobile", totalItemCount, 20, "", width);
                            }

                            if(ConfigClass.AppName.equals("detifm")){
                                call = api.getListProgramms(application.getRequestHeader(),
                                        "prog-name", totalItemCount, 20, "", width);
                            }

                            // Page results are not cached and not checked for the no-data state.
                            // An empty page or bad status is ignored, and since isLoading is
                            // cleared, the next scroll to the end asks again.
                            call.enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    isLoading = false;
                                    progressBar.setVisibility(View.GONE);
                                    String jsonAnswer = response.body();
                                    ProgrammsManager mnf;
                                    try {
                                        mnf = MyApplication.getGsonInstace().fromJson(jsonAnswer, ProgrammsManager.class);
                                        if (mnf.getStatus().equals("1") && mnf.getErrorCode().equals("0") && mnf.getResult().getList().size() != 0) {
                                            // With no adapter yet (first page never shown), the
                                            // page is dropped.
                                            if (adapter != null)
                                                adapter.notifyDataSetChange(mnf.getResult().getList());
                                        }
                                    }catch (Exception e){
                                        noData.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    isLoading = false;
                                    progressBar.setVisibility(View.GONE);
                                    try{
                                        throw t;
                                    }catch (UnknownHostException unknownHostException){
                                        noInternet(noInternetLayout);
                                    }catch (Throwable throwable){
                                        noData.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });

    }

    /**
     * Runs before onCreateView, so context is ready for the layout manager created there.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }



    /**
     * A request left to finish after the fragment pauses would touch its views, so the latest one
     * is cancelled here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (call != null) call.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tab_programs, container, false);
        listView = (RecyclerView)root.findViewById(R.id.programms_listview);
        progressBar = (ProgressBar) root.findViewById(R.id.start_loading_progressBar);
        no_programms = (TextView)root.findViewById(R.id.textView_no_programms);
        noData = (TextView) root.findViewById(R.id.no_data_programm);
        noInternetLayout = (LinearLayout)root.findViewById(R.id.no_interet_layout);
        layoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(layoutManager);
        // Extra top padding of 105 dp turned into pixels; at density 2.0 that is 210 px.
        if (ConfigClass.isProgrammsInToolbar){
            RelativeLayout root_layout = (RelativeLayout)root.findViewById(R.id.root_layout_programms);
            root_layout.setPadding(0, (int)(105*context.getResources().getDisplayMetrics().density),0,0);
        }
        return root;
    }

    /**
     * Builds a new adapter from the list each time, replacing any earlier one. It is used for both
     * cached and network data, so both display paths go through the same status checks.
     */
    private void buildContent(ProgrammsManager mnf) {
        // Status and error code arrive as strings. Anything but "1" and "0", missing ones
        // included, shows the no-data text.
        String status = mnf.getStatus();
        String errorCode = mnf.getErrorCode();
        if(("1".equals(status)) && ("0".equals(errorCode)) ){
            progressBar.setVisibility(View.GONE);
            // Only this branch hides the progress bar; the else branch leaves its visibility as it
            // is.
            ArrayList<Programm> list = mnf.getResult().getList();
            if (list.size()==0){
                noData.setVisibility(View.VISIBLE);
            }else{
                noData.setVisibility(View.GONE);
                adapter = new ProgrammsAdapter(context, list);
                listView.setAdapter(adapter);
            }
        }else{
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the offline layout in place of the no-data text and progress bar. Its button hides the
     * layout and runs sendRequest again, which also starts another retry timer.
     */
    private void noInternet(LinearLayout layout) {
        layout.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        Button button = (Button)layout.findViewById(R.id.button_no_internet);
        // A new listener replaces the old one on each call, so one click sends one request.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
                sendRequest();
            }
        });
    }
}
