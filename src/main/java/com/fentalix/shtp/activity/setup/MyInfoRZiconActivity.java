/*
 * Runs a face-based identity check that starts when the user taps sfzhRenZheng. getVerifyToken
 * asks the server for a verify token, then checkPermission requests camera and storage access.
 * startAuthenticate hands the token to RPSDK.start, and getRzResult reads the final status from
 * the server and opens MyInfoRZResultActivity with it. RPSDK is initialized once in initData, and
 * RPSDK.start is reached only after a token round-trip and a granted permission check. The
 * otherRenZheng text opens MyOtherRZActivity instead.
 */
package com.fentalix.shtp.activity.setup;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.security.rp.RPSDK;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoRZiconActivity extends BaseActivity {

    private static final String TAG = "MyInfoRZiconActivity";

    /**
     * Environment passed to RPSDK.initialize in initData; RPSDK.start later runs against whichever
     * environment is set there.
     */
    private static final RPSDK.RPSDKEnv ONLINE = RPSDK.RPSDKEnv.RPSDKEnv_ONLINE;
    private static final RPSDK.RPSDKEnv DAILY = RPSDK.RPSDKEnv.RPSDKEnv_DAILY;

    private ImageView sfzhRenZheng;//实名认证按钮

    private TextView otherRenZheng;//其他认证方式

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_info_rz;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("实人认证");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        RPSDK.initialize(ONLINE, mContent);
    }

    private void initViews() {

        sfzhRenZheng = (ImageView) findViewById(R.id.sfzh_renzheng);
        sfzhRenZheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts the chain getVerifyToken, then checkPermission, then
                // startAuthenticate, then getRzResult.
                getVerifyToken();
            }
        });

        otherRenZheng = (TextView) findViewById(R.id.other_renzheng);
        otherRenZheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyOtherRZActivity.push(mContent, MyOtherRZActivity.class);
            }
        });
    }

    /**
     * 获取阿里验证token
     */
    private void getVerifyToken() {
        showLoading();
        // The request has no fields of its own; the empty map is passed to
        // NetworkClient.getBodyString to form the body.
        HashMap<String, Object> map = new HashMap<>();

        NetworkClient.getAPI()
                .obtainToken(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(mContent,
                        new BaseCallCallback.InterfaceCall() {
                            @Override
                            public void success(String responseBody) {
                                // Loading is closed first on both success and failure, so the
                                // spinner is gone before the permission dialog or the SDK screen
                                // appears.
                                closeLoading();
                                try {
                                    JSONObject jsonObject = new JSONObject(responseBody);
                                    // getString throws when "verifyToken" is absent. The catch
                                    // prints the trace and shows the error message, and the flow
                                    // stops here.
                                    String verifyToken = jsonObject.getString("verifyToken");
                                    // The token is not used yet; it is kept by the permission
                                    // callback until access is granted.
                                    checkPermission(verifyToken);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // String.valueOf turns a null exception message into the text
                                    // "null", so the toast always has a string.
                                    Utils.showToast(mContent, String.valueOf(e.getMessage()));
                                }
                            }

                            @Override
                            public void failure(String errorMsg) {
                                closeLoading();
                                Utils.showToast(mContent, errorMsg);
                            }
                        }).callCallback);
    }

    /**
     * 检查权限
     */
    private void checkPermission(final String verifyToken) {
        // Only the success callback is set here, so startAuthenticate runs only after every listed
        // permission is granted.
        PermissionManager manager = new PermissionManager(mContent);
        manager.setPermsCallBack(new PermissionManager.PermsCallBack() {
            @Override
            public void success() {
                startAuthenticate(verifyToken);
            }
        });

        // Camera for the face capture, plus external storage read and write.
        String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        manager.startCheckSuccess(perms);
    }

    /**
     * 阿里人脸识别验证
     */
    private void startAuthenticate(String verifyToken) {

        RPSDK.start(verifyToken, mContent,
                new RPSDK.RPCompletedListener() {
                    @Override
                    public void onAuditResult(RPSDK.AUDIT audit, String s, String s1) {
                        Log.i(TAG, "audit:" + audit);
                        // The final status comes from the server in getRzResult; of the listener's
                        // values, only audit is logged, and s and s1 are not read.
                        if (audit != RPSDK.AUDIT.AUDIT_NOT) {// 顺利完成人脸识别，得出审核结果，返回通过或不通过
                            getRzResult();
                        }
                    }
                });


    }

    /**
     * 获取实名认证状态
     */
    private void getRzResult() {
        // Same empty-map body as the token request, and no loading indicator is shown for this
        // call.
        HashMap<String, Object> map = new HashMap<>();

        NetworkClient.getAPI()
                .getRzResult(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(mContent,
                        new BaseCallCallback.InterfaceCall() {
                            @Override
                            public void success(String responseBody) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseBody);
                                    // Both keys are read with getString, so a response missing zt
                                    // or msg throws JSONException, only the trace is printed, and
                                    // the result screen does not open.
                                    String zt = jsonObject.getString("zt");
                                    String msg = jsonObject.getString("msg");

                                    // The result screen receives zt and the whole response body as
                                    // a string.
                                    MyInfoRZResultActivity.push(mContent, MyInfoRZResultActivity.class,
                                            zt, responseBody);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failure(String errorMsg) {
                                Utils.showToast(mContent, errorMsg);
                            }
                        }).callCallback);

    }

}
