package com.ixderia.sgsdk.sguser.fragments.gameserivce.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixderia.sgsdk.sguser.fragments.gameserivce.fragments.SGCustomerServiceFragment;
import com.ixderia.sgsdk.sguser.fragments.gameserivce.fragments.SGUserAccountFatherFragment;

/**
 * 游戏服务中心: tabs for customer service (0), the forum (1) and the account centre (2).
 */
public class SGGameServiceHelpActivity extends FragmentActivity implements View.OnClickListener {

    private static SGGameServiceHelpActivity accountActivity;
    private static final String[] TABS = {"sg_service_tab_service", "sg_service_tab_forum", "sg_service_tab_account"};
    private View titleBar;
    private View container;
    private WebView forumWeb;
    private SGUserAccountFatherFragment fatherFragment;

    public static void actionStart(Context context, int tab) {
        Intent intent = new Intent(context, SGGameServiceHelpActivity.class);
        intent.putExtra("tab", tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The centre that is open now. */
    public static SGGameServiceHelpActivity getAccountActivity() {
        return accountActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountActivity = this;
        setContentView(getResId("sg_game_service_help_activity_layout", "layout"));
        titleBar = findViewById(getResId("sg_service_title_bar", "id"));
        container = findViewById(getResId("sg_service_container", "id"));
        forumWeb = (WebView) findViewById(getResId("sg_service_forum_web", "id"));
        findViewById(getResId("sg_service_close", "id")).setOnClickListener(this);
        for (String tab : TABS) {
            findViewById(getResId(tab, "id")).setOnClickListener(this);
        }
        showTab(getIntent().getIntExtra("tab", 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (accountActivity == this) {
            accountActivity = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getResId("sg_service_close", "id")) {
            finish();
            return;
        }
        for (int i = 0; i < TABS.length; i++) {
            if (id == getResId(TABS[i], "id")) {
                showTab(i);
            }
        }
    }

    private void showTab(int tab) {
        for (int i = 0; i < TABS.length; i++) {
            TextView tabView = (TextView) findViewById(getResId(TABS[i], "id"));
            tabView.setTextColor(getResources().getColor(getResId(i == tab ? "colorBlue" : "colorWrite", "color")));
            tabView.setBackgroundColor(i == tab ? getResources().getColor(getResId("colorWrite", "color")) : 0);
        }
        showTitleBar();
        if (tab == 1) {
            container.setVisibility(View.GONE);
            forumWeb.setVisibility(View.VISIBLE);
            SGForumActivity.loadForum(forumWeb);
            return;
        }
        forumWeb.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        Fragment fragment;
        if (tab == 2) {
            fatherFragment = new SGUserAccountFatherFragment();
            fragment = fatherFragment;
        } else {
            fragment = new SGCustomerServiceFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(getResId("sg_service_container", "id"), fragment).commit();
    }

    /** Shows the centre's title bar with its tabs (the account centre's main page). */
    public void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
    }

    /** Hides the title bar, so the account centre's own bar with its back button leads back. */
    public void setBackState() {
        titleBar.setVisibility(View.GONE);
    }

    public SGUserAccountFatherFragment getFatherFragment() {
        return fatherFragment;
    }

    private int getResId(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
