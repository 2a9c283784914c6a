/*
 * Shows the signed-in user's personal-center tab: an avatar, a name and a level badge, plus rows
 * that each open a screen or run an action through one shared click handler. Views are bound in
 * onActivityCreated, then filled from AppSingleton and from an avatar fetched from the server and
 * cached in shared preferences. The fragment stays registered on EventBus from onCreate to
 * onDestroy so an UpdateUserInfoEvent repaints the name and badge. Cache clearing runs on a worker
 * thread and reports back through a Handler, and logout reports the push registration id before
 * clearing the stored user and opening login.
 */
package com.fentalix.shtp.ui.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.event.UpdateUserInfoEvent;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.login.LoginActivity;
import com.fentalix.shtp.ui.setup.AboutActivity;
import com.fentalix.shtp.ui.setup.MyBindHistoryActivity;
import com.fentalix.shtp.ui.setup.MyDriverLicenseInfoActivity;
import com.fentalix.shtp.ui.setup.MyIllegalPayActivity;
import com.fentalix.shtp.ui.setup.MyInfoActivity;
import com.fentalix.shtp.ui.setup.MyPasswordActivity;
import com.fentalix.shtp.ui.setup.MyRepairActivity;
import com.fentalix.shtp.ui.setup.MyVehicleInfoActivity;
import com.fentalix.shtp.ui.setup.MyVideoReportActivity;
import com.fentalix.shtp.ui.setup.UploadHeadActivity;
import com.fentalix.shtp.util.AlertDialogUtil;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.SharedPrefUserUtil;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.widget.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class Tab5Fragment extends BaseFragment {

    private final static String TAG = "Tab5Fragment";
    /**
     * Set when the avatar row is tapped so onResume refetches the avatar once on return;
     * getUserImg resets it, so ordinary resumes send no request.
     */
    private boolean isUpHead = false;
    private TextView tab_right_text;
    private CircleImageView myHeadImg;
    private ImageView mUserType;
    private TextView mUserName;
    private LinearLayout myInfo,myPassword,myVehicle,myLicence,myPayment,myIllegalHandle,myBindVehicle,
            myVideoReport,myRepair,myOpinion,clear,about,exitApp;
    /**
     * Written by showClearDialog and read by the worker thread in clear, so clear depends on the
     * dialog having set it first.
     */
    private File sampleDir=null;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events reach this fragment for its whole
        // life, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        // The root is kept in mViewRoot, which onActivityCreated hands to initActionById.
        mViewRoot = inflater.inflate(R.layout.fragment_tab_5, null);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initActionById(mViewRoot);
        setToobar_title("我的个人中心");
        setBackViewShow(false);
        // initViews must run before setUserInfo and getUserImg, because both write into mUserType,
        // mUserName and myHeadImg, which are null until initViews binds them.
        initViews();
        setUserInfo();
        getUserImg();
    }

    @Override
    public void onResume() {
        super.onResume();
        // False on the first resume after creation, so the fetch made in onActivityCreated is not
        // repeated.
        if(isUpHead){
            getUserImg();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销event
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every row registers this fragment as its listener, so all taps arrive in onClick and are
     * told apart by view id.
     */
    private void initViews(){
        tab_right_text = (TextView)findViewById(R.id.tab_right_text);
        tab_right_text.setText("分享");
        tab_right_text.setVisibility(View.VISIBLE);
        tab_right_text.setOnClickListener(this);
        myHeadImg = (CircleImageView)findViewById(R.id.my_head_img);
        myHeadImg.setOnClickListener(this);
        mUserType = (ImageView)findViewById(R.id.user_type);
        mUserName = (TextView) findViewById(R.id.user_name);
        myInfo = (LinearLayout)findViewById(R.id.my_info);
        myInfo.setOnClickListener(this);
        myPassword = (LinearLayout)findViewById(R.id.my_password);
        myPassword.setOnClickListener(this);
        myVehicle = (LinearLayout)findViewById(R.id.my_vehicle);
        myVehicle.setOnClickListener(this);
        myLicence = (LinearLayout)findViewById(R.id.my_licence);
        myLicence.setOnClickListener(this);
        myPayment = (LinearLayout)findViewById(R.id.my_payment);
        myPayment.setOnClickListener(this);
        myIllegalHandle = (LinearLayout)findViewById(R.id.my_illegal_handle);
        myIllegalHandle.setOnClickListener(this);
        myBindVehicle = (LinearLayout)findViewById(R.id.my_bind_vehicle);
        myBindVehicle.setOnClickListener(this);
        myVideoReport = (LinearLayout)findViewById(R.id.my_video_report);
        myVideoReport.setOnClickListener(this);
        myRepair = (LinearLayout)findViewById(R.id.my_repair);
        myRepair.setOnClickListener(this);
        myOpinion = (LinearLayout)findViewById(R.id.my_opinion);
        myOpinion.setOnClickListener(this);

        clear = (LinearLayout)findViewById(R.id.clear);
        clear.setOnClickListener(this);
        about = (LinearLayout)findViewById(R.id.about);
        about.setOnClickListener(this);
        exitApp = (LinearLayout)findViewById(R.id.exit_app);
        exitApp.setOnClickListener(this);
    }

    private void setUserInfo(){
        // The constant is on the left, so a null level falls to the last branch. Level "3" gets
        // user_icon2 and the name, "2" gets user_icon1 and the name, and any other value, for
        // example "1", gets user_icon1 and the phone number.
        if("3".equals(AppSingleton.getXydj())){//实名用户
            mUserType.setImageResource(R.drawable.user_icon2);
            mUserName.setText(AppSingleton.getXm());
        }else if("2".equals(AppSingleton.getXydj())){//注册用户
            mUserType.setImageResource(R.drawable.user_icon1);
            mUserName.setText(AppSingleton.getXm());
        }else{//手机用户
            mUserType.setImageResource(R.drawable.user_icon1);
            mUserName.setText(AppSingleton.getPhone());
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_head_img:
                UploadHeadActivity.push(mContent,UploadHeadActivity.class);
                isUpHead = true;
                break;
            case R.id.my_info:
                MyInfoActivity.push(mContent,MyInfoActivity.class);
                break;
            case R.id.my_password:
                MyPasswordActivity.push(mContent,MyPasswordActivity.class);
                break;
            case R.id.my_vehicle:
                // Opens the vehicle screen only when the name and id number are both non-empty and
                // the level is "2" or "3"; otherwise the authenticate dialog is shown and the
                // break skips the push. Example: name and id set but level "1" gives the dialog.
                if(TextUtils.isEmpty(AppSingleton.getXm()) || TextUtils.isEmpty(AppSingleton.getZjhm())
                        || (!"2".contentEquals(AppSingleton.getXydj()) && !"3".contentEquals(AppSingleton.getXydj()))){
                    new AlertDialogUtil(mContent).showAuthenticateDialog("机动车功能需要进行实人认证，是否继续？");
                    break;
                }
                MyVehicleInfoActivity.push(mContent,MyVehicleInfoActivity.class);
                break;
            case R.id.my_licence:
                // Same rule as the vehicle row, with the dialog text naming the licence feature.
                if(TextUtils.isEmpty(AppSingleton.getXm()) || TextUtils.isEmpty(AppSingleton.getZjhm())
                        || (!"2".contentEquals(AppSingleton.getXydj()) && !"3".contentEquals(AppSingleton.getXydj()))){
                    new AlertDialogUtil(mContent).showAuthenticateDialog("驾驶证功能需要进行实人认证，是否继续？");
                    break;
                }
                MyDriverLicenseInfoActivity.push(mContent,MyDriverLicenseInfoActivity.class);
                break;
            case R.id.my_payment:
                // Payment and illegal handling open the same activity; only the title passed in
                // tells them apart.
                MyIllegalPayActivity.push(mContent,MyIllegalPayActivity.class,"我的缴款","");
                break;
            case R.id.my_illegal_handle:
                MyIllegalPayActivity.push(mContent,MyIllegalPayActivity.class,"我的违法处理","");
                break;
            case R.id.my_bind_vehicle:
                MyBindHistoryActivity.push(mContent,MyBindHistoryActivity.class,"我的绑定车辆","");
                break;
            case R.id.my_video_report:
                MyVideoReportActivity.push(mContent,MyVideoReportActivity.class);
                break;
            case R.id.my_repair:
                MyRepairActivity.push(mContent,MyRepairActivity.class);
                break;
            case R.id.my_opinion:
                // When the name or id number is missing, a toast is shown and the info screen
                // opens; with both present this row does nothing else here.
                if(TextUtils.isEmpty(AppSingleton.getXm()) || TextUtils.isEmpty(AppSingleton.getZjhm())){
                    Utils.showToast(mContent,getString(R.string.info_fill));
                    MyInfoActivity.push(mContent,MyInfoActivity.class);
                }
                break;
            case R.id.clear:
                showClearDialog();
                break;
            case R.id.exit_app:
                // exitJPushRid runs first so it reads AppSingleton's phone number before exitApp
                // clears the stored user and calls resumeKey; its request is only enqueued, so
                // logout does not wait for the reply.
                exitJPushRid();
                exitApp();
                break;
            case R.id.about:
                AboutActivity.push(mContent,AboutActivity.class);
                break;
            case R.id.tab_right_text:
                //通知显示分享弹窗
                getActivity().sendBroadcast(new Intent("action_dialog_share"));
                break;
        }
        // Runs after the switch for every click, including ids handled above.
        super.onClick(v);
    }

    /**
     * 退出应用
     */
    private void exitApp(){
        // Order: stored user cleared, key reset, AppExit(false) called, and only then is the login
        // screen pushed.
        SharedPrefUserUtil.getInstance(mContent).clearUser();
        AppSingleton.getInstance().resumeKey();
        MyApplication.getInstance().AppExit(false);
        LoginActivity.push(mContent,LoginActivity.class);
    }

    /**
     * 清除缓存弹窗
     */
    private void showClearDialog() {
        // The folder size is computed on the calling thread before any dialog; a size of zero
        // shows a toast instead of asking.
        sampleDir = new File(FileUtil.getRootPath());
        long fileSize = FileUtil.getFolderSize(sampleDir);
        String fileSizeStr = FileUtil.FormatFileSize(fileSize);
        if(fileSize != 0){
            new AlertDialog.Builder(mContent).setTitle("提醒")
                    .setMessage(String.format(getString(R.string.clean_cache_size),fileSizeStr))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // clear reuses the sampleDir set just above.
                            clear();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }else{
            Utils.showToast(mContent,getString(R.string.clean_no_cache));
        }
    }

    /**
     * 清理缓存
     */
    private void clear() {
        // The loading indicator shown here is closed by the handler in both the success and the
        // failure case.
        showLoading(mContent,"清理缓存..");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // what is 1 when deletion finishes and 2 when it throws; the handler branches on
                // these values.
                Message message = new Message();
                try {
                    FileUtil.deleteOnlyFiles(sampleDir);
                    message.what = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 2;
                }
                // The worker thread touches no views itself; the Handler delivers the result to
                // the thread whose Looper it was bound to.
                handler.sendMessage(message);
            }
        }).start();
    }
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the fragment, and handleMessage runs there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1){
                // Only a successful clear also removes the video_up_vo_key preference; a failure
                // leaves it in place.
                SharedPrefUtil.remove("video_up_vo_key");
                Utils.showToast(mContent,"清除完毕");
            }else if (msg.what==2){
                Utils.showToast(mContent,"清除异常");
            }
            closeLoading();
        }
    };

    /**
     * 获取用户头像
     */
    private void getUserImg() {
        // Reset before the request so that later resumes skip the fetch until the avatar row is
        // tapped again.
        isUpHead = false;
        Map<String, String> map = new HashMap<>();
        map.put("imgtype", "0");
        // The map is turned into the request body by NetworkClient.getBodyString, unlike
        // exitJPushRid, which uses the const-key variant.
        Call<ResponseBody> call = NetworkClient.getAPI().getUserImg(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                try {
                    JSONObject json = new JSONObject(message);
                    // getString throws JSONException when "img" is absent, and the catch below
                    // leaves the avatar unchanged.
                    String headStr = json.getString("img");
                    // The encoded string is cached before decoding, so it is stored even when it
                    // fails to decode.
                    SharedPrefUtil.putString("user_head_key",headStr);
                    if(headStr != null) {
                        Bitmap bt = ImageUtil.base64ToBitmap(headStr);
                        // Only a decoded bitmap replaces the image, so a bad string keeps whatever
                        // avatar is already shown.
                        if(bt != null) {
                            myHeadImg.setImageBitmap(bt);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String message) {
            }
        }).callCallback);
    }

    private void exitJPushRid() {
        String rid = JPushInterface.getRegistrationID(getActivity().getApplicationContext());
        // Only a non-empty registration id is sent; with an empty id, logout goes on with no
        // request.
        if(!rid.isEmpty()) {
            Log.w(TAG, "JPush rid:" + rid);
            Map<String, String> map = new HashMap<>();
            map.put("sjhm", AppSingleton.getPhone());
            map.put("registrationid", rid);
            map.put("phonetype", "android");
            // The body comes from getBodyStringConstKey and the callback is callCallback_const,
            // the pairing used for this request alone.
            Call<ResponseBody> call = NetworkClient.getAPI().updateJPushConfig(NetworkClient.getBodyStringConstKey(map));
            call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                @Override
                public void success(String message) {
                }

                @Override
                public void failure(String message) {
                }
            }).callCallback_const);
        }
    }

    /**
     * MAIN thread mode runs setUserInfo on the main thread whichever thread posted the event,
     * since it writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
        setUserInfo();
    }
}
