/*
 * Home screen for illegal handling that shows a two-image layout plus a toolbar icon, each of
 * which opens another screen. bindView sets the title and wires the three click listeners, while
 * initData does nothing, so no data is fetched here. The toolbar icon opens a web page for
 * reporting handling problems. The top and bottom images open NoticeActivity with a key that
 * differs per image.
 */
package com.fentalix.shtp.activity.illegalhandle;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.login.NoticeActivity;
import com.fentalix.shtp.activity.web.WebPayActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.vo.WebVo;

public class IllegalHandleHomeActivity extends BaseActivity {

    private ImageView ivFeedBack;

    private ImageView mTopImg;
    private ImageView mBottomImg;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("违法处理");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }


    private void initViews() {
        ivFeedBack = (ImageView) findViewById(R.id.iv_feedback);
        // The toolbar icon gets its own image and is made visible here, then bound to the web
        // report page.
        ivFeedBack.setImageResource(R.drawable.ic_clyc);
        ivFeedBack.setVisibility(View.VISIBLE);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address is the server base URL, then comp/dealComp.jsp, with the H5
                // base as param and the current date from DateUtil as qqsj.
                StringBuilder builder = new StringBuilder(NetworkClient.getURL())
                        .append("comp/dealComp.jsp?param=")
                        .append(NetworkClient.getH5Base())
                        .append("&qqsj=" + DateUtil.getDate());
                WebVo webVo = new WebVo("处理异常", builder.toString());
                // The title and address are wrapped in a WebVo and passed to WebPayActivity as a
                // JSON string, along with the same title.
                push(mContent, WebPayActivity.class, "处理异常", new Gson().toJson(webVo));
            }
        });

        mTopImg = (ImageView) findViewById(R.id.img1);
        mTopImg.setImageResource(R.drawable.illegalhandle_vehicle);
        mTopImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NoticeActivity.push(mContent, NoticeActivity.class, "vehicle_illegal_handle", "");
            }
        });

        mBottomImg = (ImageView) findViewById(R.id.img2);
        mBottomImg.setImageResource(R.drawable.illegalhandle_people);
        mBottomImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the same screen as the top image; only the key differs, pedestrian
                // rather than vehicle.
                NoticeActivity.push(mContent, NoticeActivity.class, "pedestrian_illegal_handle", "");
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_icon_two;
    }
}
