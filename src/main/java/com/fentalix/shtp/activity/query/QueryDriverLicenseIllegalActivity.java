/*
 * Runs the driver licence violation query. The user types a licence number, an archive number and
 * an image captcha. The captcha is checked with the server first, and only if that passes does a
 * count request decide between a toast and the result screen. initData also fetches the logged-in
 * user's own licence record, which is kept in myDrv to show a masked ID and a one-tap query link
 * that skips the form. Each onResume clears the inputs and asks for a new captcha, and the guard
 * flag stops a second captcha request from starting while one is pending.
 */
package com.fentalix.shtp.activity.query;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.mode.Verification;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.AllCapTransformationMethod;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.MyDrvVo;
import com.fentalix.shtp.vo.vo_pst.DriverLicenseVo_pst;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驾驶证违法信息查询
 */
public class QueryDriverLicenseIllegalActivity extends BaseActivity {
    /**
     * True from the moment a captcha request starts until its callback runs. Taps on the image and
     * repeated onResume calls return early during that time.
     */
    private boolean guard = false;
    private TextView tvMyNo;
    private LinearLayout llMyInfo;
    private TextView tvQueryIllegal;
    private EditText mDriveNum; // 驾驶证号
    private ImageView mDriveDetail; // 驾驶证号示意图
    private EditText mArchivesNum; // 档案号
    private ImageView mArchivesDetail; // 档案号示意图
    private EditText mCodeEdt; // 验证码编辑框
    private ImageView mCodeImg; // 验证码图片
    private Button mQueryBtn; // 查询按钮
    /**
     * The user's own record from queryDriverInfo. It stays null until that request succeeds, and
     * the one-tap query link reads it.
     */
    private MyDrvVo myDrv;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("驾驶证违法信息查询");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        queryDriverInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing before fetching the captcha means that coming back from the result screen shows
        // empty fields and a new image, not the previous entry.
        clearOldData();

        refreshVerification();
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        tvMyNo = (TextView) findViewById(R.id.tv_myno);
        llMyInfo = (LinearLayout) findViewById(R.id.ll_myinfo);
        tvQueryIllegal = (TextView) findViewById(R.id.tv_query_my_illegl);

        mDriveNum = (EditText) findViewById(R.id.drive_num);
        // Only the display is shown in capitals. getText still returns the raw input, which
        // sendToQuery passes through StringUtil.exChange.
        mDriveNum.setTransformationMethod(new AllCapTransformationMethod());
        mDriveDetail = (ImageView) findViewById(R.id.drive_detail);
        mDriveDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The licence-number and archive-number help icons share setHintIcon; only the
                // image resource differs.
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

