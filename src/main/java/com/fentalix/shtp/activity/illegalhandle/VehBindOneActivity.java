/*
 * Binds a vehicle to the logged-in user in two steps: an SMS code request, then a confirm that
 * saves the binding. On entry the plate-type spinner is filled either from a server list or, when
 * opened from a query with a vehicle passed in, from that vehicle with the plate, engine and type
 * fields locked. sendCode and confirm read the same inputs and check them in the same order, and
 * both prefix the plate with "沪". After a successful save, the screen opened next depends on the
 * entry flag or on the shared Constant.Bind_Vehicle_From_Activity, which is then reset to 0.
 */
package com.fentalix.shtp.activity.illegalhandle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.BaseCodeTimerActivity;
import com.fentalix.shtp.activity.login.NoticeActivity;
import com.fentalix.shtp.activity.my.MyVehicleInfoActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.AllCapTransformationMethod;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.BaseVo;
import com.fentalix.shtp.vo.PlateTypeVo;
import com.fentalix.shtp.vo.vo_pst.BindVehicleVo_pst;
import com.fentalix.shtp.vo.vo_pst.CarIiengsVo_pst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehBindOneActivity extends BaseCodeTimerActivity {
	private static final String TAG = VehBindOneActivity.class.getSimpleName();
	/**
	 * Compared against the inherited key_bundle_flags to detect the from-query entry; only tag_1
	 * is checked in this class.
	 */
	public static final String tag_1 = "bind_one_veh_from_query";
	public static final String tag_2 = "normal_bind";
	private EditText mPlateNumEdt, mEngineNumEdt, mPhoneNumEdt, mInputCodeEdt;
	private Spinner mPlateType;
	private Spinner mRelationship;
	private ArrayAdapter<String> mAdapter, mReShAdapter;
	/**
	 * Parallel lists: the same index gives a plate type's display name and its code. mAdapter is
	 * built over mPlateNames itself, so adding to it and calling notifyDataSetChanged refreshes
	 * the spinner.
	 */
	private List<String> mPlateNames = new ArrayList<String>();
	private List<String> mPlateCodes = new ArrayList<String>();
	private String mCarName;
	/**
	 * Plate type code sent to the server; it stays null until the spinner reports a selection.
	 */
	private String mCarCode;
	/**
	 * Starts empty, so confirm rejects the form until the relationship spinner reports a choice.
	 */
	private String relation = "";
	private Button mSendCodeBtn, mConfirmBtn, mCancelBtn;
	private TimeCountBut mTimeCount;

	@Override
	public int getLayoutId() {
		return R.layout.activity_veh_bind_one;
	}

	@Override
	public void initData(Bundle bundle) {
		// The from-query branch writes into the views and adapter, so initViews must already have
		// run. If no vehicle was passed in, it falls back to the normal server list.
		if(tag_1.equals(key_bundle_flags)){ //从查询进入时不能更改号牌种类、发动机号
			CarIiengsVo_pst bean = (CarIiengsVo_pst)key_parcelable;
			if(null != bean){
				setSeledVehicleInfo(bean);
			}else{
				getPlateTypeList();
			}
		}else {
			getPlateTypeList();
		}


	}

	@Override
	public void bindView() {
		initActionById(getWindow().getDecorView());
		setToobar_title("\u4e0a\u6d77\u673a\u52a8\u8f66\u7ed1\u5b9a");
		initViews();
		
	}
	
	private void  initViews(){
		mPlateNumEdt = (EditText)findViewById(R.id.plate_num_edt);  //将所有字母显示成大写
		mPlateNumEdt.setTransformationMethod(new AllCapTransformationMethod());   
		mPlateType = (Spinner)findViewById(R.id.plate_type);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mPlateNames);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mPlateType.setAdapter(mAdapter);
		mPlateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The position indexes both lists, which only holds while they are filled together
				// and stay the same length.
				mCarName = mPlateNames.get(position);
				mCarCode = mPlateCodes.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		mEngineNumEdt = (EditText)findViewById(R.id.engine_num_edt);
		mEngineNumEdt.setTransformationMethod(new AllCapTransformationMethod());
		mRelationship = (Spinner)findViewById(R.id.relationship);
		final String relationNames [] = getResources().getStringArray(R.array.relationship);
		mReShAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, relationNames);
		mReShAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mRelationship.setAdapter(mReShAdapter);
		mRelationship.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				relation =relationNames[position];
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		// Selects the first relationship entry so the field starts with an item chosen.
		mRelationship.setSelection(0);
		mPhoneNumEdt = (EditText)findViewById(R.id.phone_num_edt);
		mSendCodeBtn = (Button)findViewById(R.id.send_code_btn);
		mSendCodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
		mInputCodeEdt = (EditText)findViewById(R.id.input_code_edt);
		mConfirmBtn = (Button)findViewById(R.id.confirm_btn);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		mCancelBtn = (Button)findViewById(R.id.cancel_btn);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getPlateTypeList(){
		Map<String, String> params = new HashMap<String, String>();
		// The request carries only the logged-in user's phone, under the key sjhm.
		params.put("sjhm", UserManager.getInstance().getPhone());
		NetworkClient.getAPI().getHpzlres(NetworkClient.getBodyString(params))
				.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
			@Override
			public void success(String result) {
				List<String>list1 = new ArrayList<String>();
				List<String>list2 = new ArrayList<String>();
				try {
					PlateTypeVo plateTypeList = new Gson().fromJson(result, PlateTypeVo.class);
					// Builds the two parallel lists from each entry's getDmmc (name) and getDm
					// (code). Any parse error lands in the catch block, which leaves the spinner
					// contents as they were.
					for (int i = 0; i < plateTypeList.getList().size(); i++) {
						list1.add(plateTypeList.getList().get(i).getDmmc());
						list2.add(plateTypeList.getList().get(i).getDm());
					}
					if(list1.size() > 0){
						// The lists are appended to, not replaced, so calling this method a second
						// time would show every entry twice.
						mPlateNames.addAll(list1);
					}
					if(list2.size() > 0){
						mPlateCodes.addAll(list2);
					}
					mAdapter.notifyDataSetChanged();
					// Finds the position of plate code "02" so the spinner opens on it. For codes
					// ["01","02","03"] the loop stops at "02" with indel 1. If "02" is missing,
					// indel ends equal to the list size and the selection is left unchanged.
					int indel = 0;
					for (int i = 0; i < mPlateCodes.size(); i++) {
						if("02".equals(mPlateCodes.get(i))){
							break;
						}
						indel++;
					}
					if (indel < mPlateCodes.size()) {
						mPlateType.setSelection(indel);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void failure(String result) {
				// A failed request only shows the message, leaving the spinner empty and mCarCode
				// null.
				Utils.showToast(mContent, result);
			}
		}).callCallback);
	}
	
	/**
	 * Fills the form from a queried vehicle and disables each prefilled control, so only phone,
	 * relationship and code stay editable.
	 */
	private void setSeledVehicleInfo(CarIiengsVo_pst bean){
		//车辆信息
		mPlateNumEdt.setText(bean.getHphm().substring(1));
		mPlateNumEdt.setClickable(false);
		mPlateNumEdt.setEnabled(false);
		
		mEngineNumEdt.setText(bean.getFdjh6());
		mEngineNumEdt.setClickable(false);
		mEngineNumEdt.setEnabled(false);
		
		List<String> liPlateName = new ArrayList<String>();
		List<String> liPlateCode = new ArrayList<String>();
		// A single-entry list, so selection 0 makes this vehicle's type the one submitted.
		liPlateName.add(bean.getHpzlStr());
		liPlateCode.add(bean.getHpzl());
		if(liPlateName.size() > 0){
			mPlateNames.addAll(liPlateName);
		}
		if(liPlateCode.size() > 0){
			mPlateCodes.addAll(liPlateCode);
		}
		mAdapter.notifyDataSetChanged();
		mPlateType.setSelection(0);
		mPlateType.setEnabled(false);
		mPlateType.setClickable(false);
	}
	
	private void sendCode(){
		String telString = mPhoneNumEdt.getText().toString().trim();
		if(TextUtils.isEmpty(telString)){
			Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
			return;
		}
		// The phone must pass StringUtil.isInteger and be at least 11 characters. For example, the
		// 10-digit "1380013800" is rejected.
		if(!StringUtil.isInteger(telString) || telString.length() < 11){
			Utils.showToast(mContent, getString(R.string.phone_num_error));
			return;
		}
		String plateNum = StringUtil.exChange(mPlateNumEdt.getText().toString().trim());
		if(TextUtils.isEmpty(plateNum)){
			Utils.showToast(mContent, getString(R.string.plate_cannot_empty));
			return;
		}
		if(TextUtils.isEmpty(mCarCode)){
			Utils.showToast(mContent, getString(R.string.plate_type_cannot_empty));
			return;
		}
		// The plate is checked together with its type code. This is why an empty mCarCode is
		// rejected just before.
		if(!StringUtil.isNumberPlate3("沪"+plateNum, mCarCode)){
			Utils.showToast(mContent, getString(R.string.input_right_hphm_hpzl));
			return;
		}
		String engineNum = StringUtil.exChange(mEngineNumEdt.getText().toString().trim());
		if(TextUtils.isEmpty(engineNum)){
			Utils.showToast(mContent, getString(R.string.engine_cannot_empty));
			return;
		}
		// The countdown starts before the request is sent, so the button shows the timer while the
		// SMS call is in flight.
		countdown();
		BindVehicleVo_pst params = new BindVehicleVo_pst(telString, "沪"+plateNum, mCarCode, 
				engineNum, UserManager.getInstance().getPhone(), 
				UserManager.getInstance().getZjhm(), UserManager.getInstance().getXm());
		NetworkClient.getAPI().sendVehicleSms(NetworkClient.getBodyString(params))
				.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
			@Override
			public void success(String result) {
				// Freezes the inputs that were sent with the SMS request, so confirm submits the
				// same phone, plate and engine values. The code field stays editable.
				setViewEnabled(false);
			}
			
			@Override
			public void failure(String result) {
				Utils.showToast(mContent, result);
				// Cancels the timer and calls onFinish directly, so the timer's end-of-count
				// handling runs now instead of after 60 seconds.
				mTimeCount.cancel();
				mTimeCount.onFinish();
			}
		}).callCallback);
	}
	
	/**
	 * Repeats sendCode's checks except the empty plate-type test, then also requires a
	 * relationship and an SMS code.
	 */
	private void confirm(){
		String telString = mPhoneNumEdt.getText().toString().trim();
		if(TextUtils.isEmpty(telString)){
			Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
			return;
		}
		if(!StringUtil.isInteger(telString) || telString.length() < 11){
			Utils.showToast(mContent, getString(R.string.phone_num_error));
			return;
		}
		String plateNum = StringUtil.exChange(mPlateNumEdt.getText().toString().trim());
		if(TextUtils.isEmpty(plateNum)){
			Utils.showToast(mContent, getString(R.string.plate_cannot_empty));
			return;
		}
		if(!StringUtil.isNumberPlate3("沪"+plateNum, mCarCode)){
			Utils.showToast(mContent, getString(R.string.input_right_hphm_hpzl));
			return;
		}
		String engineNum = StringUtil.exChange(mEngineNumEdt.getText().toString().trim());
		if(TextUtils.isEmpty(engineNum)){
			Utils.showToast(mContent, getString(R.string.engine_cannot_empty));
			return;
		}
		if(TextUtils.isEmpty(relation)){
			Utils.showToast(mContent, getString(R.string.relationship_cannot_empty));
			return;
		}
		String smscode = mInputCodeEdt.getText().toString().trim();
		if(TextUtils.isEmpty(smscode)){
			Utils.showToast(mContent, getString(R.string.code_cannot_empty));
			return;
		}
		// Unlike the SMS request, this one also carries the SMS code and the relationship.
		BindVehicleVo_pst params = new BindVehicleVo_pst(telString, "沪"+plateNum, mCarCode,
				engineNum, UserManager.getInstance().getPhone(), 
				UserManager.getInstance().getZjhm(), UserManager.getInstance().getXm(),
				smscode, relation);
		// Each callback path calls closeLoading, so the loading indicator is dismissed on both
		// success and failure.
		showLoading();
		NetworkClient.getAPI().saveVehicle(NetworkClient.getBodyString(params))
				.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
			
			@Override
			public void success(String result) {
				closeLoading();
				BaseVo baseVo = new Gson().fromJson(result, BaseVo.class);
				// Shows the server's message when there is one, and otherwise a generic
				// bind-success string.
				if(!TextUtils.isEmpty(baseVo.getMsg())){
					Utils.showToast(mContent, baseVo.getMsg());
				}else{
					Utils.showToast(mContent, getString(R.string.bind_vehicle_success));
				}
				
				// A from-query entry with a vehicle goes to NoticeActivity with that vehicle.
				// Otherwise the shared flag picks the screen.
				if(tag_1.equals(key_bundle_flags) && null != key_parcelable){
					NoticeActivity.push(mContent, NoticeActivity.class, 
							"vehicle_illegal_handle_from_query_bind", key_parcelable);
				}else{
					// Value 1 opens MyVehicleInfoActivity and 2 opens
					// VehicleillegalHandleActivity, both with FLAG_ACTIVITY_CLEAR_TOP. Any other
					// value opens no screen, and the activity just finishes.
					if(1 == Constant.Bind_Vehicle_From_Activity){
						//1,我的车辆
						MyVehicleInfoActivity.push(mContent, MyVehicleInfoActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
					}else if(2 == Constant.Bind_Vehicle_From_Activity){
						//2,处理违章 
						VehicleillegalHandleActivity.push(mContent, VehicleillegalHandleActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					// Resets the shared flag so a later bind does not reuse this entry point. This
					// reset happens only on the non-query path.
					Constant.Bind_Vehicle_From_Activity = 0;
				}
				finish();
			}
			
			@Override
			public void failure(String result) {
				closeLoading();
				Utils.showToast(mContent, result);
			}
		}).callCallback);
	}
	
	private void countdown(){
		mSendCodeBtn.setText(getString(R.string.count_down_60));
		// Creates a new timer on each send: 60000 ms in total, ticking every 1000 ms, tied to the
		// send button.
		mTimeCount = new TimeCountBut(60000, 1000, mSendCodeBtn);
		mTimeCount.start();
	}
	
	/**
	 * Toggles the five data inputs together. The SMS code field and the buttons are left
	 * unchanged.
	 */
	private void setViewEnabled(boolean enabled){
		if(enabled){
			mPlateNumEdt.setEnabled(true);
			mPlateType.setEnabled(true);
			mEngineNumEdt.setEnabled(true);
			mRelationship.setEnabled(true);
			mPhoneNumEdt.setEnabled(true);
		}else{
			mPlateNumEdt.setEnabled(false);
			mPlateType.setEnabled(false);
			mEngineNumEdt.setEnabled(false);
			mRelationship.setEnabled(false);
			mPhoneNumEdt.setEnabled(false);
		}
	}
}
