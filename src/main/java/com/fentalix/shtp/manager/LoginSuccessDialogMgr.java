/*
 * Runs a chain of prompts after login, where each step calls the next check from a network
 * callback or from a dialog's dismiss or button handler. startQueryAndShowDialog starts the
 * version query, and the default order is: update prompt, multi-account check, new-feature
 * message, notice, gesture-password tip, push-notification prompt, and finally the drive-recorder
 * count. When isComeFromBack is true, the multi-account, new-feature, gesture and push steps are
 * skipped, so the update prompt leads to the notice and then to the recorder query. State is
 * shared through UserManager (update code and flags), SharedPrefUtil (don't-show-again flags) and
 * this object's fields (account list, chosen account, reused dialogs, video player). Branches that
 * log the user out, show an unhandled update code or fail to parse a reply stop the chain.
 */
package com.fentalix.shtp.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.activity.my.MyVideoReportActivity;
import com.fentalix.shtp.activity.setup.SetSignPwdActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.event.ChangePageEvent;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.AccountsVo;
import com.fentalix.shtp.vo.BaseVo;
import com.fentalix.shtp.widget.ComRadioGroupDialog;
import com.fentalix.shtp.widget.CommonCheckDialog;
import com.fentalix.shtp.widget.CommonDialog;
import com.fentalix.shtp.widget.ImageCheckDialog;
import com.fentalix.shtp.widget.SendAndInputCodeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录成功后进行的一系列的弹窗管理。
 */
public class LoginSuccessDialogMgr {

    /**
     * Used as the log tag and also passed to MyVideoReportActivity.push when the recorder dialog
     * is confirmed.
     */
    private static final String TAG = LoginSuccessDialogMgr.class.getSimpleName();
    private Context mContext;
    /**
     * Set once in the constructor and read by checkMultAccount and checkSignPwd to choose the
     * shorter background path.
     */
    private boolean isComeFromBack = false;
    /**
     * Filled by queryMultAccount only when the server reports more than one account, and cleared
     * before each fill. The same list backs the radio dialog's adapter, so its contents must not
     * change while that dialog is up.
     */
    private List<AccountsVo.AcctBean> accountList = new ArrayList<>();
    private AccountsVo.AcctBean account; //保留的手机号
    /**
     * Index confirmed in the multi-account dialog. -1 means nothing was chosen, and any value
     * outside 0..size-1 is rejected before account is set.
     */
    private int selPosition = -1;
    /**
     * Created by playVideo, then released and set to null when its dialog is dismissed. pauseVideo
     * and destoryVideoPlayer check it for null because it exists only while a video dialog is up.
     */
    private SimpleExoPlayer player;
    private PlayerView playerView;
    //非更新公告提示框
    private CommonCheckDialog noticDialog;

    /**
     * Created lazily on the first showImageDialog call and reused after that, so a later call only
     * updates its texts, image and dismiss listener.
     */
    private ImageCheckDialog tempDialog;

    /**
     * Created lazily by showXCJLYDialog and reused, so repeated recorder queries reset its content
     * rather than stacking new dialogs.
     */
    private CommonDialog xcjlyDialog;

    public LoginSuccessDialogMgr(Context mContext, boolean isComeFromBack) {
        this.mContext = mContext;
        this.isComeFromBack = isComeFromBack;
    }

    /**
     * The version query is only enqueued here. Every later step runs from its callbacks and from
     * dialog handlers, so this returns before any prompt appears.
     */
    public void startQueryAndShowDialog() {
        queryAppUpdateVersion();
    }

    /**
     * 查询app版本更新提示
     */
    private void checkVersionUpdate() {
        // Any code other than "0" goes to the update dialog, which handles "1" (optional prompt)
        // and "2" (forced prompt). Any other non-zero value shows nothing there, and the chain
        // stops.
        if (!"0".equals(UserManager.getInstance().getUpdateCode())) {//更新码不为0时弹更新框
            showAppUpdateDialog();
            return;
        } else {
            checkMultAccount();
        }
    }

