/*
 * Serves as the entry screen for violation payment, with three tappable images. The toolbar icon
 * opens WebPayActivity on a page built from the server URL, the H5 base parameter and the current
 * date. The top image opens DecidePayActivity. The bottom image opens DriverLicensePayActivity
 * only for a user who is real-name or verified, and shows the authentication dialog to anyone
 * else.
 */
package com.fentalix.shtp.activity.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.web.WebPayActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.WebVo;

/**
 * 违法缴款主界面
 */
public class IllegalPayHomeActivity extends BaseActivity {

    public static String TAG = IllegalPayHomeActivity.class.getSimpleName();

    private ImageView ivFeedBack;
    private ImageView mTopImg;
    private ImageView mBottomImg;

    @Override
    public int getLayoutId() {
        return R.layout.activity_icon_two;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToobar_title("违法缴款");
    }

    private void initViews() {
        ivFeedBack = (ImageView) findViewById(R.id.iv_feedback);
        ivFeedBack.setVisibility(View.VISIBLE);
        ivFeedBack.setImageResource(R.drawable.ic_jkyc);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the page address as server URL + "comp/appealComp.jsp?param=" + the H5
                // base value + "&qqsj=" + today's date from DateUtil, then passes it as JSON in a
                // WebVo.
                StringBuilder sb = new StringBuilder(NetworkClient.getURL())
                        .append("comp/appealComp.jsp?param=")
                        .append(NetworkClient.getH5Base())
                        .append("&qqsj=" + DateUtil.getDate());
                WebVo vo = new WebVo("缴款异常", sb.toString());
                WebPayActivity.push(mContent, WebPayActivity.class, "缴款异常", new Gson().toJson(vo));
            }
        });

        mTopImg = (ImageView) findViewById(R.id.img1);
        mTopImg.setImageResource(R.drawable.pay_decide);
        mTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this screen's TAG and an empty string as the extra arguments.
                DecidePayActivity.push(mContent, DecidePayActivity.class, TAG, "");
            }
        });

        mBottomImg = (ImageView) findViewById(R.id.img2);
        mBottomImg.setImageResource(R.drawable.pay_driver_license);
        mBottomImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either check passing is enough to open the license payment list; only a user
                // failing both sees the dialog.
                if (!UserManager.getInstance().isTrueNameUser() && !UserManager.getInstance().isVerifyUser()) {
                    Utils.showAuthenticateDialog(mContent);
                } else {
                    DriverLicensePayActivity.push(mContent, DriverLicensePayActivity.class);
                }
            }
        });
    }
}
