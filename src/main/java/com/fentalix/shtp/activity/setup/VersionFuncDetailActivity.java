/*
 * Shows the text of one version update entry, reusing the notice layout with its title and bottom
 * area hidden; the entry arrives as JSON in the inherited key_json field.
 */
package com.fentalix.shtp.activity.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.vo.VerFuncVo;

/**
 * 设置模块 - 版本功能介绍 - 详情
 */
public class VersionFuncDetailActivity extends BaseActivity {

    private TextView contentTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_notice;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("更新详情");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Relies on contentTv having been bound in initViews; if parsing yields null, a fixed
        // fallback string is shown instead.
        VerFuncVo.VerBean verBean = new Gson().fromJson(key_json, VerFuncVo.VerBean.class);
        if (verBean != null)
            contentTv.setText(verBean.getText());
        else
            contentTv.setText(getResources().getString(R.string.version_func_fix));
    }

    private void initViews() {
        findViewById(R.id.notice_title).setVisibility(View.GONE);
        findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        contentTv = (TextView) findViewById(R.id.notice_content);
    }

}