    /**
     * 判断是否有同一身份证号的多个账号。
     */
    private void checkMultAccount() {
        //从后台回调上来，不需要再次依次弹窗
        if (isComeFromBack) {
            // Coming back from the background skips both the multi-account check and the
            // new-feature message and goes straight to the notice query.
            checkNotice();
            return;
        }
        //认证用户需要查询是否有其他绑定的手机号
        if (UserManager.getInstance().isVerifyUser()) {
            // The query sends the current phone number and ID number from UserManager. Its answer
            // leads either to the account-choice dialog or on to checkUpdateInfo.
            queryMultAccount();//需要把另外的手机号注销掉。
        } else {
            checkUpdateInfo();
        }
    }

    /**
     * 检查当前版本是否有更新内容，并且弹框
     */
    private void checkUpdateInfo() {
        //当前版本是否已经显示过
        boolean isAppVersionUpdateShow = SharedPrefUtil.getBoolean(AppKeyMgr.getAppVersionUpdateKey(mContext), false);
        // Worked case: after the optional update prompt the code is "1", so the new-feature
        // message is skipped even if it was never shown. With code "0" and the per-version flag
        // unset, the message is queried.
        String updateCode = UserManager.getInstance().getUpdateCode();
        if (isAppVersionUpdateShow || !"0".equals(updateCode)) {//如果已经显示过或者有版本更新，直接跳转至检查通知的流程
            checkNotice();
        } else {
            queryUpdateMsg();
        }
    }

    /**
     * Reached from checkMultAccount, checkUpdateInfo, queryUpdateMsg and the new-feature dialog's
     * dismiss listener, so all of them enter the notice query the same way.
     */
    private void checkNotice() {
        queryNoticeMsg();
    }

    /**
     * In the foreground, the gesture tip is offered only if it was never offered before and the
     * stored login type is 2 (0 when nothing is stored). Otherwise, and after the tip closes, the
     * push-notification check follows. From the background, both prompts are skipped.
     */
    private void checkSignPwd() {
        if (!isComeFromBack) {
            //创建手势引导
            boolean isGestrueCreated = SharedPrefUtil.getBoolean("gestrue_pwd_tips_key", false);
            if (!isGestrueCreated) {//未提示过手势密码，则根据登录方式判断是否提示
                int loginType = SharedPrefUtil.getInt("user_login_type", 0);
                if (loginType == 2) {
                    showSetSignPwdDialog();
                    return;
                }
            }
            checkNoticeIsOpen();
        } else {
            checkDriveRecorder();
        }

    }

    /**
     * If notifications are enabled, this goes straight to the recorder query. Otherwise only the
     * prompt's close icon continues the chain.
     */
    private void checkNoticeIsOpen() {
        if (!Utils.isNotificationEnabled(mContext)) {
            showOpenPushNoticeDialog();
        } else {
            checkDriveRecorder();
        }

    }

    /**
     * Does nothing unless MyApplication.isIndex is set, so the chain quietly ends when that flag
     * is false.
     */
    private void checkDriveRecorder() {
        if (MyApplication.isIndex) {
            queryXCJLYNum();
        }
    }

    /**
     * Gated on MyApplication.isIndex, like the recorder step. The image tip keeps appearing until
     * the user closes it with its don't-show box ticked, which sets "temp_dialog". Nothing in the
     * chain follows this tip.
     */
    private void checkTempDialog() {
        if (MyApplication.isIndex) {
            boolean isShowTempDialog = SharedPrefUtil.getBoolean("temp_dialog", false);
            if (!isShowTempDialog) {
                showImageDialog(R.drawable.tip_yiqing);
                return;
            }
        }
    }

    /**
     * Requests the push type only when MyApplication.isIndex is set. The answer's ywlx value picks
     * the image shown by showYWLXDialog.
     */
    private void checkPushType() {
        if (MyApplication.isIndex) {
            getPushType();
        }
    }

