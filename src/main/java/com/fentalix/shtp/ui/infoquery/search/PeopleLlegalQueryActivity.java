/*
 * Runs the driving-licence violation query screen: the user enters a licence number, a file number
 * and an image verification code, and a query with a non-zero count opens the result screen. Every
 * click goes through mClick. Hint rows show a sample-image dialog, tapping the image reloads the
 * code, and the send button validates the input. sendBut first checks the typed code with the
 * server through Verification, and only a match reaches drvVioCount, which posts both numbers.
 * Code mismatches and failed or empty queries fetch a fresh image, and the guard flag allows only
 * one image request at a time.
 */
package com.fentalix.shtp.ui.infoquery.search;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseActivity;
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

public class PeopleLlegalQueryActivity extends UiBaseActivity {
    @Bind(R.id.drive_num)
    EditText drive_num;
    @Bind(R.id.hint_drive)
    LinearLayout hint_drive;
    @Bind(R.id.archives_num)
    EditText archives_num;
    @Bind(R.id.hint_archives)
    LinearLayout hint_archives;
    @Bind(R.id.people_send_but)
    Button peopleSendBut;

    @Bind(R.id.err_lay)
    LinearLayout err_lay;
    @Bind(R.id.err)
    TextView err;

    @Bind(R.id.verification_iv)
    ImageView verification_iv;
    @Bind(R.id.input_verification)
    EditText input_verification;

    /**
     * True while a verification-image request is pending. verification() does nothing while it is
     * set, and the request's callback clears it whether or not a bitmap arrived.
     */
    private boolean guard = false;

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_people_llegal_query);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initviews();
    }

    /**
     * 初始化 及其他
     */
    private void initviews() {
        View view = findViewById(R.id.tab_in);
        initActionById(view);
        setToobar_title("驾驶证违法信息查询");
        // A transformation method changes only what is displayed. The value sent is read from
        // getText() and passed through StringUtil.exChange.
        drive_num.setTransformationMethod(new AllCapTransformationMethod());
        archives_num.setTransformationMethod(new AllCapTransformationMethod());
    }

    private void setHintIcon(int iconID) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_hint, (ViewGroup) findViewById(R.id.dialog_hint));
        ImageView hintv = (ImageView) layout.findViewById(R.id.hint_icon);
        // Each hint tap builds a new dialog that shows only the given drawable, for example
        // R.drawable.hint_drive for the licence-number row.
        hintv.setImageResource(iconID);

        new AlertDialog.Builder(this).setView(layout).show();
    }

    @OnClick({R.id.hint_drive, R.id.hint_archives, R.id.people_send_but, R.id.verification_iv})
    public void mClick(View view) {
        // Only the four ids that have bound click listeners are handled; any other id falls
        // through and nothing happens.
        switch (view.getId()) {
            case R.id.verification_iv:
                verification();
                break;
            case R.id.hint_drive:
                setHintIcon(R.drawable.hint_drive);
                break;
            case R.id.hint_archives:
                setHintIcon(R.drawable.hint_archives);
                break;
            case R.id.people_send_but:
                sendBut();
                break;
        }
    }

    /**
     * 发送
     */
    private void sendBut() {
        // Both numbers go through StringUtil.exChange before they are checked, so the length rule
        // applies to the converted text. A 5-character result stops here with a toast.
        final String driveNum = StringUtil.exChange(drive_num.getText().toString());
        if (TextUtils.isEmpty(driveNum)) {
            Utils.showToast(mContent, "驾驶证号不能为空");
            return;
        } else if (driveNum.length() < 6) {
            Utils.showToast(mContent, "驾驶证号长度错误");
            return;
        }

        final String archivesNum = StringUtil.exChange(archives_num.getText().toString());
        if (TextUtils.isEmpty(archivesNum)) {
            Utils.showToast(mContent, "档案编号不能为空");
            return;
        }

        String yzm = input_verification.getText().toString().trim();
        if (TextUtils.isEmpty(yzm)) {
            Utils.showToast(mContent, "验证码不能为空");
            return;
        }

        // The two numbers are sent only after the server confirms the typed code. On a mismatch a
        // new image is requested, so the user retries against a fresh code.
        Verification vec = new Verification(mContent);
        vec.upVerification(yzm, new Verification.InterUpVec() {
            @Override
            public void onUpVec(boolean match) {
                if (match) {
                    DriverLicenseVo_pst driverLicenseVo_pst = new DriverLicenseVo_pst(driveNum, archivesNum);
                    drvVioCount(driverLicenseVo_pst);
                } else {
                    Utils.showToast(mContent, "验证码错误");
                    verification();
                }
            }
        });
    }

    private void seterr(String errtext) {
        err_lay.setVisibility(View.VISIBLE);
        err.setText(errtext);
    }

    /**
     * 验证码
     */
    public void verification() {
        // A second call while a request is pending returns at once, so onResume and a tap on the
        // image cannot start two loads.
        if (!guard) {
            guard = true;
            Verification v = new Verification(mContent);
            v.getVerification(new Verification.InterVerification() {
                @Override
                public void onVerification(Bitmap bt) {
                    guard = false;
                    if (bt != null) {
                        verification_iv.setImageBitmap(bt);
                        verification_iv.setBackgroundColor(getResources().getColor(R.color.white));
                        // The typed code is cleared only when a new image arrives. On a null
                        // bitmap the old image and the typed text stay, and only the background
                        // changes.
                        input_verification.setText("");
                    } else {
                        verification_iv.setBackgroundColor(getResources().getColor(R.color.line));
                    }
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting a new image on every resume means that returning from the result screen shows
        // a fresh code, not the one typed for the earlier query.
        verification();
    }


    private void drvVioCount(final DriverLicenseVo_pst driverLicenseVo) {

        Map<String, String> map = new HashMap<>();
        map.put("jszh", driverLicenseVo.getJszh());
        map.put("dabh", driverLicenseVo.getDabh());
        // sjlx is always sent as "1". jszh and dabh carry the licence and file numbers from the
        // value object.
        map.put("sjlx", "1");
        showLoading();

        final Call<ResponseBody> call = NetworkClient.getAPI().drvVioCount(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                closeLoading();
                try {
                    JSONObject j = new JSONObject(message);
                    // getString throws JSONException when count is missing, and that lands in the
                    // catch below. Any value other than "0", for example "3", opens
                    // LlegalResultActivity with this screen's name and the request object
                    // serialised to JSON.
                    if (j.getString("count").equals("0")) {
                        Utils.showToast(mContent, "未查询到数据");
                        verification();
                    } else {
                        LlegalResultActivity.push(mContent, LlegalResultActivity.class,
                                "PeopleLlegalQueryActivity",new Gson().toJson(driverLicenseVo));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON or has no count is reported as a query error, and a
                    // new image is fetched for the next attempt.
                    e.printStackTrace();
                    Utils.showToast(mContent, "查询异常");
                    verification();
                }
            }

            @Override
            public void failure(String message) {
                // The callback's message is shown as it is, and a fresh code image is then loaded
                // for the retry.
                Utils.showToast(mContent, message);
                closeLoading();
                verification();
            }
        }).callCallback);
    }


}
