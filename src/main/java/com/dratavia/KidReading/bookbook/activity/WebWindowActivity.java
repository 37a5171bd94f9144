/*
 * Shows a web page in the inherited webView, configured by intent extras. launch() converts its
 * string options to int extras and records the caller's requested orientation. onCreate reads
 * those extras, then sets up the top bar, loads the URL and applies the orientation. The present
 * flag picks both the enter animation in launch() and the exit animation in finish(), and
 * hideTopBar decides both whether the bar is inflated and the content height. Links intercepted by
 * the page open in MainWebViewActivity.
 */
package com.dratavia.KidReading.bookbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.dratavia.KidReading.R;
import com.dratavia.kidreading.basic.data.ConvertUtils;
import com.dratavia.kidreading.basic.utils.AppUtils;
import com.dratavia.kidreading.basic.utils.DensityUtils;

public class WebWindowActivity extends AbsWebViewActivity implements View.OnClickListener {
    public static final String PATH = "path";
    public static final String HIDE_TOP_BAR = "hideTopBar";
    public static final String ORIENTATION = "orientation";
    public static final String PRESENT = "present";
    public static final String BEHIND_REQUESTED_ORIENTATION = "behind_requested_orientation";

    String url;
    int hideTopBar;
    int orientation;
    int present;
    int behindRequestedOrientation;

    private TextView topBarText;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_window;
    }

    /**
     * Empty or null URLs are ignored; otherwise beforeOpenNewPage() runs before the new page is
     * started.
     */
    @Override
    protected void onUrlIntercepted(String url) {
        if (!TextUtils.isEmpty(url)) {
            beforeOpenNewPage();
            MainWebViewActivity.Companion.start(this, url);
        }
    }

    /**
     * With the top bar shown the content is 60dp shorter, for example 180 px less at a density of
     * 3.
     */
    @Override
    protected int getContentHeight() {
        if (hideTopBar == 1) {
            return super.getContentHeight();
        } else {
            // leave room for the 60dp top bar
            return super.getContentHeight() - DensityUtils.dp2px(this, 60.0F);
        }
    }

    /**
     * The transition is overridden after super.finish() so the exit mirrors launch(): a presented
     * window slides down, and any other window slides out to the right.
     */
    @Override
    public void finish() {
        super.finish();
        if (present == 1) {
            overridePendingTransition(R.anim.anim_fake, R.anim.anim_exit_from_top_to_bottom);
        } else {
            overridePendingTransition(R.anim.anim_fake, R.anim.anim_exit_from_left_to_right);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        if (getIntent() != null) {
            // Missing extras default to 0. The top bar is then shown, the exit slides right, and
            // applyOrientation falls through to behindRequestedOrientation.
            url = getIntent().getStringExtra(PATH);
            hideTopBar = getIntent().getIntExtra(HIDE_TOP_BAR, 0);
            orientation = getIntent().getIntExtra(ORIENTATION, 0);
            present = getIntent().getIntExtra(PRESENT, 0);
            behindRequestedOrientation = getIntent().getIntExtra(BEHIND_REQUESTED_ORIENTATION, 0);
        }
        setupTopBar();
        loadPage();

        applyOrientation();
    }

    /**
     * topBarText stays null when the top bar was never inflated, so in that case the title only
     * reaches the superclass.
     */
    @Override
    protected void setTitleText(String title) {
        super.setTitleText(title);
        if (topBarText != null) {
            topBarText.setText(title);
        }
    }

    /**
     * Tablets are always forced to sensor landscape and the extras are ignored. On phones,
     * orientation 1 forces sensor landscape and 2 forces portrait.
     */
    private void applyOrientation() {
        if (AppUtils.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            return;
        }
        // otherwise keep the orientation of the activity that opened this one
        switch (orientation) {
            case 1:
                setLandscapeOrientation();
                break;
            case 2:
                setPortraitOrientation();
                break;
            default:
                applyBehindOrientation();
        }
    }

    private void applyBehindOrientation() {
        setRequestedOrientation(behindRequestedOrientation);
    }

    private void setLandscapeOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    private void setPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * A ViewStub can be inflated only once, because inflating replaces it in the layout. A
     * non-null topBarText therefore means the bar already exists and only needs to be shown or
     * hidden.
     */
    private void setupTopBar() {
        if (hideTopBar == 1) {
            if (topBarText != null) {
                topBarText.setVisibility(View.GONE);
            }
        } else {
            if (topBarText == null) {
                View topBar = ((ViewStub) findViewById(R.id.view_stub_top_bar)).inflate();
                topBarText = topBar.findViewById(R.id.tv_navigation_text);
                topBar.findViewById(R.id.btn_back).setOnClickListener(this);
            } else {
                topBarText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadPage() {
        webView.loadUrl(url);
    }

    private void goBack() {
        onBackPressed();
    }

    /**
     * Only a converted present of 1 selects the bottom-to-top entry; any other value slides in
     * from the right. Calling overridePendingTransition right after startActivity applies it to
     * this transition.
     */
    public static void launch(Activity activity, String path, String hideTopBar, String orientation, String present) {
        int animEnter;
        int animExit;
        if (ConvertUtils.toInt(present) == 1) {
            animEnter = R.anim.anim_enter_from_bottom_to_top;
            animExit = R.anim.anim_fake;
        } else {
            animEnter = R.anim.anim_enter_from_right_to_left;
            animExit = R.anim.anim_fake;
        }
        Intent starter = new Intent(activity, WebWindowActivity.class);
        starter.putExtra(PATH, path);
        starter.putExtra(HIDE_TOP_BAR, ConvertUtils.toInt(hideTopBar));
        starter.putExtra(ORIENTATION, ConvertUtils.toInt(orientation));
        starter.putExtra(PRESENT, ConvertUtils.toInt(present));
        starter.putExtra(BEHIND_REQUESTED_ORIENTATION, activity.getRequestedOrientation());
        activity.startActivity(starter);
        activity.overridePendingTransition(animEnter, animExit);
    }
}
