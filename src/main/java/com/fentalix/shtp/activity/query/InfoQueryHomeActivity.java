/*
 * Shows a three-image menu for violation queries, and each image opens a different screen when
 * tapped. The vehicle image opens the vehicle list. The licence image opens the driver licence
 * query form. The pedestrian image goes straight to the result screen. The class holds no data of
 * its own, so initData has nothing to load and everything happens in bindView.
 */
package com.fentalix.shtp.activity.query;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;

/**
 * 违法信息查询
 */
public class InfoQueryHomeActivity extends BaseActivity {

    private ImageView mTopImg; // 机动车
    private ImageView mMiddleImg; // 驾驶证
    private ImageView mBottomImg; // 行人非机动车

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("违法查询");
        initViews();
    }

    /**
     * Each image gets its picture and its click target here. The layout ids img1 to img3 are only
     * placeholders for the three slots in the shared three-icon layout.
     */
    private void initViews() {
        // 机动车违法信息查询
        mTopImg = (ImageView) findViewById(R.id.img1);
        mTopImg.setImageResource(R.drawable.query_jdc);
        mTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VehicleListActivity.push(mContent, VehicleListActivity.class);
            }
        });

        // 驾驶证违法信息查询
        mMiddleImg = (ImageView) findViewById(R.id.img2);
        mMiddleImg.setImageResource(R.drawable.query_jsz);
        mMiddleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryDriverLicenseIllegalActivity.push(mContent, QueryDriverLicenseIllegalActivity.class);
            }
        });

        // 行人非机动车
        mBottomImg = (ImageView) findViewById(R.id.img3);
        mBottomImg.setImageResource(R.drawable.query_xrfj);
        mBottomImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This case has no input form. The result screen gets the type tag
                // "pedestrian_illegal" and an empty string where the other two queries pass a
                // query object serialized as JSON.
                IllegalResultActivity.push(mContent, IllegalResultActivity.class, "pedestrian_illegal", "");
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
