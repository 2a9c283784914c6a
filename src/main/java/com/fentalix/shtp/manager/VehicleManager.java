/*
 * Singleton that turns plate-colour values into drawable backgrounds and text colours.
 * setPlateColor styles a TextView from one set of two-digit codes and also sets its width.
 * getHpysImg maps a different numeric set, where "1" is yellow rather than "01", and getHpysImg2
 * maps Chinese colour names; both return 0 when nothing matches. The context is the application
 * context taken at first use and serves only for colour lookups.
 */
package com.fentalix.shtp.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.util.UIUtil;

/**
 * 车辆管理
 */
public class VehicleManager {
    private static final String TAG = VehicleManager.class.getSimpleName();

    private Context mContext = null;

    private VehicleManager() {
        mContext = MyApplication.getContext();
    }

    public static VehicleManager getInstance() {
        return VehicleManager.Loader.INSTANCE;
    }

    /**
     * 车牌颜色
     *
     * @param plate      显示车牌的控件
     * @param plateColor 车牌颜色代码
     */
    public void setPlateColor(TextView plate, String plateColor) {
        if (plate == null) {
            return;
        }

        // Assumes the view's parent is a RelativeLayout; the width is reset to 95dp on every call,
        // so a reused view that was 110dp shrinks back.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) plate.getLayoutParams();
        layoutParams.width = UIUtil.dip2px(95);

        // Matching is by whole code within the list, so "07" is found in "01,07,…" but "0" is not.
        // Yellow is tested first.
        if (",01,07,13,14,15,16,17,".contains("," + plateColor + ",")) {//yellow
            plate.setBackgroundResource(R.drawable.plate_yellow);
            plate.setTextColor(mContext.getResources().getColor(R.color.black));
        } else if (",02,08,".contains("," + plateColor + ",")) {//blue
            plate.setBackgroundResource(R.drawable.plate_blue);
            plate.setTextColor(mContext.getResources().getColor(R.color.white));
        } else if ("51".equals(plateColor)) {//yellowGreen
            // Yellow-green and green plates are drawn wider, at 110dp.
            layoutParams.width = UIUtil.dip2px(110);
            plate.setBackgroundResource(R.drawable.plate_yellowgreen);
            plate.setTextColor(mContext.getResources().getColor(R.color.black));
        } else if ("52".equals(plateColor)) {//green
            layoutParams.width = UIUtil.dip2px(110);
            plate.setBackgroundResource(R.drawable.plate_green);
            plate.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            plate.setBackgroundResource(R.drawable.plate_blue);
            plate.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        // The modified params are set again so the new width is applied.
        plate.setLayoutParams(layoutParams);
    }

    /**
     * 获取号牌颜色资源
     *
     * @param hpysm
     * @return 返回id
     */
    public int getHpysImg(String hpysm) {
        // null or "" returns 0, which is not a drawable id, so callers must check before using the
        // result.
        if (!TextUtils.isEmpty(hpysm)) {
            if ("0".equals(hpysm)) {
                return R.drawable.plate_blue;
            } else if ("1".equals(hpysm)) {
                return R.drawable.plate_yellow;
            } else if ("14".equals(hpysm)) {
                return R.drawable.plate_green;
            } else if ("13".equals(hpysm)) {
                return R.drawable.plate_yellowgreen;
            } else if ("2".equals(hpysm)) {
                // "2" gives a black rim drawable rather than a plate background.
                return R.drawable.bg_rim_black;
            }
        }

        return 0;
    }

    /**
     * 获取号牌颜色资源
     *
     * @param hpysm
     * @return 返回id
     */
    public int getHpysImg2(String hpysm) {
        if (!TextUtils.isEmpty(hpysm)) {
            // Matches exact names; for example "黄色" gives plate_yellow, and any other text returns
            // 0.
            if ("蓝色".equals(hpysm)) {
                return R.drawable.plate_blue;
            } else if ("黄色".equals(hpysm)) {
                return R.drawable.plate_yellow;
            } else if ("绿色".equals(hpysm)) {
                return R.drawable.plate_green;
            } else if ("黄绿".equals(hpysm)) {
                return R.drawable.plate_yellowgreen;
            } else if ("其他".equals(hpysm)) {
                return R.drawable.bg_rim_black;
            }
        }

        return 0;
    }


    /**
     * Holder class: INSTANCE is built once, on the first getInstance call.
     */
    private static class Loader {
        static VehicleManager INSTANCE = new VehicleManager();
    }

}
