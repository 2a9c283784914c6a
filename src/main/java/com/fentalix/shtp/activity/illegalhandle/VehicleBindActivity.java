/*
 * Binds a vehicle to the logged-in user's account through an SMS verification code. initData picks
 * the entry path from the inherited key_bundle_flags. The normal path loads plate types from the
 * server into the spinner. The query path fills the plate number, engine number and a single plate
 * type from key_parcelable and locks those inputs. sendCode checks the inputs, starts a 60-second
 * button countdown and asks for the SMS. confirm checks them again, adds the entered code and
 * saves the binding. The plate-type spinner is backed by the parallel lists mPlateNames and
 * mPlateCodes, and its selection sets mCarCode, which both requests send.
 */
package com.fentalix.shtp.activity.illegalhandle;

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
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.AllCapTransformationMethod;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.PlateTypeVo;
import com.fentalix.shtp.vo.vo_pst.BindVehicleVo_pst;
import com.fentalix.shtp.vo.vo_pst.CarIiengsVo_pst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 机动车绑定
 */

public class VehicleBindActivity extends BaseCodeTimerActivity {

    private static final String TAG = "VehicleBindActivity";

    /**
     * Compared with key_bundle_flags in initData and in confirm's success callback; tag_2 is the
     * path that arrives with a vehicle in key_parcelable.
     */
    public static final String tag_1 = "normal_bind";  // 正常机动车绑定标示
    public static final String tag_2 = "bind_one_veh_from_query";  // 机动车绑定标示——查询页面，某辆机动车不存在，跳到绑定页面

    private EditText mPlateNumEdt;
    private Spinner mPlateType;
    private EditText mEngineNumEdt;
    private EditText mPhoneNumEdt;
    private Button mSendCodeBtn;
    private EditText mInputCodeEdt;
    private Button mConfirmBtn;
    private Button mCancelBtn;
    /**
     * Null until the first sendCode call creates it in countdown; sendCode's failure callback
     * stops it early.
     */
    private BaseCodeTimerActivity.TimeCountBut mTimeCount;

    /**
     * Parallel to mPlateCodes: position i in both lists describes the same plate type. Both are
     * only appended to, in the same order.
     */
    private List<String> mPlateNames = new ArrayList<>();
    private List<String> mPlateCodes = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    /**
     * 号牌种类名称
     */
    private String mCarName;

