/*
 * Shows a paged news list in a RecyclerView. The first page comes through TitleHelper's cached
 * REST call in sendRequest2, whose callback hands the parsed NewsManager to buildContent; a
 * five-second CountDownTimer resends that request until the callback sets requestIsSuccesfull.
 * Later pages load when a downward scroll reaches the last item: the listener first looks the page
 * URL up in the DB news cache, otherwise enqueues call2 and caches a good reply, and both paths
 * end in buildContentAfterScroll, which appends to the adapter. isLoading keeps one page request
 * in flight at a time, and onPause cancels call2.
 */
package vellavio.ru.relaxfm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.adapters.NewsListAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.cashe.RCall;
import vellavio.ru.relaxfm.model.cashe.TitleHelperCallbackFirst;
import vellavio.ru.relaxfm.model.news.News;
import vellavio.ru.relaxfm.model.news.NewsManager;
import vellavio.ru.relaxfm.network.ApiFactory;
import vellavio.ru.relaxfm.network.ServiceApi;
import vellavio.ru.relaxfm.service.TitleHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views are looked up in onCreateView and context is set in onAttach; the news callbacks read and
 * write these package-private fields directly.
 */
public class NewsFragment extends Fragment {
    Context context;
    LinearLayout noInternetLayout;
    TextView noNewsTextView;
    ProgressBar progressbar;
    View footer;
    ContentLoadingProgressBar content_loading_progressBar;
    public static NewsFragment getInstance(){
        return new NewsFragment();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the adapter, the inflater and DB calls; nothing in this class clears it
        // again.
        this.context=context;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter unregisters it from this RecyclerView, so the adapter field no
        // longer holds the destroyed view hierarchy. The retry timer stops with the view; a new
        // view sends its own request.
        listView.setAdapter(null);
        if (cntDown != null) cntDown.cancel();
    }

    public RecyclerView listView;
    public NewsListAdapter adapter;

    LinearLayoutManager mLayoutManager;
    /**
     * Refilled from mLayoutManager on each downward scroll and used only to tell when the last
     * item is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    MyApplication application;
    /**
     * True from the moment a page request starts until its result or failure is handled, so
     * further scroll events do not start a second request for the same offset.
     */
    boolean isLoading=false;
    /**
     * The page request most recently enqueued by the scroll listener; onPause cancels it.
     */
    Call<String> call2;
    /*
    * Занос списка новостей из потока  *
    */

