/*
 * Runs the motor vehicle violation query. A plate type is picked from a server-supplied list, a
 * province prefix is picked from a dialog, and the user types a plate number, an engine number and
 * a captcha. confirm then sends them all in one request, and the returned count decides between a
 * toast and the result screen. Plate names and codes live in two parallel lists filled from the
 * same response and bound to the spinner, whose selection sets mCarName and mCarCode. onResume
 * resets every input, reselects the default plate type and loads a new captcha, and the guard flag
 * blocks overlapping captcha requests. The typed captcha goes into the query object, with no
 * separate verification call.
 */
package com.fentalix.shtp.activity.query;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.mode.Verification;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.AllCapTransformationMethod;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.PlateTypeVo;
import com.fentalix.shtp.vo.vo_pst.CarIiengsVo_pst;
import com.fentalix.shtp.widget.ProvinceDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机动车违法查询
 */
public class QueryVehicleIllegalActivity extends BaseActivity {

    private static final String TAG = QueryVehicleIllegalActivity.class.getSimpleName();

    /**
     * mPlateNames and mPlateCodes are parallel lists: position i in each describes the same plate
     * type, so one spinner position indexes both. They are replaced only when a response produces
     * entries.
     */
    private List<String> mPlateNames = new ArrayList<>();
    private List<String> mPlateCodes = new ArrayList<>();
    /**
     * The adapter is built directly on mPlateNames. Changing that list and calling
     * notifyDataSetChanged is what refreshes the spinner.
     */
    private ArrayAdapter<String> mAdapter;
    /**
     * mCarName and mCarCode are written only by the spinner's selection callback. confirm passes
     * them on as they stand.
     */
    private String mCarName;
    private String mCarCode;
    private ImageView mCodeImg;
    private Spinner mPlateType;
    private LinearLayout mProvinceLayout;
    private TextView mProvinceTv;
    private EditText mPlateNumEdit;
    private EditText mEngineNum;
    private EditText mCodeInput;
    private ImageView mEngineTips;
    private Button mConfirmBtn;

