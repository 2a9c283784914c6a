/*
 * Collects a plate type, province prefix, plate number, engine number and image verification code,
 * and submits them as a vehicle violation query. onAfterCreate wires the views and requests the
 * plate type list, and each onResume blanks the form and loads a new verification image. The two
 * parallel lists of plate names and codes back the spinner, and the selected index sets mCarName
 * and mCarCode. confirm checks the inputs and passes a CarIiengsVo_pst to vehVio, which either
 * reports no result with a fresh code image or opens IllegalResultActivity with the query
 * serialized as JSON.
 */
package com.fentalix.shtp.ui.query;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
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

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class QueryVehicleIllegalActivity extends BaseActivity {

    private static final String TAG = "QueryVehicleIllegalActivity";

    /**
     * mPlateNames and mPlateCodes are parallel, so index i in both describes one plate type; the
     * adapter reads mPlateNames directly, so both lists are changed in place and then
     * notifyDataSetChanged is called.
     */
    private List<String> mPlateNames = new ArrayList<>();
    private List<String> mPlateCodes = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private Spinner mPlateType;
    private LinearLayout mProvinceLayout;
    private TextView mProvinceTv;
    private EditText mPlateNumEdit;
    private EditText mEngineNum;
    private ImageView mEngineTips;
    private ImageView mCodeImg;
    private EditText mCodeInput;
    private Button mConfirmBtn;
    /**
     * Prefix joined to the typed plate number in confirm; it changes only through the province
     * dialog and is reset to "沪" in clearOldData.
     */
    private String province = "沪";
    /**
     * These stay null until the spinner reports a selection, and confirm passes them on as they
     * are.
     */
    private String mCarCode;
    private String mCarName;
    //防止一直操作验证码
    private boolean guard = false;

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_query_vehicle_illegal);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("机动车违法信息查询");
        initViews();
        //获取车辆类型
        getPlateTypeList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including coming back from IllegalResultActivity,
        // so the form is emptied and a new verification image is requested each time.
        clearOldData();
        refreshVerification();
    }

    private void initViews() {
        mPlateType = (Spinner) findViewById(R.id.plate_type);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mPlateNames);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPlateType.setAdapter(mAdapter);
        mPlateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The same position indexes both lists, so a name and its code always come from
                // the same response entry.
                mCarName = mPlateNames.get(pos);
                mCarCode = mPlateCodes.get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mProvinceLayout = (LinearLayout) findViewById(R.id.province_layout);
        mProvinceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProvinceDialog();
            }
        });
        mProvinceTv = (TextView) findViewById(R.id.province);
        mPlateNumEdit = (EditText) findViewById(R.id.province_edit);
        mPlateNumEdit.setTransformationMethod(new AllCapTransformationMethod());
        mEngineNum = (EditText) findViewById(R.id.engine_num);

        mEngineNum.setTransformationMethod(new AllCapTransformationMethod());
        mEngineTips = (ImageView) findViewById(R.id.input_hint);
        mEngineTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipsDialog();
            }
        });
        mCodeInput = (EditText) findViewById(R.id.input_verification);
        mCodeImg = (ImageView) findViewById(R.id.verification_iv);
        mCodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVerification();
            }
        });

        mConfirmBtn = (Button) findViewById(R.id.car_sure);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        
    }

    /**
     * 获取车辆类型列表
     */
    private void getPlateTypeList() {
        Map<String, String> map = new HashMap<>();
        map.put("sjhm", AppSingleton.getPhone());
        // The request body carries only the phone number from AppSingleton, under the key "sjhm".
        Call<ResponseBody> call = NetworkClient.getAPI().getHpzlresCx(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                // Entries are gathered into temporary lists first, so an empty response leaves the
                // spinner's current entries untouched.
                List<String> plateNames = new ArrayList<String>();
                List<String> plateCodes = new ArrayList<String>();
                try {
                    PlateTypeVo plateTypeVo = new Gson().
                            fromJson(message, PlateTypeVo.class);
                    int i;
                    for (i = 0; i < plateTypeVo.getList().size(); i++) {
                        plateNames.add(plateTypeVo.getList().get(i).getDmmc());
                        plateCodes.add(plateTypeVo.getList().get(i).getDm());
                    }
                    if (plateNames.size() > 0) {
                        mPlateNames.clear();
                        mPlateNames.addAll(plateNames);
                    }
                    if (plateCodes.size() > 0) {
                        mPlateCodes.clear();
                        mPlateCodes.addAll(plateCodes);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Finds the first entry whose code is "02": with codes ["01","02","03"] the
                    // loop stops at i = 1; if no entry matches, i ends equal to the list size and
                    // that value goes to setSelection.
                    for (i = 0; i < mPlateCodes.size(); i++) {
                        //默认选中代码为02的号牌种类
                        if ("02".equals(mPlateCodes.get(i))) {
                            break;
                        }
                    }
                    mPlateType.setSelection(i);

                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(mContent, getString(R.string.query_error));
                }
            }

            @Override
            public void failure(String message) {
                // The failure text comes from BaseCallCallback and is shown unchanged.
                Utils.showToast(mContent, message);
            }
        }).callCallback);
    }

    private void showProvinceDialog() {
        // The chosen province replaces the field used in confirm, updates the label and closes the
        // dialog in one step.
        final ProvinceDialog provinceDialog = ProvinceDialog.getProvinceDialog(this);
        provinceDialog.setOnCallProvince(new ProvinceDialog.OnCallProvince() {
            @Override
            public void onProvince(String province) {
                QueryVehicleIllegalActivity.this.province = province;
                mProvinceTv.setText(province);
                provinceDialog.dismiss();
            }
        });
        provinceDialog.show();
    }

    private void showTipsDialog() {
        LayoutInflater inflater = getLayoutInflater();
        // Shows the engine number hint image in a plain dialog, with no buttons and no stored
        // reference.
        View layout = inflater.inflate(R.layout.dialog_hint_small,
                (ViewGroup) findViewById(R.id.dialog_hint));
        ImageView img = (ImageView) layout.findViewById(R.id.hint_icon);
        img.setImageResource(R.drawable.hint_engine);
        new AlertDialog.Builder(this)
                .setView(layout)
                .show();
    }

    private void clearOldData() {
        // On the first start, the lists are still empty because the request from onAfterCreate is
        // asynchronous, so a second plate type request is sent from here.
        if (mPlateNames.size() == 0 || mPlateCodes.size() == 0) {
            //获取车辆类型
            getPlateTypeList();
        }
        int i;
        // Applies the same default selection as the plate list callback; with empty lists the loop
        // ends at i = 0.
        for (i = 0; i < mPlateCodes.size(); i++) {
            //默认选中代码为02的号牌种类
            if ("02".equals(mPlateCodes.get(i))) {
                break;
            }
        }
        mPlateType.setSelection(i);
        province = "沪";
        mProvinceTv.setText(province);
        mPlateNumEdit.setText("");
        mEngineNum.setText("");
        mCodeInput.setText("");
    }

    public void refreshVerification() {
        //避免快速连续获取验证码
        if (!guard) {
            // guard is set before the request and cleared only inside onVerification, so taps on
            // the image while a request is pending are ignored. If the callback never arrives,
            // later refreshes stay blocked.
            guard = true;
            Verification v = new Verification(mContent);
            v.getVerification(new Verification.InterVerification() {
                @Override
                public void onVerification(Bitmap bt) {
                    guard = false;
                    // A null bitmap leaves the previous image in place and only changes its
                    // background color.
                    if (bt != null) {
                        mCodeImg.setImageBitmap(bt);
                        mCodeImg.setBackgroundColor(getResources().getColor(R.color.white));
                        // Clears the typed code, since it was entered for the image that was just
                        // replaced.
                        mCodeInput.setText("");
                    } else {
                        mCodeImg.setBackgroundColor(getResources().getColor(R.color.line));
                    }
                }
            });
        }
    }

    private void confirm() {
        // Checks run in order: plate number, engine number, then verification code. The first
        // empty field shows its own toast and stops the submission.
        String provinceCode = StringUtil.exChange(mPlateNumEdit.getText().toString().trim());
        if (TextUtils.isEmpty(provinceCode)) {
            Utils.showToast(mContent, getString(R.string.plate_cannot_empty));
            return;
        }
        String engine = StringUtil.exChange(mEngineNum.getText().toString().trim());
        if (TextUtils.isEmpty(engine)) {
            Utils.showToast(mContent, getString(R.string.engine_cannot_empty));
            return;
        }
        String yzm = mCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(yzm)) {
            Utils.showToast(mContent, getString(R.string.code_cannot_empty));
            return;
        }
        // The plate string is the province prefix followed by the typed number, so "沪" and
        // "A12345" give "沪A12345".
        CarIiengsVo_pst carIiengsVo_pst = new CarIiengsVo_pst(province + provinceCode, mCarCode, mCarName, engine, yzm);
        vehVio(carIiengsVo_pst);
    }

    private void vehVio(final CarIiengsVo_pst carIiengsVo) {
        Map<String, String> map = new HashMap<>();
        // The query values are read back from the object, so the request matches the JSON later
        // handed to IllegalResultActivity; "sjlx" and "pageNo" are sent as the constant "1".
        map.put("yzm", carIiengsVo.getYzm());
        map.put("hphm", carIiengsVo.getHphm());
        map.put("hpzl", carIiengsVo.getHpzl());
        map.put("fdjh6", carIiengsVo.getFdjh6());
        map.put("sjlx", "1");
        map.put("pageNo", "1");
        // The loading indicator is closed in both the success and the failure callback.
        showLoading();
        Call<ResponseBody> call = NetworkClient.getAPI().vehVio(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                closeLoading();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // getString throws JSONException when "count" is missing, and the catch below
                    // handles that case like any other parse error.
                    String count = jsonObject.getString("count");
                    // Only the exact string "0" counts as no result. Any other count, even a
                    // non-numeric one, opens the result screen.
                    if ("0".equals(count)) {
                        Utils.showToast(mContent, getString(R.string.no_illegal_result));
                        // A new code image is fetched so the user can submit again without tapping
                        // the image.
                        refreshVerification();
                    } else {
                        // The query object travels as a JSON string, with this screen's name as
                        // the second argument.
                        IllegalResultActivity.push(mContent, IllegalResultActivity.class,
                                "QueryVehicleIllegalActivity",
                                new Gson().toJson(carIiengsVo));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showToast(mContent, getString(R.string.query_error));
                    refreshVerification();
                }
            }

            @Override
            public void failure(String message) {
                // On failure the message is shown, the loader is hidden, and a fresh code image is
                // requested.
                Utils.showToast(mContent, message);
                closeLoading();
                refreshVerification();
            }
        }).callCallback);
    }
}