    /**
     * 号牌种类Code
     */
    private String mCarCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vehicle_bind;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToobar_title("机动车绑定");
        // If the flag matches neither tag, nothing fills the spinner, and mCarCode stays null.
        if (tag_1.equals(key_bundle_flags)) {
            // 机动车绑定入口
            getPlateTypeList();
        } else if (tag_2.equals(key_bundle_flags)) {
            // 查询列表，某辆机动车不存在，跳到绑定页面入口
            CarIiengsVo_pst carPst = (CarIiengsVo_pst) this.key_parcelable;
            if (carPst != null) {
                setSeledVehicleInfo(carPst);
            } else {
                getPlateTypeList();
            }
        }
    }

    private void initViews() {
        mPlateNumEdt = (EditText) findViewById(R.id.plate_num_edt);
        mPlateNumEdt.setTransformationMethod(new AllCapTransformationMethod());

        mPlateType = (Spinner) findViewById(R.id.plate_type);
        //适配器
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mPlateNames);
        //设置样式
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        mPlateType.setAdapter(mAdapter);
        mPlateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Name and code are read from the same position, which relies on the two lists
                // staying parallel. mCarCode is the value sent as the plate type.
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

    /**
     * 获取号牌种类
     */
    private void getPlateTypeList() {
        Map map = new HashMap<>();
        // The plate-type request carries only the logged-in user's phone number from UserManager.
        map.put("sjhm", UserManager.getInstance().getPhone());
        Call<ResponseBody> call = NetworkClient.getAPI().getHpzlres(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String body) {
                List<String> names = new ArrayList<>();
                List<String> codes = new ArrayList<>();
                try {
                    PlateTypeVo plateTypeVo = new Gson().fromJson(body, PlateTypeVo.class);
                    // If the parsed list is null, the resulting exception is caught below and
                    // shown as the plate-type failure toast.
                    for (int i = 0; i < plateTypeVo.getList().size(); i++) {
                        names.add(plateTypeVo.getList().get(i).getDmmc());
                        codes.add(plateTypeVo.getList().get(i).getDm());
                    }

                    // Results are appended to the existing lists rather than replacing them, so a
                    // second load would duplicate every entry.
                    if (names.size() > 0) {
                        mPlateNames.addAll(names);
                    }
                    if (codes.size() > 0) {
                        mPlateCodes.addAll(codes);
                    }
                    mAdapter.notifyDataSetChanged();
                    // index ends at the first position whose code is "02". For codes
                    // ["01","02","03"] the loop breaks with index 1, and position 1 is selected.
                    // If "02" is absent, index ends equal to the size, the check below fails, and
                    // the spinner keeps its default first item.
                    int index = 0;
                    for (int i = 0; i < mPlateCodes.size(); i++) {
                        if ("02".equals(mPlateCodes.get(i))) break;
                        index++;
                    }
                    if (index < mPlateCodes.size()) {
                        mPlateType.setSelection(index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(mContent, "号牌种类获取失败");
                }
            }

            @Override
            public void failure(String errMsg) {
                Utils.showToast(mContent, errMsg);
            }
        }).callCallback);
    }

    /**
     * 查询列表，某辆机动车不存在，跳到绑定页面入口
     * @param carPst
     */
    private void setSeledVehicleInfo(CarIiengsVo_pst carPst) {
        // substring(1) drops the first character of the stored plate, because sendCode and confirm
        // prepend "沪" again. For example, "沪A12345" is shown as "A12345". This assumes getHphm
        // returns at least one character.
        mPlateNumEdt.setText(carPst.getHphm().substring(1));
        mPlateNumEdt.setClickable(false);
        mPlateNumEdt.setEnabled(false);

        mEngineNumEdt.setText(carPst.getFdjh6());
        mEngineNumEdt.setClickable(false);
        mEngineNumEdt.setEnabled(false);

        // Only the vehicle's own plate type is offered, so selecting position 0 makes
        // onItemSelected set mCarCode to carPst.getHpzl().
        List<String> names = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        names.add(carPst.getHpzlStr());
        codes.add(carPst.getHpzl());
        if (names.size() > 0) {
            mPlateNames.addAll(names);
        }
        if (codes.size() > 0) {
            mPlateCodes.addAll(codes);
        }
        mAdapter.notifyDataSetChanged();
        mPlateType.setSelection(0);
        // Disabled so the prefilled plate type cannot be changed, matching the locked plate and
        // engine inputs above.
        mPlateType.setEnabled(false);
        mPlateType.setClickable(false);
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        String czsjhm = mPhoneNumEdt.getText().toString().trim();
        if (TextUtils.isEmpty(czsjhm)) {
            Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
            return;
        }
        // The phone must pass StringUtil.isInteger and have at least 11 characters. For example,
        // the 10-digit "1380013800" is rejected with the phone-format toast.
        if (!(StringUtil.isInteger(czsjhm) && czsjhm.length() >= 11)) {
            Utils.showToast(mContent, getString(R.string.phone_num_error));
            return;
        }

        // The emptiness check runs on the text after StringUtil.exChange, so that result is what
        // must be non-empty.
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

        // The countdown starts before the request is sent, so the button counts down while the
        // request is pending. The failure callback undoes it.
        countdown();
        // The plate is sent with "沪" in front of the typed text, and mCarCode is sent as it
        // stands, even if no spinner selection has set it.
        BindVehicleVo_pst vehicleVo = new BindVehicleVo_pst(czsjhm, "沪"+hphm, mCarCode, fdjh,
                UserManager.getInstance().getPhone(), UserManager.getInstance().getZjhm(),
                UserManager.getInstance().getXm());
        Call<ResponseBody> call = NetworkClient.getAPI().sendVehicleSms(NetworkClient.getBodyString(vehicleVo));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            // After the SMS request succeeds, phone, plate, plate type and engine inputs are
            // disabled, so the values sent with the code request stay as they are for confirm.
            @Override
            public void success(String body) {
                // 发送验证码成功
                setViewEnabled(false);
            }

            @Override
            public void failure(String errMsg) {
                Utils.showToast(mContent, errMsg);
                // cancel stops the ticks, and the direct onFinish call then resets the send button
                // right away instead of waiting out the 60 seconds.
                mTimeCount.cancel();
                mTimeCount.onFinish();
            }
        }).callCallback);
    }

    /**
     * 验证码提交
     */
    private void confirm() {
        // The same checks as sendCode are repeated because confirm can be pressed without a code
        // ever being requested. The verification code is the only extra required input.
        String czsjhm = mPhoneNumEdt.getText().toString().trim();
        if (TextUtils.isEmpty(czsjhm)) {
            Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
            return;
        }
        if (!(StringUtil.isInteger(czsjhm) && czsjhm.length() >= 11)) {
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

        String yzm = mInputCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(yzm)) {
            Utils.showToast(mContent, getString(R.string.code_cannot_empty));
            return;
        }

        // Unlike the SMS request, this adds the entered code yzm and passes null as the last
        // constructor argument.
        BindVehicleVo_pst vehicleVo = new BindVehicleVo_pst(czsjhm, "沪"+hphm, mCarCode, fdjh,
                UserManager.getInstance().getPhone(), UserManager.getInstance().getZjhm(),
                UserManager.getInstance().getXm(), yzm, null);
        Call<ResponseBody> call = NetworkClient.getAPI().saveVehicle(NetworkClient.getBodyString(vehicleVo));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String body) {
                Utils.showToast(mContent, getString(R.string.bind_vehicle_success));
                // The vehicle is forwarded to NoticeActivity only on the tag_2 path with a
                // non-null parcelable. The screen finishes in every success case.
                if (tag_2.equals(key_bundle_flags) && key_parcelable != null) {
                    // 从查询页面进入绑定时，绑定成功后带上该机动车信息跳转
                    NoticeActivity.push(mContent, NoticeActivity.class, "vehicle_illegal_handle_from_query_bind", key_parcelable);
                }
                finish();
            }

            @Override
            public void failure(String errMsg) {
                Utils.showToast(mContent, errMsg);
            }
        }).callCallback);
    }

    private void countdown() {
        mSendCodeBtn.setText(getString(R.string.count_down_60));
        // 60000 ms in total with a 1000 ms tick, which gives 60 one-second updates on
        // mSendCodeBtn. Each sendCode call creates a new timer.
        mTimeCount = new BaseCodeTimerActivity.TimeCountBut(60000L, 1000L, mSendCodeBtn);
        mTimeCount.start();
    }

    /**
     * Toggles only the phone, plate, plate-type and engine inputs. The code input and the buttons
     * are left unchanged.
     */
    private void setViewEnabled(boolean isEdit) {
        if (isEdit) {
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
