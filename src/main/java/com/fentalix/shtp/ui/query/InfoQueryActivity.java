/*
 * Entry screen with two image buttons: the top one opens the vehicle violation query and the
 * bottom one the driver's license violation query, each started through the push helper with
 * mContent.
 */
package com.fentalix.shtp.ui.query;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.zxinsight.mlink.annotation.MLinkRouter;

/**
 * MLinkRouter registers this activity under the key "illegalQuery", so a link carrying that key
 * routes here.
 */
@MLinkRouter(keys = {"illegalQuery"})
public class InfoQueryActivity extends BaseActivity {

    private ImageView mTopImg;
    private ImageView mBottomImg;

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_info_query);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("信息查询");
        initViews();
    }

    private void initViews(){
        mTopImg = (ImageView) findViewById(R.id.img_query_to);
        // The images are set in code, and each one is wired to open its own query screen.
        mTopImg.setImageResource(R.drawable.jidongche);
        mTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryVehicleIllegalActivity.push(mContent, QueryVehicleIllegalActivity.class);
            }
        });
        mBottomImg = (ImageView) findViewById(R.id.img_query_bo);
        mBottomImg.setImageResource(R.drawable.jiashizheng);
        mBottomImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryDriverLicenseIllegalActivity.push(mContent, QueryDriverLicenseIllegalActivity.class);
            }
        });
    }

}