    private void showImageDialog(int drawable) {
        if (tempDialog == null) {
            tempDialog = new ImageCheckDialog(mContext, R.style.MyDialog);
            tempDialog.setCancelable(false);
        }
        // Texts and image are set on every call because the dialog object is reused across calls.
        tempDialog.setTips(mContext.getString(R.string.dialog_not_show)).setImageSrc(drawable).setConfirm(mContext.getString(R.string.btn_know));
        // The listener is replaced on each call. The flag is written only if the don't-show box is
        // ticked at dismissal, so closing without ticking lets the tip come back next time.
        tempDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (tempDialog.isNotShow()) {
                    SharedPrefUtil.putBoolean("temp_dialog", true);
                }
            }
        });
        tempDialog.show();
    }

    private void getPushType() {
        // An empty parameter map is sent for this request.
        Map<String, Object> map = new HashMap<>();
        NetworkClient.getAPI().getPushType(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContext, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing ywlx field throws JSONException, which is only printed, so no
                    // dialog appears.
                    String ywlx = jsonObject.getString("ywlx");
                    showYWLXDialog(ywlx);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String desc) {
                Utils.showToast(mContext, desc);
            }
        }).callCallback);
    }

    /**
     * 查询行车记录仪录像数量
     */
    private void queryXCJLYNum() {
        // An empty parameter map is sent. The dialog appears only when num is above zero and shows
        // the server's msg text. This is the last step of the chain, so nothing is called after it
        // on any branch.
        Map<String, Object> map = new HashMap<>();
        NetworkClient.getAPI().getXcjlNum(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContext, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int num = jsonObject.getInt("num");
                    String msg = jsonObject.getString("msg");
                    if (num > 0) {
                        showXCJLYDialog(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String desc) {
                Utils.showToast(mContext, desc);
            }
        }).callCallback);
    }


    /**
     * @describe 查询服务端是否有新的版本需要更新.
     */
    private void queryAppUpdateVersion() {
        Map<String, Object> map = new HashMap<>();
        // Sends phone type, SDK version and current app version (dqbb). Unlike the other requests
        // here, the body comes from getBodyNullTokenConstKey and the answer goes through
        // callCallback_const.
        map.put("phoneType", Utils.getPhoneType());
        map.put("version", Utils.getPhoneVersionSdk());
        map.put("dqbb", Utils.getAppVersion(mContext));
        NetworkClient.getAPI().updateVersionAnd(NetworkClient.getBodyNullTokenConstKey(map)).enqueue(new BaseCallCallback(mContext, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // The integer code is stored as a string in UserManager, where
                    // checkVersionUpdate, checkUpdateInfo and showAppUpdateDialog all read it.
                    UserManager.getInstance().setUpdateCode(String.valueOf(code));
                    checkVersionUpdate();//检查版本更新，是否强制升级
                } catch (JSONException e) {
                    // A reply without an integer code is only printed. checkVersionUpdate is not
                    // called, so no later prompt appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String desc) {
                Utils.showToast(mContext, desc);
                // On failure the chain still continues, using whatever update code UserManager
                // already holds.
                checkVersionUpdate();
            }
        }).callCallback_const);
    }

    /**
     * 查询是否有其他账号绑定同一身份证号
     */
    private void queryMultAccount() {
        Map<String, Object> map = new HashMap<>();
        map.put("sjhm", UserManager.getInstance().getPhone());//手机号码
        map.put("sfzh", UserManager.getInstance().getZjhm());//身份证件号码
        NetworkClient.getAPI().multAccount(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContext, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                // A count above 1 means other phone numbers share the ID number. The list is
                // cleared first so a repeated query does not keep old entries.
                AccountsVo vo = new Gson().fromJson(result, AccountsVo.class);
                accountList.clear();
                if (vo.getCount() > 1) {
                    accountList.addAll(vo.getAccountList());
                    showMultAccountDialog();
                } else {
                    checkUpdateInfo();
                }
            }

            @Override
            public void failure(String desc) {
                Utils.showToast(mContext, desc);
                // A failed query does not block the chain; it moves on to the new-feature check.
                checkUpdateInfo();
            }
        }).callCallback);
    }

    /**
     * 获取更新信息
     */
    private void queryUpdateMsg() {
        // Asks for the new-feature text of this app version. An empty text, a parse error and a
        // request failure all fall through to the notice query.
        Map<String, Object> map = new HashMap<>();
        map.put("sjhm", UserManager.getInstance().getPhone());//手机号码
        map.put("bbh", Utils.getAppVersion(mContext));//版本号
        map.put("phoneType", "android");//手机类型
        NetworkClient.getAPI().getUpdateMsg(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContext, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String text = jsonObject.getString("text");//提示内容
                    if (!TextUtils.isEmpty(text)) {
                        showUpdateDialog(text);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on empty text and after a JSONException, because only a non-empty text
                // returns early.
                checkNotice();
            }

            @Override
            public void failure(String desc) {
                Log.w(TAG, "getUpdateMsg failure:" + desc);
                checkNotice();
            }
        }).callCallback);
    }

    /**
     * 查询是否有公告
     */
    private void queryNoticeMsg() {
        // Both text and id must be present in the reply. A missing field throws and falls through
        // to checkSignPwd, just like an empty text.
        Map<String, Object> map = new HashMap<>();
        map.put("sjhm", UserManager.getInstance().getPhone());//手机号码
        map.put("bbh", Utils.getAppVersion(mContext));//版本号
        map.put("phoneType", "android");//手机类型
        NetworkClient.getAPI().getNoticeMsg(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContext, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String text = jsonObject.getString("text");//提示内容
                    String id = jsonObject.getString("id");//公告id
                    if (!TextUtils.isEmpty(text)) {
                        boolean isNoticeNotShow = SharedPrefUtil.getBoolean("notice_dialog", false);
                        String noticeId = SharedPrefUtil.getString("notice_id", "");
                        // The notice is shown unless the don't-show flag is set and the stored id
                        // equals this id. Example: flag true, stored id "7", new id "8" shows the
                        // new notice. Flag true with id "7" both times skips it.
                        if (!isNoticeNotShow || !noticeId.equals(id)) {
                            showNoticeDialog(text, id);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                checkSignPwd();
            }

            @Override
            public void failure(String desc) {
                // Failures are silent here and just move on to the gesture tip.
                checkSignPwd();
            }
        }).callCallback);
    }

    /**
     * 展示多账号绑定弹窗
     */
    private void showMultAccountDialog() {
        // This dialog stays open while the choice continues: confirming a number opens the next
        // dialog on top of it, and declining logs out.
        final ComRadioGroupDialog dialog = new ComRadioGroupDialog(mContext);
        dialog.initAdapter(new CommonListAdapter<AccountsVo.AcctBean>(mContext, R.layout.item_radiobtn, accountList) {
            @Override
            protected void fillItemData(CommonListViewHolder holder, int position, final AccountsVo.AcctBean item) {
                CheckBox checkBox = (CheckBox) holder.getContentView().findViewById(R.id.checkbox);
                checkBox.setChecked(false); //重置
                // The checked state comes from the dialog's own selection, not from the
                // selPosition field, which is written only when Yes is pressed.
                int selPosition = dialog.getSelPosition();
                if (selPosition == position) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                holder.setTextForTextView(R.id.name, item.getSjhm());
                holder.setTextForTextView(R.id.time, item.getZcsj());
            }
        });
        dialog.setCancelable(false);
        dialog.setContent(mContext.getString(R.string.tips_mul_account));
        dialog.setList(accountList);
        dialog.setListener(new ComRadioGroupDialog.OnClickListener() {
            @Override
            public void onClickYes(ComRadioGroupDialog dialog) {
                selPosition = dialog.getSelPosition();
                // -1 means nothing is picked. The upper bound rejects any index that is not in the
                // current list.
                if (-1 < selPosition && selPosition < accountList.size()) {
                    account = accountList.get(selPosition);
                    showChooseOneUserDialog(); //取消其他的手机号
                } else {
                    Utils.showToast(mContext, "请选择保留的手机号");
                }
            }

            @Override
            public void onClickNo(ComRadioGroupDialog dialog) {
                //退出到登录页面
                dialog.dismiss();
                // Declining to choose clears the user and returns to login, which ends the chain.
                MyApplication.getInstance().clearUserInfoExitAppToLogin();
                LoginActivity.push(mContext, LoginActivity.class);
            }
        }).show();
    }

    /**
     * 弹框提示选择其中一个手机号，注销剩下的。
     */
    private void showChooseOneUserDialog() {
        // Not cancelable, so the only way forward is its confirm button, which opens the
        // code-entry dialog.
        CommonDialog dialog = new CommonDialog(mContext, R.style.MyDialog);
        dialog.setCancelable(false);
        dialog.setContent(String.format(mContext.getString(R.string.save_account), account.getSjhm()))
                .setListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        showInputPwdDialog();
                    }
                })
                .show();
    }

    /**
     * 输入验证码的弹框
     */
    private void showInputPwdDialog() {
        // The code dialog is built for the chosen account's phone number. Only its Yes callback
        // does anything, handing the entered code to a second confirmation.
        SendAndInputCodeDialog dialog = new SendAndInputCodeDialog(mContext, account.getSjhm(), "1");
        dialog.setCancelable(false);
        dialog.autoSendOnComeIn(true);
        dialog.setListener(new SendAndInputCodeDialog.OnClickListener() {
            @Override
            public void onClickYes(View view, String content) {
                confirmAgainDialog(content);

            }

            @Override
            public void onClickNo(View view) {

            }
        }).show();
    }

    //再次确定删除账号的提示
    private void confirmAgainDialog(final String pwdCode) {
        // The entered code is captured here and reaches cancelOtherAccount only after this second
        // confirmation.
        CommonDialog dialog = new CommonDialog(mContext, R.style.MyDialog);
        dialog.setCancelable(false);
        dialog.setContent(String.format(mContext.getString(R.string.delete_other_account_again), account.getSjhm()))
                .setListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        cancelOtherAccount(account.getSjhm(), pwdCode);
                    }
                }).show();
    }

    /**
     * 注销多余的手机号
     */
    private void cancelOtherAccount(String otherPhone, String pwdCode) {
        // Sends sjhm, the ID number from UserManager, the entered code and an empty tpcode.
        Map<String, Object> map = new HashMap<>();
        map.put("sjhm", otherPhone);
        map.put("sfzh", UserManager.getInstance().getZjhm());//身份证件号码
        map.put("code", pwdCode);//验证码
        map.put("tpcode", "");
        NetworkClient.getAPI().cancelAccount(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(mContext, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String result) {
                        BaseVo vo = new Gson().fromJson(result, BaseVo.class);
                        // Only code 0 counts as success: the server message is shown, the user is
                        // cleared and login reopens. Any other code shows nothing and leaves the
                        // dialogs as they are.
                        if (vo.getCode() == 0) {
                            Utils.showToast(mContext, vo.getMsg());
                            //重新登录
                            MyApplication.getInstance().clearUserInfoExitAppToLogin();
                            LoginActivity.push(mContext, LoginActivity.class);
                        }
                    }

                    @Override
                    public void failure(String desc) {
                        Utils.showToast(mContext, desc);
                    }
                }).callCallback);
    }

    /**
     * Handles update codes "1" and "2" only. Any other non-zero code falls through both branches,
     * so nothing is shown and the chain stops here.
     */
    private void showAppUpdateDialog() {
        String update_code = UserManager.getInstance().getUpdateCode();
        boolean isAppNormalUpdate = UserManager.getInstance().isAppNormalUpdate();
        Log.w(TAG, "======= app_update_code:" + update_code + "======= isAppNormalUpdate:" + isAppNormalUpdate + " =======");
        if ("1".equals(update_code)) {//非强制升级
            // The optional prompt is shown only while the AppNormalUpdate flag is unset, and
            // either button sets it. When the flag is already set, the multi-account check runs
            // directly.
            if (!isAppNormalUpdate) {
                CommonDialog dialog = new CommonDialog(mContext, R.style.MyDialog);
                dialog.setCanceledOnTouchOutside(false);
                // Touching outside is disabled, but this listener runs on every dismissal, so the
                // chain continues whichever button closed the dialog.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        //消失后，继续往下执行。
                        checkMultAccount();
                    }
                });
                dialog.setContent(mContext.getResources().getString(R.string.dialog_isupdate_normal))
                        .setConfirm(mContext.getResources().getString(R.string.dialog_update_from_web))
                        .setCancel(mContext.getResources().getString(R.string.dialog_update_ignore))
                        .setListener(new CommonDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                UserManager.getInstance().setAppNormalUpdate(true);
                                //去升级
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setData(Uri.parse("http://download.example/app")); //下载页面地址
                                mContext.startActivity(intent);
                            }
                        })
                        .setCancelListener(new CommonDialog.OnCancelClickListener() {
                            @Override
                            public void onCancelClick(Dialog dialog) {
                                UserManager.getInstance().setAppNormalUpdate(true);
                            }
                        }).show();
            } else {
                checkMultAccount();
            }
        } else if ("2".equals(update_code)) {//强制升级
            CommonDialog dialog = new CommonDialog(mContext, R.style.MyDialog);
            // Not cancelable, and both buttons clear the user and return to login, so the app
            // cannot be used past this point without updating.
            dialog.setCancelable(false);
            dialog.setContent(mContext.getResources().getString(R.string.dialog_isupdate_force))
                    .setConfirm(mContext.getResources().getString(R.string.dialog_update_from_web))
                    .setListener(new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            //退出登录后打开下载页面
                            MyApplication.getInstance().clearUserInfoExitAppToLogin();
                            LoginActivity.push(mContext, LoginActivity.class);
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse("http://download.example/app"));//下载页面地址
                            mContext.startActivity(intent);
                        }
                    }).setCancelListener(new CommonDialog.OnCancelClickListener() {
                @Override
                public void onCancelClick(Dialog dialog) {
                    Utils.showToast(mContext, "请更新后重新登录。");
                    MyApplication.getInstance().clearUserInfoExitAppToLogin();
                    LoginActivity.push(mContext, LoginActivity.class);
                }
            }).show();
        }
    }

    //新功能介绍
    private void showUpdateDialog(String text) {
        // The dismiss listener always continues to the notice query. The per-version key is set
        // only when the don't-show box is ticked, which makes checkUpdateInfo skip this message
        // for the same version afterwards.
        final CommonCheckDialog updateMsgDialog = new CommonCheckDialog(mContext, R.style.MyDialog);
        updateMsgDialog.setCanceledOnTouchOutside(false);
        updateMsgDialog.setTitle(mContext.getString(R.string.dialog_new_features))
                .setContent(text)
                .setTips(mContext.getString(R.string.dialog_new_not_show))
                .setConfirm(mContext.getString(R.string.btn_know))
                .setShowSize(0.8, 0.4);

        updateMsgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (updateMsgDialog.isNotShow()) {//选择了不在显示
                    SharedPrefUtil.putBoolean(AppKeyMgr.getAppVersionUpdateKey(mContext), true);
                }
                checkNotice();
            }
        });
        updateMsgDialog.show();
    }

    //公告信息弹框，勾选不再显示后同一公告不再弹出
    private void showNoticeDialog(String text, final String id) {
        // Created once and reused. Title, texts and listener are set again on every call, so the
        // id captured by the listener is always the one just shown.
        if (noticDialog == null) {
            noticDialog = new CommonCheckDialog(mContext, R.style.MyDialog);
            noticDialog.setCancelable(false);
        }

        noticDialog.setTitle("公    告").setTips(mContext.getString(R.string.dialog_not_show)).setContent(text).setConfirm("确  定");
        noticDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Saves both the flag and this notice's id, so queryNoticeMsg later skips only a
                // notice with this same id.
                if (noticDialog.isNotShow()) {
                    SharedPrefUtil.putBoolean("notice_dialog", true);
                    SharedPrefUtil.putString("notice_id", id);
                }
                checkSignPwd();
            }
        });
        noticDialog.show();
    }

    /**
     * The tip appears only when the gesture password is not yet enabled. Either button sets
     * "gestrue_pwd_tips_key" so the tip is not offered again. Closing with the back key, which
     * AlertDialog allows by default, leaves the key unset. Every close leads to checkNoticeIsOpen.
     */
    private void showSetSignPwdDialog() {
        //是否已开启手势密码
        boolean isOpenGesturePwd = SharedPrefUtil.getBoolean(AppKeyMgr.isOpenGestruePwdKey(), false);
        if (!isOpenGesturePwd) {
            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage(mContext.getString(R.string.tips_set_sign_pwd))
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SetSignPwdActivity.push(mContext, SetSignPwdActivity.class, "isSetPwd", "true");
                            SharedPrefUtil.putBoolean("gestrue_pwd_tips_key", true);
                        }
                    }).setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPrefUtil.putBoolean("gestrue_pwd_tips_key", true);
                            Utils.showToast(mContext, mContext.getString(R.string.tips_sign_pwd_position));
                        }
                    }).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    checkNoticeIsOpen();
                }
            });
            dialog.show();
        } else {
            checkNoticeIsOpen();
        }
    }

    /**
     * 提示打开推送通知的弹框。
     */
    private void showOpenPushNoticeDialog() {
        // Not cancelable. Only the close icon continues to the recorder query; the settings button
        // just opens settings and dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.NoticeDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_notice, null);
        final ImageView iv_cancle = (ImageView) view.findViewById(R.id.iv_cancle);
        final Button btn_on = (Button) view.findViewById(R.id.btn_on);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        //去开启按钮
        btn_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The package and uid are put under both the platform extra names and the
                    // app_package/app_uid names.
                    Intent localIntent = new Intent();
                    localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    localIntent.putExtra("android.provider.extra.APP_PACKAGE", Utils.getPackageName(mContext));
                    localIntent.putExtra("android.intent.extra.CHANNEL_ID", mContext.getApplicationInfo().uid);
                    localIntent.putExtra("app_package", Utils.getPackageName(mContext));
                    localIntent.putExtra("app_uid", mContext.getApplicationInfo().uid);
                    mContext.startActivity(localIntent);
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", Utils.getPackageName(mContext), null));
                    mContext.startActivity(intent);
                    dialog.dismiss();
                }
            }
        });
        iv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                checkDriveRecorder();
            }
        });
    }

    private void showXCJLYDialog(String msg) {
        // Content and both listeners are reset on each call. The cancel handler is empty, and
        // confirming opens MyVideoReportActivity.
        if (xcjlyDialog == null) {
            xcjlyDialog = new CommonDialog(mContext, R.style.MyDialog);
            xcjlyDialog.setCancelable(false);
        }

        xcjlyDialog.setContent(msg);
        xcjlyDialog.setCancelListener(new CommonDialog.OnCancelClickListener() {
            @Override
            public void onCancelClick(Dialog dialog) {
            }
        });
        xcjlyDialog.setListener(new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                MyVideoReportActivity.push(mContext, MyVideoReportActivity.class, TAG, "");
            }
        }).show();
    }

    /**
     * Values "1", "2" and "3" each pick one image. "4" shows no dialog. Any other value still
     * shows the dialog, with an ImageView that has no image.
     */
    private void showYWLXDialog(String ywlx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialogNoBg);
        ImageView imageView = new ImageView(mContext);
        if (ywlx.equals("1")) {
            imageView.setImageResource(R.drawable.tip_xsz);

        } else if (ywlx.equals("2")) {
            imageView.setImageResource(R.drawable.tip_jsz);
        } else if (ywlx.equals("3")) {
            imageView.setImageResource(R.drawable.tip_jszxsz);
        }
        if (!(ywlx.equals("4"))) {
            builder.setView(imageView);
            AlertDialog dialog = builder.show();
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the image posts ChangePageEvent(5) on the default EventBus and then
                    // closes the dialog.
                    EventBus.getDefault().post(new ChangePageEvent(5));
                    dialog.dismiss();
                }
            });
        }
    }

    //弹框播放raw资源中的视频，播放完成后关闭
    private void playVideo(int video) {
        // Not cancelable, so the dialog closes only through the close icon or when playback ends.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_videoplayer, null);
        playerView = view.findViewById(R.id.playerView);
        ImageView button = view.findViewById(R.id.iv_cancle);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //关闭时释放播放器
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Releasing and then nulling here lets pauseVideo and destoryVideoPlayer see that
                // no player is active.
                player.release();
                player = null;
                checkDriveRecorder();
            }
        });

        dialog.setCancelable(false);
        // show() comes before setContentView because showing runs the AlertDialog's own setup,
        // which installs its layout. Setting the view afterwards keeps the player layout in place.
        dialog.show();
        dialog.setContentView(view);
        Uri rawResourceUri = RawResourceDataSource.buildRawResourceUri(video);
        DataSpec dataSpec = new DataSpec(rawResourceUri);
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(mContext);
        try {
            // open() resolves the raw resource, and that is what gives getUri() a value when the
            // media source is built below.
            rawResourceDataSource.open(dataSpec);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector);
        // The view must be given the player before playback starts so the video renders into it.
        playerView.setPlayer(player);
        player.setForegroundMode(true);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "com.fentalix.shtp"), null);
        ExtractorMediaSource.Factory mediaSourceFactory = new ExtractorMediaSource.Factory(dataSourceFactory);
        ExtractorMediaSource mediaSource = mediaSourceFactory.createMediaSource(rawResourceDataSource.getUri());
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        playerView.hideController();
        // The dialog closes only when playback reaches STATE_ENDED while still set to play. Its
        // dismiss listener then releases the player and moves on to the recorder query.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playWhenReady && playbackState == Player.STATE_ENDED) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Pauses without releasing, so playback can be resumed. Does nothing when no video dialog has
     * created a player.
     */
    public void pauseVideo() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }

    }

    /**
     * Releases the player's resources if a video dialog has created one.
     */
    public void destoryVideoPlayer() {
        if (player != null) {
            player.release();
        }
    }

}
