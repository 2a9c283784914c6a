/*
 * Runs the vehicle violation query screen. The user picks a plate type from a spinner and a
 * province prefix from a dialog, then types the plate number, engine number and captcha. The
 * submit button checks that all three are filled and checks the captcha through Verification, then
 * vehVioCount posts the query; a count of "0" shows a toast, otherwise LlegalResultActivity opens
 * with the query as JSON. verification() loads a new captcha image on resume and after every
 * failed step, and the guard flag stops a second load while one is pending.
 */
package com.fentalix.shtp.ui.infoquery.search;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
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

import butterknife.Bind;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseActivity;
import com.fentalix.shtp.mode.Verification;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.AllCapTransformationMethod;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.vo_pst.CarIiengsVo_pst;
import com.fentalix.shtp.widget.ProvinceDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 机动车违法查询
 */
public class CarLlegalQueryActivity extends UiBaseActivity {
    /**
     * Label and code of the chosen plate type, written only by the spinner listener and passed
     * into the query as they are, so they stay null until that listener first runs.
     */
    private String cardCodeString;
    private String cardCodeType;
    /**
     * Not bound by ButterKnife; initviews looks it up by id and routes its clicks to onClick.
     */
    Button car_sure;
    @Bind(R.id.plate_type)
    Spinner plate_type;
    @Bind(R.id.province)
    TextView TvProvince;
    @Bind(R.id.engine_num)
    EditText engineNum;
    @Bind(R.id.input_hint)
    LinearLayout input_hint;
    @Bind(R.id.region)
    LinearLayout region;
    @Bind(R.id.province_edit)
    EditText provinceEdit;
    /**
     * Province prefix shown in TvProvince, replaced by the dialog choice and put in front of the
     * typed plate number on submit.
     */
    private String province = "沪";
    @Bind(R.id.input_verification)
    EditText input_verification;
    @Bind(R.id.verification_iv)
    ImageView verification_iv;
    /**
     * Set when a captcha load starts and cleared only inside its callback; while it is set,
     * verification() does nothing.
     */
    private boolean guard = false;

