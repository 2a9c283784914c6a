/*
 * Screen for asking a blocking vehicle's owner to move their car, by SMS or by voice call. On
 * start it loads the user's plate history and today's remaining move count from the server. Once
 * location permission is granted, it takes one high-accuracy location fix and reverse-geocodes it
 * with AMap's GeocodeSearch, which fills the list of nearby places the user picks a position from.
 * Pressing SMS or voice checks the plate, the position and the remaining count, then asks for
 * confirmation. It then reverse-geocodes the same coordinates again to get the district and
 * submits to the matching endpoint. One listener serves both lookups, and the shared
 * geocodesearchtype flag must be set just before each query to pick its branch.
 */
package com.fentalix.shtp.activity.home;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.amap.api.services.road.Crossroad;
import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.AllCapTransformationMethod;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.CarPositionVo;
import com.fentalix.shtp.vo.HpInfoVo;
import com.fentalix.shtp.vo.MoveVehicleVo;
import com.fentalix.shtp.vo.PlateColorVo;
import com.fentalix.shtp.vo.vo_pst.MoveCarVo_pst;
import com.fentalix.shtp.widget.CarPositionDialog;
import com.fentalix.shtp.widget.CommonDialog;
import com.fentalix.shtp.widget.LoadingDialog;
import com.fentalix.shtp.widget.PlateColorDialog;
import com.fentalix.shtp.widget.ProvinceDialog;
import com.fentalix.shtp.widget.RoadTypeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields that the picker dialogs and the history popup write, and that
 * showMoveCarDialog and the geocode listener read when building the request.
 */
public class SmsMoveCarActivity extends BaseActivity {
    private static final String TAG = "SmsMoveCarActivity";

    private Button message_btn;    //短信
    private EditText mCarPosition;  //车辆位置
    private EditText mPlateNumEdt;  //号牌
    private TextView mProvinceTv;
    private LinearLayout mProvinceLayout;
    private TextView mPlateColor;



    private TextView mRoadType;
    private Button voice_btn;   //电话
    private ImageView ivHistory;

    /**
     * Entries are built from colorStrs in the same order, so index i here matches colorStrs[i];
     * the history click relies on this when it resets the isSelect flags by index.
     */
    private List<PlateColorVo> plateColorList = new ArrayList<>();
    /**
     * Reuses PlateColorVo for road types; only its name and isSelect flag are used, and the name
     * becomes roadStr.
     */
    private List<PlateColorVo> roadTypeList = new ArrayList<>();
    /**
     * Filled only by the reverse-geocode listener; it stays empty until a lookup returns at least
     * one place, and while empty the position field refuses to open the picker.
     */
    private List<CarPositionVo> carPosList = new ArrayList<>();
    private PopupWindow popupWindow;//声明popuWindow

    /**
     * Read by OnGeocodeSearch to decide whether a result submits the request (0) or fills the
     * place list (1); each caller sets it right before calling getFromLocationAsyn.
     */
    private int geocodesearchtype = 0;//0:提交挪车 1:获取车辆位置列表
    private List<HpInfoVo.HpBean> hpListBeans = new ArrayList<>();

    /**
     * The first two characters of the chosen name are sent as the colour code, for example "蓝色号牌"
     * gives "蓝色".
     */
    private String[] colorStrs = new String[]{"蓝色号牌", "黄色号牌", "绿色号牌", "黄绿号牌"};
    private String[] roadStrs = new String[]{"道路", "居民小区", "公共停车场", "其他"};

