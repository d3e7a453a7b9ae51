/*
 * Shows the page from the intent's url extra in a title-less WebView with JavaScript and DOM
 * storage on. Links load inside the same view, and loading stops on a certificate error.
 */
package tv.fun.flashcards.ui;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tv.fun.flashcards.R;
import tv.fun.flashcards.d.NetworkListener;

public class WebActivity extends BaseActivity {
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // The url has to be read before setupWebView loads it; it is null when the extra is
        // absent.
        parseUrl();
        setupWebView();
    }

    /**
     * Network changes are ignored on this screen.
     */
    @Override
    public void onNetworkStateChanged(NetworkListener.NetworkState state) {
    }



    private void setupWebView() {
        WebView web = (WebView) findViewById(R.id.web);
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        web.loadUrl(url);
        web.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//(3)当用户点击链接之后我们希望覆盖默认的行为，所以我们返回true。
                // Returning true after loading the link itself keeps navigation inside this
                // WebView instead of handing it to another app.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                handler.cancel(); //证书校验失败时取消加载
            }
        });
    }

    private void parseUrl() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
    }
}
