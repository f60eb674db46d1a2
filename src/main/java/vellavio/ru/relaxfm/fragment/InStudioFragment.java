/*
 * Shows a studio video tab inside a WebView with JavaScript enabled. A cover image and two buttons
 * each load a stream URL read from static fields of MainActivity. loadWeb hides the image and
 * loads a fixed URL at most once, guarded by loaded. When isInstudioInToolbar is set, the root
 * layout gets 105 dp of top padding. The fragment implements IMsg with an empty handler, so any
 * message sent to it has no effect.
 */
package vellavio.ru.relaxfm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import vellavio.ru.relaxfm.MainActivity;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.config.ConfigClass;

import retrofit2.Call;

public class InStudioFragment extends Fragment implements IMsg {

    private ImageView img;
    private WebView webView1;
    private boolean loaded ;
    Call<String> call;
    Context context;


    /**
     * Returns a new instance typed as Fragment; getInstanse below does the same but returns
     * InStudioFragment.
     */
    public static Fragment getInstance() {
        return new InStudioFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public static InStudioFragment getInstanse() {
        return new InStudioFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The padding calculation in onCreateView reads its density from this context.
        this.context = context;

    }

    @Override
    public void onPause() {
        super.onPause();
        // The check is needed because the field stays null unless something assigns it.
        if(call!=null){
            call.cancel();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tab_instudio, container, false);

        if(ConfigClass.isInstudioInToolbar) {
            // At density 3.0 this gives (int) 315.0 = 315 px of top padding.
            int marginTop = (int) (105 * context.getResources().getDisplayMetrics().density);
            ((ConstraintLayout) view.findViewById(R.id.root_layout_programms)).setPadding(0, marginTop, 0, 0);
        }

        webView1 =  view.findViewById(R.id.webView1);

        WebSettings settings = webView1.getSettings();
        settings.setJavaScriptEnabled(true);

        // Force links and redirects to open in the WebView instead of in a browser
        webView1.setWebViewClient(new WebViewClient());

        img = (ImageView) view.findViewById(R.id.imageView5);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the cover hides it for good and loads vkURLVideoStreaming, the same URL
                // as btnVkVideo.
                img.setVisibility(View.GONE);
                webView1.loadUrl(MainActivity.vkURLVideoStreaming);

            }
        });

        View btnOkVideo = view.findViewById(R.id.btnOkVideo);
        btnOkVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Unlike the cover tap, neither button hides the image.
                webView1.loadUrl(MainActivity.okURLVideoStreaming);

            }
        });

        View btnVkVideo = view.findViewById(R.id.btnVkVideo);
        btnVkVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                webView1.loadUrl(MainActivity.vkURLVideoStreaming);

            }
        });


        return view;
    }

    public void loadWeb() {

        // The image is hidden on every call, even after the first load.
        img.setVisibility(View.GONE);

        // loaded stays true for the life of this instance, so repeated calls do not reload the
        // page.
        if (!loaded) {
            loaded = true;
            webView1.loadUrl("https://vk.com/video_ext.php?oid=-383476&id=456240446&hash=8d3756143dc8358d");
        }

    }


    @Override
    public void handleMessage(Message msg) {
    }
}
