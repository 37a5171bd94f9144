/*
 * Shows a consent dialog, with a pad or phone layout, that cannot be cancelled by the back key or
 * an outside tap. bindViews fills the info text, in which three ranges link to policy pages opened
 * through WebWindowActivity.launch with all options null. Agree notifies the callback and
 * dismisses the dialog. The first disagree notifies the callback and switches the title and button
 * to their repeat texts. A second disagree notifies it again and exits the app.
 */
package com.dratavia.KidReading.bookbook.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dratavia.KidReading.R;
import com.dratavia.KidReading.bookbook.activity.WebWindowActivity;
import com.dratavia.kidreading.basic.utils.AppUtils;
import com.dratavia.kidreading.basic.widget.BaseDialog;

public class PrivacyDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView infoView;
    private TextView agreeButton;
    private TextView disagreeButton;
    private int disagreeCount;

    private Callback callback;
    private Activity activity;

    /**
     * context must be an Activity, because it is cast here and later used to launch the policy
     * pages; any other Context throws ClassCastException.
     */
    private PrivacyDialog(Context context) {
        super(context, AppUtils.isPad(context) ? R.layout.privacy_dialog_app_pad : R.layout.privacy_dialog_app_phone);

        this.activity = (Activity) context;
    }

    public static PrivacyDialog create(Context context) {
        return new PrivacyDialog(context);
    }

    private void setupInfoText() {
        String original = "感谢您下载并使用童趣书屋！我们非常重视您的个人信息和隐私保护。为确保您正常使用我们的服务，我们需要收集您的设备信息、日志信息； 为了向您提供课程服务，我们会获取您的同意后，再访问您设备的麦克风和摄像头权限。请您在使用我们服务前，仔细阅读并充分理解《用户协议》、《隐私政策》 和《儿童个人信息保护规则及监护人须知》，尤其是相关协议中以粗体标识的条款。如您同意，请点击“同意”后接受我们的服务。";
        SpannableStringBuilder builder = new SpannableStringBuilder(original);
        // Each span opens one page and draws in a fixed blue without the default underline.
        ClickableSpan userProtocalSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebWindowActivity.launch(activity, "https://www.storyapp.example/policy/userProtocal.html", null, null, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5095FF"));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebWindowActivity.launch(activity, "https://www.storyapp.example/policy/privacy.html", null, null, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5095FF"));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan childrenSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebWindowActivity.launch(activity, "https://www.storyapp.example/policy/children.html", null, null, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5095FF"));
                ds.setUnderlineText(false);
            }
        };
        // character ranges of the three 《...》 titles in the text above
        builder.setSpan(userProtocalSpan, 123, 129, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Offsets are end-exclusive and must stay inside the string, so any edit to the text means
        // moving all three ranges.
        builder.setSpan(privacySpan, 130, 136, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(childrenSpan, 138, 156, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoView.setText(builder);
        // LinkMovementMethod delivers taps to the ClickableSpans; without it the links render but
        // do nothing.
        infoView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void bindViews() {
        titleView = findViewById(R.id.tv_privacy_title);
        infoView = findViewById(R.id.tv_info);
        agreeButton = findViewById(R.id.btn_agree);
        disagreeButton = findViewById(R.id.btn_disagree);
        setupInfoText();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_agree) {
            if (callback != null) {
                callback.onAgree();
            }
            dismiss();
        } else if (vid == R.id.btn_disagree) {
            if (callback != null) {
                callback.onDisagree();
            }

            // disagreeCount is only ever 0 or 1. The dialog stays open after the first refusal,
            // and onDisagree fires on both presses, the second time just before exitApp.
            if (disagreeCount == 0) {
                titleView.setText(R.string.privacy_title_again);
                disagreeButton.setText(R.string.privacy_disagree_again);
                disagreeCount++;
            } else {
                AppUtils.exitApp();
            }
        }
    }

    /**
     * Both buttons must already have been found by bindViews. With both cancel paths disabled, the
     * agree button is the only way in this class to dismiss the dialog.
     */
    @Override
    protected void setupListeners() {
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The callback may stay null; onClick then runs only the dialog's own handling.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onDisagree();

        void onAgree();
    }
}
