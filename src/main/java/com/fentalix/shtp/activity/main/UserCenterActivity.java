/*
 * Builds the personal centre screen: the user's name, level icon and avatar, a set of entries that
 * open other screens, and a share button. Clicks go through one onClick switch, and some entries
 * are opened only for verified users. setMenu shows extra entries according to a JSON map stored
 * in shared preferences. User details and the avatar are redrawn from UserManager and shared
 * preferences when EventBus delivers update events. The share button fetches share text from the
 * server, and only when that text is non-empty is a bottom dialog of platforms shown, which hands
 * the text to the Umeng share SDK.
 */
package com.fentalix.shtp.activity.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.fentalix.shtp.activity.web.WebProgTitleActivity;
import com.fentalix.shtp.activity.web.WebProgressActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.event.UpdateUserHeadImgEvent;
import com.fentalix.shtp.event.UpdateUserInfoEvent;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.WebVo;
import com.fentalix.shtp.widget.CircleImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UserCenterActivity.class.getSimpleName();
    private CircleImageView myHeadImg;
    private TextView mUserName;
    private LinearLayout myVehicle, myBindVehicle, myBindRecord,myLicence, myPushMsg, mySetup,myPayment,myIllegalHandle,myEbill,
            myVideoReport, myElectrNotice,myRepair;
    private ImageView mUserType;

    /**
     * Share text from the last successful queryShareMsg; it stays empty until then and each fetch
     * overwrites it.
     */
    private String shareMsg = "";

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("我的个人中心");
        initViews();
    }

    @Override
    public void initData(Bundle bundleExtra) {
        // Registration comes first so update events posted while the screen is open reach the
        // subscribers below. The three set calls use views found in initViews, so bindView must
        // have run before this.
        EventBus.getDefault().register(this);
        setMenu();
        setUserInfo();
        setUserHeadImg();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in initData; without it the bus would keep a reference to
        // this destroyed activity and keep calling into it.
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        // Turns the toolbar's right text into the share button handled in onClick.
        toolbar_r_text.setText("分享");
        toolbar_r_text.setVisibility(View.VISIBLE);
        toolbar_r_text.setOnClickListener(this);
        myHeadImg = (CircleImageView) findViewById(R.id.my_head_img);
        myHeadImg.setOnClickListener(this);
        mUserType = (ImageView) findViewById(R.id.user_type);
        mUserName = (TextView) findViewById(R.id.user_name);
        myPushMsg = (LinearLayout) findViewById(R.id.my_msg);
        myPushMsg.setOnClickListener(this);
        myVehicle = (LinearLayout) findViewById(R.id.my_vehicle);
        myVehicle.setOnClickListener(this);
        myLicence = (LinearLayout) findViewById(R.id.my_licence);
        myLicence.setOnClickListener(this);
        myEbill = (LinearLayout)findViewById(R.id.my_ebill);
        myEbill.setOnClickListener(this);
        myElectrNotice = (LinearLayout)findViewById(R.id.my_electronic_notification);
        myElectrNotice.setOnClickListener(this);
        myPayment = (LinearLayout) findViewById(R.id.my_payment);
        myPayment.setOnClickListener(this);
        myIllegalHandle = (LinearLayout) findViewById(R.id.my_illegal_handle);
        myIllegalHandle.setOnClickListener(this);

        myBindVehicle = (LinearLayout) findViewById(R.id.my_bind_vehicle);
        myBindVehicle.setOnClickListener(this);
        myBindRecord = (LinearLayout) findViewById(R.id.my_bind_record);
        myBindRecord.setOnClickListener(this);

        myVideoReport = (LinearLayout)findViewById(R.id.my_video_report);
        myVideoReport.setOnClickListener(this);
        myRepair = (LinearLayout)findViewById(R.id.my_repair);
        myRepair.setOnClickListener(this);

        mySetup = (LinearLayout) findViewById(R.id.my_setting);
        mySetup.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_bind_record:
                push(mContent, MyBindRecordActivity.class);
                break;
            case R.id.my_bind_vehicle:
                // Unlike most entries, this one passes a title and an empty string as extras.
                push(mContent, MyBindHistoryActivity.class, "我的绑定车辆", "");
                break;
            case R.id.my_ebill:
                // The page URL is the client base URL plus a page path and a date parameter set to
                // the current millisecond time, so each open builds a different URL. It is wrapped
                // in a WebVo and passed as a JSON string, not as a bare URL.
                StringBuilder buff = new StringBuilder(NetworkClient.getURL());
                buff.append("page/mydzpj/cddzpj.jsp")
                        .append("?date=").append(System.currentTimeMillis());
                WebVo webVo = new WebVo("电子票据",buff.toString());
                push(mContent, WebProgressActivity.class,"电子票据",new Gson().toJson(webVo));
                break;
            // The lx value "0" is encoded with getH5Param and added as the param query value, and
            // the resulting URL is passed directly to WebProgTitleActivity.
            case R.id.my_electronic_notification:
                Map<String,String> data = new HashMap<>();
                data.put("lx","0");
                StringBuilder zfRLUrlBuff = new StringBuilder(NetworkClient.getURL()).append("page/mydzgz/myDzgzCar.jsp")
                        .append("?date=").append(System.currentTimeMillis())
                        .append("&param=").append(NetworkClient.getH5Param(data));
                push(mContent, WebProgTitleActivity.class,"我的电子e告知",zfRLUrlBuff.toString());
                break;
            case R.id.my_head_img:
                push(mContent, UploadHeadActivity.class);
                break;
            case R.id.my_payment:
                push(mContent, MyIllegalPayActivity.class);
                break;
            case R.id.my_illegal_handle:
                push(mContent, MyIlleWfclPayActivity.class);
                break;
            case R.id.my_licence:
                // Unverified users get the authentication dialog instead of the licence screen;
                // the vehicle entry below uses the same check.
                if(UserManager.getInstance().isVerifyUser()) {
                    push(mContent, MyDriverLicenseInfoActivity.class);
                } else {
                    Utils.showAuthenticateDialog(mContent);
                }
                break;
            case R.id.my_msg:
                push(mContent, MyPushMsgActivity.class);
                break;
            case R.id.my_video_report:
                push(mContent, MyVideoReportActivity.class);
                break;
            case R.id.my_repair:
                push(mContent, MyRepairActivity.class);
                break;
            case R.id.my_setting:
                push(mContent, SettingActivity.class);
                break;
            case R.id.my_vehicle:
                if(UserManager.getInstance().isVerifyUser()) {
                    push(mContent, MyVehicleInfoActivity.class);
                }else {
                    Utils.showAuthenticateDialog(mContent);
                }
                break;
            // Sharing starts with a server fetch of the text; the platform dialog opens only from
            // that fetch's success callback.
            case R.id.tab_right_text:
                queryShareMsg();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the menu map saved under the key from AppKeyMgr; an empty or missing value leaves
     * every entry as the layout defines it.
     */
    private void setMenu() {
        String menuStr = SharedPrefUtil.getString(AppKeyMgr.getMyMenuKey(),"");
        if(!TextUtils.isEmpty(menuStr)){
            Map<String,String> map = new Gson().fromJson(menuStr,Map.class);
            // An entry is made visible only when its key holds exactly "1"; any other value or a
            // missing key leaves it unchanged, and no view is hidden here.
            if(!TextUtils.isEmpty(map.get("A01"))) {
                if("1".equals(map.get("A01"))) {
                    myIllegalHandle.setVisibility(View.VISIBLE);
                }
            }
            if(!TextUtils.isEmpty(map.get("A02"))) {
                if("1".equals(map.get("A02"))) {
                    myPayment.setVisibility(View.VISIBLE);
                }
            }
            if(!TextUtils.isEmpty(map.get("A03"))) {
                if("1".equals(map.get("A03"))) {
                    myVideoReport.setVisibility(View.VISIBLE);
                }
            }
            if(!TextUtils.isEmpty(map.get("A07"))) {
                if("1".equals(map.get("A07"))) {
                    myElectrNotice.setVisibility(View.VISIBLE);
                }
            }
            if(!TextUtils.isEmpty(map.get("A21"))) {
                if("1".equals(map.get("A21"))) {
                    myRepair.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * getXydj picks the icon and the label: "3" gives user_icon2 with getXm, "2" gives user_icon1
     * with getXm, and any other value, including null, gives user_icon1 with the phone number.
     */
    private void setUserInfo() {
        if("3".equals(UserManager.getInstance().getXydj())){
            mUserType.setImageResource(R.drawable.user_icon2);
            mUserName.setText(UserManager.getInstance().getXm());
        } else if("2".equals(UserManager.getInstance().getXydj())){
            mUserType.setImageResource(R.drawable.user_icon1);
            mUserName.setText(UserManager.getInstance().getXm());
        } else {
            mUserType.setImageResource(R.drawable.user_icon1);
            mUserName.setText(UserManager.getInstance().getPhone());
        }
    }

    /**
     * Loads the avatar stored as a Base64 string in shared preferences. An empty value or a failed
     * decode to a null bitmap leaves the current image in place.
     */
    private void setUserHeadImg() {
        String base64 = SharedPrefUtil.getString(AppKeyMgr.getUserHeadImgKey(), "");
        if (!TextUtils.isEmpty(base64)) {
            Bitmap bitmap = ImageUtil.base64ToBitmap(base64);
            if (bitmap != null) {
                myHeadImg.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Runs on the main thread because it changes views; it re-reads everything from UserManager
     * rather than from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
        setUserInfo();
    }

    /**
     * Also runs on the main thread and reloads the avatar from shared preferences, not from the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserHeadImgEvent(UpdateUserHeadImgEvent event) {
        setUserHeadImg();
    }

    /**
     * Sends the phone number as sjhm and expects a JSON object with a "text" field.
     */
    private void queryShareMsg() {
        Map<String, Object> params = new HashMap<>();
        params.put("sjhm", UserManager.getInstance().getPhone());
        NetworkClient.getAPI().ShareApp(NetworkClient.getBodyString(params)).enqueue(
                new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // getString throws JSONException when "text" is missing, so the catch
                            // below skips the dialog; an empty string also skips it.
                            shareMsg = json.getString("text");
                            if (!TextUtils.isEmpty(shareMsg)) {
                                selectShare();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void failure(String errorMessage) {
                        // On failure the message is only shown in a toast, and shareMsg keeps its
                        // previous value.
                        Utils.showToast(mContent, errorMessage);
                    }
                }).callCallback
        );
    }

    /**
     * Reports the share outcome from the SDK as a toast, and on errors also logs the platform and
     * the throwable's message; onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Utils.showToast(mContent, getString(R.string.share_success));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Utils.showToast(mContent, getString(R.string.share_failure));
            Log.d(TAG, "share error! platform:" + platform + ",throw:" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Utils.showToast(mContent, getString(R.string.share_cancel));
        }
    };

    /**
     * With no text yet, it starts another fetch but still opens the dialog. shareAction reads
     * shareMsg when a platform is tapped, not when the dialog opens.
     */
    public void selectShare() {
        if(TextUtils.isEmpty(shareMsg)){
            queryShareMsg();
        }
        final Dialog dialogDate = new Dialog(this, R.style.MyDialog);
        dialogDate.setContentView(R.layout.dialog_select_share);
        LinearLayout mag_search = (LinearLayout) dialogDate.findViewById(R.id.root);

        // stretch the dialog content to the full screen width
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mag_search.getLayoutParams();
        // The dialog's content sits in the window's FrameLayout content area, which is why the
        // root's params can be treated as FrameLayout params; its width becomes the full screen
        // width in pixels.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;

        final FrameLayout.LayoutParams finalLayoutParams = layoutParams;
        mag_search.setLayoutParams(finalLayoutParams);

        dialogDate.show();
        // The gravity is set after show, so the dialog's window sits at the bottom of the screen.
        dialogDate.getWindow().setGravity(Gravity.BOTTOM);

        // Each of the four buttons dismisses the dialog before starting its share, so the dialog
        // is never left open behind the share screen.
        LinearLayout linearLayout1 = (LinearLayout) dialogDate.findViewById(R.id.ll_dialog_qq);
        LinearLayout linearLayout2 = (LinearLayout) dialogDate.findViewById(R.id.ll_dialog_wechat);
        LinearLayout linearLayout3 = (LinearLayout) dialogDate.findViewById(R.id.ll_dialog_friendquan);
        LinearLayout linearLayout4 = (LinearLayout) dialogDate.findViewById(R.id.ll_dialog_wb);
        TextView tv = (TextView) dialogDate.findViewById(R.id.tv_dialog_text);
        tv.setVisibility(View.VISIBLE);
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDate.dismiss();
                shareAction(SHARE_MEDIA.QZONE);
            }
        });
        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDate.dismiss();
                shareAction(SHARE_MEDIA.WEIXIN);
            }
        });
        linearLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDate.dismiss();
                shareAction(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        linearLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDate.dismiss();
                shareAction(SHARE_MEDIA.SINA);
            }
        });
    }

    /**
     * Shares only plain text, and the outcome reaches umShareListener.
     */
    private void shareAction(SHARE_MEDIA shareMedia) {
        new ShareAction(this).setPlatform(shareMedia)
                .withText(shareMsg)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * Passes every activity result to the Umeng share API so the SDK can finish a share that went
     * through another app and fire umShareListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_center;
    }
}
