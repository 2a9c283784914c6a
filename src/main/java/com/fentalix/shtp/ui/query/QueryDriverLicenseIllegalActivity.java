/*
 * Collects a driver's license number and an archive number, checks a server captcha, then requests
 * the violation count before opening the result screen. onResume clears all three fields and
 * fetches a new captcha image every time the screen comes back. sendToQuery validates the input
 * and upVerification checks the typed code; only on a match does drvVioCount post the query. A
 * count of "0", an unparsable reply or a network failure each end with a toast and a fresh
 * captcha, while any other count passes the license data as JSON to IllegalResultActivity.
 */
package com.fentalix.shtp.ui.query;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.mode.Verification;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.AllCapTransformationMethod;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.vo_pst.DriverLicenseVo_pst;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class QueryDriverLicenseIllegalActivity extends BaseActivity {

    private EditText mDriveNum;
    private ImageView mDriveDetail;
    private EditText mArchivesNum;
    private ImageView mArchivesDetail;
    private EditText mCodeEdt;
    private ImageView mCodeImg;
    private Button mQueryBtn;
    /**
     * True while a captcha fetch is pending. refreshVerification ignores further calls until
     * onVerification clears it, so repeated taps or resumes start only one fetch.
     */
    private boolean guard = false;

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_query_driver_license_illegal);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("驾驶证违法信息查询");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the result screen shows empty fields and a new
        // captcha.
        clearOldData();
        refreshVerification();
    }

    private void initViews() {
        mDriveNum = (EditText) findViewById(R.id.drive_num);
        // A TransformationMethod changes only what is displayed. getText still returns the
        // characters as typed, which sendToQuery passes through StringUtil.exChange.
        mDriveNum.setTransformationMethod(new AllCapTransformationMethod());
        mDriveDetail = (ImageView) findViewById(R.id.drive_detail);
        mDriveDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both hint icons share one dialog layout; only the drawable passed to setHintIcon
                // differs.
                setHintIcon(R.drawable.hint_drive);
            }
        });
        mArchivesNum = (EditText) findViewById(R.id.archives_num);
        mArchivesNum.setTransformationMethod(new AllCapTransformationMethod());
        mArchivesDetail = (ImageView) findViewById(R.id.hint_archives);
        mArchivesDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHintIcon(R.drawable.hint_archives);
            }
        });
        mCodeEdt = (EditText) findViewById(R.id.code_edt);
        mCodeImg = (ImageView) findViewById(R.id.code_img);
        mCodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVerification();
            }
        });

        mQueryBtn = (Button) findViewById(R.id.query_btn);
        mQueryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToQuery();
            }
        });
    }

    private void setHintIcon(int iconID) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_hint_small,
                (ViewGroup) findViewById(R.id.dialog_hint));
        ImageView hintv = (ImageView) layout.findViewById(R.id.hint_icon);
        hintv.setImageResource(iconID);
        new AlertDialog.Builder(this)
                .setView(layout)
                .show();
    }


    private void sendToQuery() {

        // Checks run in field order and stop at the first failure. First the license number after
        // exChange must be non-empty and at least 6 characters, so "12345" fails on length. Then
        // the archive number must be non-empty, then the trimmed captcha.
        final String driveNum = StringUtil.exChange(mDriveNum.getText().toString());
        if (TextUtils.isEmpty(driveNum)) {
            Utils.showToast(mContent, "驾驶证号不能为空");
            return;
        } else if (driveNum.length() < 6) {
            Utils.showToast(mContent, "驾驶证号长度错误");
            return;
        }

        final String archivesNum = StringUtil.exChange(mArchivesNum.getText().toString());
        if (TextUtils.isEmpty(archivesNum)) {
            Utils.showToast(mContent, "档案编号不能为空");
            return;
        }

        String yzm = mCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(yzm)) {
            Utils.showToast(mContent, "验证码不能为空");
            return;
        }

        Verification vec = new Verification(mContent);
        // The server checks the captcha before any query. On a mismatch a toast appears and a new
        // image is fetched, which also empties the code field once the image arrives.
        vec.upVerification(yzm, new Verification.InterUpVec() {
            @Override
            public void onUpVec(boolean match) {
                if (match) {
                    final DriverLicenseVo_pst driverLicenseVo_pst = new DriverLicenseVo_pst(driveNum, archivesNum);
                    drvVioCount(driverLicenseVo_pst);
                } else {
                    Utils.showToast(mContent, "验证码错误");
                    refreshVerification();

                }
            }
        });
    }

    private void clearOldData() {
        mDriveNum.setText("");
        mArchivesNum.setText("");
        mCodeEdt.setText("");
    }

    public void refreshVerification() {
        if (!guard) {
            guard = true;
            Verification verification = new Verification(mContent);
            verification.getVerification(new Verification.InterVerification() {
                @Override
                public void onVerification(Bitmap bitmap) {
                    guard = false;
                    // A null bitmap keeps the old image and the typed code, and only switches the
                    // background to the line color.
                    if (bitmap != null) {
                        mCodeImg.setImageBitmap(bitmap);
                        mCodeImg.setBackgroundColor(getResources().getColor(R.color.white));
                        mCodeEdt.setText("");
                    } else {
                        mCodeImg.setBackgroundColor(getResources().getColor(R.color.line));
                    }
                }
            });
        }
    }


    private void drvVioCount(final DriverLicenseVo_pst driverLicenseVo) {

        Map<String, Object> map = new HashMap<>();
        map.put("jszh", driverLicenseVo.getJszh());
        map.put("dabh", driverLicenseVo.getDabh());
        map.put("sjlx", "1");
        // The loading indicator shown here is closed on both the success and the failure path.
        showLoading();

        Call<ResponseBody> call = NetworkClient.getAPI().drvVioCount(NetworkClient.getBodyString(map));

        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {

            @Override
            public void success(String message) {

                closeLoading();

                try {
                    JSONObject json = new JSONObject(message);
                    // getString coerces non-string values, so a numeric 0 also reads as "0". A
                    // missing count or non-JSON reply throws JSONException and ends in the catch
                    // below.
                    String count = json.getString("count");

                    if (count.equals("0")) {
                        Utils.showToast(mContent, "未查询到数据");
                        refreshVerification();
                    } else {
                        // The result screen receives the tag "QueryDriverLicenseIllegalActivity"
                        // and the DriverLicenseVo_pst serialized by Gson.
                        IllegalResultActivity.push(mContent, IllegalResultActivity.class,"QueryDriverLicenseIllegalActivity",
                                new Gson().toJson(driverLicenseVo));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showToast(mContent, getString(R.string.query_error));
                    refreshVerification();
                }
            }

            @Override
            public void failure(String message) {
                Utils.showToast(mContent, message);
                closeLoading();
                // A failed request also fetches a new captcha, since a code is checked again
                // before the next query.
                refreshVerification();
            }
        }).callCallback);

    }
}