        tvQueryIllegal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored ID number is used as the licence number. This path goes straight to
                // drvVioCount, with no form checks and no captcha check.
                DriverLicenseVo_pst d = new DriverLicenseVo_pst(myDrv.getSfzmhm(), myDrv.getDabh());
                drvVioCount(d);
            }
        });
    }

    // 号码说明
    private void setHintIcon(int resId) {
        View inflate = getLayoutInflater().inflate(R.layout.dialog_hint_small, (ViewGroup) findViewById(R.id.dialog_hint));
        ImageView hintIcon = (ImageView) inflate.findViewById(R.id.hint_icon);
        hintIcon.setImageResource(resId);
        new AlertDialog.Builder(this).setView(inflate).show();
    }

    /**
     * 点击查询
     */
    private void sendToQuery() {
        // 输入驾驶证号
        String driveNum = StringUtil.exChange(mDriveNum.getText().toString());
        // The checks run in order: licence empty, licence shorter than six characters, archive
        // empty, captcha empty. The first failure shows its toast and stops. For example, a
        // five-character licence number such as "A1B2C" is rejected for length before the archive
        // field is read.
        if (TextUtils.isEmpty(driveNum)) {
            Utils.showToast(mContent, getString(R.string.driver_license_cannot_empty));
            return;
        }
        if (driveNum.length() < 6) {
            Utils.showToast(mContent, getString(R.string.driver_license_length_error));
            return;
        }
        // 档案编号 不为空
        String archivesNum = StringUtil.exChange(mArchivesNum.getText().toString());
        if (TextUtils.isEmpty(archivesNum)) {
            Utils.showToast(mContent, getString(R.string.file_num_cannot_empty));
            return;
        }
        // 判断验证码
        String code = mCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Utils.showToast(mContent, getString(R.string.code_cannot_empty));
            return;
        }
        // The captcha is verified in its own request before any query is sent. If the code is
        // wrong, a new image is loaded so the user retypes against a fresh one.
        new Verification(mContent).upVerification(code, new Verification.InterUpVec() {
            @Override
            public void onUpVec(boolean flag_result) {
                if (flag_result) {
                    // 查询
                    DriverLicenseVo_pst vo_pst = new DriverLicenseVo_pst(driveNum, archivesNum);
                    drvVioCount(vo_pst);
                } else {
                    Utils.showToast(mContent, getString(R.string.code_error));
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
        if (guard) {
            return;
        }
        guard = true;
        Verification verification = new Verification(mContent);
        //  获取验证码
        verification.getVerification(new Verification.InterVerification() {
            @Override
            public void onVerification(Bitmap bm) {
                guard = false;
                // If no bitmap comes back, the old image stays and the line-colour background
                // marks the failed load. The typed code is cleared only when a new image arrives.
                if (bm != null) {
                    mCodeImg.setImageBitmap(bm);
                    mCodeImg.setBackgroundColor(getResources().getColor(R.color.white));
                    mCodeEdt.setText("");
                } else {
                    mCodeImg.setBackgroundColor(getResources().getColor(R.color.line));
                }
            }
        });
    }

    private void queryDriverInfo() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        // The lookup key is the logged-in user's ID number held by UserManager.
        map.put("sfzh", UserManager.getInstance().getZjhm());

        BaseCallCallback callback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String bodyStr) {
                closeLoading();
                Gson gson = new Gson();
                myDrv = gson.fromJson(bodyStr, MyDrvVo.class);
                // The masked ID row is filled only when both the ID number and the archive number
                // are present. Otherwise the row is hidden, just as it is when the request fails.
                if (!TextUtils.isEmpty(myDrv.getDabh()) && !TextUtils.isEmpty(myDrv.getSfzmhm())) {
                    StringBuilder builder = new StringBuilder(myDrv.getSfzmhm());
                    // The last six characters are replaced with asterisks. An 18-character ID
                    // keeps its first 12 characters and ends with "******".
                    String replace = builder.replace(builder.length() - 6, builder.length(), "******").toString();
                    tvMyNo.setText(replace);
                } else {
                    llMyInfo.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void failure(String msg) {
                closeLoading();
                llMyInfo.setVisibility(View.INVISIBLE);
            }
        });
        NetworkClient.getAPI().myDrvNew(NetworkClient.getBodyString(map)).enqueue(callback.callCallback);
    }

    private void drvVioCount(final DriverLicenseVo_pst driverLicenseVo) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("jszh", driverLicenseVo.getJszh());
        map.put("dabh", driverLicenseVo.getDabh());
        // The vehicle query sends the same fixed sjlx value.
        map.put("sjlx", "1");
        BaseCallCallback callback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String bodyStr) {
                closeLoading();
                try {
                    JSONObject json = new JSONObject(bodyStr);
                    // If count is missing, getString throws JSONException, which the catch below
                    // handles. "0" keeps the user on this screen with a toast and a fresh captcha.
                    // Any other value opens the result list, passing the licence query serialized
                    // with Gson.
                    String count = json.getString("count");
                    if (count.equals("0")) {
                        Utils.showToast(mContent, getString(R.string.query_not_result));
                        refreshVerification();
                    } else {
                        // 查询结果列表
                        IllegalResultActivity.push(mContent, IllegalResultActivity.class, "driver_license_illegal", new Gson().toJson(driverLicenseVo));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showToast(mContent, getString(R.string.query_error));
                    refreshVerification();
                }
            }
            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
                // Every failed or empty outcome reloads the captcha, so the user can retry without
                // tapping the image.
                refreshVerification();
            }
        });
        NetworkClient.getAPI().drvVioCount(NetworkClient.getBodyString(map)).enqueue(callback.callCallback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_query_driver_license_illegal;
    }
}
