package com.ixderia.sgsdk.sguser.fragments.gameserivce.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixderia.sgsdk.sguser.bean.SGInitConfigurationDataBean;

/**
 * 游戏论坛: a WebView on the sns_url that init delivered.
 */
public class SGForumActivity extends Activity {

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, SGForumActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("sg_forum_activity_layout", "layout", getPackageName()));
        loadForum((WebView) findViewById(getResources().getIdentifier("sg_forum_web", "id", getPackageName())));
        findViewById(getResources().getIdentifier("sg_forum_close", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Loads the forum into the WebView, keeping its links inside it (also used by the game-service centre).
     */
    static void loadForum(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(SGInitConfigurationDataBean.getAddData_sns_url());
    }
}
