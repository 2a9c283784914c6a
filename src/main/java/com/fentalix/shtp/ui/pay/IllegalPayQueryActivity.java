/*
 * Entry screen with two images. The top image always opens DecidePayActivity. The bottom image
 * opens DriverLicensePayActivity only when AppSingleton holds a name, an ID number and a getXydj
 * value of "2" or "3"; otherwise it shows a dialog asking the user to complete real-person
 * authentication.
 */
package com.fentalix.shtp.ui.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.util.AlertDialogUtil;

/**
 * 违法缴款入口页面
 */
public class IllegalPayQueryActivity extends BaseActivity {
    private ImageView mTopImg;
    private ImageView mBottomImg;

    @Override
    protected void setContentView() {
        // The info-query layout is reused, and its two images are swapped for this screen's
        // pictures in initViews.
        super.setContentView(R.layout.activity_info_query);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("违法缴款");

        initViews();
    }

    private void initViews() {
        mTopImg = (ImageView) findViewById(R.id.img_query_to);
        mTopImg.setImageResource(R.drawable.decide);
        mTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DecidePayActivity.push(mContent, DecidePayActivity.class);
            }
        });

        mBottomImg = (ImageView) findViewById(R.id.img_query_bo);
        mBottomImg.setImageResource(R.drawable.myillegal);
        mBottomImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three checks must pass. An empty name or ID number, or a getXydj value such
                // as "1", leads to the authentication dialog instead.
                if (!TextUtils.isEmpty(AppSingleton.getXm())
                        && !TextUtils.isEmpty(AppSingleton.getZjhm())
                        && ("2".contentEquals(AppSingleton.getXydj())
                        || "3".contentEquals(AppSingleton.getXydj()))
                ) {
                    DriverLicensePayActivity.push(mContent, DriverLicensePayActivity.class);
                } else {
                    new AlertDialogUtil(mContent).showAuthenticateDialog("我的驾驶证已处理违法缴款功能需要进行实人认证，是否继续？");
                }


            }
        });
    }
}