    /**
     * Prefixed to the plate number in confirm. Changed by the province dialog and reset in
     * clearOldData.
     */
    private String province = "沪";
    private boolean guard = false;
    /**
     * Lets the first onResume skip refetching the plate list, since initData has already requested
     * it.
     */
    private boolean isFirstComeIn = true;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("机动车违法信息查询");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getPlateTypeList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 清除上次数据
        clearOldData();
        refreshVerification();
    }

    private void initViews() {
        //车牌类型
        mPlateType = (Spinner) findViewById(R.id.plate_type);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mPlateNames);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPlateType.setAdapter(mAdapter);
        mPlateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The same position is used on both lists, which relies on them always having the
                // same length.
                mCarName = mPlateNames.get(position);
                mCarCode = mPlateCodes.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //省份简称
        mProvinceLayout = (LinearLayout) findViewById(R.id.province_layout);
        mProvinceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProvinceDialog();
            }
        });
        mProvinceTv = (TextView) findViewById(R.id.province);
        //车牌号
        mPlateNumEdit = (EditText) findViewById(R.id.province_edit);
        mPlateNumEdit.setTransformationMethod(new AllCapTransformationMethod());
        //发动机号
        mEngineNum = (EditText) findViewById(R.id.engine_num);
        mEngineNum.setTransformationMethod(new AllCapTransformationMethod());
        mEngineTips = (ImageView) findViewById(R.id.input_hint);
        mEngineTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipsDialog();
            }
        });
        //验证码
        mCodeInput = (EditText) findViewById(R.id.input_verification);
        mCodeImg = (ImageView) findViewById(R.id.verification_iv);
        mCodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVerification();
            }
        });
        //确认
        mConfirmBtn = (Button) findViewById(R.id.car_sure);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    /**
     * 获取号牌种类 json
     */
    private void getPlateTypeList() {
        Map<String, String> map = new HashMap<>();
        map.put("sjhm", UserManager.getInstance().getPhone());
        BaseCallCallback callback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String bodyStr) {
                // Results are gathered into local lists first, so a parse error or an empty answer
                // leaves the spinner's current lists untouched.
                List<String> carNames = new ArrayList<>();
                List<String> carCodes = new ArrayList<>();
                try {
                    PlateTypeVo plate = new Gson().fromJson(bodyStr, PlateTypeVo.class);
                    for (int i = 0; i < plate.getList().size(); i++) {
                        carNames.add(((PlateTypeVo.ListCar) plate.getList().get(i)).getDmmc());
                        carCodes.add(((PlateTypeVo.ListCar) plate.getList().get(i)).getDm());
                    }
                    // Both local lists come from the same loop, so they are either both empty or
                    // both filled and the same length.
                    if (carNames.size() > 0) {
                        mPlateNames.clear();
                        mPlateNames.addAll(carNames);
                    }
                    if (carCodes.size() > 0) {
                        mPlateCodes.clear();
                        mPlateCodes.addAll(carCodes);
                    }
                    mAdapter.notifyDataSetChanged();
                    // This looks up the index of the default code "02". For codes [01, 02, 03],
                    // selection ends at 1. If "02" is absent, selection ends equal to the list
                    // size and the spinner keeps its current item.
                    int selection = 0;
                    // 默认小型汽车
                    for (int i = 0; i < mPlateCodes.size(); i++) {
                        if ("02".equals(mPlateCodes.get(i))) {
                            break;
                        }
                        selection++;
                    }
                    // 选中
                    if (selection < mPlateCodes.size()) {
                        mPlateType.setSelection(selection);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void failure(String msg) {
                Utils.showToast(mContent, msg);
            }
        });
        NetworkClient.getAPI().getHpzlresCx(NetworkClient.getBodyString(map)).enqueue(callback.callCallback);
    }

    private void showProvinceDialog() {
        ProvinceDialog provinceDialog = new ProvinceDialog(mContent);
        provinceDialog.setListener(new ProvinceDialog.OnClickProvince() {
            @Override
            public void onProvince(String province_code) {
                // The chosen province is both shown and stored for confirm. The callback dismisses
                // the dialog itself.
                province = province_code;
                mProvinceTv.setText(province);
                provinceDialog.dismiss();
            }
        }).show();
    }

    // 号码说明
    private void showTipsDialog() {
        View inflate = getLayoutInflater().inflate(R.layout.dialog_hint_small, (ViewGroup) findViewById(R.id.dialog_hint));
        ImageView hintIcon = (ImageView) inflate.findViewById(R.id.hint_icon);
        hintIcon.setImageResource(R.drawable.hint_engine);
        new AlertDialog.Builder(this).setView(inflate).show();
    }


    // 进入时清理数据
    private void clearOldData() {
        // 数据丢失 重新获取车牌类型
        if (!isFirstComeIn && (mPlateNames.size() == 0 || mPlateCodes.size() == 0)) {
            // After the first visit, an empty list means the earlier fetch failed or returned
            // nothing, so it is requested again.
            getPlateTypeList();
        }
        isFirstComeIn = false;
        // This repeats the default-code search from getPlateTypeList. While the lists are still
        // empty, no selection is made.
        int selection = 0;
        // 默认小型汽车
        for (int i = 0; i < mPlateCodes.size(); i++) {
            if ("02".equals(mPlateCodes.get(i))) {
                break;
            }
            selection++;
        }
        // 选中
        if (selection < mPlateCodes.size()) {
            mPlateType.setSelection(selection);
        }

        // Every visit goes back to the default province prefix, even if another one was chosen
        // last time.
        province = "沪";
        mProvinceTv.setText(province);
        mPlateNumEdit.setText("");
        mEngineNum.setText("");
        mCodeInput.setText("");
    }

    /**
     * 请求验证码
     */
    public void refreshVerification() {
        if (guard) {
            return;
        }
        guard = true;
        Verification verification = new Verification(mContent);
        //  获取验证码
        verification.getVerification(new Verification.InterVerification() {
            @Override
            public void onVerification(Bitmap bm) {
                guard = false;
                if (bm != null) {
                    mCodeImg.setImageBitmap(bm);
                    mCodeImg.setBackgroundColor(getResources().getColor(R.color.white));
                    mCodeInput.setText("");
                } else {
                    mCodeImg.setBackgroundColor(getResources().getColor(R.color.line));
                }
            }
        });
    }

    private void confirm() {
        String plateNum = mPlateNumEdit.getText().toString().trim();
        plateNum = StringUtil.exChange(plateNum);
        // Plate number, engine number and captcha are checked in that order, and the first empty
        // field shows its toast and stops. Plate and engine text are trimmed and then passed
        // through StringUtil.exChange, while the captcha is only trimmed.
        if (TextUtils.isEmpty(plateNum)) {
            Utils.showToast(mContent, getString(R.string.plate_cannot_empty));
            return;
        }
        String engine = mEngineNum.getText().toString().trim();
        engine = StringUtil.exChange(engine);
        if (TextUtils.isEmpty(engine)) {
            Utils.showToast(mContent, getString(R.string.engine_cannot_empty));
            return;
        }
        String code = mCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Utils.showToast(mContent, getString(R.string.code_cannot_empty));
            return;
        }
        // The province prefix is joined to the typed plate. For example, the default "沪" plus
        // "A12345" becomes "沪A12345". The plate type is whatever the spinner last reported.
        CarIiengsVo_pst carCheck = new CarIiengsVo_pst(province + plateNum, mCarCode, mCarName, engine, code);
        vehVio(carCheck);
    }

    /**
     * 车辆违法查询
     */
    private void vehVio(final CarIiengsVo_pst vehicle) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("yzm", vehicle.getYzm());
        map.put("hphm", vehicle.getHphm());
        map.put("hpzl", vehicle.getHpzl());
        map.put("fdjh6", vehicle.getFdjh6());
        // sjlx and pageNo are fixed, so only the first page is requested here.
        map.put("sjlx", "1");
        map.put("pageNo", "1");
        BaseCallCallback callback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String bodyStr) {
                closeLoading();
                try {
                    JSONObject json = new JSONObject(bodyStr);
                    String count = json.getString("count");
                    // "0" shows the no-violation toast and reloads the captcha. Any other count
                    // opens the result list, passing the vehicle query serialized with Gson. A
                    // missing count throws JSONException, which goes to the catch below.
                    if ("0".equals(count)) {
                        Utils.showToast(mContent, getString(R.string.no_illegal_result));
                        refreshVerification();
                    } else {
                        // 查询结果列表
                        IllegalResultActivity.push(mContent, IllegalResultActivity.class, "vehicle_illegal", new Gson().toJson(vehicle));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 请求失败 重新获取
                    Utils.showToast(mContent, getString(R.string.query_error));
                    refreshVerification();
                }
            }
            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
                // Every failure path reloads the captcha so the user can retry right away.
                refreshVerification();
            }
        });
        NetworkClient.getAPI().vehVio(NetworkClient.getBodyString(map)).enqueue(callback.callCallback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_query_vehicle_illegal;
    }
}
