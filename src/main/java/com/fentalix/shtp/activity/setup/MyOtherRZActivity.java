/*
 * Lets the user submit an identity check with a document type other than the default one. bindView
 * builds the form and a spinner whose adapter is backed by cardNames. initData then fetches the
 * document types for code "1" and prefills name, phone and user type from UserManager. Picking a
 * spinner row copies the matching code from the parallel cardCodes list into cardCode. The button
 * validates the form, asks for confirmation and posts name, phone, type and number; result code 0
 * returns to MyInfoActivity, and code 2 shows the server's message in a dialog.
 */
package com.fentalix.shtp.activity.setup;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.AllCapTransformationMethod;
import com.fentalix.shtp.util.CodeInputFilter;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.BaseVo;
import com.fentalix.shtp.vo.CardTypeVo;
import com.fentalix.shtp.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明：其他证件认证
 */
public class MyOtherRZActivity extends BaseActivity {
    /**
     * Value sent as "code" when requesting the document-type list in getCardType.
     */
    private static final String OTHER = "1";//其他

    private EditText mName, mPhone, mIdNum, mUserType;
    private Spinner mIdType;
    private Button mAuthenticateBtn;

    private ArrayAdapter<String> mAdapter;

    /**
     * cardNames and cardCodes are parallel lists, so spinner position i labels the code at index
     * i. getCardType always rebuilds both together so they stay the same length.
     */
    private List<String> cardNames = new ArrayList<>();
    private List<String> cardCodes = new ArrayList<>();
    /**
     * Starts as "", and the placeholder row also maps to "", so checkBeforeRZ rejects the form
     * until a real type is picked.
     */
    private String cardCode = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_other_rz;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("其他证件认证");
        initViews();
    }

    @Override
    public void initData(Bundle bundle) {
        getCardType();
        setData();
    }

    private void initViews() {
        mName = (EditText) findViewById(R.id.my_name);
        mPhone = (EditText) findViewById(R.id.my_phone);
        mIdNum = (EditText) findViewById(R.id.my_id);
        // A TransformationMethod changes only how the text is displayed, so the stored text keeps
        // its original case.
        mIdNum.setTransformationMethod(new AllCapTransformationMethod());
        mIdNum.setFilters(new InputFilter[]{
                new CodeInputFilter(2)
        });
        mUserType = (EditText) findViewById(R.id.my_type);
        mAuthenticateBtn = (Button) findViewById(R.id.authenticate_btn);
        mAuthenticateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBeforeRZ();
            }
        });

        mIdType = (Spinner) findViewById(R.id.id_type);
        // The adapter is built on the cardNames list itself, so getCardType can refill that list
        // and call notifyDataSetChanged instead of creating a new adapter.
        mAdapter = new ArrayAdapter(MyOtherRZActivity.this, android.R.layout.simple_spinner_item, cardNames);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mIdType.setAdapter(mAdapter);
        mIdType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes cardCodes directly; for example, position 0 is the
                // placeholder and yields "".
                cardCode = cardCodes.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Asynchronous: the spinner stays empty until the response arrives, and a failure only shows
     * the message as a toast.
     */
    private void getCardType() {
        Map<String, Object> map = new HashMap<>();
        map.put("code", OTHER);
        NetworkClient.getAPI().getSrrzZjlx(NetworkClient.getBodyNullTokenConstKey(map)).enqueue(
                new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String data) {
                        Gson gson = new Gson();
                        CardTypeVo vo = gson.fromJson(data, CardTypeVo.class);
                        // A null response or an empty list leaves the current lists and spinner
                        // untouched.
                        if (vo != null && vo.getZjlxList().size() > 0) {
                            cardNames.clear();
                            cardCodes.clear();

                            // Placeholder at index 0 with an empty code, so the spinner's default
                            // selection counts as no type chosen.
                            cardNames.add("请选择");
                            cardCodes.add("");
                            for (CardTypeVo.ZjlxBean bean : vo.getZjlxList()) {
                                cardNames.add(bean.getDMSM1());
                                cardCodes.add(bean.getDMZ());
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(String msg) {
                        Utils.showToast(mContent, msg);
                    }
                }).callCallback_const);
    }

    private void setData() {
        mName.setText(UserManager.getInstance().getXm());
        mPhone.setText(UserManager.getInstance().getPhone());

        // Only the value "2" selects the user_type_name label; any other value, including null,
        // shows the normal label.
        if ("2".equals(UserManager.getInstance().getXydj())) {
            mUserType.setText(getString(R.string.user_type_name));
        } else {
            mUserType.setText(getString(R.string.user_type_normal));
        }
    }

    private void setIDType() {
        String type = UserManager.getInstance().getUserInfo().getZjlx();
        if (TextUtils.isEmpty(type)) type = "A";
        int select = 0;
        for (int i = 0; i < cardCodes.size(); i++) {
            if (type.equals(cardCodes.get(i))) {
                select = i;
                break;
            }
        }
        mIdType.setSelection(select);
    }


    /**
     * Fields are checked in order name, phone, type, number; the first empty one shows its toast
     * and stops the submit.
     */
    private void checkBeforeRZ() {
        String name = mName.getText().toString().trim();
        String phone = mPhone.getText().toString().trim();
        // The number is trimmed and passed through StringUtil.exChange before the empty check, so
        // it is checked and sent in that converted form.
        String idNum = StringUtil.exChange(mIdNum.getText().toString().trim());

        if (TextUtils.isEmpty(name)) {
            Utils.showToast(mContent, getString(R.string.name_cannot_empty));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
            return;

        }
        if (TextUtils.isEmpty(cardCode)) {
            Utils.showToast(mContent, getString(R.string.card_type_cannot_empty));
            return;

        }
        if (TextUtils.isEmpty(idNum)) {
            Utils.showToast(mContent, getString(R.string.id_card_cannot_empty));
            return;
        }

        showConfirmDialog(name, phone, idNum);
    }

    /**
     * The three values are captured as finals so the confirm listener can send exactly what was
     * validated.
     */
    private void showConfirmDialog(final String xm,final String sjhm,final String zjhm){
        final CommonDialog commonDialog = new CommonDialog(MyOtherRZActivity.this, R.style.MyDialog);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setContent(getString(R.string.confirm_user_info_right))
                .setListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // Submission happens only from the dialog's confirm listener.
                        authenticate(xm,sjhm,zjhm);
                    }
                }).show();
    }

    private void authenticate(String xm, String sjhm, String zjhm) {
        showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("xm",xm);
        map.put("sjhm", sjhm);
        // The type is read from the cardCode field when the request is built, not from the
        // validated values.
        map.put("zjlx",cardCode);
        map.put("zjhm", zjhm);

        NetworkClient.getAPI().otherZjSrrz(NetworkClient.getBodyString(map)).enqueue(
                new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String data) {
                        closeLoading();
                        Gson gson = new Gson();
                        BaseVo vo = gson.fromJson(data, BaseVo.class);
                        // Codes other than 0 and 2 only close the loading view and show nothing
                        // else.
                        if(vo.getCode() == 0){
                            Utils.showToast(mContent, vo.getMsg());
                            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MyInfoActivity to the
                            // front and removes the activities above it, this one included.
                            MyInfoActivity.push(mContent, MyInfoActivity.class,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }else if(vo.getCode() == 2){
                            showRzFailDialog(vo.getMsg());
                        }
                    }

                    @Override
                    public void failure(String msg) {
                        closeLoading();
                        Utils.showToast(mContent, msg);
                    }
                }).callCallback);
    }

    /**
     * Shows the server's failure text in a dialog that touches outside it do not dismiss.
     */
    private void showRzFailDialog(String msg){
        final CommonDialog commonDialog = new CommonDialog(mContent, R.style.MyDialog);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setContent(msg)
                .setCancel("")
                .setListener(null).show();
    }
}
