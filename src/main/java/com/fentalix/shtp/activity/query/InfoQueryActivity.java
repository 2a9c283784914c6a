/*
 * Presents an information-query menu whose two image entries push the vehicle violation query
 * screen and the driver-license violation query screen. It shares activity_info_query with the
 * fine-payment menu, so the same two ImageView ids get different images and targets here.
 * MLinkRouter registers the class under the key illegalQuery.
 */
package com.fentalix.shtp.activity.query;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.zxinsight.mlink.annotation.MLinkRouter;

@MLinkRouter(keys = {"illegalQuery"})
public class InfoQueryActivity extends BaseActivity {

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
        setToobar_title("信息查询");
    }

    // Neither entry checks the user's login or verification state, unlike the payment menu; both
    // push their screen on every tap.
    private void initViews() {
        mTopImg = (ImageView) findViewById(R.id.img_query_to);
        mTopImg.setImageResource(R.drawable.query_jdc);
        mTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QueryVehicleIllegalActivity.push(mContent, QueryVehicleIllegalActivity.class);
            }
        });

        mBottomImg = (ImageView) findViewById(R.id.img_query_bo);
        mBottomImg.setImageResource(R.drawable.query_jsz);
        mBottomImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QueryDriverLicenseIllegalActivity.push(mContent, QueryDriverLicenseIllegalActivity.class);
            }
        });

    }
}
