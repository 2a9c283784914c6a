/*
 * Shows a menu of operation guides. Each of five rows opens WebProgTitleActivity with a display
 * title and the name of a PDF guide. The activity is the shared click listener and picks the title
 * and file by the clicked view's id. It loads no data of its own.
 */
package com.fentalix.shtp.activity.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.web.WebProgTitleActivity;
import com.fentalix.shtp.base.BaseActivity;

public class OperationGuideActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout illegalHandling;
    private LinearLayout illegalPayment;
    private LinearLayout videoReport;
    private LinearLayout eleCertificate;
    private LinearLayout elePoliceCapturedNotice;

    /**
     * Empty because every row is static and all wiring happens in bindView.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title(getString(R.string.operation_guide));
        illegalHandling = (LinearLayout) findViewById(R.id.illegal_handling);
        illegalPayment = (LinearLayout) findViewById(R.id.illegal_payment);
        videoReport = (LinearLayout) findViewById(R.id.video_report);
        eleCertificate = (LinearLayout) findViewById(R.id.electronic_certificate);
        elePoliceCapturedNotice = (LinearLayout) findViewById(R.id.electric_police_captured_E_notification);

        // All five rows share this activity as their listener, so onClick must tell them apart by
        // view id.
        illegalHandling.setOnClickListener(this);
        illegalPayment.setOnClickListener(this);
        videoReport.setOnClickListener(this);
        eleCertificate.setOnClickListener(this);
        elePoliceCapturedNotice.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids without a matching case are ignored.
        switch (view.getId()){
            case R.id.illegal_handling://违法处理
                // The extras are the page title and the guide's PDF file name;
                // WebProgTitleActivity decides how the file is shown.
                push(mContent, WebProgTitleActivity.class, "违法处理指南", "guide_illegal_handling.pdf");
                break;
            case R.id.illegal_payment://违法缴款
                push(mContent, WebProgTitleActivity.class, "违法缴款指南", "guide_illegal_payment.pdf");
                break;
            case R.id.video_report://视频举报
                push(mContent, WebProgTitleActivity.class, "视频举报指南", "guide_video_report.pdf");
                break;
            case R.id.electronic_certificate://电子证照
                push(mContent, WebProgTitleActivity.class, "电子证照指南", "guide_electronic_certificate.pdf");
                break;
            case R.id.electric_police_captured_E_notification://电警抓拍E告知
                push(mContent, WebProgTitleActivity.class, "电警抓拍E告知指南", "guide_police_captured_notice.pdf");
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_operation_guide;
    }

}
