/*
 * Shows a two-image menu for vehicle plate binding: the top image opens VehBindOneActivity and the
 * bottom one opens VehBindHome2Activity.
 */
package com.fentalix.shtp.activity.illegalhandle;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;

/**
 * 机动车号牌绑定
 */
public class VehBindHome1Activity extends BaseActivity {

    private ImageView mTopImg, mBottomImg;

    @Override
    public int getLayoutId() {
        return R.layout.activity_icon_two;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("机动车绑定");
        initViews();
    }


    /**
     * Both images share the activity_icon_two layout with VehBindHome2Activity; only the drawables
     * and targets differ.
     */
    private void initViews(){
        mTopImg = (ImageView) findViewById(R.id.img1);
        mTopImg.setImageResource(R.drawable.bind_veh_1);
        mTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VehBindOneActivity.push(mContent, VehBindOneActivity.class);
            }
        });

        mBottomImg = (ImageView) findViewById(R.id.img2);
        mBottomImg.setImageResource(R.drawable.bind_veh_2);
        mBottomImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VehBindHome2Activity.push(mContent, VehBindHome2Activity.class);
            }
        });
    }

}