    ProvinceDialog provinceDialog;
    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_car_llegal_query);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initviews();

    }

    private void initviews() {
        View view = findViewById(R.id.tab_in);
        initActionById(view);
        setToobar_title("机动车违法信息查询");
        car_sure = (Button) findViewById(R.id.car_sure);
        car_sure.setOnClickListener(this);
        //车牌号码类型
        final String[] mItems = getResources().getStringArray(R.array.plate_type);
        final String[] plate_type_code = getResources().getStringArray(R.array.plate_type_code);
        // 建立Adapter并且绑定数据源
        ArrayAdapter madapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, mItems);
        // 绑定 Adapter到控件
        madapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        plate_type.setAdapter(madapter);
        plate_type.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                cardCodeString = mItems[pos];
                cardCodeType = plate_type_code[pos];
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        region.setOnClickListener(this);
        input_hint.setOnClickListener(this);
        verification_iv.setOnClickListener(this);
        // A TransformationMethod changes only how the text is shown; getText still returns what
        // was typed, so the submit branch reads the raw input.
        provinceEdit.setTransformationMethod(new AllCapTransformationMethod());
        engineNum.setTransformationMethod(new AllCapTransformationMethod());
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.region:
                // A new dialog is made on each tap; its callback stores the chosen province, shows
                // it and dismisses the dialog.
                provinceDialog = new ProvinceDialog(this);
                provinceDialog.setListener(new ProvinceDialog.OnClickProvince() {
                    @Override
                    public void onProvince(String provinc) {
                        //返回省份
                        province = provinc;//得到省份
                        TvProvince.setText(province);
                        provinceDialog.dismiss();
                    }
                });
                provinceDialog.show();
                break;

            case R.id.input_hint:
                LayoutInflater inflater = getLayoutInflater();
                // Inflates the hint layout and shows it in a plain dialog with the engine number
                // hint image.
                View layout = inflater.inflate(R.layout.dialog_hint, (ViewGroup) findViewById(R.id.dialog_hint));
                ((ImageView) layout.findViewById(R.id.hint_icon)).setImageResource(R.drawable.hint_engine);
                new AlertDialog.Builder(this)
                        .setView(layout)
                        .show();
                break;

            case R.id.verification_iv:
                verification();
                break;

            case R.id.car_sure:
                // The checks run in order (plate, engine, captcha), and the first empty one shows
                // a toast and stops; StringUtil.exChange is applied to plate and engine but not to
                // the captcha.
                final String provinceCode = StringUtil.exChange(provinceEdit.getText().toString().trim());
                if (TextUtils.isEmpty(provinceCode)) {
                    Utils.showToast(mContent, "号牌号码不能为空");
                    return;
                }
                final String engine = StringUtil.exChange(engineNum.getText().toString().trim());
                if (TextUtils.isEmpty(engine)) {
                    Utils.showToast(mContent, "发动机号不能为空");
                    return;
                }
                //验证码
                String yzm = input_verification.getText().toString().trim();
                if (TextUtils.isEmpty(yzm)) {
                    Utils.showToast(mContent, "验证码不能为空");
                    return;
                }
                //上送验证码校验
                Verification verificationHelper = new Verification(mContent);
                // The captcha check is asynchronous, so the query is built only in the callback;
                // on a mismatch a new captcha is loaded instead.
                verificationHelper.upVerification(yzm, new Verification.InterUpVec() {
                    @Override
                    public void onUpVec(boolean match) {
                        if (match) {
                            // The plate is the province prefix joined with the typed text, for
                            // example "沪" + "A12345" gives "沪A12345"; the last argument is passed
                            // as null.
                            final CarIiengsVo_pst carIiengsVo_pst = new CarIiengsVo_pst(
                                    province + provinceCode,
                                    cardCodeType,
                                    cardCodeString,
                                    engine,
                                    null
                            );
                            vehVioCount(carIiengsVo_pst);

                        } else {
                            Utils.showToast(mContent, "验证码错误");
                            verification();
                        }
                    }
                });

                break;
        }

    }

    public void verification() {
        if (!guard) {
            guard = true;
            Verification verificationHelper = new Verification(mContent);
            verificationHelper.getVerification(new Verification.InterVerification() {
                @Override
                public void onVerification(Bitmap bitmap) {

                    // The flag is cleared before the bitmap is checked, so a failed load can be
                    // retried by tapping the image; on a null bitmap the old image stays and only
                    // the background changes.
                    guard = false;
                    if (bitmap != null) {
                        verification_iv.setImageBitmap(bitmap);
                        verification_iv.setBackgroundColor(getResources().getColor(R.color.white));
                        // The typed captcha belonged to the previous image, so it is cleared.
                        input_verification.setText("");
                    } else {
                        verification_iv.setBackgroundColor(getResources().getColor(R.color.line));
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh captcha is requested each time the screen comes back, including on return from
        // the result screen.
        verification();
    }


    /**
     * Builds the request body from the plate number, plate type and engine field of the query
     * value, plus a fixed phone type "1", and posts it through NetworkClient.
     */
    private void vehVioCount(final CarIiengsVo_pst carIiengs) {
        Map map = new HashMap();
        map.put("hphm", carIiengs.getHphm());//号牌号码
        map.put("hpzl", carIiengs.getHpzl());//号牌种类
        map.put("fdjh6", carIiengs.getFdjh6());//发动机后6位
        map.put("sjlx", "1");//手机类型
        // Every path of the callback below calls closeLoading, so the loading indicator does not
        // stay up after success, a parse error or a failure.
        showLoading();
        Call<ResponseBody> call = NetworkClient.getAPI().vehVioCount(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String s) {
                closeLoading();
                try {
                    JSONObject object = new JSONObject(s);
                    // The count is compared as a string; a reply without a count key throws
                    // JSONException and is handled as a query error below.
                    if (object.getString("count").equals("0")) {
                        Utils.showToast(mContent, "未查询到数据");
                        verification();
                    } else {
                        // The full query value goes to the result screen as JSON under the key
                        // "CarLlegalQueryActivity_", and the result screen must read it with the
                        // same key.
                        LlegalResultActivity.push(mContent, LlegalResultActivity.class, "CarLlegalQueryActivity_", new Gson().toJson(carIiengs));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showToast(mContent, "查询异常");
                    verification();
                }


            }


            @Override
            public void failure(String message) {
                // After a failure a new captcha is loaded so the next attempt starts with a new
                // image.
                Utils.showToast(mContent, message);
                closeLoading();
                verification();
            }
        }).callCallback);
    }
}
