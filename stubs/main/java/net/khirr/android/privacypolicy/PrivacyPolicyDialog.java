// Replacement for net.khirr.android.privacypolicy.PrivacyPolicyDialog (no registry serves the library),
// written from the project's callers: a plain AlertDialog (views built in code) with a title, the policy
// paragraphs and a terms line whose {accept}, {terms}..{/terms} and {privacy}..{privacy} marks become the
// accept button's word and links to the two URLs. The user must answer: Decline calls the listener's
// onCancel(), Accept calls onAccept(true).
package net.khirr.android.privacypolicy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPolicyDialog {
    private static final String ACCEPT = "Accept";
    private static final String DECLINE = "Decline";

    public interface OnClickListener {
        /** The user declined. */
        void onCancel();

        /** The user accepted. */
        void onAccept(boolean isAccepted);
    }

    private final Context context;
    private final String termsUrl;
    private final String privacyUrl;
    private final List<String> paragraphs = new ArrayList<String>();
    private OnClickListener onClickListener;
    private Integer titleColor;
    private Integer acceptColor;
    private String title = "";
    private String termsText;

    public PrivacyPolicyDialog(Context context, String termsUrl, String privacyUrl) {
        this.context = context;
        this.termsUrl = termsUrl;
        this.privacyUrl = privacyUrl;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /** Adds a policy paragraph. */
    public void addPolicyLine(String paragraph) {
        paragraphs.add(paragraph);
    }

    /** Accept button colour. */
    public void setAcceptButtonColor(int color) {
        acceptColor = color;
    }

    /** Title colour. */
    public void setTitleTextColor(int color) {
        titleColor = color;
    }

    /** Title. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** The terms line, with its {accept}, {terms}..{/terms} and {privacy}..{privacy} marks. */
    public void setTermsOfServiceSubtitle(String termsText) {
        this.termsText = termsText;
    }

    /** Shows the dialog. */
    public void show() {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        if (titleColor != null) {
            titleView.setTextColor(titleColor);
        }
        content.addView(titleView);
        for (String paragraph : paragraphs) {
            TextView text = new TextView(context);
            text.setText(paragraph);
            text.setPadding(0, pad / 2, 0, 0);
            content.addView(text);
        }
        if (termsText != null) {
            TextView terms = new TextView(context);
            terms.setText(markUp(termsText));
            terms.setMovementMethod(LinkMovementMethod.getInstance());
            terms.setPadding(0, pad, 0, 0);
            content.addView(terms);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(scroll)
                .setCancelable(false)
                .setPositiveButton(ACCEPT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onClickListener != null) {
                            onClickListener.onAccept(true);
                        }
                    }
                })
                .setNegativeButton(DECLINE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onClickListener != null) {
                            onClickListener.onCancel();
                        }
                    }
                })
                .create();
        dialog.show();
        if (acceptColor != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(acceptColor);
        }
    }

    private CharSequence markUp(String text) {
        SpannableStringBuilder out = new SpannableStringBuilder(text.replace("{accept}", ACCEPT));
        link(out, "{terms}", "{/terms}", termsUrl);
        link(out, "{privacy}", "{privacy}", privacyUrl);
        return out;
    }

    private static void link(SpannableStringBuilder out, String open, String close, String url) {
        int start = out.toString().indexOf(open);
        if (start < 0) {
            return;
        }
        out.delete(start, start + open.length());
        int end = out.toString().indexOf(close, start);
        if (end < 0) {
            return;
        }
        out.delete(end, end + close.length());
        out.setSpan(new URLSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
