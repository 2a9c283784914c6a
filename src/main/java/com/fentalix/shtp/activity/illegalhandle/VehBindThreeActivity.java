/*
 * Collects a phone number, plate province and number, plate type, engine number and relationship
 * for binding a vehicle, then runs two requests against NetworkClient's API. sendCode validates
 * the vehicle fields, starts a 60-second countdown on the send button and posts sendVehicleSms. On
 * success it disables the input views. checkBeforeBindVeh repeats the same checks, adds the
 * relationship and the typed code, and hands the request to bindVehicle, which posts saveTrWdVeh.
 * Both request builders read hpzl and relation, which the spinner listeners keep in step with the
 * selections, plus the signed-in user's phone, Zjhm and Xm from UserManager.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.BaseCodeTimerActivity;
import com.fentalix.shtp.activity.my.MyVehicleInfoActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.AllCapTransformationMethod;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.BaseVo;
import com.fentalix.shtp.vo.vo_pst.BindVehicleVo_pst;
import com.fentalix.shtp.widget.ProvinceDialog;

public class VehBindThreeActivity extends BaseCodeTimerActivity {
    private final static String TAG = VehBindThreeActivity.class.getSimpleName();

    private LinearLayout mProvinceLayout;
    private TextView mPlateProvinceTv;
    private EditText mPlateNumEdt;
    private Spinner mPlateType;
    private ArrayAdapter<String> mPlateAdapter;
    private EditText mEngineNumEdt;
    private EditText mPhoneNumEdt;
    private Button mSendCodeBtn;
    private TimeCountBut mTimeCount;

    private Spinner mRelationship;
    private ArrayAdapter<String> mReShAdapter;
    private EditText mInputCodeEdt;
    private Button mConfirmBtn;
    private Button mCancelBtn;

    /**
     * Display labels for the plate-type spinner. The selection listener maps their positions, not
     * their text, to hpzl, so reordering this array changes which code is sent.
     */
    private String[] plateTypeNames = {"小型汽车", "小型新能源汽车"};
    /**
     * hpzl holds the plate-type code sent to the server and relation holds the selected
     * relationship label. Both start empty and are filled only by the spinner callbacks.
     * checkBeforeBindVeh rejects an empty relation, while hpzl goes to isNumberPlate3 as it is.
     */
    private String hpzl = "", relation = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_veh_bind_three;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("他人外省市机动车绑定");

        initViews();
    }

    private void initViews() {
        mProvinceLayout = (LinearLayout) findViewById(R.id.province_layout);
        mProvinceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProvinceDialog();
            }
        });
        mPlateProvinceTv = (TextView) findViewById(R.id.plate_province);
        mPlateNumEdt = (EditText) findViewById(R.id.plate_num_edt);
        mPlateNumEdt.setTransformationMethod(new AllCapTransformationMethod());
        mPlateType = (Spinner) findViewById(R.id.plate_type);
        mPlateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, plateTypeNames);
        mPlateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPlateType.setAdapter(mPlateAdapter);
        mPlateType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 maps to "02" and position 1 maps to "52"; any other position would
                // leave the previous value in place.
                if (position == 0) { // 小型车
                    hpzl = "02";
                } else if (1 == position) { // 小型新能源车
                    hpzl = "52";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mEngineNumEdt = (EditText) findViewById(R.id.engine_num_edt);
        mEngineNumEdt.setTransformationMethod(new AllCapTransformationMethod());
        mPhoneNumEdt = (EditText) findViewById(R.id.phone_num_edt);

        mRelationship = (Spinner) findViewById(R.id.relationship);
        final String[] relationNames = getResources().getStringArray(R.array.relationship);
        mReShAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, relationNames);
        mReShAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRelationship.setAdapter(mReShAdapter);
        mRelationship.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label text is read from the same array that was given to the adapter, so the
                // position and the text sent in the bind request always match.
                relation = relationNames[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Selecting position 0 gives the relationship spinner a default, so relation is filled
        // without the user opening it.
        mRelationship.setSelection(0);

        mSendCodeBtn = (Button) findViewById(R.id.send_code_btn);
        mSendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        mInputCodeEdt = (EditText) findViewById(R.id.input_code_edt);
        mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBeforeBindVeh();
            }
        });
        mCancelBtn = (Button) findViewById(R.id.cancel_btn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showProvinceDialog() {
        final ProvinceDialog provinceDialog = new ProvinceDialog(mContent, 1);
        provinceDialog.setListener(new ProvinceDialog.OnClickProvince() {
            @Override
            public void onProvince(String content) {
                // The picked province text goes into mPlateProvinceTv, which both request builders
                // later put in front of the plate number. The dialog closes itself after one pick.
                mPlateProvinceTv.setText(content);
                provinceDialog.dismiss();
            }
        }).show();
    }

    // 绑定前先发送验证码
    private void sendCode() {
        String phoneNum = mPhoneNumEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
            return;
        }
        // The phone must pass StringUtil.isInteger and have at least 11 characters. There is no
        // upper bound, so "0123456789" (10 digits) is rejected here while a 12-digit string passes
        // this check.
        if (!StringUtil.isInteger(phoneNum) || phoneNum.length() < 11) {
            Utils.showToast(mContent, getString(R.string.phone_num_error));
            return;
        }

        String plateNum = StringUtil.exChange(mPlateNumEdt.getText().toString().trim());
        if (TextUtils.isEmpty(plateNum)) {
            Utils.showToast(mContent, getString(R.string.plate_cannot_empty));
            return;
        }
        // The province label and the typed plate are joined before validation. With province text
        // "X" and input "AB123", the value checked and sent is "XAB123".
        plateNum = mPlateProvinceTv.getText() + plateNum;
        if (!StringUtil.isNumberPlate3(plateNum, hpzl)) {
            Utils.showToast(mContent, getString(R.string.input_right_hphm_hpzl));
            return;
        }
        final String engineNum = StringUtil.exChange(mEngineNumEdt.getText().toString().trim());
        if (TextUtils.isEmpty(engineNum)) {
            Utils.showToast(mContent, getString(R.string.engine_cannot_empty));
            return;
        }
        // 发送验证码
        countdown();
        // The countdown is started before the request is enqueued, so mTimeCount already exists
        // when the failure callback cancels it. Unlike the request built in checkBeforeBindVeh,
        // this one carries no code and no relationship.
        BindVehicleVo_pst bindVehicleVo_pst = new BindVehicleVo_pst(phoneNum, plateNum, hpzl, engineNum
                , UserManager.getInstance().getPhone(), UserManager.getInstance().getZjhm(), UserManager.getInstance().getXm());
        BaseCallCallback baseCallBack = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                // 发送成功，各个控件不可用
                setViewEnabled(false);
            }

            @Override
            public void failure(String msg) {
                Utils.showToast(mContent, msg);
                // On failure the countdown is cancelled and onFinish is called directly, which
                // ends the 60-second wait early.
                mTimeCount.cancel();
                mTimeCount.onFinish();
            }
        });
        NetworkClient.getAPI().sendVehicleSms(NetworkClient.getBodyString(bindVehicleVo_pst))
                .enqueue(baseCallBack.callCallback);
    }

    /**
     * The fields are reread and checked again in the same order as in sendCode, because they stay
     * editable if sending failed or was never tried. This method also requires a relationship and
     * a non-empty code before calling bindVehicle.
     */
    private void checkBeforeBindVeh() {
        String phoneNum = mPhoneNumEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
            return;
        }
        if (!StringUtil.isInteger(phoneNum) || phoneNum.length() < 11) {
            Utils.showToast(mContent, getString(R.string.phone_num_error));
            return;
        }
        String plateNum = StringUtil.exChange(mPlateNumEdt.getText().toString().trim());
        if (TextUtils.isEmpty(plateNum)) {
            Utils.showToast(mContent, getString(R.string.plate_cannot_empty));
            return;
        }
        plateNum = mPlateProvinceTv.getText() + plateNum;
        if (!StringUtil.isNumberPlate3(plateNum, hpzl)) {
            Utils.showToast(mContent, getString(R.string.input_right_hphm_hpzl));
            return;
        }
        final String engineNum = StringUtil.exChange(mEngineNumEdt.getText().toString().trim());
        if (TextUtils.isEmpty(engineNum)) {
            Utils.showToast(mContent, getString(R.string.engine_cannot_empty));
            return;
        }
        if (TextUtils.isEmpty(relation)) {
            Utils.showToast(mContent, getString(R.string.relationship_cannot_empty));
            return;
        }
        // The code is only checked for emptiness; no format or length check is made on it here.
        final String sub_code = mInputCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(sub_code)) {
            Utils.showToast(mContent, getString(R.string.code_cannot_empty));
            return;
        }

        // 提交绑定前的信息
        BindVehicleVo_pst bindVehicleVo_pst = new BindVehicleVo_pst(phoneNum, plateNum, hpzl, engineNum,
                UserManager.getInstance().getPhone(), UserManager.getInstance().getZjhm(), UserManager.getInstance().getXm(),
                sub_code, relation);
        bindVehicle(bindVehicleVo_pst);
    }

    private void bindVehicle(BindVehicleVo_pst bindVehicleVo_pst) {
        // Both callbacks below call closeLoading, so either outcome clears the loading state.
        showLoading();
        BaseCallCallback baseCallBack = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                closeLoading();
                // 请求成功
                BaseVo baseVo = new Gson().fromJson(result, BaseVo.class);
                // A non-empty msg from the parsed BaseVo is shown instead of the local success
                // string.
                if (!TextUtils.isEmpty(baseVo.getMsg())) {
                    Utils.showToast(mContent, baseVo.getMsg());
                } else {
                    Utils.showToast(mContent, getString(R.string.bind_vehicle_success));
                }

                // Constant.Bind_Vehicle_From_Activity picks the destination. A value of 1 opens
                // MyVehicleInfoActivity and 2 opens VehicleillegalHandleActivity, both with
                // FLAG_ACTIVITY_CLEAR_TOP. Any other value just finishes this screen.
                if (Constant.Bind_Vehicle_From_Activity == 1) {
                    MyVehicleInfoActivity.push(mContent, MyVehicleInfoActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (Constant.Bind_Vehicle_From_Activity == 2) {
                    VehicleillegalHandleActivity.push(mContent, VehicleillegalHandleActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // The shared value is reset to 0 after use, so a later bind that never sets it
                // does not follow this one's destination.
                Constant.Bind_Vehicle_From_Activity = 0;

                finish();
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
            }
        });
        NetworkClient.getAPI().saveTrWdVeh(NetworkClient.getBodyString(bindVehicleVo_pst))
                .enqueue(baseCallBack.callCallback);
    }

    private void countdown() {
        mSendCodeBtn.setText(getString(R.string.count_down_60));
        // Each call builds a new TimeCountBut on mSendCodeBtn that runs for 60000 ms in 1000 ms
        // steps, and stores it in the field that sendCode's failure callback cancels.
        mTimeCount = new TimeCountBut(60000, 1000, mSendCodeBtn);
        mTimeCount.start();
    }

    /**
     * Toggles the same seven input views together. mSendCodeBtn, mInputCodeEdt and the confirm and
     * cancel buttons are left untouched, so after a successful send the user can still type the
     * code and confirm.
     */
    private void setViewEnabled(boolean enabled) {
        if (enabled) {
            mProvinceLayout.setEnabled(true);
            mPlateProvinceTv.setEnabled(true);
            mPlateNumEdt.setEnabled(true);
            mPlateType.setEnabled(true);
            mEngineNumEdt.setEnabled(true);
            mRelationship.setEnabled(true);
            mPhoneNumEdt.setEnabled(true);
        } else {
            mProvinceLayout.setEnabled(false);
            mPlateProvinceTv.setEnabled(false);
            mPlateNumEdt.setEnabled(false);
            mPlateType.setEnabled(false);
            mEngineNumEdt.setEnabled(false);
            mRelationship.setEnabled(false);
            mPhoneNumEdt.setEnabled(false);
        }
    }
}