    final void buildContent(NewsManager cacheNews){
    new Thread(new Runnable() {
        @Override
        public void run() {

            if (!cacheNews.result.list.equals(false)) {
                new Handler(Looper.getMainLooper()).post(() -> noNewsTextView.setVisibility(View.GONE));
                Gson newsGson = MyApplication.getGsonInstace();
                List<News> list = new ArrayList<News>();
                for (Object item : (ArrayList) cacheNews.result.list) {
                    String json = newsGson.toJson(item);
                    list.add(newsGson.fromJson(json, News.class));
                }
                result = (ArrayList<News>) list;

                adapter = new NewsListAdapter(context, result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Notify UI
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                                (Context.LAYOUT_INFLATER_SERVICE);

                        // The footer is inflated here on the main thread, and
                        // buildContentAfterScroll hides it when a page comes back with no list.
                        footer = inflater.inflate(R.layout.footer, null, false);
                        // The lower spinner stays visible while more pages may follow;
                        // buildContentAfterScroll hides it at the end of the news.
                        content_loading_progressBar.setVisibility(View.VISIBLE);
                        listView.setAdapter(adapter);
                    }
                });
            } else {

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        // Notify UI

                        content_loading_progressBar.setVisibility(View.GONE);
                        noNewsTextView.setVisibility(View.VISIBLE);
                    }
                });

            }
        }
    }).start();
    }
    /**
     * Last page converted by buildContent or buildContentAfterScroll; each call replaces it.
     */
    ArrayList<News> result;

    /**
     * Appends a scroll-loaded page. Status and error code are parsed as integers, so a non-numeric
     * value throws and is only printed; a page is used only for status 1 with error code 0. A list
     * of false marks the end of the news, so the footer and lower spinner are hidden. Items are
     * converted to News as in buildContent, here with a new Gson rather than the shared instance.
     */
    private void buildContentAfterScroll(NewsManager newsManager) {
        try {
            int status = Integer.parseInt(newsManager.getStatus());
            int errorCode = Integer.parseInt(newsManager.getErrorCode());

            if (status == 1 && errorCode == 0) {
                if (!newsManager.result.list.equals(false)) {

                    Gson newsGson = new Gson();
                    List<News> list = new ArrayList<News>();
                    for (Object item : (ArrayList) newsManager.result.list) {
                        String json = newsGson.toJson(item);
                        list.add(newsGson.fromJson(json, News.class));
                    }
                    result = (ArrayList<News>) list;
                    adapter.addItems(result);
                } else {
                    footer.setVisibility(View.GONE);
                    content_loading_progressBar.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Retry timer started by each sendRequest2 call and cancelled in onDestroyView.
     */
    private CountDownTimer cntDown;

    /**
     * Asks for the first page (offset 0) sized for the screen: w is the display width in pixels
     * and w1 half of it, so a 1080 px screen sends 1080 and 540. The cache name joins the method
     * name, rubrics and both sizes, e.g. relaxfm on that screen gives "listNews2011080540", so
     * pages for other rubrics or sizes are kept apart.
     */
    public void sendRequest2() {

        application = (MyApplication)getActivity().getApplication();
       java.util.HashMap<String,String> requestHeader= application.getRequestHeader();
        int w= getActivity().getWindowManager().getDefaultDisplay().getWidth(); // ширина
       int w1 =(int)((double)w*0.5); // 50% от ширины
        String cacheBaseName= "listNews20"+getRubrics()+w+w1;
       // The lambda is invoked right away below, so the Retrofit call is built in this method and
       // handed to TitleHelper ready to run.
       RCall rCall=()->{  return ApiFactory.getService().listNews20(application.getRequestHeader(), 0, getRubrics(), w, w1);
       };
        TitleHelper.Companion.getCachedRestAPI(
                context,
                cacheBaseName,
                NewsManager.class,

                ConfigClass.timeOutForNews,
                new TitleHelperCallbackFirst() {
                    @Override
                    public void run() {
                        // response is filled in before run is called and is cast to the class
                        // passed above.
                        NewsManager cacheNews= (NewsManager) response;
                        progressbar.setVisibility(View.GONE);

                        buildContent(cacheNews);
                        // Nothing sets this back to false, so once a first page has arrived any
                        // timer that finishes does not resend.
                        requestIsSuccesfull=true;

                    }
                },
                rCall.rCall()
        );
        // повторяет запрос, если за 5 секунд ответ не получен
        cntDown = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            // Resending goes through sendRequest2, which starts a fresh timer, so until the
            // callback arrives the request repeats every five seconds; onTick does nothing.
            public void onFinish() {
                if (!requestIsSuccesfull) {
                    sendRequest2();
                }
            }
        }.start();
    }

    /**
     * Entry point used by onActivityCreated and the no-internet retry button; it only delegates.
     */
    public void sendRequest() {
        sendRequest2();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The request is asynchronous and buildContent posts its result to the main looper, so the
        // layout manager and scroll listener set below are in place before the first page is
        // shown.
        sendRequest();
        mLayoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(mLayoutManager);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


				// Only downward scrolls can reach the end of the list, so upward moves never start
				// a load.
				if(dy > 0) //check for scroll down
				{

					visibleItemCount = mLayoutManager.getChildCount();
					totalItemCount = mLayoutManager.getItemCount();
					pastVisiblesItems = mLayoutManager
							.findFirstVisibleItemPosition();

                    if (!isLoading) {
                        // True when the last item is on screen: with 5 children visible, the first
                        // at position 15 and 20 items in total, 5 + 15 = 20 triggers the next
                        // page.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            isLoading=true;
                     /*
                        Cache loader for download news
                      */

                            application=(MyApplication)getActivity().getApplication();
                            ServiceApi serviceApiCashed = application.getServiceApiCashed();


                            int w= getActivity().getWindowManager().getDefaultDisplay().getWidth(); // ширина
                            int w1 =(int)((double)w*0.5); // 50% от ширины

                            // totalItemCount is the offset, so the next page starts right after
                            // the items already held; the URL of this call is also the cache key.
                            call2 = serviceApiCashed.listNews(application.getRequestHeader(), totalItemCount, getRubrics(), w, w1);
                            // A cached copy for this exact URL, looked up with the news cache
                            // time, is used without sending the call.
                            String newsFromCahe = DB.getInstance(context).getNewsFromCahe(call2.request().url().toString(), StaticValues.CASHE_TIME_NEWS);
                            if (newsFromCahe != null) {
                                NewsManager cashedNews = null;
                                // Cleared before parsing, so a parse failure, which returns early,
                                // still lets the next scroll retry.
                                isLoading=false;
                                try {
                                    cashedNews = MyApplication.getGsonInstace().fromJson(newsFromCahe, NewsManager.class);
                                } catch (Exception e) {
                                    if (context != null) {
                                        Toast.makeText(context, "Ошибка при получении данных", Toast.LENGTH_SHORT).show();
                                    }
                                    return;
                                }
                                buildContentAfterScroll(cashedNews);

                            } else {
                                call2.enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        NewsManager newsManager;
                                        String body;
                                        try {
                                            body = response.body();
                                            isLoading=false;
                                            newsManager = MyApplication.getGsonInstace().fromJson(body, NewsManager.class);
                                            // Only a good page with a real list is cached, so an
                                            // error or end-of-list reply is asked for again next
                                            // time; buildContentAfterScroll still runs for every
                                            // parsed body.
                                            if (newsManager.getStatus().equals("1") && newsManager.getErrorCode().equals("0")) {
                                                if (!newsManager.result.list.equals(false)) {
                                                    DB.getInstance(context).insertCacheNews(call.request().url().toString(), body);
                                                }
                                            }
                                            buildContentAfterScroll(newsManager);
                                        } catch (Exception e) {
                                            // isLoading is cleared here only while the fragment
                                            // has a context, which the toast also needs.
                                            if (getContext() != null) {
                                                isLoading=false;
                                                Toast.makeText(getContext(), "Не удалось получить данные", Toast.LENGTH_SHORT).show();
                                            }

                                        }


                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {

                                        if (getContext() != null) {
                                            isLoading=false;
                                            Toast.makeText(getContext(), "Не удалось получить данные", Toast.LENGTH_SHORT).show();
                                        }


                                    }
                                });
                            }

                            /*
                       End cache loader
                       */

                        }
                    }
                }
            }
        });
    }
    /**
     * Cancelling call2 makes Retrofit call onFailure, which clears isLoading while the fragment is
     * still attached.
     */
    public void onPause(){
        super.onPause();
        if (call2!=null){
            call2.cancel();
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tab_news, container, false);
        listView = (RecyclerView) v.findViewById(R.id.news_listview);
        progressbar= (ProgressBar) v.findViewById(R.id.start_loading_progressBar);
        noNewsTextView=(TextView)v.findViewById(R.id.textView_no_news);

        noInternetLayout= (LinearLayout) v.findViewById(R.id.no_interet_layout);
        content_loading_progressBar=(ContentLoadingProgressBar)v.findViewById(R.id.content_loading_progressBar);


        // When news sits under the toolbar the root is pushed down 105 dp, e.g. 105 × 3.0 = 315 px
        // at density 3.0.
        if(ConfigClass.isNewsInToolbar){
        RelativeLayout root_layout_news=(RelativeLayout)v.findViewById(R.id.root_layout_news);
        root_layout_news.setPadding(0,(int)(105*this.context.getResources().getDisplayMetrics().density),0,0);
        }
        return v;
    }

    /**
     * Shows the no-internet panel in place of the no-news text and spinner; its button hides the
     * panel and sends the first-page request again. NewsResponseCallback calls this on an unknown
     * host.
     */
    final void noInternet(LinearLayout v){
        v.setVisibility(View.VISIBLE);
        noNewsTextView.setVisibility(View.GONE);
        progressbar.setVisibility(View.GONE);
        Button button_no_internet=(Button)v.findViewById(R.id.button_no_internet);

        button_no_internet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                v.setVisibility(View.GONE);
                sendRequest();
            }
        });
    }

    Boolean requestIsSuccesfull = false;
    /**
     * Rubric ids sent with first-page and scroll requests and used in the cache name; avtoradio
     * gets "1,2", romantika "6,7", and every other AppName, listed or not, gets "1".
     */
    public String getRubrics() {
        if (ConfigClass.AppName.equals("avtoradio")) {
            return "1,2";
        } else if (ConfigClass.AppName.equals("relaxfm")) {
            return "1";
        } else if (ConfigClass.AppName.equals("humor")) {
            return "1";
        } else if (ConfigClass.AppName.equals("comedy")) {
            return "1";
        } else if (ConfigClass.AppName.equals("energy")) {
            return "1";
        } else if (ConfigClass.AppName.equals("romantika")) {
            return "6,7";
        } else {
            return "1";
        }
    }
}
