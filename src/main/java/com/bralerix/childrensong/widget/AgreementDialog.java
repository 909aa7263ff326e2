/*
 * Builds its content and wires both buttons in the constructor. The text stays as the layout gives
 * it until setUrlAndTitle runs. Each policy title becomes a bracketed clickable span that opens
 * WebViewActivity on that page. Either button dismisses the dialog, then tells the listener which
 * one was pressed.
 */
package com.bralerix.childrensong.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bralerix.childrensong.R;
import com.bralerix.childrensong.activity.WebViewActivity;

/**
 * The user agreement shown on start until confirmed: its text links to the privacy and the
 * service policy, and only the confirm or cancel button closes it.
 */
public class AgreementDialog extends Dialog implements View.OnClickListener {

    private final DialogListener listener;
    private final TextView tvContent;

    public AgreementDialog(Context context, DialogListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        setContentView(R.layout.dialog_agreement);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tvContent = findViewById(R.id.tv_content);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    /**
     * Puts the two links into the text: ruleUrl for the privacy policy, agreeUrl for the service
     * policy.
     */
    public void setUrlAndTitle(String ruleUrl, String agreeUrl) {
        Context context = getContext();
        // The text reads: start, service link, joining text, privacy link, end. So the first span
        // is the service policy with agreeUrl and the second is the privacy policy with ruleUrl.
        SpannableStringBuilder text = new SpannableStringBuilder(context.getString(R.string.agreement_start));
        appendLink(text, context.getString(R.string.service_policy), agreeUrl);
        text.append(context.getString(R.string.agreement_and));
        appendLink(text, context.getString(R.string.privacy_policy), ruleUrl);
        text.append(context.getString(R.string.agreement_end));
        tvContent.setText(text);
    }

    private void appendLink(SpannableStringBuilder text, final String title, final String url) {
        // The span starts before the opening bracket and ends after the closing one, so the
        // brackets are clickable too.
        int start = text.length();
        text.append("《").append(title).append("》");
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("url", url);
                // The link's own title is also sent as the page title.
                intent.putExtra("title", title);
                getContext().startActivity(intent);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before the callback for either button. Any view id other than tv_confirm
        // counts as cancel.
        dismiss();
        if (v.getId() == R.id.tv_confirm) {
            listener.onConfirmClick(this);
        } else {
            listener.onCancelClick(this);
        }
    }

    public interface DialogListener {
        void onConfirmClick(Dialog mDialog);

        void onCancelClick(Dialog mDialog);
    }
}
