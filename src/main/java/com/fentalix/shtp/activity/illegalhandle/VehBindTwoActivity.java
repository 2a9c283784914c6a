/*
 * Shows ten vehicle document fields for the user to fill in or correct, optionally prefilled from
 * JSON parsed into DrivingLicenseVo, then sends them for checking. When the base class supplies
 * key_json, initData fills every field from it. The next button runs checkVehicleInfo, which
 * requires all ten fields plus the id from the parsed JSON. After a confirm dialog, bindVehicle
 * posts WdcVehJy. On success it opens VehBindTwoContinueActivity with the same request object
 * under "data".
 */
package com.fentalix.shtp.activity.illegalhandle;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.AllCapTransformationMethod;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.DrivingLicenseVo;
import com.fentalix.shtp.vo.vo_pst.BindVehTwoVo_pst;
import com.fentalix.shtp.widget.CommonDialog;

public class VehBindTwoActivity extends BaseActivity {
    private final static String TAG = VehBindTwoActivity.class.getSimpleName();

    private EditText mPlateNumEdt, mVehicleTypeEdt, mOwnerEdt, mAddressEdt, mModelEdt, mUseCharacterEdt, mEngineNumEdt,
            mVinEdt, mRegisterDateEdt, mIssueDateEdt;
    private Button next_btn;

    /**
     * Set only in setScanData. It stays null when no JSON was supplied, and checkVehicleInfo then
     * reports a missing id.
     */
    private DrivingLicenseVo drivingLicenseVo;

    @Override
    public void initData(Bundle savedInstanceState) {
        // setScanData writes into the EditTexts assigned in initViews, so this step depends on
        // bindView having run before initData.
        if(!TextUtils.isEmpty(key_json)){
            setScanData(key_json);
        }
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("本人外省市机动车绑定");

        initViews();
    }

