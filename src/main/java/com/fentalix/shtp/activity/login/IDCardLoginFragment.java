/*
 * Lets a user log in with an identity document number and password. initData fetches the document
 * types and fills the parallel name and code lists behind the spinner. Choosing a type stores its
 * code, clears both fields and swaps the number field's input filters. The login button runs
 * checkBeforeLogin, which checks the agreement flag, type, number and password. It then passes a
 * LoginAccount to the host activity through LoginListener with login type 2.
 */
package com.fentalix.shtp.activity.login;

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
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.AllCapTransformationMethod;
import com.fentalix.shtp.util.CodeInputFilter;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.CardTypeVo;
import com.fentalix.shtp.vo.req.LoginAccount;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDCardLoginFragment extends BaseFragment {

    /**
     * Code sent to the type lookup to ask for every document type.
     */
    private static final String ALL = "0";  // 全部类型证件 0
    /**
     * Names shown in the spinner; cardCodes holds the matching code at the same index, so both
     * lists are cleared and filled together.
     */
    private List<String> cardNames = new ArrayList<>();
    private List<String> cardCodes = new ArrayList<>();
    private Spinner mIdType;
    private EditText mLoginCardNum, mLoginPassword;
    private Button mLoginBtn;

    private ArrayAdapter<String> mAdapter;
    /**
     * Stays empty until a spinner item is chosen, which is how checkBeforeLogin detects that no
     * type is set, for example when the type list failed to load.
     */
    private String cardCode = "";
    private LoginListener loginListener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_idcard_login;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getLoginCardType();
    }

    @Override
    public void bindView() {
        // Only a host that implements LoginListener receives login requests; otherwise
        // loginListener stays null and a valid login does nothing.
        if (getActivity() instanceof LoginListener) {
            this.loginListener = (LoginListener) getActivity();
        }

        initViews();
    }

    private void initViews() {
        mIdType = rootView.findViewById(R.id.id_type);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, cardNames);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mIdType.setAdapter(mAdapter);
        mIdType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both lists, so the code taken here matches the name shown.
                cardCode = cardCodes.get(position);

                // 清空之前的输入
                mLoginCardNum.setText("");
                mLoginPassword.setText("");

                // 在不同的类型下设置不同的输入规则
                if (cardCode.equals("A")) { // 身份证号
                    // Type A gets filter mode 1 and an 18-character cap; every other code gets
                    // mode 2 and a 30-character cap.
                    mLoginCardNum.setFilters(new InputFilter[]{new CodeInputFilter(1), new InputFilter.LengthFilter(18)});
                } else {
                    mLoginCardNum.setFilters(new InputFilter[]{new CodeInputFilter(2), new InputFilter.LengthFilter(30)});
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Looked up after the listener is attached; the listener reads it only on a later
        // selection, by which time it is set.
        mLoginCardNum = rootView.findViewById(R.id.login_idcard_num);
        mLoginCardNum.setTransformationMethod(new AllCapTransformationMethod());
        mLoginPassword = rootView.findViewById(R.id.login_password);

        mLoginBtn = rootView.findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBeforeLogin();
            }
        });
    }

    // 获取登录的证件类型
    private void getLoginCardType() {
        Map<String, String> params = new HashMap<>();
        params.put("code", ALL);
        NetworkClient.getAPI().getSrrzZjlx(NetworkClient.getBodyNullTokenConstKey(params))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {

            @Override
            public void success(String result) {
                Gson gson = new Gson();
                CardTypeVo cardTypeVo = gson.fromJson(result, CardTypeVo.class);
                // An empty list leaves the previous entries and selection as they were.
                if (cardTypeVo != null && cardTypeVo.getZjlxList().size() > 0) {
                    cardNames.clear();
                    cardCodes.clear();
                    for (CardTypeVo.ZjlxBean zjlxBean : cardTypeVo.getZjlxList()) {
                        cardNames.add(zjlxBean.getDMSM1());
                        cardCodes.add(zjlxBean.getDMZ());
                    }
                    mAdapter.notifyDataSetChanged();
                    // Moves the spinner back to the first entry of the refreshed list.
                    mIdType.setSelection(0);
                }
            }

            @Override
            public void failure(String failure) {
                Utils.showToast(mContent, failure);
            }
        }).callCallback_const);
    }


    private void checkBeforeLogin() {
        if (!LoginActivity.isAgree) {
            Utils.showToast(mContent, getString(R.string.you_should_agree_to_service_agreement));
            return;
        }

        if (TextUtils.isEmpty(cardCode)) {
            Utils.showToast(mContent, getString(R.string.card_type_cannot_empty));
            return;
        }

        String cardNum = mLoginCardNum.getText().toString().trim();
        // exChange runs on the trimmed text before the empty check, so the check sees its output.
        cardNum = StringUtil.exChange(cardNum);
        if (TextUtils.isEmpty(cardNum)) {
            Utils.showToast(mContent, getString(R.string.id_card_cannot_empty));
            return;
        }

        // 在选择身份证号的情况下，进行校验
        if (cardCode.equals("A")) {
            // Only type A goes through IDCardValidate; a non-empty returned message blocks login,
            // while a ParseException is only logged and login goes on.
            try {
                String errorMsg = StringUtil.IDCardValidate(cardNum);
                if (!TextUtils.isEmpty(errorMsg)) {
                    Utils.showToast(mContent, errorMsg);
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String password = mLoginPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Utils.showToast(mContent, getString(R.string.pwd_cannot_empty));
            return;
        }

        // Type 2 marks document login; the three-argument LoginAccount carries the type code,
        // number and password.
        if (loginListener != null) {
            LoginAccount account = new LoginAccount(cardCode, cardNum, password);
            loginListener.getPoi(2, account);
        }
    }
}
