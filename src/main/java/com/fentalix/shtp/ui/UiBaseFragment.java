package com.fentalix.shtp.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.fentalix.shtp.base.BaseFragment;

/**
 * The base fragment of the older version that the ui/ classes are written against, on top of the
 * current BaseFragment: the subclass inflates its view in onCreateViewExt into mViewRoot,
 * ButterKnife binds it, and the parcelable pushed with the fragment is key_valueBundle. The
 * fragment is the click listener of its title bar buttons.
 */
public abstract class UiBaseFragment extends BaseFragment implements View.OnClickListener {

    protected View mViewRoot;
    protected Parcelable key_valueBundle;
    protected ImageView back;
    protected ImageView tab_right_img;

    protected abstract View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initBundle();
        key_valueBundle = key_parcelable;
        rootView = onCreateViewExt(inflater, savedInstanceState);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void bindView() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    public View findViewById(int id) {
        return mViewRoot.findViewById(id);
    }

    public String getSimpleName() {
        return getClass().getSimpleName();
    }

    @Override
    public void initActionById(View layId) {
        super.initActionById(layId);
        back = toolbar_back;
        tab_right_img = toolbar_r_img;
        back.setOnClickListener(this);
        tab_right_img.setOnClickListener(this);
    }

    public void setVisBackView(boolean visible) {
        back.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
