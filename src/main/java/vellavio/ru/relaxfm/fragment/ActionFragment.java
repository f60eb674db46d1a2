/*
 * Loads a list of actions, first trying a locally cached JSON response and otherwise fetching it
 * through Retrofit. Gson parses both into an ActionsManager, and buildContent either fills the
 * ListView through an adapter or shows the empty-state text. Successful non-empty network bodies
 * are written to the cache for later loads. Network failures switch to an offline layout with a
 * retry button or to the empty-state text. The pending Call is shared with onPause and onResume,
 * which cancel it and send it again.
 */
package vellavio.ru.relaxfm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.adapters.ActionsAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.model.actions.Action;
import vellavio.ru.relaxfm.model.actions.ActionsManager;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.network.ServiceApi;

import java.net.UnknownHostException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActionFragment extends Fragment {

    MyApplication application;
    ServiceApi service;
    ListView listView;
    /**
     * Holds the most recent request. It stays null after a cache hit, so onPause and onResume then
     * do nothing.
     */
    Call<String> call;
    ArrayList<Action> list;
    ProgressBar progressBar;
    TextView no_programms;
    LinearLayout noInternetLayout;
    Context context;


    public static ActionFragment getInstance(){
        return new ActionFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public ActionFragment() {    }


    /**
     * Needs the views from onCreateView and an attached activity, since it reads the activity's
     * display and application. It can be called again from the retry button and from onResume.
     */
    public void sendRequest() {
        progressBar.setVisibility(View.VISIBLE);
        application = ((MyApplication)getActivity().getApplication());

        service = application.getServiceApiCashed();
        // For a 1080 px wide display this gives 1080 and, below, (int)(1080 × 0.42) = 453.
        int screen_width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // image height requested as 42% of the screen width
        int screen_hight = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth()*0.42);
        // The relaxfm, comedy, humor and romantika names ask for the "actions" section, and energy
        // asks for "mobileactions".
        if(ConfigClass.AppName.equals("relaxfm")){
            call = service.getListActions(application.getRequestHeader(), "actions", screen_width, screen_hight);}
        else if(ConfigClass.AppName.equals("comedy")){
            call = service.getListActions(application.getRequestHeader(), "actions", screen_width, screen_hight);}
        else if(ConfigClass.AppName.equals("humor")){
            call =  service.getListActions(application.getRequestHeader(), "actions", screen_width, screen_hight);}
        else if(ConfigClass.AppName.equals("energy")){
            call =  service.getListActions(application.getRequestHeader(), "mobileactions", screen_width, screen_hight);}
        else if(ConfigClass.AppName.equals("romantika")){
            call =  service.getListActions(application.getRequestHeader(), "actions", screen_width, screen_hight);}
        // Any other AppName gets this section. Only the "detifm" branch below replaces it.
        else call = service.getListActions(application.getRequestHeader(),"stock", screen_width, screen_hight);
        // For "detifm" the else branch above has already built a "stock" call. That call is
        // replaced here without being sent, so only the "actionmobile" request is enqueued.
        if(ConfigClass.AppName.equals("detifm")){
            call =  service.getListActions(application.getRequestHeader(), "actionmobile", screen_width, screen_hight);}

        call.enqueue(new Callback<String>(){
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The spinner is hidden before parsing, so it goes away whether or not the body
                // turns out usable.
                progressBar.setVisibility(View.GONE);
                String body = response.body();
                ActionsManager actionsManager;
                try{
                    // A null body makes Gson return null. The getStatus call then throws, and the
                    // catch below shows the empty-state text. Any other parse or null-field
                    // exception ends the same way and skips buildContent.
                    actionsManager = MyApplication.getGsonInstace().fromJson(body, ActionsManager.class);
                    if(actionsManager.getStatus().equals("1") && actionsManager.getErrorCode().equals("0")) {
                        if(actionsManager.getResult().getList().size()!=0){
                            // Only bodies with status "1", error code "0" and at least one item
                            // are cached. Failed or empty answers are shown but not stored.
                            DB.getInstance(context).insertCacheService(StaticValues.CASHE_ID_ACTION, body );
                        }
                    }
                }
                catch (Exception e){ no_programms.setVisibility(View.VISIBLE); return;}
                // Reached even when the status check failed; buildContent then shows the
                // empty-state text itself.
                buildContent(actionsManager);
            }

            @Override
            public void onFailure(Call<String> call, Throwable e) {
                try {
                    // The throwable is rethrown so it can be sorted by type. An unknown host shows
                    // the offline layout; any other failure but a cancel shows the empty-state text.
                    throw e;
                } catch (UnknownHostException ex) {
                            noInternet(noInternetLayout);
                }
                catch (Throwable t) {
                    if (!call.isCanceled()) {
                        progressBar.setVisibility(View.GONE);
                        no_programms.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
    /**
     * Also used for cached data. A status other than "1" or an error code other than "0",
     * missing ones included, shows the empty-state text.
     */
    private void buildContent(ActionsManager actionsManager) {
        String status = actionsManager.getStatus();
        String errorCode = actionsManager.getErrorCode();
        // The constant is placed first so a missing status or error code gives false instead of
        // throwing.
        if("1".equals(status) && "0".equals(errorCode)){
            list = actionsManager.getResult().getList();
            if (list.size()==0) {
                no_programms.setVisibility(View.VISIBLE);

            } else {
                no_programms.setVisibility(View.GONE);

                // A new adapter is built on each call, whether the data comes from the cache or
                // the network.
                ActionsAdapter listAdapter = new ActionsAdapter(context, list);
                listView.setAdapter(listAdapter);
            }
        }
        else{
            no_programms.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // cached response is valid for three hours
        String cashedService = DB.getInstance(context).getServiceFromCashe(StaticValues.CASHE_ID_ACTION, StaticValues.CASHE_TIME_ACTIONS);
        if(cashedService!=null){
            buildContent(MyApplication.getGsonInstace().fromJson(cashedService,ActionsManager.class));
        } else {
            sendRequest();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Retrofit call still reaches onFailure. Its catch skips cancelled calls, so
        // no view is touched after the pause; onResume sends the request again.
        if (call!=null) {
            call.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner still shows when onPause cancelled the request before its answer.
        if (call != null && call.isCanceled() && progressBar.getVisibility() == View.VISIBLE) {
            sendRequest();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the ListView of the view being destroyed. A new view gets a
        // new adapter the next time buildContent runs.
        listView.setAdapter(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_actions, container, false);
        listView = (ListView) view.findViewById(R.id.actions_listview);
        progressBar = (ProgressBar) view.findViewById(R.id.start_loading_progressBar);
        no_programms = (TextView) view.findViewById(R.id.textView_no_action);
        noInternetLayout = (LinearLayout) view.findViewById(R.id.no_interet_layout);
        if(ConfigClass.isActionInToolbar) {
            RelativeLayout root_layout = (RelativeLayout) view.findViewById(R.id.root_layout_action);
            float dpStatus = 105;
            float dp = context.getResources().getDisplayMetrics().density;
            // Converts 105 dp of top padding to pixels. At density 2.0 this is 210 px; at 2.625 it
            // is (int)275.625 = 275.
            int statusH = (int) (dp * dpStatus);
            root_layout.setPadding(0, statusH, 0, 0);
        }
        return view;
    }

    /**
     * Shows the offline layout and hides the empty-state text and the spinner.
     */
    private void noInternet(final LinearLayout noInternetLayout) {

        noInternetLayout.setVisibility(View.VISIBLE);
        no_programms.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        Button button = (Button) noInternetLayout.findViewById(R.id.button_no_internet);
        // Each call installs a new listener in place of the old one. Retry hides the layout, and
        // sendRequest shows the spinner again.
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                noInternetLayout.setVisibility(View.GONE);
                sendRequest();
            }
        });
    }
}
