/*
 * Shows one record's contact details, either a vehicle or a driving licence depending on whether
 * the inherited key_bundle_flags equals tag_1 or tag_2, and lets the user submit a new fixed
 * phone, mobile number and address together with an image captcha. initData parses the inherited
 * key_json into vehCotBean or driverInfo and calls setDataInfo, which writes into views looked up
 * by initViews, so bindView must have run first. onResume loads the captcha through
 * refreshVerification. The confirm button runs showChangeInfoDialog, which validates the input,
 * shows a summary and, once confirmed, calls updateVehInfo or updateDriverInfo. A successful
 * submit returns to MainActivity; a failed one reloads the captcha.
 */
package com.fentalix.shtp.activity.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.main.MainActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.CodeInputFilter;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.DriContactVo;
import com.fentalix.shtp.vo.VehContactVo;
import com.fentalix.shtp.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:联系方式变更
 *
 */
public class ChangeContactInfoActivity extends BaseActivity {
    private static final String TAG = "ChangeContactInfoActivity";
    private TextView mCardName;
    private EditText mName, mCardNum, mProfile;
    private Button mChangeBtn;
    private EditText mTelephone2, mMobilephone2, mAddress2;
    private Spinner provinceSp, citySp; // 变更信息
    private List<String> provinceList = new ArrayList<>();
    private List<String> cityList = new ArrayList<>();
    private ArrayAdapter<String> mProvinceAdapter, mCityAdapter;
    /**
     * Filled by initData only in tag_2 mode; vehCotBean below is filled only in tag_1 mode, so
     * each method reads just the bean that matches the current flag.
     */
    private DriContactVo.DriCotBean driverInfo;
    private VehContactVo.VehCotBean vehCotBean;
    private LinearLayout mProfileLay;
    private LinearLayout changeLayout;
    private TextView changeTitle;
    /**
     * Text of the current city spinner entry, written by its selection listener and checked by
     * showChangeInfoDialog before an address is accepted.
     */
    private String selCity;
    /**
     * Province plus city, computed when the user confirms and later put in front of the typed
     * address by both update methods.
     */
    private String selProvCity;
    private ImageView refreshCodeImg;
    /**
     * True while a captcha request is in flight, so extra taps or resumes start no second request;
     * both callbacks clear it.
     */
    private boolean isRefreshCode = false;
    private EditText imgCodeEdt;

