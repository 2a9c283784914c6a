package com.fentalix.shtp.ui;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.LoginSuccessDialogMgr;

/**
 * The base screen of the older version that the ui/ classes are written against, on top of the
 * current BaseActivity: the subclass sets its layout in setContentView(), ButterKnife binds its
 * views, then onAfterCreate runs. The screen is the click listener of its views.
 */
public abstract class UiBaseActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        // 0: BaseActivity leaves the layout to setContentView() below.
        return 0;
    }

    @Override
    public void bindView() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView();
        ButterKnife.bind(this);
        onAfterCreate(savedInstanceState);
    }

    protected void setContentView() {
    }

    protected void onAfterCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
    }

    public String getSimpleName() {
        return getClass().getSimpleName();
    }

    /**
     * The app update check, which the current version runs in LoginSuccessDialogMgr.
     */
    protected void showAppUpdateDialog() {
        new LoginSuccessDialogMgr(mContent, false).startQueryAndShowDialog();
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
