/*
 * Shows the signed-in driver's photo record and lets the user save the photo. bindView wires the
 * views and the save button. initData then calls getDrvPhoto with the user's zjhm under the key
 * sfzh. Gson parses the reply into a DriverPhotoVo whose fields fill the text views, and the photo
 * is decoded from Base64. A null parse or a failed call replaces the photo area with a message.
 */
package com.fentalix.shtp.activity.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.DriverPhotoVo;

import java.util.HashMap;
import java.util.Map;

/**
 * 驾驶人照片
 *
 */
public class DriverPhotoActivity extends BaseActivity {


    private LinearLayout mPhotoLayout;
    private ImageView ivDriverPhoto, ivSave;
    /**
     * Bitmap the save button writes; it stays null until a response carries a non-empty zp.
     */
    private Bitmap photo;
    private TextView mEmptyTxt;
    private TextView tvName, tvDriverCard, tvFileNum, tvUpdateDate;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("驾驶人照片");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getDrvPhoto();
    }

    private void initViews() {
        mPhotoLayout = (LinearLayout) findViewById(R.id.photo_layout);
        mEmptyTxt = (TextView) findViewById(R.id.empty_txt);
        ivDriverPhoto = (ImageView) findViewById(R.id.iv_driver_licence_photo);
        ivSave = (ImageView) findViewById(R.id.btn_save);
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves under the user's name from UserManager; the success toast shows only when
                // the call returns true.
                if (ImageUtil.saveImageSendBroadcast(mContent, photo, UserManager.getInstance().getXm(), false)) {
                    showToast(mContent, "图片已保存到/storage/emulated/SHjiaojing/image/");
                } else {
                    showToast(mContent, "下载保存失败");
                }
            }
        });
        tvName = (TextView) findViewById(R.id.tv_name);
        tvDriverCard = (TextView) findViewById(R.id.tv_driver_card);
        tvFileNum = (TextView) findViewById(R.id.tv_file_num);
        tvUpdateDate = (TextView) findViewById(R.id.tv_update_date);
    }

    private void getDrvPhoto() {
        showLoading();
        Map map = new HashMap();
        map.put("sfzh", UserManager.getInstance().getZjhm());
        NetworkClient.getAPI().getDrvPhoto(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                closeLoading();
                Gson gson = new Gson();
                // The whole body is parsed as one DriverPhotoVo; Gson returns null for an empty
                // body, which leads to the empty message.
                DriverPhotoVo vo = gson.fromJson(result, DriverPhotoVo.class);
                if (vo != null) {
                    // The name comes from UserManager, not from the response.
                    tvName.setText(UserManager.getInstance().getXm());
                    tvDriverCard.setText(vo.getSfzmhm());
                    tvFileNum.setText(vo.getDabh());
                    // The update time is reformatted from second precision to minute precision.
                    tvUpdateDate.setText(DateUtil.formatDate(vo.getGxsj(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
                    if (!TextUtils.isEmpty(vo.getZp())) {
                        photo = ImageUtil.base64ToBitmap(vo.getZp());
                        ivDriverPhoto.setImageBitmap(photo);
                    }
                } else {
                    setEmpty("未查询到驾驶人照片");
                }
            }

            @Override
            public void failure(String message) {
                closeLoading();
                Utils.showToast(mContent, message);
                setEmpty(message);
            }
        }).callCallback);
    }

    /**
     * Removes every child of the photo layout, so after this the page shows only the message.
     */
    private void setEmpty(String msg) {
        mPhotoLayout.removeAllViews();
        mEmptyTxt.setVisibility(View.VISIBLE);
        mEmptyTxt.setText(msg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_driver_photo;
    }


}
