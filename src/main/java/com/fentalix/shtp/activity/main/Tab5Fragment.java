/*
 * Builds the personal-centre screen: a header with avatar, name and user-level icon, a grid of
 * rows that each open another activity, and a share button. bindView only finds views and wires
 * clicks. The first lazy load registers for UpdateUserInfoEvent, fills the header from UserManager
 * and fetches the avatar. Tapping the avatar sets isUpHead, so the avatar is fetched again the
 * next time this fragment becomes visible. The avatar comes back as a base64 string, which is
 * saved in SharedPrefUtil and decoded into myHeadImg.
 */
package com.fentalix.shtp.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.my.MyBindHistoryActivity;
import com.fentalix.shtp.activity.my.MyBindRecordActivity;
import com.fentalix.shtp.activity.my.MyDriverLicenseInfoActivity;
import com.fentalix.shtp.activity.my.MyIlleWfclPayActivity;
import com.fentalix.shtp.activity.my.MyIllegalPayActivity;
import com.fentalix.shtp.activity.my.MyPushMsgActivity;
import com.fentalix.shtp.activity.my.MyRepairActivity;
import com.fentalix.shtp.activity.my.MyVehicleInfoActivity;
import com.fentalix.shtp.activity.my.MyVideoReportActivity;
import com.fentalix.shtp.activity.my.SettingActivity;
import com.fentalix.shtp.activity.my.UploadHeadActivity;
import com.fentalix.shtp.activity.web.WebProgressActivity;
import com.fentalix.shtp.base.BaseLazyFragment;
import com.fentalix.shtp.event.UpdateUserInfoEvent;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.WebVo;
import com.google.gson.Gson;
import com.fentalix.shtp.widget.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的个人中心页面 - Tab5
 */
public class Tab5Fragment extends BaseLazyFragment implements View.OnClickListener {
    private static final String TAG = Tab5Fragment.class.getSimpleName();
    // 绑定车辆
    private LinearLayout myBindVehicle;
    // 绑定历史
    private LinearLayout myBindRecord;
    // 已上传图片
    private boolean isUpHead = false;

    //电子票据
    private LinearLayout myEbill;
    // 车辆信息
    private LinearLayout myVehicle;
    // 交通违法
    private LinearLayout myIllegalHandle;
    // 电子行驶证
    private LinearLayout myLicence;
    // '我的视频上传'
    private LinearLayout myVideoReport;

    // 违章缴费
    private LinearLayout myPayment;
    // 推送消息
    private LinearLayout myPushMsg;
    // 我要维修
    private LinearLayout myRepair;
    // 系统设置
    private LinearLayout mySetup;
    // 头像
    private CircleImageView myHeadImg;
    // 用户姓名
    private TextView mUserName;
    // 用户认证标识
    private ImageView mUserType;

    @Override
    public void bindView() {
        initActionById(rootView);

        setToobar_title("我的个人中心");
        initViews();
    }

    /**
     * Registration happens here, not in bindView, so events reach this fragment only after its
     * first lazy load. onDestroy undoes it.
     */
    @Override
    protected void onLazyFirstLoad() {
        // 注册订阅者
        EventBus.getDefault().register(this);

        setUserInfo();
        // 获取图片
        getUserImg();
    }

