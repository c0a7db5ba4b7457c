/*
 * Shows a single web page inside the app. onCreate reads a title and a URL from the launching
 * intent, setupWebView inflates the layout and wires the WebView and the back button, and loadPage
 * hands the URL to the WebView. onDestroy stops and releases the WebView.
 */
package org.garvivo.android.pesonewbattery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import base.BaseActivity;

import org.garvivo.android.pesonewbattery.R;

public class WebActivity extends BaseActivity {
    /**
     * Set only by setupWebView; it stays null when the activity starts without an intent, which is
     * why onDestroy checks it.
     */
    private WebView webView;

    private void loadPage(String aUrl){
        webView.loadUrl(aUrl);
    }

    private void setupWebView(String aTitle) {
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.WebContent);
        webView.getSettings();
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url ){
                // Returning false keeps every followed link loading in this WebView instead of
                // handing it to another app.
                return false;
            }
        });

        TextView textTitle = findViewById(R.id.TextTitle);
        textTitle.setText(aTitle);

        View imageViewBack = findViewById(R.id.ImageBack);
        imageViewBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                //広告を表示
                showInterstitialAd();

                //Activityを終了して前画面に戻る
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* 引数の処理 */
        Intent intent = getIntent();
        if (intent != null) {
            //タイトルの設定
            setupWebView(intent.getStringExtra("extra_url_title"));
            loadPage(intent.getStringExtra("extra_url"));
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            // Passing true clears the disk cache as well as memory before destroy releases the
            // view.
            webView.clearCache(true);
            webView.destroy();
        }
        super.onDestroy();
    }
}
