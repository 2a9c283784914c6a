/*
 * Lets the logged-in user start a contact-details change for a vehicle (top image) or a driver's
 * license (bottom image). Each tap posts the user's getZjhm value as "sfzh" to its own endpoint
 * and opens the next screen when the result list is non-empty. A null parse or empty list just
 * closes the loader and shows nothing, while a failure shows the message as a toast.
 */
package com.fentalix.shtp.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.login.NoticeActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.DriContactVo;
import com.fentalix.shtp.vo.VehContactVo;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:更改联系方式
 */

public class ChangeContactActivity extends BaseActivity {
    private static final String TAG = "ChangeContactActivity";
    private ImageView mTopImg, mBottomImg;
    private RelativeLayout rl_feedback;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void initData(Bundle _bundle) {
        setToobar_title("联系方式变更");
    }

    private void initViews() {
        mTopImg = (ImageView) findViewById(R.id.img1);
        mTopImg.setImageResource(R.drawable.change_vehicle);
        mTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryVehList();
            }
        });

        mBottomImg = (ImageView) findViewById(R.id.img2);
        mBottomImg.setImageResource(R.drawable.change_driver);
        mBottomImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryDriverInfo();
            }
        });
    }

    // 车辆信息查询
    private void queryVehList() {
        // The loader opened here is closed as the first step of both callbacks.
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("sfzh", UserManager.getInstance().getZjhm());
        NetworkClient.getAPI().getJdcxx(NetworkClient.getBodyString(params)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String s) {
                closeLoading();
                VehContactVo mData = new Gson().fromJson(s, VehContactVo.class);
                if (mData != null && mData.getReslist() != null && mData.getReslist().size() > 0) {
                    // The whole raw response s is passed on with the flag "vehicle", not one
                    // parsed entry, so the next screen receives every vehicle in reslist.
                    ChangeContactVehListActivity.push(mContent, ChangeContactVehListActivity.class, "vehicle", s);
                }
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
            }
        }).callCallback);
    }

    // 驾驶证信息查询
    private void queryDriverInfo() {
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("sfzh", UserManager.getInstance().getZjhm());
        NetworkClient.getAPI().getJszxx(NetworkClient.getBodyString(params)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String s) {
                closeLoading();
                DriContactVo mData = new Gson().fromJson(s, DriContactVo.class);
                if (mData != null && mData.getReslist() != null && mData.getReslist().size() > 0) {
                    // Only the first license record is used. It is re-serialized to JSON and sent
                    // to NoticeActivity under "change_contact_driver", and any further records are
                    // ignored.
                    DriContactVo.DriCotBean info = mData.getReslist().get(0);
                    NoticeActivity.push(mContent, NoticeActivity.class, "change_contact_driver", new Gson().toJson(info));
                }
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
            }
        }).callCallback);
    }


    @Override
    public int getLayoutId() {
        // A shared two-image layout whose img1 and img2 are wired up in initViews.
        return R.layout.activity_icon_two;
    }
}