    /**
     * Prefix that is joined to the typed plate text; it changes through the province dialog or a
     * history entry.
     */
    private String province = "沪";
    private String hpysStr = "";   //号牌颜色
    private String roadStr = "";   //路段
    private String positionStr = "";  //车辆位置
    /**
     * Starts at 0, so submission is refused with the maximum-reached message until
     * getTodayMoveCarNum succeeds and stores a positive count.
     */
    private int remainMoveNum = 0;    //移车剩余次数
    /**
     * Device coordinates from the last successful fix; if no fix arrives they stay 0, and the
     * submit lookup still queries with them.
     */
    private double latitude = 0, longitude = 0;
    private double selectlatitude = 0, selectlongitude = 0;
    private String plateNum = "", address = "";
    /**
     * Set to "1" by the SMS button and "3" by the voice button before the confirmation dialog
     * opens; it picks the label, the endpoint and the value sent in the request.
     */
    private String sjlx = "";

    private GeocodeSearch geocodeSearch;

    /**
     * Created in initLocation before the permission check, because the permission success callback
     * calls startLocation, which needs this client.
     */
    private AMapLocationClient mlocationClient;
    //声明定位回调监听器
    private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // An error code of 0 marks a usable fix; any other code, or a null location, falls
            // through to the failure toast.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                latitude = aMapLocation.getLatitude();
                longitude = aMapLocation.getLongitude();
                Log.w(TAG, "aMap api latitude:" + latitude + ",longitude:" + longitude);
                // Marks the coming reverse-geocode result as a place-list lookup rather than a
                // submission.
                geocodesearchtype = 1;
                LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
                // Searches within 100 metres of the fix, with the point given in AMap's own
                // coordinate system.
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, "autonavi");
                geocodeSearch.getFromLocationAsyn(query);
            } else {
                // Closes the loading dialog that startLocation opened, since no geocode callback
                // will follow to close it.
                closeLoading();
                Utils.showToast(mContent, getString(R.string.get_position_failure));
            }
        }
    };

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("一键挪车");
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sms_move_car;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The search object and its listener must exist before location starts, because the
        // location listener calls geocodeSearch as soon as a fix arrives.
        geocodeSearch = new GeocodeSearch(this);
        //设置监听
        geocodeSearch.setOnGeocodeSearchListener(new OnGeocodeSearch());
        // initLocation has to run before checkLocalPermission, since a granted permission starts
        // location on mlocationClient at once.
        initLocation();
        checkLocalPermission();
        getTodayMoveCarNum();
        getHpInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A 30-second watchdog, the same as the location HTTP timeout: if a loading dialog is
        // still showing then, it is closed and a timeout message is shown; a new one is posted on
        // every resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LoadingDialog.isShow()) {
                    closeLoading();
                    Utils.showToast(mContent, getString(R.string.get_position_outtime));
                }
            }
        }, 30000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁定位客户端
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
    }

    //获取号牌号码历史
    private void getHpInfo() {
        // Sends an empty body; the server decides whose history to return.
        Map<String, Object> map = new HashMap<>();
        NetworkClient.getAPI().getHphmHc(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                HpInfoVo hpInfoVo = new Gson().fromJson(result, HpInfoVo.class);
                // Replaces the whole history list; until this response arrives the history popup
                // opens with no rows.
                hpListBeans = hpInfoVo.getData();
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
            }
        }).callCallback);
    }

    /**
     * Builds the colour and road lists first, because the defaults below read index 0 of each.
     */
    private void initViews() {
        for (int i = 0; i < colorStrs.length; i++) {
            PlateColorVo plate = new PlateColorVo(colorStrs[i]);
            plateColorList.add(plate);
        }
        for (int i = 0; i < roadStrs.length; i++) {
            PlateColorVo roadType = new PlateColorVo(roadStrs[i]);
            roadTypeList.add(roadType);
        }


        //选择省
        mProvinceLayout = (LinearLayout) findViewById(R.id.province_layout);
        mProvinceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProvinceDialog();
            }
        });
        mProvinceTv = (TextView) findViewById(R.id.province);

        //号牌
        mPlateNumEdt = (EditText) findViewById(R.id.plate_num_edt);
        // Shows the plate text in capitals as it is typed.
        mPlateNumEdt.setTransformationMethod(new AllCapTransformationMethod());

        //号牌颜色
        mPlateColor = (TextView) findViewById(R.id.plate_color_tv);
        // Preselects the first colour so that hpysStr is never empty by default and the plate
        // check in showMoveCarDialog always runs.
        plateColorList.get(0).isSelect = 1;
        hpysStr = plateColorList.get(0).getColorName();
        mPlateColor.setText(hpysStr);
        mPlateColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlateColorDialog();
            }
        });
        //路段
        mRoadType = (TextView) findViewById(R.id.road_type_tv);
        roadTypeList.get(0).isSelect = 1;
        roadStr = roadTypeList.get(0).getColorName();
        mRoadType.setText(roadStr);
        mRoadType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoadTypeDialog();
            }
        });
        //车辆位置
        mCarPosition = (EditText) findViewById(R.id.car_position_edt);
        mCarPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position can only be chosen from looked-up places; with none loaded, tapping
                // reports the location failure instead of opening an empty picker.
                if (carPosList.size() == 0) {
                    Utils.showToast(mContent, getString(R.string.get_position_failure));
                    return;
                }
                showCarPosDialog();
            }
        });
        //短信按钮
        message_btn = (Button) findViewById(R.id.message_btn);
        message_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sjlx = "1";
                showMoveCarDialog();
            }
        });
        //语音按钮
        voice_btn = (Button) findViewById(R.id.voice_btn);
        voice_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sjlx = "3";
                showMoveCarDialog();
            }
        });
        //历史记录
        ivHistory = (ImageView) findViewById(R.id.iv_history);
        ivHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the history icon toggles the popup: it closes an open one, otherwise it
                // builds a new one from the current hpListBeans.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showPlateHistory(hpListBeans);
                }
            }
        });
    }

    private void initLocation() {
        mlocationClient = new AMapLocationClient(this.getApplicationContext());
        mlocationClient.setLocationListener(mAMapLocationListener);
    }

    private void checkLocalPermission() {
        // Only the success path is wired up here: a granted permission starts locating, and no
        // denial handler is set in this file.
        final PermissionManager permissionManager = new PermissionManager(mContent);
        permissionManager.setPermsCallBack(new PermissionManager.PermsCallBack() {
            @Override
            public void success() {
                startLocation();
            }
        });
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        permissionManager.startCheckSuccess(permissions);
    }

    private void getTodayMoveCarNum() {
        Map<String, Object> map = new HashMap<>();
        // The count is requested for the logged-in user, identified by phone number.
        map.put("username", UserManager.getInstance().getPhone());
        NetworkClient.getAPI().moveVehCount(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // sycount is the remaining number of moves; if the body cannot be parsed,
                    // remainMoveNum keeps its earlier value, which is 0 on first load.
                    remainMoveNum = obj.getInt("sycount");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String msg) {
                Utils.showToast(mContent, msg);
            }
        }).callCallback);
    }

    //选择省
    private void showProvinceDialog() {
        ProvinceDialog provinceDialog = new ProvinceDialog(mContent);
        provinceDialog.setListener(new ProvinceDialog.OnClickProvince() {
            @Override
            public void onProvince(String str) {
                // Updates both the stored prefix and its label, so the next submission uses the
                // newly chosen province.
                province = str;
                mProvinceTv.setText(province);
                provinceDialog.dismiss();
            }
        }).show();
    }

    //选择号牌颜色
    private void showPlateColorDialog() {
        final PlateColorDialog plateColorDialog = new PlateColorDialog(this, R.style.MyDialog);
        plateColorDialog.setContent(plateColorList).setListener(new PlateColorDialog.OnClickPlateListener() {
            @Override
            public void OnClickPlate(PlateColorVo plate) {
                // Marks the chosen entry, which the dialog receives through plateColorList the
                // next time it opens.
                plate.isSelect = 1;
                hpysStr = plate.getColorName();
                mPlateColor.setText(hpysStr);
                plateColorDialog.dismiss();
            }
        }).show();
    }

    //选择路段
    private void showRoadTypeDialog() {
        final RoadTypeDialog roadTypeDialog = new RoadTypeDialog(this, R.style.MyDialog);
        roadTypeDialog.setContent(roadTypeList).setListener(new RoadTypeDialog.OnClickRoadListener() {
            @Override
            public void OnClickRoad(PlateColorVo type) {
                roadStr = type.getColorName();
                mRoadType.setText(roadStr);
                roadTypeDialog.dismiss();
            }
        }).show();
    }

    //选择车辆位置
    private void showCarPosDialog() {
        final CarPositionDialog carPositionDialog = new CarPositionDialog(this, R.style.MyDialog);
        carPositionDialog.setContent(carPosList).setListener(new CarPositionDialog.OnClickPositionListener() {
            @Override
            public void OnClickPosition(CarPositionVo position) {
                // Shows the chosen place's name in the position field, which showMoveCarDialog
                // later reads as the address.
                positionStr = position.getName();
                mCarPosition.setText(positionStr);
                selectlatitude = position.getLatitude();
                selectlongitude = position.getLongitude();
                carPositionDialog.dismiss();
            }
        }).show();
    }

    /**
     * 显示号牌历史记录下拉框
     *
     * @param plateHistorys
     */
    private void showPlateHistory(final List<HpInfoVo.HpBean> plateHistorys) {
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_localselector, null);
        popupWindow = new PopupWindow(view);
        //设置PopupWindow宽度为当前控件宽度
        popupWindow.setWidth(mPlateNumEdt.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView mListLocals = view.findViewById(R.id.list_locals);

        List<Map<String, Object>> datas = new ArrayList<>();
        // Shows at most three entries, for example 5 history items give 3 rows and 2 items give 2
        // rows.
        int count = plateHistorys.size() < 3 ? plateHistorys.size() : 3;
        for (int i = 0; i < count; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("hphm", plateHistorys.get(i).getHPHM());
            datas.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(this, datas, R.layout.item_local,
                new String[]{"hphm"}, new int[]{R.id.tv_local});
        mListLocals.setAdapter(adapter);

        mListLocals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes plateHistorys directly; this works because the rows
                // were built from the first items in the same order.
                String hphm = plateHistorys.get(position).getHPHM();
                // Adds the suffix so the value matches a colorStrs entry, for example "黄色" becomes
                // "黄色号牌".
                String colorName = plateHistorys.get(position).getHPYS() + "号牌";
                // Splits the stored plate into its one-character province and the rest, for
                // example "沪A12345" gives province "沪" and field text "A12345".
                province = hphm.substring(0, 1);
                mProvinceTv.setText(province);
                mPlateNumEdt.setText(hphm.substring(1));
                hpysStr = colorName;
                mPlateColor.setText(colorName);


                // Clears every colour flag, then sets the one whose name matches, so the colour
                // dialog opens on the history entry's colour; if nothing matches, none is flagged.
                for (int i = 0; i < colorStrs.length; i++) {
                    plateColorList.get(i).isSelect = 0;
                    if (colorStrs[i].equals(colorName)) {//选中
                        plateColorList.get(i).isSelect = 1;
                    }
                }
                popupWindow.dismiss();
            }
        });


        // 点击外部可以取消
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.white));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAsDropDown(mPlateNumEdt);
    }


    //弹出移车提示框
    private void showMoveCarDialog() {
        String plateNo = StringUtil.exChange(mPlateNumEdt.getText().toString().trim());
        if (TextUtils.isEmpty(plateNo)) {
            Utils.showToast(mContent, getString(R.string.plate_cannot_empty));
            return;
        }
        // The full plate is the province character followed by the normalised typed text, and it
        // is what gets validated and submitted.
        plateNum = province + plateNo;
        if (!TextUtils.isEmpty(hpysStr)) {
            // The plate is checked together with the colour code taken from the first two
            // characters of the colour name.
            boolean isVilid = StringUtil.isNumberPlate2(plateNum, hpysStr.substring(0, 2));
            if (!isVilid) {
                Utils.showToast(mContent, getString(R.string.plate_num_error));
                return;
            }
        }

        // The address is whatever the position field holds, either a chosen place or the first
        // place filled in automatically after location.
        address = mCarPosition.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            Utils.showToast(mContent, getString(R.string.input_position_info));
            return;
        }
        // Stops here when no moves are left for today, or when the count never loaded.
        if (remainMoveNum == 0) {
            Utils.showToast(mContent, getString(R.string.reach_move_car_max_num));
            return;
        }
        String str = "";
        // Voice requests ("3") are labelled as a phone call in the confirmation; every other value
        // is labelled as SMS.
        if ("3".equals(sjlx)) {
            str = String.format(getString(R.string.confirm_move_car), "电话", plateNum, remainMoveNum);
        } else {
            str = String.format(getString(R.string.confirm_move_car), "短信", plateNum, remainMoveNum);
        }
        CommonDialog moveCarDialog = new CommonDialog(mContent, R.style.MyDialog);
        // Only the dialog's buttons can close it, so a stray tap outside cannot cancel the request
        // by accident.
        moveCarDialog.setCanceledOnTouchOutside(false);
        moveCarDialog.setContent(str).setListener(new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                showLoading();
                // Sets the flag before querying so the listener builds and sends the request,
                // using the current device coordinates, not the chosen place's.
                geocodesearchtype = 0;
                LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, "autonavi");
                geocodeSearch.getFromLocationAsyn(query);
            }
        }).show();
    }

    private void noticeMoveCar(final MoveCarVo_pst vo) {
        // Shows loading for the network call; both callbacks close it.
        showLoading();
        NetworkClient.getAPI().MoveVehicle(NetworkClient.getBodyString(vo)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                closeLoading();
                MoveVehicleVo moveVehicleVo = new Gson().fromJson(result, MoveVehicleVo.class);
                if (!TextUtils.isEmpty(moveVehicleVo.getMsg())) {
                    Utils.showToast(mContent, moveVehicleVo.getMsg());
                }
                // A code of 0 means the request was accepted: the request, now carrying the server
                // id and type "2", is saved under the move-car key as JSON, the result screen
                // opens, and this one finishes. Other codes show only the server message.
                if (moveVehicleVo.getCode() == 0) {//成功
                    vo.setId(moveVehicleVo.getId());
                    vo.setSjlx("2");
                    SharedPrefUtil.putString(SharedPrefUtil.getMoveCarInfoKey(), new Gson().toJson(vo));
                    SmsMoveResultActivity.push(mContent, SmsMoveResultActivity.class);
                    finish();
                }
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
            }
        }).callCallback);
    }

    private void noticeMoveCarYY(final MoveCarVo_pst vo) {
        showLoading();
        NetworkClient.getAPI().MoveVehicleYY(NetworkClient.getBodyString(vo)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                closeLoading();
                MoveVehicleVo moveVehicleVo = new Gson().fromJson(result, MoveVehicleVo.class);
                if (!TextUtils.isEmpty(moveVehicleVo.getMsg())) {
                    Utils.showToast(mContent, moveVehicleVo.getMsg());
                }
                if (moveVehicleVo.getCode() == 0) {//成功
                    vo.setId(moveVehicleVo.getId());
                    // Same success handling as noticeMoveCar, except the saved request is given
                    // type "4".
                    vo.setSjlx("4");
                    SharedPrefUtil.putString(SharedPrefUtil.getMoveCarInfoKey(), new Gson().toJson(vo));
                    SmsMoveResultActivity.push(mContent, SmsMoveResultActivity.class);
                    finish();
                }
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
            }
        }).callCallback);
    }

    private void startLocation() {
        // The loading dialog is closed by a failed fix, by the geocode result, or by the 30-second
        // watchdog in onResume.
        showLoading();
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setHttpTimeOut(30000);//设置网络请求超时时间
        option.setNeedAddress(true);//返回逆地理地址信息
        option.setLocationCacheEnable(false);//不使用缓存定位
        // Asks for a single fix, so the listener fires once for each startLocation call.
        option.setOnceLocation(true);
        mlocationClient.setLocationOption(option);
        mlocationClient.startLocation();
    }

    //坐标转地址回调接口
    class OnGeocodeSearch implements GeocodeSearch.OnGeocodeSearchListener {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            // Closes loading before branching; the submit branch then reopens it in noticeMoveCar
            // or noticeMoveCarYY.
            closeLoading();
            if (i == AMapException.CODE_AMAP_SUCCESS && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                if (geocodesearchtype == 0) {//提交挪车
                    // Builds the request from the form state: the plate, the two-character colour
                    // code, the road type, the address, the coordinates joined as "lat,lng", the
                    // type, an empty value, the remaining count and the district from this lookup.
                    MoveCarVo_pst vo = new MoveCarVo_pst(plateNum, hpysStr.substring(0, 2), roadStr, address,
                            latitude + "," + longitude, sjlx, "", remainMoveNum, regeocodeAddress.getDistrict());
                    if ("3".equals(sjlx)) {
                        noticeMoveCarYY(vo);
                    } else {
                        noticeMoveCar(vo);
                    }
                } else if (geocodesearchtype == 1) {//位置
                    List<PoiItem> poiItems = regeocodeAddress.getPois();
                    List<Crossroad> crossroads = regeocodeAddress.getCrossroads();
                    List<RegeocodeRoad> roads = regeocodeAddress.getRoads();
                    List<CarPositionVo> tempList = new ArrayList<>();
                    // Collects places in a fixed order: points of interest first, then crossroads,
                    // then roads, and the picker lists them in that order.
                    for (PoiItem poiItem : poiItems) {
                        CarPositionVo position = new CarPositionVo(poiItem.getTitle(), poiItem.getSnippet());
                        position.setLatitude(poiItem.getLatLonPoint().getLatitude());
                        position.setLongitude(poiItem.getLatLonPoint().getLongitude());
                        tempList.add(position);
                    }
                    if (crossroads != null) {
                        for (Crossroad crossroad : crossroads) {
                            String firstName = crossroad.getFirstRoadName();
                            String secondName = crossroad.getSecondRoadName();
                            CarPositionVo position = new CarPositionVo(firstName + "与" + secondName + "交叉口", "");
                            // Crossroads get the device's own coordinates, since only their road
                            // names are read here.
                            position.setLatitude(latitude);
                            position.setLongitude(longitude);
                            tempList.add(position);
                        }
                    }

                    if (roads != null) {
                        for (RegeocodeRoad road : roads) {
                            CarPositionVo position = new CarPositionVo(road.getName(), "");
                            position.setLatitude(road.getLatLngPoint().getLatitude());
                            position.setLongitude(road.getLatLngPoint().getLongitude());
                            tempList.add(position);
                        }
                    }
                    // The old list is replaced only when this lookup found something, so an empty
                    // result keeps the previous places.
                    if (tempList.size() > 0) {//同步至界面数据
                        carPosList.clear();
                        carPosList.addAll(tempList);
                    }
                    // Auto-selects the first place and writes it into the position field, so the
                    // address is filled without the user opening the picker.
                    if (carPosList.size() > 0) {
                        carPosList.get(0).isSelect = 1;
                        positionStr = carPosList.get(0).getName();
                        mCarPosition.setText(carPosList.get(0).getName());
                    }
                }
            } else {
                // A failed status or an empty result shows the not-found message; it covers both
                // the submit and the place-list lookups.
                Utils.showToast(mContent, getString(R.string.not_query_position));
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        }
    }
}
