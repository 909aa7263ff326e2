/*
 * Opens a web page named by the launching intent in an in-app WebView and puts the intent's title
 * in the title bar. initView finds the views and creates the loading dialog, and initData, which
 * needs both, then reads the title, url and type extras and calls initWebView. initWebView
 * configures the WebView, shows the dialog and starts the load. The WebViewClient dismisses the
 * dialog when the page finishes, fails or hits an SSL error, keeps http and https links in the
 * same view and hands other schemes to another app.
 */
package com.bralerix.childrensong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.childrensong.R;
import com.bralerix.childrensong.base.BaseActivity;
import com.bralerix.childrensong.widget.LoadingView;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvNoNet;
    private ImageView ivBack;

    /**
     * Replaced by the url extra in initData; a launch without that extra leaves null here.
     */
    private String url = "";

    private WebView mWebView;

    private int type;
    private LoadingView loadingView;

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, Color.TRANSPARENT);

        tvTitle = findViewById(R.id.tv_title);
        tvNoNet = findViewById(R.id.tv_no_net);
        ivBack = findViewById(R.id.iv_back);
        // Created here, before initData, because initWebView shows it just before loading.
        loadingView = new LoadingView(WebViewActivity.this, R.style.CustomDialog);

        ivBack.setOnClickListener(this);
        mWebView = findViewById(R.id.webview);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            tvTitle.setText(title);
            url = intent.getStringExtra("url");
            type = intent.getIntExtra("type", 0);
        }

        initWebView();
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(getFilesDir().getPath());
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel refuses the certificate and stops that load, and the dialog is dismissed
                // here as well so it does not stay up.
                handler.cancel();
                if (loadingView != null) {
                    loadingView.dismiss();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingView != null) {
                    loadingView.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error also dismisses the dialog, so it does not outlive a failed page.
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (loadingView != null) {
                    loadingView.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                        return true;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    // Returning false lets the WebView try the URL itself.
                    return false;
                }
                return true;
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient());

        // Exposes a JsInteration instance to page scripts under the name control.
        mWebView.addJavascriptInterface(new JsInteration(), "control");
        // The dialog is shown just before loadUrl, so one of the client callbacks above dismisses
        // it.
        loadingView.show();
        mWebView.loadUrl(url);
        tvNoNet.setVisibility(View.GONE);
    }

    public class JsInteration {

    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view registered with this listener.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected int initLayout() {
        // The layout must include webview, tv_title, tv_no_net and iv_back, which initView and
        // initWebView use.
        return R.layout.activity_webview;
    }
}