    /**
     * Flag values compared with key_bundle_flags: tag_1 selects vehicle mode and tag_2 selects
     * driving-licence mode.
     */
    public static final String tag_1 = "vehicle_change";
    public static final String tag_2 = "driver_license_change";

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_contact_info;
    }

    @Override
    public void initData(Bundle bundle) {
        if(tag_1.equals(key_bundle_flags)){
            vehCotBean = new Gson().fromJson(key_json, VehContactVo.VehCotBean.class);
            // If key_json cannot be parsed into a bean, the screen closes at once rather than
            // showing empty fields.
            if(vehCotBean==null) {
                finish();
                return;
            }
            // The title shows plate and type only when both are non-empty, for example
            // "<plate>(<type>)"; otherwise the default title stays.
            if(!TextUtils.isEmpty(vehCotBean.getHphm()) && !TextUtils.isEmpty(vehCotBean.getHpzlms()))
                setToobar_title(vehCotBean.getHphm() + "(" + vehCotBean.getHpzlms() + ")");
            // A zt of "1" shows the record read-only; any other value, null included, enables the
            // change area.
            if("1".equals(vehCotBean.getZt())){
                setDataInfo(false);
            }else {
                setDataInfo(true);
            }
        }else if(tag_2.equals(key_bundle_flags)){
            setToobar_title("驾驶证联系方式变更");
            driverInfo = new Gson().fromJson(key_json, DriContactVo.DriCotBean.class);
            if(driverInfo==null) {
                finish();
                return;
            }
            if("1".equals(driverInfo.getZt())){
                setDataInfo(false);
            }else {
                setDataInfo(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes back to the front, a read-only record with a non-empty msg
        // shows that msg again as a toast.
        if(tag_1.equals(key_bundle_flags)){
            if("1".equals(vehCotBean.getZt()) && !TextUtils.isEmpty(vehCotBean.getMsg()))
                Utils.showToast(mContent, vehCotBean.getMsg());
        }else if(tag_2.equals(key_bundle_flags)){
            if("1".equals(driverInfo.getZt()) && !TextUtils.isEmpty(driverInfo.getMsg()))
                Utils.showToast(mContent, driverInfo.getMsg());
        }
        // The captcha is requested again on every resume, so a new image replaces the old one and,
        // on success, the typed code is cleared.
        refreshVerification();
    }

    private void initViews() {
        mName = (EditText) findViewById(R.id.name);
        mCardName = (TextView) findViewById(R.id.card_name);
        mCardNum = (EditText) findViewById(R.id.card_num);
        mProfile = (EditText) findViewById(R.id.profile);
        mProfileLay = (LinearLayout) findViewById(R.id.profile_layout);
        // Only the label differs between modes; the archive-number row appears only in
        // driving-licence mode.
        if(tag_1.equals(key_bundle_flags)) {
            mCardName.setText("身份证号:");
            mProfileLay.setVisibility(View.GONE);
        } else if(tag_2.equals(key_bundle_flags)) {
            mCardName.setText("驾驶证号:");
            mProfileLay.setVisibility(View.VISIBLE);
        }

        changeTitle = (TextView) findViewById(R.id.change_title);
        changeLayout = (LinearLayout) findViewById(R.id.change_layout);
        mTelephone2 = (EditText) findViewById(R.id.telephone2);
        mMobilephone2 = (EditText) findViewById(R.id.mobilephone2);
        mAddress2 = (EditText) findViewById(R.id.address2);
        mAddress2.setFilters(new InputFilter[]{new CodeInputFilter(3)});
        imgCodeEdt = (EditText) findViewById(R.id.img_code_edt);
        refreshCodeImg = (ImageView) findViewById(R.id.refresh_code_iv);
        refreshCodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVerification();
            }
        });

        mChangeBtn = (Button) findViewById(R.id.confirm_btn);
        mChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeInfoDialog();
            }
        });

        provinceSp = (Spinner) findViewById(R.id.province_sp);
        // The province list holds exactly one entry and its spinner is disabled, so
        // provinceList.get(0) in showChangeInfoDialog always gives that entry.
        provinceList.add("上海市");
        mProvinceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, provinceList);
        provinceSp.setAdapter(mProvinceAdapter);
        provinceSp.setEnabled(false);

        citySp = (Spinner) findViewById(R.id.city_sp);
        // 只能选择上海市
        String[] cityArray = getResources().getStringArray(R.array.shanghai_city);
        for (String city : cityArray) {
            cityList.add(city);
        }
        mCityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cityList);
        mCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySp.setAdapter(mCityAdapter);
        citySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the text of the chosen entry, which showChangeInfoDialog later compares
                // with "请选择".
                selCity = cityList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fills the name and masked number fields from whichever bean matches the mode; isCanEdit then
     * controls whether the change area is shown and whether the button works.
     */
    private void setDataInfo(boolean isCanEdit){
        if(tag_1.equals(key_bundle_flags)) {
            mName.setText(vehCotBean.getXm());
            mCardNum.setText(StringUtil.cardLastNumTM(vehCotBean.getSfzh(), 6));
        } else if(tag_2.equals(key_bundle_flags)) {
            mName.setText(driverInfo.getXm());
            mCardNum.setText(StringUtil.cardLastNumTM(driverInfo.getSfzh(), 6));
            mProfile.setText(StringUtil.cardLastNumTM(driverInfo.getDabh(), 4));
        }
        // The editable state shows the change title and inputs and enables the button with the
        // confirm background; the read-only state hides them and disables the button with the
        // cancel background.
        if(isCanEdit) {
            changeTitle.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.VISIBLE);
            mChangeBtn.setEnabled(true);
            mChangeBtn.setBackground(getResources().getDrawable(R.drawable.btn_confirm_bg));
        }else {
            changeTitle.setVisibility(View.GONE);
            changeLayout.setVisibility(View.GONE);
            mChangeBtn.setEnabled(false);
            mChangeBtn.setBackground(getResources().getDrawable(R.drawable.btn_cancel_bg));
        }
    }

    /**
     * Sends the user's phone number from UserManager to getYzm and shows the "yzm" field of the
     * reply, decoded from Base64, as the captcha bitmap.
     */
    private void refreshVerification() {
        if(isRefreshCode) return;
        isRefreshCode = true;

        Map<String, Object> map = new HashMap<>();
        map.put("sjhm", UserManager.getInstance().getPhone());
        NetworkClient.getAPI().getYzm(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String json) {
                        isRefreshCode = false;
                        try {
                            // A reply without a "yzm" key throws JSONException, which the catch
                            // below turns into the line-coloured placeholder background.
                            String yzm = new JSONObject(json).getString("yzm");
                            if (yzm != null) {
                                Bitmap bitmap = ImageUtil.base64ToBitmap(yzm);
                                refreshCodeImg.setImageBitmap(bitmap);
                                refreshCodeImg.setBackgroundColor(getResources().getColor(R.color.white));
                                // The input is cleared so that an answer typed for the old image
                                // is not sent with the new one.
                                imgCodeEdt.setText("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            refreshCodeImg.setBackgroundColor(getResources().getColor(R.color.line));
                        }
                    }

                    @Override
                    public void failure(String failure) {
                        Utils.showToast(mContent, failure);
                        // The flag is cleared on failure too, so tapping the image can retry.
                        isRefreshCode = false;
                        refreshCodeImg.setBackgroundColor(getResources().getColor(R.color.line));
                    }
                }).callCallback);
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and stops. At least one of
     * phone, mobile and address must be filled; a filled phone needs 8 or more characters and a
     * filled mobile 11 or more, so "1381234567" (10 characters) is rejected. A filled address
     * needs a city other than "请选择" and at least 5 characters.
     */
    private void showChangeInfoDialog() {
        final String teleNew = mTelephone2.getText().toString().trim();
        final String mobileNew = mMobilephone2.getText().toString().trim();
        final String addsTemp = mAddress2.getText().toString().trim();
        if (TextUtils.isEmpty(teleNew) && TextUtils.isEmpty(mobileNew) && TextUtils.isEmpty(addsTemp)) {
            Utils.showToast(mContent, getString(R.string.update_info_1));
            return;
        }
        if (!TextUtils.isEmpty(teleNew) && teleNew.length() < 8) {
            Utils.showToast(mContent, getString(R.string.input_right_telephone));
            return;
        }
        if (!TextUtils.isEmpty(mobileNew) && mobileNew.length() < 11) {
            Utils.showToast(mContent, getString(R.string.input_right_phone_num));
            return;
        }
        if (!TextUtils.isEmpty(addsTemp) && "请选择".equals(selCity)) {
            Utils.showToast(mContent, getString(R.string.select_city));
            return;
        }
        if (!TextUtils.isEmpty(addsTemp) && addsTemp.length() < 5) {
            Utils.showToast(mContent, getString(R.string.input_right_address));
            return;
        }

        // The captcha is required even when the other checks pass.
        final String imgCode = imgCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(imgCode)) {
            Utils.showToast(mContent, "验证码不能为空");
            return;
        }

        // For example "上海市" followed by the chosen city; this value is prefixed to the address
        // both in the summary and in the request.
        selProvCity = provinceList.get(0) + selCity;
        // The summary mixes old and new data: each field left empty shows the bean's current
        // value, and each filled field shows the new input.
        StringBuilder strb = new StringBuilder();
        if(tag_1.equals(key_bundle_flags)) {
            strb.append("姓        名：" + vehCotBean.getXm());
            strb.append("\n身份证号：" + StringUtil.cardLastNumTM(vehCotBean.getSfzh(), 6));
            if (TextUtils.isEmpty(teleNew))
                strb.append("\n固定电话：" + vehCotBean.getLxdh());
            else
                strb.append("\n固定电话：" + teleNew);
            if (TextUtils.isEmpty(mobileNew)) {
                strb.append("\n手机号码：" + vehCotBean.getSjhm());
            } else {
                strb.append("\n手机号码：" + mobileNew);
            }
            if (TextUtils.isEmpty(addsTemp))
                strb.append("\n联系地址：" + vehCotBean.getZzxxdz());
            else
                strb.append("\n联系地址：" + selProvCity + addsTemp);
        }else if(tag_2.equals(key_bundle_flags)) {
            // The driving-licence summary adds the masked archive-number line, which the vehicle
            // summary lacks.
            strb.append("姓        名：" + driverInfo.getXm());
            strb.append("\n驾驶证号：" + StringUtil.cardLastNumTM(driverInfo.getSfzh(), 6));
            strb.append("\n档案编号：" + StringUtil.cardLastNumTM(driverInfo.getDabh(), 4));
            if (TextUtils.isEmpty(teleNew))
                strb.append("\n固定电话：" + driverInfo.getLxdh());
            else
                strb.append("\n固定电话：" + teleNew);
            if (TextUtils.isEmpty(mobileNew)) {
                strb.append("\n手机号码：" + driverInfo.getSjhm());
            } else {
                strb.append("\n手机号码：" + mobileNew);
            }
            if (TextUtils.isEmpty(addsTemp))
                strb.append("\n联系地址：" + driverInfo.getZzxxdz());
            else
                strb.append("\n联系地址：" + selProvCity + addsTemp);
        }
        String msg = strb.toString();
        // Touching outside does not close the dialog; the listener given to setListener submits
        // through the method that matches the mode.
        CommonDialog dialog = new CommonDialog(mContent, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContent(msg).setListener(new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                if(tag_1.equals(key_bundle_flags)) {
                    updateVehInfo(teleNew, mobileNew, addsTemp, imgCode);
                }else if(tag_2.equals(key_bundle_flags)) {
                    updateDriverInfo(teleNew, mobileNew, addsTemp, imgCode);
                }
            }
        }).show();
    }

    /**
     * Submits a vehicle contact change. The ID number comes from UserManager rather than from the
     * bean, and phone and mobile go out as typed, empty strings included.
     */
    private void updateVehInfo(String telephone, String mobile, String add, String imgCode) {
        showLoading();

        Map<String, Object> map = new HashMap<>();
        map.put("sfzh", UserManager.getInstance().getZjhm());
        map.put("lxdh", telephone);
        map.put("sjhm", mobile);
        // A non-empty address is sent with the province and city prefix; an empty one is sent
        // unchanged.
        if (!TextUtils.isEmpty(add))
            map.put("zzxxdz", selProvCity + add);
        else
            map.put("zzxxdz", add);
        // Serial number, plate number and plate type from the bean tell the server which vehicle
        // to change.
        map.put("xh", vehCotBean.getXh());
        map.put("hphm", vehCotBean.getHphm());
        map.put("hpzl", vehCotBean.getHpzl());
        // 验证码
        map.put("tpcode", imgCode);
        NetworkClient.getAPI().updateJdcxx(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String json) {
                        closeLoading();
                        Utils.showToast(mContent, getString(R.string.change_success));
                        // On success the screen returns to MainActivity with
                        // FLAG_ACTIVITY_CLEAR_TOP and closes itself.
                        MainActivity.push(mContent, MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                    }

                    @Override
                    public void failure(String failure) {
                        closeLoading();
                        Utils.showToast(mContent, failure);
                        // After a failure a new captcha is loaded, so a retry needs a code for a
                        // new image.
                        refreshVerification();
                    }
                }).callCallback);
    }

    /**
     * Same request shape as updateVehInfo without the vehicle fields, sent to updateJszxx.
     */
    private void updateDriverInfo(String telephone, String mobile, String add, String imgCode){
        showLoading();

        Map<String, Object> map = new HashMap<>();
        map.put("sfzh", UserManager.getInstance().getZjhm());
        map.put("lxdh", telephone);
        map.put("sjhm", mobile);
        if (!TextUtils.isEmpty(add))
            map.put("zzxxdz", selProvCity + add);
        else
            map.put("zzxxdz", add);
        // 验证码
        map.put("tpcode", imgCode);
        NetworkClient.getAPI().updateJszxx(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String json) {
                        closeLoading();
                        Utils.showToast(mContent, getString(R.string.change_success));
                        MainActivity.push(mContent, MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                    }

                    @Override
                    public void failure(String failure) {
                        closeLoading();
                        Utils.showToast(mContent, failure);
                        refreshVerification();
                    }
                }).callCallback);
    }

}
