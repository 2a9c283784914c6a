/*
 * Shows three image entries for electronic documents: the top one opens ElecDriverLicenseActivity,
 * while the middle and bottom ones both open ElecDrivingLicenseActivity with "from" set to "1" for
 * the vehicle licence or "2" for the policy.
 */
package com.fentalix.shtp.activity.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;

public class ElecLicenceHomeActivity extends BaseActivity {

    private ImageView mTopImg;
    private ImageView mMiddleImg;
    private ImageView mBottomImg;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        // TextUtils.isEmpty also covers null, so a missing key_json falls back to the generic 电子证照
        // title.
        if (!TextUtils.isEmpty(key_json)) {
            setToobar_title(key_json);
        } else {
            setToobar_title("电子证照");
        }
        initViews();
    }

    private void initViews() {
        mTopImg = findViewById(R.id.img1);
        mTopImg.setImageResource(R.drawable.dz_jiashizheng);
        mTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                push(mContent, ElecDriverLicenseActivity.class);
            }
        });
        mMiddleImg = findViewById(R.id.img2);
        mMiddleImg.setImageResource(R.drawable.dz_xingshizheng);
        mMiddleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "1" and "2" must match the FromXingShiZheng and FromBaoDan values that
                // ElecDrivingLicenseActivity compares against.
                push(mContent, ElecDrivingLicenseActivity.class, "from", "1");
            }
        });
        mBottomImg = findViewById(R.id.img3);
        mBottomImg.setImageResource(R.drawable.dz_baodan);
        mBottomImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                push(mContent, ElecDrivingLicenseActivity.class, "from", "2");

            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_icon_three;
    }

}
