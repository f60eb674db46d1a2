/*
 * Writes straight into NewsFragment's package-private views and calls its buildContent and
 * noInternet, so it needs a fragment whose view already exists; the cache key is the request URL,
 * matching the one the scroll loader uses.
 */
package vellavio.ru.relaxfm.fragment;

import android.view.View;

import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.news.NewsManager;

import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class NewsResponseCallback implements Callback<String> {

    final NewsFragment newsFragment;

    /*
    Обрабатывает ответ на запрос списка новостей:
    успешный ответ кэшируется и выводится во фрагменте,
    при отсутствии сети показывается экран без интернета.
    */
    NewsResponseCallback(NewsFragment newsFragment) {

        this.newsFragment = newsFragment;
    }
    @Override
    public void onResponse(Call<String> call, Response<String> response) {


        newsFragment.progressbar.setVisibility(View.GONE);
        // A non-successful HTTP reply only hides the spinner; nothing else is shown.
        if (response.isSuccessful()) {
            NewsManager cacheNews;
            String body;
            body = response.body();
            try {

                cacheNews = MyApplication.getGsonInstace().fromJson(body, NewsManager.class);

                // Caching needs status "1", error code "0", a real list and a context, but
                // buildContent runs for any body that parses; bad JSON or a null field lands in
                // the catch and shows the no-news text.
                if (cacheNews.getStatus().equals("1") && cacheNews.getErrorCode().equals("0")) {

                    if (!cacheNews.result.list.equals(false)) {

                        if(newsFragment.context!=null) {
                            DB.getInstance(newsFragment.context).insertCacheNews(call.request().url().toString(), body);
                        }}}

                newsFragment.buildContent(cacheNews);
            } catch (Exception e) {
                newsFragment.noNewsTextView.setVisibility(View.VISIBLE);
                newsFragment.content_loading_progressBar.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        newsFragment.progressbar.setVisibility(View.GONE);

        try {
            // Rethrowing lets the catch clauses sort the failure by type: only
            // UnknownHostException opens the no-internet panel, and any other failure is ignored.
            throw t;
        } catch (UnknownHostException e) {
            newsFragment.noInternet(newsFragment.noInternetLayout);
        } catch (Throwable e) {
        }
    }

}
