/*
 * Shows a two-entry menu for paying traffic-violation fines, reusing the info-query layout and
 * swapping in payment images. bindView runs initActionById on the decor view and then wires the
 * images, while initData sets the toolbar title. The top image always opens DecidePayActivity. The
 * bottom image opens DriverLicensePayActivity only for users whom UserManager reports as real-name
 * or verified, and otherwise shows an authentication prompt.
 */
package com.fentalix.shtp.activity.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.util.AlertDialogUtil;

/**
 * 违法缴费查询
 */
public class IllegalPayQueryActivity extends BaseActivity {

    private ImageView mTopImg, mBottomImg;

    @Override
    public int getLayoutId() {
        return R.layout.activity_info_query;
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
        mTopImg = (ImageView) findViewById(R.id.img_query_to);
        mTopImg.setImageResource(R.drawable.pay_decide);
        mTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DecidePayActivity.push(mContent, DecidePayActivity.class);
            }
        });

        mBottomImg = (ImageView) findViewById(R.id.img_query_bo);
        mBottomImg.setImageResource(R.drawable.pay_driver_license);
        mBottomImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either flag is enough to continue. A user with neither gets the dialog, and no
                // screen is pushed.
                if (UserManager.getInstance().isTrueNameUser()
                        || UserManager.getInstance().isVerifyUser()) {
                    DriverLicensePayActivity.push(mContent, DriverLicensePayActivity.class);
                } else {
                    new AlertDialogUtil(mContent).showAuthenticateDialog("我的驾驶证已处理违法缴款功能需要进行实人认证，是否继续？");
                }
            }
        });

    }
}
