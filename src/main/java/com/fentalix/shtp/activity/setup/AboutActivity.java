/*
 * Shows the app's version: bindView wires the toolbar through initActionById and finds the version
 * label, then initData sets the title and writes "V" plus the result of Utils.getAppVersion into
 * the label.
 */
package com.fentalix.shtp.activity.setup;

import android.os.Bundle;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.util.Utils;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {
    private TextView about_version; // 版本号

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToobar_title("关于");
        setData();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        about_version = (TextView) findViewById(R.id.about_version);
    }

    /**
     * 设置数据
     */
    private void setData() {
        String versionString = Utils.getAppVersion(mContent);
        // With a version string of 2.1.0, the label reads V2.1.0.
        about_version.setText("V" + versionString);
    }
}
