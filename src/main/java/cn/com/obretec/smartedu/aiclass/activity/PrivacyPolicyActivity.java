/*
 * Shows the privacy agreement text with two tappable phrases, which open the privacy policy and
 * the user agreement in BaseWebViewActivity, plus agree and disagree buttons. Agreeing runs the
 * application's deferred main-process initialisation and stores "privacyPolicy" as "1", so
 * LoadingScreenActivity skips this screen on later launches; it then opens the login screen.
 * Disagreeing only finishes the screen. The link ranges are computed from the app name length, so
 * they shift when that length changes.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.app.AiclassApplication;
import cn.com.obretec.smartedu.aiclass.util.BackgroundUtils;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;

import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.process.ProcessServiceFactory;

public class PrivacyPolicyActivity extends AiclassBaseActivity{

    private TextView agreeButton;
    private TextView disagreeButton;
    private TextView contentView;

    @Override
    protected void onCreateAddListener(Bundle savedInstanceState) {
        // Both buttons share clickListener, which branches on the clicked view's id.
        agreeButton.setOnClickListener(clickListener);
        disagreeButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreateFindView(Bundle savedInstanceState) {
        setContentView(R.layout.aiclass_activity_privacy_policy);
        contentView = (TextView) findViewById(R.id.agreement_content);
        agreeButton = (TextView) findViewById(R.id.agree_button);
        disagreeButton = (TextView) findViewById(R.id.disagree_button);

        BackgroundUtils.setCornerRadius(agreeButton,100);
        BackgroundUtils.setCornerRadius(disagreeButton,100);
    }

    @Override
    protected void onCreateInitData(Bundle savedInstanceState) {
        try {
            // The link offsets are measured from the app name length. With a 4-character name, the
            // privacy phrase covers characters 78 to 84 and the agreement phrase 85 to 91, end
            // exclusive. An end past the string length makes setSpan throw; the catch then leaves
            // the content view without this text.
            int appNameLen = ProcessServiceFactory.getProcessService().getAppName().length();
            int xblPrivacyIndex = appNameLen+74;
            int xblPrivacyLen = 6;
            int xblAgreementIndex = appNameLen+81;
            int xblAgreementLen = 6;

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getResources().getString(R.string.privacy_agreement_content));

            // Tapping the privacy phrase opens the privacy policy page in BaseWebViewActivity,
            // with a title and HEADER set to "y".
            stringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(activity, BaseWebViewActivity.class);
                    intent.putExtra("URL", "https://www.edu-portal.example/leaflets/Privacypolicy.html");
                    intent.putExtra("NAME", "隐私政策");
                    intent.putExtra("HEADER", "y");
                    startActivity(intent);
                }
            }, xblPrivacyIndex, xblPrivacyIndex+xblPrivacyLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // This UnderlineSpan overrides updateDrawState to colour the same range blue with the
            // underline switched off, so the phrase stands out by colour.
            stringBuilder.setSpan(new UnderlineSpan(){
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#35a9ff"));
                    ds.setUnderlineText(false);
                }
            }, xblPrivacyIndex, xblPrivacyIndex+xblPrivacyLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The agreement phrase gets the same pair of spans, a click target and a blue style,
            // but it opens the user agreement page.
            stringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(activity, BaseWebViewActivity.class);
                    intent.putExtra("URL", "https://www.edu-portal.example/faq/serviceAgreement_aikt.html");
                    intent.putExtra("NAME", "用户使用协议");
                    intent.putExtra("HEADER", "y");
                    startActivity(intent);
                }
            }, xblAgreementIndex, xblAgreementIndex+xblAgreementLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            stringBuilder.setSpan(new UnderlineSpan(){
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#35a9ff"));
                    ds.setUnderlineText(false);
                }
            }, xblAgreementIndex, xblAgreementIndex+xblAgreementLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            contentView.setText(stringBuilder);
            // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the
            // phrases would only be coloured.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreateTaskLoadData() {

    }

    @Override
    protected void onCreateTaskAddView() {

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.agree_button:
                    ((AiclassApplication)VLibBaseApplication.getInstance()).initMainProcessAfterAgree();

                    SharedPrefsCache.getInstance(PrivacyPolicyActivity.this).putString("privacyPolicy","1");

                    Intent intent = new Intent(PrivacyPolicyActivity.this, HDAiclassLoginActivity.class);
                    startActivity(intent);
                    activity.finish();
                    break;
                case R.id.disagree_button:
                    // Disagreeing stores nothing, so the next launch through LoadingScreenActivity
                    // shows this screen again.
                    activity.finish();
                    break;
            }
        }
    };
}
