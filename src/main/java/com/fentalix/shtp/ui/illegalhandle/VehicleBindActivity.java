/*
 * Binds a vehicle to the logged-in user in two requests: the user first asks for an SMS
 * verification code for the entered phone, plate and engine number, then submits the same fields
 * with that code to save the binding. On start, initViews wires the form and getPlateTypeList
 * fills the plate-type spinner from the server. The spinner keeps mPlateNames and mPlateCodes in
 * step and copies the chosen code into mCarCode, which both sendCode and confirm send. sendCode
 * starts the countdown in mTimeCount before its request and cancels it if the request fails. After
 * a successful save, key_bundle_flags picks the next screen.
 */
package com.fentalix.shtp.ui.illegalhandle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.BaseCodeTimerActivity;
import com.fentalix.shtp.ui.setup.MyVehicleInfoActivity;
import com.fentalix.shtp.util.AllCapTransformationMethod;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.PlateTypeVo;
import com.fentalix.shtp.vo.vo_pst.BindVehicleVo_pst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class VehicleBindActivity extends BaseCodeTimerActivity {

    private static final String TAG = "VehicleBindActivity";

    /**
     * After a successful save, confirm compares key_bundle_flags with these two values to choose
     * which screen to open.
     */
    public static final String PURPOSE_INFO = "purpose_info"; // 查看我的车辆清单信息
    public static final String PURPOSE_ILLEGAL_HANDLE = "purpose_illegal_handle"; // 车辆违章办理

    private EditText mPlateNumEdt, mEngineNumEdt, mPhoneNumEdt, mInputCodeEdt; //车辆信息
    private Spinner mPlateType;
    /**
     * mCarCode stays null until the spinner reports a selection, and that value is what both
     * requests send as the plate type.
     */
    private String mCarName, mCarCode; // 车辆类型
    private ArrayAdapter<String> mAdapter;

    private Button mSendCodeBtn, mConfirmBtn, mCancelBtn; // 按钮
    /**
     * Created anew by each countdown() call; sendCode's failure branch cancels it.
     */
    private TimeCountBut mTimeCount;

    /**
     * These two lists are parallel: index i of the names matches index i of the codes. The adapter
     * wraps mPlateNames itself, so adding to it and calling notifyDataSetChanged refreshes the
     * spinner.
     */
    private List<String> mPlateNames = new ArrayList<>();
    private List<String> mPlateCodes = new ArrayList<>();


    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_vehicle_bind);
    }


    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("机动车绑定");

        // initViews must run first because the plate-type callback uses mAdapter and mPlateType.
        initViews();
        getPlateTypeList();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mPlateNumEdt = (EditText) findViewById(R.id.plate_num_edt);
        // The transformation only changes how the text is shown; getText still returns what the
        // user typed, so the value is passed through StringUtil.exChange before it is sent.
        mPlateNumEdt.setTransformationMethod(new AllCapTransformationMethod());
        mPlateType = (Spinner) findViewById(R.id.plate_type);
        mAdapter = new ArrayAdapter<>(VehicleBindActivity.this, android.R.layout.simple_spinner_item, mPlateNames);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPlateType.setAdapter(mAdapter);
        mPlateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes both lists, which relies on them having been filled together to the
                // same length.
                mCarName = mPlateNames.get(pos);
                mCarCode = mPlateCodes.get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mEngineNumEdt = (EditText) findViewById(R.id.engine_num_edt);
        mEngineNumEdt.setTransformationMethod(new AllCapTransformationMethod());
        mPhoneNumEdt = (EditText) findViewById(R.id.phone_num_edt);

        mSendCodeBtn = (Button) findViewById(R.id.send_code_btn);
        mSendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });

        mInputCodeEdt = (EditText) findViewById(R.id.input_code_edt);

        mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
        mCancelBtn = (Button) findViewById(R.id.cancel_btn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    private void getPlateTypeList() {
        Map<String, String> param = new HashMap<>();
        // Plate types are requested with the logged-in user's phone from AppSingleton.
        param.put("sjhm", AppSingleton.getPhone());
        Call<ResponseBody> call = NetworkClient.getAPI().getHpzlres(NetworkClient.getBodyString(param));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String str) {
                List<String> names = new ArrayList<>();
                List<String> codes = new ArrayList<>();
                try {
                    PlateTypeVo plateTypeVo = new Gson().fromJson(str, PlateTypeVo.class);
                    // A parse error or a null list throws before anything is added, so the catch
                    // leaves the spinner empty and unchanged.
                    for (int i = 0; i < plateTypeVo.getList().size(); i++) {
                        names.add(plateTypeVo.getList().get(i).getDmmc());
                        codes.add(plateTypeVo.getList().get(i).getDm());
                    }
                    if (names.size() > 0) {
                        mPlateNames.addAll(names);
                    }
                    if (codes.size() > 0) {
                        mPlateCodes.addAll(codes);
                    }

                    mAdapter.notifyDataSetChanged();

                    // 默认选中代码为 "02" 的号牌种类
                    int selection = 0;
                    // Counts positions up to the first "02". For example, with codes
                    // ["01","02","03"] it stops at i=1, so selection is 1 and the second entry is
                    // chosen.
                    for (int i = 0; i < mPlateCodes.size() && !"02".equals(mPlateCodes.get(i)); i++) {
                        selection++;
                    }
                    mPlateType.setSelection(selection);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String msg) {
                Utils.showToast(mContent, msg);
            }
        }).callCallback);
    }

    /**
     * 发送验证码
     */
    private void sendCode() {

        // The phone must be non-empty, pass StringUtil.isInteger and have at least 11 characters,
        // so a 10-digit number such as "1380013800" shows the error toast.
        String czsjhm = mPhoneNumEdt.getText().toString().trim();
        if (TextUtils.isEmpty(czsjhm)) {
            Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
            return;
        }
        if (!StringUtil.isInteger(czsjhm) || (czsjhm.length() < 11)) {
            Utils.showToast(mContent, getString(R.string.phone_num_error));
            return;
        }

        String hphm = StringUtil.exChange(mPlateNumEdt.getText().toString().trim());
        if (TextUtils.isEmpty(hphm)) {
            Utils.showToast(mContent, getString(R.string.plate_cannot_empty));
            return;
        }
        String fdjh = StringUtil.exChange(mEngineNumEdt.getText().toString().trim());
        if (TextUtils.isEmpty(fdjh)) {
            Utils.showToast(mContent, getString(R.string.engine_cannot_empty));
            return;
        }

        // The countdown starts before the request is sent, so the send button is taken over at
        // once rather than after the server answers.
        countdown();

        // The "沪" prefix is added here, so the user enters only the rest of the plate. This
        // seven-argument form has no verification code. The owner fields come from AppSingleton.
        BindVehicleVo_pst bindVehicleVo = new BindVehicleVo_pst(czsjhm, "沪" + hphm, mCarCode, fdjh, AppSingleton.getPhone(), AppSingleton.getZjhm(), AppSingleton.getXm());

        Call<ResponseBody> call = NetworkClient.getAPI().sendVehicleSms(NetworkClient.getBodyString(bindVehicleVo));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String str) {
                Log.i(TAG, "message: " + str);
                // Locks the plate, type, engine and phone fields once the code is sent, so confirm
                // submits the same values the code was issued for.
                setViewEnabled(false);

            }

            @Override
            public void failure(String msg) {
                Utils.showToast(mContent, msg);
                // onFinish is called by hand right after cancel so that its end-of-countdown
                // handling runs at once and the user can request a new code.
                mTimeCount.cancel();
                mTimeCount.onFinish();
            }
        }).callCallback);
    }

    /**
     * 确认，绑定车辆信息
     */
    private void confirm() {

        // Repeats sendCode's checks in the same order and adds a non-empty check on the code. The
        // fields are read again here rather than reused from sendCode.
        String czsjhm = mPhoneNumEdt.getText().toString().trim();
        if (TextUtils.isEmpty(czsjhm)) {
            Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
            return;
        }
        if (!StringUtil.isInteger(czsjhm) || (czsjhm.length() < 11)) {
            Utils.showToast(mContent, getString(R.string.phone_num_error));
            return;
        }

        String hphm = StringUtil.exChange(mPlateNumEdt.getText().toString().trim());
        if (TextUtils.isEmpty(hphm)) {
            Utils.showToast(mContent, getString(R.string.plate_cannot_empty));
            return;
        }
        final String fdjh = StringUtil.exChange(mEngineNumEdt.getText().toString().trim());
        if (TextUtils.isEmpty(fdjh)) {
            Utils.showToast(mContent, getString(R.string.engine_cannot_empty));
            return;
        }

        String yzm = mInputCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(yzm)) {
            Utils.showToast(mContent, getString(R.string.code_cannot_empty));
            return;
        }

        // Same values as the SMS request plus yzm as the eighth argument, so the server can match
        // the code to the data it was sent for.
        BindVehicleVo_pst vehicleVo = new BindVehicleVo_pst(czsjhm, "沪" + hphm, mCarCode, fdjh, AppSingleton.getPhone(), AppSingleton.getZjhm(), AppSingleton.getXm(), yzm);
        Call<ResponseBody> call = NetworkClient.getAPI().saveVehicle(NetworkClient.getBodyString(vehicleVo));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String str) {
                Utils.showToast(mContent, getString(R.string.bind_vehicle_success));

                // Any other value of key_bundle_flags opens no screen, and the activity just
                // closes.
                if(PURPOSE_INFO.equals(key_bundle_flags)) {
                    MyVehicleInfoActivity.push(mContent, MyVehicleInfoActivity.class);
                }else if (PURPOSE_ILLEGAL_HANDLE.equals(key_bundle_flags)){
                    VehicleillegalHandleActivity.push(mContent, VehicleillegalHandleActivity.class);
                }
                // finish runs after the push in both branches, so the bind screen is not left on
                // the back stack.
                finish();

            }

            @Override
            public void failure(String msg) {
                Utils.showToast(mContent, msg);
            }
        }).callCallback);
    }

    /**
     * 倒计时
     */
    private void countdown() {
        // The button text is set before the timer starts, so the 60-second label shows at once
        // instead of after the first tick.
        mSendCodeBtn.setText(getString(R.string.count_down_60));
        // Built with 60000, 1000 and the send button.
        mTimeCount = new TimeCountBut(60000, 1000, mSendCodeBtn);
        mTimeCount.start();
    }

    /**
     * 设置控件可用性
     *
     * @param editable 是否可编辑
     */
    private void setViewEnabled(boolean editable) {
        // Sets only these four inputs; the code field and the three buttons keep their state.
        if (editable) {
            mPlateNumEdt.setEnabled(true);
            mPlateType.setEnabled(true);
            mEngineNumEdt.setEnabled(true);
            mPhoneNumEdt.setEnabled(true);
        } else {
            mPlateNumEdt.setEnabled(false);
            mPlateType.setEnabled(false);
            mEngineNumEdt.setEnabled(false);
            mPhoneNumEdt.setEnabled(false);
        }
    }


}
