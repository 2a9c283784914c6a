/*
 * Shows a notice text from the app assets and, for some notices, a confirm button that leads to
 * the matching task screen. The string tag in key_bundle_flags drives all of it. initData picks
 * the toolbar title and calls setData, which sets the heading, loads the asset and hides the
 * bottom bar for read-only documents. confirm uses the same tag to choose the next screen and its
 * extras. setData needs the views found by initViews to be set before it runs.
 */
package com.fentalix.shtp.activity.login;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.home.ChangeContactCheckActivity;
import com.fentalix.shtp.activity.home.SmsMoveCarActivity;
import com.fentalix.shtp.activity.illegalhandle.NonVehicleillegalPayActivity;
import com.fentalix.shtp.activity.illegalhandle.PedestrianIllegalPayActivity;
import com.fentalix.shtp.activity.illegalhandle.VehicleillegalHandleActivity;
import com.fentalix.shtp.activity.illegalhandle.VehicleillegalPayActivity;
import com.fentalix.shtp.base.BaseActivity;

import java.io.InputStream;

public class NoticeActivity extends BaseActivity {

    /**
     * Tag values callers pass to choose the notice; the handling tags are matched as literals in
     * setData and confirm.
     */
    public static final String tag_zc = "register";
    public static final String tag_wfspjb = "illegal_video_report";
    public static final String tag_serviceagreement = "service_agreement";
    public static final String tag_privacyclause = "privacy_clause";
    private TextView mNoticeTitle, mNoticeCont;
    private LinearLayout mBottomLayout;
    private Button mComfirmBtn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_notice;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Any tag other than these three, including every handling tag, gets the generic notice
        // title.
        if (tag_zc.equals(key_bundle_flags)) {
            setToobar_title("注册须知");
        } else if (tag_privacyclause.equals(key_bundle_flags)) {
            setToobar_title(getString(R.string.privacy_clause_title));
        } else if (tag_serviceagreement.equals(key_bundle_flags)) {
            setToobar_title(getString(R.string.service_agreement_title));
        } else {
            setToobar_title("告知书");
        }

        setData();
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    private void initViews() {
        mNoticeTitle = findViewById(R.id.notice_title);
        mNoticeCont = findViewById(R.id.notice_content);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mComfirmBtn = findViewById(R.id.comfirm_btn);
    }

    private void setData() {
        // The four document tags hide the bottom bar, so confirm cannot be reached from them;
        // handling tags keep it visible. A tag matching no case leaves the heading and content
        // unset.
        switch (key_bundle_flags) {
            case tag_zc:
                mBottomLayout.setVisibility(View.GONE);
                mNoticeTitle.setText(getString(R.string.register_notice_title));
                setNoticeContent("registerNotice.txt");
                break;

            case tag_wfspjb:
                mBottomLayout.setVisibility(View.GONE);
                mNoticeTitle.setText(getString(R.string.video_report_notice_title));
                setNoticeContent("videoReportNotice.txt");
                break;

            case tag_serviceagreement:
                mBottomLayout.setVisibility(View.GONE);
                mNoticeTitle.setText(getString(R.string.service_agreement_title));
                // Only the service agreement goes through the HTML path.
                setNoticeContColor("ServiceAgreement.txt");
                break;

            case tag_privacyclause:
                mBottomLayout.setVisibility(View.GONE);
                mNoticeTitle.setText(getString(R.string.privacy_clause_title));
                setNoticeContent("PrivacyClause.txt");
                break;

            case "vehicle_illegal_handle":
            case "vehicle_illegal_handle_from_query":
            case "vehicle_illegal_handle_from_query_bind":
                mNoticeTitle.setText(getString(R.string.vehicle_handle_notice_title));
                setNoticeContent("vehicleHandleNotice.txt");
                break;

            case "no_vehicle_illegal_handle":
            case "pedestrian_illegal_handle":
                mNoticeTitle.setText(getString(R.string.pedestrian_handle_notice_title));
                setNoticeContent("pedestrianHandleNotice.txt");
                break;

            case "move_car":
                mNoticeTitle.setText(getString(R.string.move_car_notice_title));
                setNoticeContent("moveCarNotice.txt");
                break;

            case "change_contact_vehicle":
            case "change_contact_driver":
                mNoticeTitle.setText(getString(R.string.change_contact_notice_title));
                setNoticeContent("changeContactNotice.txt");
                break;
        }
        // The listener is set for every tag; when the bar is hidden the button cannot be tapped.
        mComfirmBtn.setOnClickListener(v -> confirm());
    }

    /**
     * Opens the screen the notice leads on to, with the extras and tag it reads, and leaves the
     * notice.
     */
    private void confirm() {
        // change_contact_vehicle and change_contact_driver open the same screen and are told apart
        // by tag_1 and tag_2; the plain handling tags pass no extras.
        switch (key_bundle_flags) {
            case "vehicle_illegal_handle":
                push(mContent, VehicleillegalHandleActivity.class);
                break;
            case "no_vehicle_illegal_handle":
                push(mContent, NonVehicleillegalPayActivity.class);
                break;
            case "pedestrian_illegal_handle":
                push(mContent, PedestrianIllegalPayActivity.class);
                break;
            case "vehicle_illegal_handle_from_query":
                push(mContent, VehicleillegalPayActivity.class, VehicleillegalPayActivity.tag_from_query, key_json);
                break;
            case "vehicle_illegal_handle_from_query_bind":
                // The bound vehicle comes as a parcelable; the pay screen reads its fields and bdlx as JSON.
                JsonObject car = new Gson().toJsonTree(key_parcelable).getAsJsonObject();
                // addProperty replaces any bdlx field the vehicle already serialised, so the value
                // is always the string 3.
                car.addProperty("bdlx", "3");
                push(mContent, VehicleillegalPayActivity.class, VehicleillegalPayActivity.tag_from_query, car.toString());
                break;
            case "move_car":
                push(mContent, SmsMoveCarActivity.class);
                break;
            case "change_contact_vehicle":
                push(mContent, ChangeContactCheckActivity.class, ChangeContactCheckActivity.tag_1, key_json);
                break;
            case "change_contact_driver":
                push(mContent, ChangeContactCheckActivity.class, ChangeContactCheckActivity.tag_2, key_json);
                break;
        }
        // Runs after every branch, including a tag with no case, so the notice always closes on
        // confirm.
        finish();
    }

    private void setNoticeContent(String url) {
        try {
            InputStream is = getAssets().open(url);
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String macStr = new String(buffer, "UTF-8");
            mNoticeCont.setText(macStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setNoticeContColor(String url) {
        try {
            InputStream is = getAssets().open(url);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String s = new String(buffer, "UTF-8");
            // Windows line breaks become <br /> and double spaces become tabs before parsing, so
            // a\r\nb renders as a on one line and b on the next.
            s = s.replaceAll("\r\n", "<br />");
            s = s.replaceAll("  ", "\t");
            // Html.fromHtml turns the markup into styled text for the TextView.
            CharSequence macStr = Html.fromHtml(s);
            mNoticeCont.setText(macStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
