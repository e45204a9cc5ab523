/*
 * Shows the terms and privacy notice. Two paragraphs get a substring drawn in a medium font, and
 * two more become clickable through SpanClickText, both sharing one PrivacyLinkListener. The
 * signed paragraph includes the stored signing time as day/month/year, or an empty date when none
 * is stored. A link click maps the link number to a privacy-statement page that carries the
 * current country and language, and opens it in an activity that can view it.
 */
package com.huawei.android.findmyphone.ui.findphone;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.MenuItem;
import android.widget.TextView;

import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.ui.BaseActivity;
import com.huawei.android.findmyphone.ui.widget.SpanClickText;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import common.ViewUtils;
import common.LoginInfo;
import common.LoginState;
import common.HwLog;
import common.RegionUtils;

public class FindMyPhoneNotifyActivity extends BaseActivity {
    /**
     * Set in onCreate so initTermsText can read the signing time, and cleared in onDestroy.
     */
    private Context context = null;

    private SpanClickText terms6Text;
    private SpanClickText signedText;
    /**
     * Created once and shared by both clickable paragraphs.
     */
    private FindMyPhoneNotifyActivity.PrivacyLinkListener privacyListener;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_my_phone_notify);
        this.context = this;
        initTermsText();
        this.actionBar = getActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setTitle(getString(R.string.q1_terms_title));
    }

    @Override
    protected void onDestroy() {
        HwLog.i("FindMyPhoneNotifyActivity", "onDestroy " + getClass().getSimpleName());
        super.onDestroy();
        this.context = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Home finishes the screen and still falls through, so the super implementation decides
        // the return value.
        return super.onOptionsItemSelected(item);
    }

    private void initTermsText() {
        setEmphasizedText(this, R.id.agreement_dialog_tv_introduction, R.string.q1_terms_1_new,
                R.string.q1_terms_1_content_emphasize);
        setEmphasizedText(this, R.id.agreement_dialog_tv_provide, R.string.q1_terms_3_new,
                R.string.q1_terms_3_content_emphasize);
        this.terms6Text = ViewUtils.findView(this, R.id.agreement_change_terms6);

        // A missing terms-6 view also skips the signed paragraph below.
        if (this.terms6Text == null) {
            return;
        }
        String subTerm6 = getString(R.string.q1_terms_cloud_service_privacy);
        String term6 = getString(R.string.q1_terms_6, subTerm6);
        if (null == this.privacyListener) {
            this.privacyListener = new FindMyPhoneNotifyActivity.PrivacyLinkListener(this);
        }
        // The key is the link number that onSpanClick receives and the value is the substring made
        // clickable. Here 1 is the cloud privacy link, and the signed text uses 0.
        Map<Integer, String> term6Privacys = new HashMap<>();
        term6Privacys.put(1, subTerm6);
        this.terms6Text.setSpanText(term6, this.privacyListener, term6Privacys);

        this.signedText = ViewUtils.findView(this, R.id.findmyphone_tv_signed);

        if (this.signedText == null) {
            return;
        }

        String signedDate = "";
        LoginInfo.getInstance();
        long dateLong = LoginState.getSignedTime(this.context);
        // Zero or less means no time is stored, so the date placeholder stays empty.
        if (dateLong > 0L) {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            signedDate = format.format(new Date(dateLong));
        }
        String privacyText = getString(R.string.q1_terms_CBG_privacy);
        String signedText = getString(R.string.q1_terms_agree_record, signedDate, privacyText);
        Map<Integer, String> signedTexts = new HashMap<>();
        signedTexts.put(0, privacyText);
        this.signedText.setSpanText(signedText, this.privacyListener, signedTexts);
    }

    /**
     * Formats textResId with the emphasized string as its argument and styles the first match.
     * Example: the text "Read the terms" with "terms" gives start 9 and end 14. The font family is
     * the first attribute of the text_medium style.
     */
    private void setEmphasizedText(Activity activity, int viewId, int textResId, int emphasizeResId) {
        TextView textView = ViewUtils.findView(activity, viewId);
        if (textView == null) {
            return;
        }
        String emphasize = getString(emphasizeResId);
        String text = getString(textResId, emphasize);
        int start = text.indexOf(emphasize);
        int end = start + emphasize.length();
        SpannableString spannable = new SpannableString(text);
        TypedArray typedArray = getResources().obtainTypedArray(R.style.text_medium);
        String fontFamily = typedArray.getString(0);
        // Recycled right after reading, since the font name has already been copied out.
        typedArray.recycle();
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the match out of the span.
        spannable.setSpan(new TypefaceSpan(fontFamily), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    public static class PrivacyLinkListener implements SpanClickText.OnSpanClickListener {
        /**
         * The weak reference does not keep the activity reachable through the views that hold this
         * listener.
         */
        private WeakReference<FindMyPhoneNotifyActivity> activityRef;

        public PrivacyLinkListener(FindMyPhoneNotifyActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSpanClick(int linkNumber) {
            FindMyPhoneNotifyActivity activity = this.activityRef.get();
            // A click that arrives after the activity is collected is logged and ignored.
            if (null == activity) {
                HwLog.e("FindMyPhoneNotifyActivity", "SpanClickListem error:activity = null");
                return;
            }
            String privacyUrl = "";
            // Link numbers match the map keys set in initTermsText. Country and language are
            // appended as query parameters.
            if (0 == linkNumber) {
                privacyUrl = "https://consumer.vendor.example/minisite/legal/privacy/statement.htm?country="
                        + RegionUtils.getCountry() + "&language=" + RegionUtils.getLanguage();
            } else {
                if (1 == linkNumber) {
                    privacyUrl = "https://consumer.vendor.example/minisite/cloudservice/cloud/privacy-statement.htm?country="
                            + RegionUtils.getCountry() + "&language=" + RegionUtils.getLanguage();
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(privacyUrl));
            PackageManager packageManager = activity.getPackageManager();
            // Starts only when some installed activity resolves the VIEW intent, so startActivity
            // cannot fail for lack of a handler.
            if ((packageManager != null) && (intent.resolveActivity(packageManager) != null)) {
                activity.startActivity(intent);
            }
        }
    }
}
