package com.fentalix.shtp.activity.my;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.activity.web.WebProgressActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.PushMsgVo;
import com.fentalix.shtp.vo.WebVo;

import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;
import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Shows one push message. It is opened either from the message list, with the item passed as JSON,
 * or from a JPush notification, with only the message id.
 */
public class MyPushDetailActivity extends BaseActivity{

    /**
     * 界面跳转标记
     */
    public static final String Tag_1 = "push_msg_list";
    public static final String Tag_2 = "push_msg_notice";

    private TextView mMsgTitle;
    private TextView mMsgTime;
    private TextView mMsgCont;
    
    private PushMsgVo.MsgInfo msgBean;
    
    private String msgId = "";
    private String id = "";
    
    private boolean isRead = false;
    
    private boolean isFromNotice = false;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }
    
    @Override
    public void initData(Bundle savedInstanceState) {
        setToobar_title("我的消息");
        getIntentData();
        if(isFromNotice){
            queryJPushMsg();
        }else {
            // Unread messages are always fetched from the server. Read ones are fetched only when
            // the passed title or content is empty; otherwise the passed item is shown directly.
            if (!isRead || TextUtils.isEmpty(msgBean.getTitle()) || TextUtils.isEmpty(msgBean.getContent())) {
                queryJPushMsg();
            } else {
                refreshUI();
            }
        }
    }

    private void initViews(){
        mMsgTitle = (TextView)findViewById(R.id.msg_title);
        mMsgTime = (TextView)findViewById(R.id.msg_time);
        mMsgCont = (TextView)findViewById(R.id.msg_content);
    }
    
    private void getIntentData(){
        String fromStr = getIntent().getStringExtra("key_from");
        // No "key_from" extra and a flag other than Tag_2 means the list opened this screen with
        // the item in key_json. Anything else is treated as a notification, so only msgId is known
        // and id stays empty.
        if(fromStr == null && !Tag_2.equals(key_bundle_flags)){
            Gson gson = new Gson();
            msgBean = gson.fromJson(key_json, PushMsgVo.MsgInfo.class);
            if(msgBean != null){
                msgId = msgBean.getMsgid();
                id = msgBean.getId();

                // Any fkzt other than "1" leaves isRead false, which forces a server fetch.
                if("1".equals(msgBean.getFkzt())){ // 消息的反馈状态，0--未读，1--已读
                    isRead = true;
                }
            }
        }else {
            isFromNotice = true;
            msgId = getIntent().getStringExtra("cn.jpush.android.MSG_ID");
        }
    }
    
    private void refreshUI(){
        if(msgBean != null){
            mMsgTitle.setText(msgBean.getTitle());
            // Shows the formatted time when formatting gives a non-empty result, otherwise the raw
            // cjsj string.
            if(!TextUtils.isEmpty(DateUtil.formatDateyMdHm(msgBean.getCjsj()))){
                mMsgTime.setText(DateUtil.formatDateyMdHm(msgBean.getCjsj()));
            }else {
                mMsgTime.setText(msgBean.getCjsj());
            }
            final String content = msgBean.getContent();
            // The clickable span runs from length-5 to length-1, so the last character is
            // excluded. For a 20-character content it covers indices 15 to 18.
            if(!TextUtils.isEmpty(msgBean.getByzd1())){ // 电警点击打开网页
                SpannableStringBuilder spanStr = new SpannableStringBuilder();
                spanStr.append(msgBean.getContent());
                spanStr.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        WebVo webVo = new WebVo("电警抓拍e告知", NetworkClient.getURL() + msgBean.getByzd1());
                        push(mContent, WebProgressActivity.class, "电警抓拍e告知", new Gson().toJson(webVo));
                    }
                }, content.length() - 5, content.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mMsgCont.setText(spanStr);
                // Without LinkMovementMethod the ClickableSpan would never receive taps.
                mMsgCont.setMovementMethod(LinkMovementMethod.getInstance());
            }else {
                mMsgCont.setText(msgBean.getContent());
            }
        }
    }
    
    private void queryJPushMsg(){
        Map<String,String> params = new HashMap<>();
        params.put("sjhm", UserManager.getInstance().getPhone());
        params.put("pageno", "0");
        params.put("registrationid", JPushInterface.getRegistrationID(getApplicationContext()));
        params.put("msgid", msgId);
        params.put("id", id);
        Call<ResponseBody> call = NetworkClient.getAPI().getJpushDetails(NetworkClient.getBodyString(params));
        BaseCallCallback responseCallBack = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String msg) {
                Gson gson = new Gson();
                msgBean = gson.fromJson(msg, PushMsgVo.MsgInfo.class);
                refreshUI();
                // Every successful fetch lowers the stored unread count by one and pushes the new
                // value to the launcher badge.
                int unreadNum = SharedPrefUtil.getInt("jpush_unread_num_key", 0);
                SharedPrefUtil.putInt("jpush_unread_num_key", --unreadNum);
                ShortcutBadger.applyCount(mContent.getApplicationContext(), unreadNum);
            }
            @Override
            public void failure(String msg) {
                // With no token the failure is treated as a lost login, so the app is exited and
                // the login screen is opened instead of showing a toast.
                if(!TextUtils.isEmpty(UserManager.getInstance().getToken())){
                    Utils.showToast(mContent, msg);
                }else {
                    MyApplication.getInstance().AppExit(false);
                    push(mContent, LoginActivity.class);
                }
            }
        });
        call.enqueue(responseCallBack.callCallback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_push_detail;
    }
}
