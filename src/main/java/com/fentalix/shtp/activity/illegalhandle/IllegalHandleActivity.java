/*
 * Shows a two-choice menu screen titled 违法处理. bindView binds the base views, then wires two
 * images, and each tap opens NoticeActivity with its own key string: vehicle_illegal_handle for
 * the top image and no_vehicle_illegal_handle for the bottom one.
 */
package com.fentalix.shtp.activity.illegalhandle;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.login.NoticeActivity;
import com.fentalix.shtp.base.BaseActivity;

public class IllegalHandleActivity extends BaseActivity {

    private ImageView mTopImg;
    private ImageView mBottomImg;

    //获取布局文件
    @Override
    public int getLayoutId() {
        // Reuses the query screen layout, and initViews relies on it containing the img_query_to
        // and img_query_bo image views.
        return R.layout.activity_info_query;
    }

    //初始化view控件
    @Override
    public void bindView() {
        //绑定控件id
        initActionById(getWindow().getDecorView());
        //初始化view控件
        initViews();
    }

    //初始化view数据
    @Override
    public void initData(Bundle savedInstanceState) {
        //设置topbar标题
        setToobar_title("违法处理");
    }

    private void initViews(){
        mTopImg = (ImageView) findViewById(R.id.img_query_to);
        mTopImg.setImageResource(R.drawable.illegalhandle_vehicle);
        mTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key string is the only argument that differs between the two taps, and the
                // last argument is always an empty string.
                NoticeActivity.push(mContent,NoticeActivity.class,"vehicle_illegal_handle","");
            }
        });
        mBottomImg = (ImageView) findViewById(R.id.img_query_bo);
        mBottomImg.setImageResource(R.drawable.illegalhandle_people);
        mBottomImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoticeActivity.push(mContent,NoticeActivity.class,"no_vehicle_illegal_handle","");
            }
        });
    }

}