    private void initViews() {
        mPlateNumEdt = (EditText) findViewById(R.id.plate_num);
        mPlateNumEdt.setTransformationMethod(new AllCapTransformationMethod());
        mVehicleTypeEdt = (EditText) findViewById(R.id.vehicle_type);
        mOwnerEdt = (EditText) findViewById(R.id.owner);
        mAddressEdt = (EditText) findViewById(R.id.address);
        mUseCharacterEdt = (EditText) findViewById(R.id.use_character);
        mModelEdt = (EditText) findViewById(R.id.model);
        mModelEdt.setTransformationMethod(new AllCapTransformationMethod());
        mVinEdt = (EditText) findViewById(R.id.vin);
        mVinEdt.setTransformationMethod(new AllCapTransformationMethod());
        mEngineNumEdt = (EditText) findViewById(R.id.engine_num);
        mEngineNumEdt.setTransformationMethod(new AllCapTransformationMethod());
        mRegisterDateEdt = (EditText) findViewById(R.id.register_date);
        mIssueDateEdt = (EditText) findViewById(R.id.issue_date);

        next_btn = (Button) findViewById(R.id.next_btn);
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVehicleInfo();
            }
        });
    }

    private void setScanData(String result) {
        // Every field is overwritten with the parsed value and stays editable. Later, only getId
        // is taken from this object; the other values are reread from the views.
        drivingLicenseVo = new Gson().fromJson(result, DrivingLicenseVo.class);
        mPlateNumEdt.setText(drivingLicenseVo.getHphm());
        mVehicleTypeEdt.setText(drivingLicenseVo.getCllx());
        mOwnerEdt.setText(drivingLicenseVo.getSyr());
        mAddressEdt.setText(drivingLicenseVo.getZs());
        mModelEdt.setText(drivingLicenseVo.getPpxh());
        mUseCharacterEdt.setText(drivingLicenseVo.getSyxz());
        mEngineNumEdt.setText(drivingLicenseVo.getFdjh());
        mVinEdt.setText(drivingLicenseVo.getClsbdh());
        mRegisterDateEdt.setText(drivingLicenseVo.getZcrq());
        mIssueDateEdt.setText(drivingLicenseVo.getFzrq());
    }

    /**
     * Checks the fields in screen order and stops at the first empty one, showing that field's own
     * message. Plate, model, engine number and VIN pass through StringUtil.exChange before the
     * check, while the other six are only trimmed.
     */
    private void checkVehicleInfo() {
        String plateNum = StringUtil.exChange(mPlateNumEdt.getText().toString().trim());
        if (TextUtils.isEmpty(plateNum)) {
            Utils.showToast(mContent, getString(R.string.xsz_hphm_cannot_empty));
            return;
        }
        String vehicleType = mVehicleTypeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(vehicleType)) {
            Utils.showToast(mContent, getString(R.string.xsz_cllx_cannot_empty));
            return;
        }
        String owner = mOwnerEdt.getText().toString().trim();
        if (TextUtils.isEmpty(owner)) {
            Utils.showToast(mContent, getString(R.string.xsz_syr_cannot_empty));
            return;
        }
        String address = mAddressEdt.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            Utils.showToast(mContent, getString(R.string.xsz_zz_cannot_empty));
            return;
        }
        String model = StringUtil.exChange(mModelEdt.getText().toString().trim());
        if (TextUtils.isEmpty(model)) {
            Utils.showToast(mContent, getString(R.string.xsz_ppxh_cannot_empty));
            return;
        }
        String useCharacter = mUseCharacterEdt.getText().toString().trim();
        if (TextUtils.isEmpty(useCharacter)) {
            Utils.showToast(mContent, getString(R.string.xsz_syxz_cannot_empty));
            return;
        }
        String engineNum = StringUtil.exChange(mEngineNumEdt.getText().toString().trim());
        if (TextUtils.isEmpty(engineNum)) {
            Utils.showToast(mContent, getString(R.string.xsz_fdjhm_cannot_empty));
            return;
        }
        String vin = StringUtil.exChange(mVinEdt.getText().toString().trim());
        if (TextUtils.isEmpty(vin)) {
            Utils.showToast(mContent, getString(R.string.xsz_cclsbdh_cannot_empty));
            return;
        }
        String registerDate = mRegisterDateEdt.getText().toString().trim();
        if (TextUtils.isEmpty(registerDate)) {
            Utils.showToast(mContent, getString(R.string.xsz_zcrq_cannot_empty));
            return;
        }
        String issueDate = mIssueDateEdt.getText().toString().trim();
        if (TextUtils.isEmpty(issueDate)) {
            Utils.showToast(mContent, getString(R.string.xsz_fzrq_cannot_empty));
            return;
        }
        // 未扫描行驶证时没有数据
        String id = drivingLicenseVo == null ? null : drivingLicenseVo.getId();
        // Even when all ten fields are typed by hand, the request is refused without this id.
        if (TextUtils.isEmpty(id)) {
            Utils.showToast(mContent, "未获取到驾驶证ID");
            return;
        }

        // The validated values fill the request in constructor order. The id, the user's Zjhm (as
        // sfzh) and Xm from UserManager are then set on it.
        BindVehTwoVo_pst bindVehTwoVo_pst = new BindVehTwoVo_pst(plateNum, vehicleType, owner, address,
                model, useCharacter, engineNum, vin, registerDate, issueDate);
        bindVehTwoVo_pst.setId(id);
        bindVehTwoVo_pst.setSfzh(UserManager.getInstance().getZjhm());
        bindVehTwoVo_pst.setXm(UserManager.getInstance().getXm());

        showConfirmDialog(bindVehTwoVo_pst);
    }

    private void showConfirmDialog(final BindVehTwoVo_pst bindVehTwoVo_pst) {
        CommonDialog commonDialog = new CommonDialog(mContent, R.style.MyDialog);
        // A touch outside cannot close the dialog, and the request is sent only from its click
        // listener.
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setContent(getString(R.string.confirm_xsz_info_right))
                .setListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        bindVehicle(bindVehTwoVo_pst);
                    }
                }).show();
    }

    private void bindVehicle(final BindVehTwoVo_pst bindVehTwoVo_pst) {
        showLoading();
        BaseCallCallback baseCallBack = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String response) {
                closeLoading();
                // The response body is not read; success alone moves on. The request that was
                // already built is passed as the "data" extra.
                VehBindTwoContinueActivity.push(mContent, VehBindTwoContinueActivity.class, "data", bindVehTwoVo_pst);
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
            }
        });
        NetworkClient.getAPI().WdcVehJy(NetworkClient.getBodyString(bindVehTwoVo_pst))
                .enqueue(baseCallBack.callCallback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_veh_bind_two;
    }
}
