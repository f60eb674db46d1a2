/*
 * Shows a page in a WebView with JavaScript on, limited to http or https URLs on the
 * station.example host or its subdomains. onCreate takes a "path" extra, which is either a full
 * URL or a path appended to the site root, and loads it only if isStationUrl accepts it. The two
 * client classes keep the progress bar in step with loading and keep navigation on the same hosts.
 */
package vellavio.ru.relaxfm.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import vellavio.ru.relaxfm.R;

import java.util.Locale;

public class ActivityWebPage extends AppCompatActivity {


    private WebView webView;
    private class WebViewClientDemo extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links and redirects stay on station pages too; any other URL loads nothing.
            if (isStationUrl(url)) view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden when loading ends; onPageStarted shows it again and resets it to 0, and
            // onProgressChanged moves it in between.
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(100);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
    }

    private class WebChromeClientDemo extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }
    }

    private ProgressBar progressBar;
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_web_page);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(100);
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClientDemo());
        webView.setWebChromeClient(new WebChromeClientDemo());
        webView.getSettings().setJavaScriptEnabled(true);
        // The caller must supply a "path" string extra, since path.contains below needs it
        // non-null.
        String path = getIntent().getExtras().getString("path");
        if(path.contains("station.example") && isStationUrl(path)){
            webView.loadUrl(path);
        }else{
            String url = "http://www.station.example"+path;
            // If neither form passes, nothing is loaded and the page stays blank.
            if(isStationUrl(url)){
                webView.loadUrl(url);
            }
        }
    }

    private static boolean isStationUrl(String url) {
        if (url == null || url.indexOf('\\') >= 0) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.ROOT);
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("station.example") || host.endsWith(".station.example");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first. Back with no history left closes the
        // activity; other keys keep their usual handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) finish();
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items to the menu.
        return true;
    }

}