    @Override
    protected void onLazyFragmentVisible() {
        // isUpHead is set only by the avatar click, so returning from any other screen does not
        // trigger a new fetch. getUserImg clears the flag.
        if (isUpHead) getUserImg();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销订阅者
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化
     */
    private void initViews() {
        // The share text is shown in the toolbar and routed to onClick.
        toolbar_r_text.setText("分享");
        toolbar_r_text.setVisibility(View.VISIBLE);
        toolbar_r_text.setOnClickListener(this);
        myHeadImg = (CircleImageView) rootView.findViewById(R.id.my_head_img);
        myHeadImg.setOnClickListener(this);
        mUserType = (ImageView) rootView.findViewById(R.id.user_type);
        mUserName = (TextView) rootView.findViewById(R.id.user_name);

        // 推送消息
        myPushMsg = (LinearLayout) rootView.findViewById(R.id.my_msg);
        myPushMsg.setOnClickListener(this);
        // 电子票据
        myEbill = (LinearLayout) rootView.findViewById(R.id.my_ebill);
        myEbill.setOnClickListener(this);
        // 车辆信息
        myVehicle = (LinearLayout) rootView.findViewById(R.id.my_vehicle);
        myVehicle.setOnClickListener(this);
        // 电子行驶证
        myLicence = (LinearLayout) rootView.findViewById(R.id.my_licence);
        myLicence.setOnClickListener(this);
        // 违章缴费
        myPayment = (LinearLayout) rootView.findViewById(R.id.my_payment);
        myPayment.setOnClickListener(this);
        // 交通违法
        myIllegalHandle = (LinearLayout) rootView.findViewById(R.id.my_illegal_handle);
        myIllegalHandle.setOnClickListener(this);
        // 绑定车辆
        myBindVehicle = (LinearLayout) rootView.findViewById(R.id.my_bind_vehicle);
        myBindVehicle.setOnClickListener(this);
        // 绑定历史
        myBindRecord = (LinearLayout) rootView.findViewById(R.id.my_bind_record);
        myBindRecord.setOnClickListener(this);
        // '我的视频上传'标识
        myVideoReport = (LinearLayout) rootView.findViewById(R.id.my_video_report);
        myVideoReport.setOnClickListener(this);
        // 我要维修
        myRepair = (LinearLayout) rootView.findViewById(R.id.my_repair);
        myRepair.setOnClickListener(this);
        // 系统设置
        mySetup = (LinearLayout) rootView.findViewById(R.id.my_setting);
        mySetup.setOnClickListener(this);

        // These two rows still get click listeners above but are hidden, so their onClick cases
        // cannot be reached from the screen.
        myBindRecord.setVisibility(View.GONE);
        myBindVehicle.setVisibility(View.GONE);
    }

    /**
     * 设置用户信息
     */
    private void setUserInfo() {
        // The level from getXydj picks the display. "3" shows user_icon2 with the name from getXm,
        // and "2" shows user_icon1 with that name. Any other value, including null, shows the
        // phone number with user_icon1.
        if ("3".equals(UserManager.getInstance().getXydj())) {
            mUserType.setImageResource(R.drawable.user_icon2);
            mUserName.setText(UserManager.getInstance().getXm());
        } else if ("2".equals(UserManager.getInstance().getXydj())) {
            mUserType.setImageResource(R.drawable.user_icon1);
            mUserName.setText(UserManager.getInstance().getXm());
        } else {
            mUserName.setText(UserManager.getInstance().getPhone());
            mUserType.setImageResource(R.drawable.user_icon1);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_5;
    }

    @Override
    public void onClick(View v) {

        // Each case opens one screen through the activity's static push with mContent.
        switch (v.getId()) {
            case R.id.my_bind_record: //绑定记录
                MyBindRecordActivity.push(mContent, MyBindRecordActivity.class);
                break;
            case R.id.my_bind_vehicle: //绑定车辆
                // 我的绑定车辆
                MyBindHistoryActivity.push(mContent, MyBindHistoryActivity.class, "我的绑定车辆",
                        "");
                break;
            case R.id.my_ebill: // 电子票据
                // 我的电子票据
                StringBuilder sb = new StringBuilder();
                sb.append("https://sh.122.gov.cn/netcgs/Jsp/Pay/eBillsList.html");
                WebProgressActivity.push(mContent, WebProgressActivity.class,
                        "我的电子票据", new Gson().toJson(new WebVo("我的电子票据", sb.toString())));
                break;
            // The flag is set after launching the upload screen so onLazyFragmentVisible reloads
            // the avatar on return.
            case R.id.my_head_img: // 个人头像
                // 图片上传
                UploadHeadActivity.push(mContent, UploadHeadActivity.class);
                isUpHead = true;
                break;
            case R.id.my_illegal_handle: // 交通违法
                // 缴罚顺序
                MyIlleWfclPayActivity.push(mContent, MyIlleWfclPayActivity.class);
                break;
            // Both the licence row and the vehicle row open only for users that UserManager marks
            // as verified. Other users get the authentication dialog.
            case R.id.my_licence: //  电子行驶证
                // 我的用户认证
                if (UserManager.getInstance().isVerifyUser()) {
                    // 我的电子行驶证
                    MyDriverLicenseInfoActivity.push(mContent, MyDriverLicenseInfoActivity.class);
                } else {
                    // 显示'用户未认证'Dialog
                    Utils.showAuthenticateDialog(mContent);
                }
                break;
            case R.id.my_msg: // 推送消息
                // 我的推送消息
                MyPushMsgActivity.push(mContent, MyPushMsgActivity.class);
                break;
            case R.id.my_payment: // 违章缴费
                // 我的缴费
                MyIllegalPayActivity.push(mContent, MyIllegalPayActivity.class);
                break;
            case R.id.my_repair: //  我要维修
                MyRepairActivity.push(mContent, MyRepairActivity.class);
                break;
            case R.id.my_setting: //  系统设置
                // 设置
                SettingActivity.push(mContent, SettingActivity.class);
                break;
            case R.id.my_vehicle: // 车辆信息
                // 我的用户认证
                if (UserManager.getInstance().isVerifyUser()) {
                    MyVehicleInfoActivity.push(mContent, MyVehicleInfoActivity.class);
                } else {
                    // 显示'用户未认证'Dialog
                    Utils.showAuthenticateDialog(mContent);
                }
                break;
            case R.id.my_video_report: // 我的视频上传标识
                // 我的视频上传
                MyVideoReportActivity.push(mContent, MyVideoReportActivity.class);
                break;
            // The share dialog is not shown here. A broadcast with action "action_dialog_share" is
            // sent for a receiver registered on that action to display it.
            case R.id.tab_right_text: // '分享'文字
                // 发送广播显示分享Dialog
                getActivity().sendBroadcast(new Intent("action_dialog_share"));
                break;
        }
    }

    /**
     * 获取头像
     */
    private void getUserImg() {
        // The flag is cleared before the request, so a failed fetch is not retried on the next
        // visibility change.
        isUpHead = false;

        // The body carries imgtype "0" and is encoded by NetworkClient.getBodyString.
        Map map = new HashMap<>();
        map.put("imgtype", "0");
        NetworkClient.getAPI().getUserImg(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // getString throws when "img" is absent. The catch below then skips both the
                    // cache write and the image update.
                    String imgStr = jsonObj.getString("img");
                    // The raw string is cached before decoding, so a value that fails to decode is
                    // still stored under the user head-image key.
                    SharedPrefUtil.putString(AppKeyMgr.getUserHeadImgKey(), imgStr);

                    if (imgStr != null) {
                        // A null bitmap from base64ToBitmap leaves the current avatar in place.
                        Bitmap bitmap = ImageUtil.base64ToBitmap(imgStr);
                        if (bitmap != null) {
                            myHeadImg.setImageBitmap(bitmap);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Failures are ignored, and the avatar keeps whatever image it already had.
            @Override
            public void failure(String message) {

            }
        }).callCallback);
    }

    /**
     * Runs on the main thread because setUserInfo touches views. The rootView check skips the
     * refresh when no view has been created.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
        // 接受更新用户信息事件
        if (rootView != null) {
            // 设置用户信息
            setUserInfo();
        }
    }
}
