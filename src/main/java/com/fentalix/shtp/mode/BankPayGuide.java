/*
 * Shows a two-step payment prompt: a guide dialog whose click opens a confirmation dialog carrying
 * the bank payment tip. There are two entry paths. One hands the confirmed click to a caller's
 * callback. The other opens a web page for a given request URL and records that this happened,
 * which callers read through isPayBack.
 */
package com.fentalix.shtp.mode;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.web.WebProgressActivity;
import com.fentalix.shtp.widget.BankPayGuideDialog;
import com.fentalix.shtp.vo.WebVo;
import com.fentalix.shtp.widget.CommonDialog;

public class BankPayGuide {
    private Context context;
    /**
     * Starts false and becomes true only when the confirmation on the URL path is clicked; the
     * callback path never changes it.
     */
    private boolean isPayBack = false;

    public BankPayGuide(Context context) {
        this.context = context;
        this.isPayBack = false;
    }

    public boolean isPayBack() {
        return isPayBack;
    }

    public void showBankPayGuideDialog(final createUrlListener listener) {
        BankPayGuideDialog dialog = new BankPayGuideDialog(context, R.style.MyDialog);

        dialog.setListener(new BankPayGuideDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayDialog(listener);
            }
        }).show();
    }

    private void showPayDialog(final createUrlListener listener) {
        CommonDialog payDialog = new CommonDialog(context, R.style.MyDialog);
        // A tap outside the dialog does not dismiss the confirmation.
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.setContent(context.getString(R.string.bank_pay_tips))
                .setListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // On this path the caller does the payment work itself, and this class
                        // records nothing.
                        listener.createUrl();
                    }
                }).show();
    }

    public interface createUrlListener {
        void createUrl();
    }

    public void showBankPayGuideDialog(final String requrl) {
        // A null or empty URL shows no dialog at all.
        if (!TextUtils.isEmpty(requrl)) {
            BankPayGuideDialog dialog = new BankPayGuideDialog(context, R.style.MyDialog);
            dialog.setListener(new BankPayGuideDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPayDialog(requrl);
                }
            }).show();
        }
    }

    private void showPayDialog(final String requrl) {
        if (!TextUtils.isEmpty(requrl)) {
            CommonDialog payDialog = new CommonDialog(context, R.style.MyDialog);
            payDialog.setCanceledOnTouchOutside(false);
            payDialog.setContent(context.getString(R.string.bank_pay_tips))
                    .setListener(new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            // This is set before the web page is launched, so isPayBack already
                            // reads true once the payment page has been requested.
                            isPayBack = true;
                            // The page title and the URL reach the web activity as one JSON string
                            // built from a WebVo.
                            WebProgressActivity.push(context, WebProgressActivity.class, "支付", new Gson().toJson(new WebVo("支付", requrl)));
                        }
                    }).show();
        }
    }
}
