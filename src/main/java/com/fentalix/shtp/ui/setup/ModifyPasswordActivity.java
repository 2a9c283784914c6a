/*
 * Changes the password of the phone number held by AppSingleton. onClick checks the three trimmed
 * inputs in order and stops at the first failure with a toast. yzMm then checks the old password
 * with the server, and only its success calls updateMm to send the new one. Success ends in
 * exitApp, which clears the stored user and opens LoginActivity.
 */
package com.fentalix.shtp.ui.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.util.SharedPrefUserUtil;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ModifyPasswordActivity extends UiBaseActivity{

	@Bind(R.id.old_password)
	EditText old_password;
	@Bind(R.id.new_passwrod)
	EditText new_passwrod;
	@Bind(R.id.confirm_passwrod)
	EditText confirm_passwrod;
	@Bind(R.id.modify_confirm_bt)
	Button modify_confirm_bt;
	
	
	/**
	 * Trimmed old, new and confirmation inputs, set by onClick and read later by the network
	 * callbacks.
	 */
	String oldCoed,newCoed,confirm;
	
	@Override
	protected void setContentView() {
		super.setContentView(R.layout.activity_modify_password);
	}
	
	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);
		initviews();
	}
	
	private void initviews(){
		initActionById(getWindow().getDecorView());
		setToobar_title("修改密码");
		
	}
	
	@Override
	@OnClick({ R.id.modify_confirm_bt })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.modify_confirm_bt:
			oldCoed=old_password.getText().toString().trim();
			if(TextUtils.isEmpty(oldCoed)){
				Utils.showToast(mContent, "原密码不能为空");
				break;
			}
			newCoed=new_passwrod.getText().toString().trim();
			if(TextUtils.isEmpty(newCoed)){
				Utils.showToast(mContent, "新密码不能为空");
				break;
			}
			// Length is counted after trimming, and 8 and 16 both pass; a 7-character entry such
			// as abc1234 is rejected here.
			if(newCoed.length()<8||newCoed.length()>16){
				Utils.showToast(mContent, "新密码长度不正确");
				break;
			}
			// A new password that StringUtil reports as an integer, or as letters only, is
			// rejected with its own toast before the confirmation box is read.
			if(StringUtil.isInteger(newCoed)){
				Utils.showToast(mContent, "新密码不能为纯数字");
				break;
			}
			if(StringUtil.isLetter(newCoed)){
				Utils.showToast(mContent, "新密码不能为纯字母");
				break;
			}
			confirm=confirm_passwrod.getText().toString().trim();
			if(TextUtils.isEmpty(confirm)){
				Utils.showToast(mContent, "请确认新密码");
				break;
			}
			// Both values were trimmed, so trailing spaces in either box do not cause a mismatch.
			if(!newCoed.equals(confirm)){
				Utils.showToast(mContent, "确认密码不一致");
				break;
			}
			yzMm();
			break;
		default:
			break;
		}
	}
	
	
	private void yzMm(){
		// The button stays disabled across both requests; each failure path, and the final
		// success, enables it again.
		modify_confirm_bt.setEnabled(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username",AppSingleton.getInstance().getPhone());
		map.put("password",oldCoed);
		
		showLoading("密码修改中...");
		// NetworkClient.getBodyString serializes the map, and the old password is checked before
		// anything is changed.
		Call<ResponseBody> call = NetworkClient.getAPI().yzMm(NetworkClient.getBodyString(map));
		call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
			@Override
			public void success(String bean) {
				// The loading dialog from yzMm stays open here; updateMm shows it again and closes
				// it when its own request ends.
				updateMm();
			}

			@Override
			public void failure(String message) {
				closeLoading();
				// Every failure that BaseCallCallback reports gets this same wrong-old-password
				// toast.
				Utils.showToast(mContent, "原密码错误!");
				modify_confirm_bt.setEnabled(true);
			}
		}).callCallback);
	}
	
	
	private void updateMm(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username",AppSingleton.getInstance().getPhone());
		map.put("password",newCoed);
		
		showLoading("密码修改中...");
		Call<ResponseBody> call = NetworkClient.getAPI().updateMm(NetworkClient.getBodyString(map));
		call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
			@Override
			public void success(String bean) {
				closeLoading();
				Utils.showToast(mContent, "密码修改成功");
				modify_confirm_bt.setEnabled(true);
				// exitApp drops the saved user and returns to LoginActivity, so the next login
				// uses the new password.
				exitApp();
			}

			@Override
			public void failure(String message) {
				closeLoading();
				Utils.showToast(mContent, "密码修改失败");
				modify_confirm_bt.setEnabled(true);
			}
		}).callCallback);
	}
	
	
	//退出
	private void exitApp(){
		// Clears the saved user first, then calls AppExit(false) and resumeKey on the singletons,
		// and only then pushes LoginActivity.
		SharedPrefUserUtil.getInstance(mContent).clearUser();
		MyApplication.getInstance().AppExit(false);
		AppSingleton.getInstance().resumeKey();
		LoginActivity.push(mContent, LoginActivity.class);
	}
}
