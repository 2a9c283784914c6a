/*
 * Shows the signed-in user's vehicles as a sectioned list and offers actions for each vehicle. On
 * every resume, queryVehList posts the user's xm and sfzh and keeps the getVehglList and
 * getVehbdList results in ownerCars and otherCars. transformData then flattens them into
 * VehicleItem rows (title, owner, other) and refills mItems, the list the adapter reads. Owner
 * rows open bind history and policy images, and a driving-licence GIF for 沪 plates. Other rows can
 * be unbound after confirmation, which removes the car locally and rebuilds the rows without a new
 * request. Tapping any vehicle row opens a query web page in WebPayActivity.
 */
package com.fentalix.shtp.activity.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.web.WebPayActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.manager.VehicleManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.network.des.Des3;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.BaseStrRes;
import com.fentalix.shtp.vo.ElecImgVo;
import com.fentalix.shtp.vo.VehicleItem;
import com.fentalix.shtp.vo.VehicleVo;
import com.fentalix.shtp.vo.VehsBean;
import com.fentalix.shtp.vo.WebVo;
import com.fentalix.shtp.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyVehicleInfoActivity extends BaseActivity {

    private static final String TAG = MyVehicleInfoActivity.class.getSimpleName();

    /**
     * Row kinds stored in VehicleItem.type. getItemViewType maps them one-to-one to adapter view
     * types 0, 1 and 2, so any new kind must also raise getViewTypeCount.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_OWNER = 1;
    private static final int TYPE_OTHER = 2;

    /**
     * Created in initViews. transformData calls notifyDataSetChanged on it, so initViews must have
     * run before any response reaches transformData.
     */
    private VehicleListAdapter mAdapter = null;

    private ListView mVehicleListView;

    /**
     * The same list object is handed to the adapter's constructor. transformData therefore refills
     * it with clear and addAll; assigning a new list here would leave the adapter reading the old
     * one.
     */
    private List<VehicleItem> mItems = new ArrayList<>();
    /**
     * Latest vehicle lists from getVehicle, kept so deleteVehicle can drop a car and rebuild the
     * rows without querying again. Each is replaced only when the response carries a non-null
     * list, so a null list in a later response keeps the earlier content.
     */
    private List<VehsBean> ownerCars = new ArrayList<>();
    private List<VehsBean> otherCars = new ArrayList<>();

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("机动车简要信息");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Queries again every time the screen returns to the foreground, so the rows are rebuilt from
     * fresh data after any page opened from here is closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryVehList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_vehicle_info;
    }

    private void initViews() {
        mVehicleListView = (ListView)findViewById(R.id.vehicle_lv);
        mAdapter = new VehicleListAdapter(mContent, mItems);
        mVehicleListView.setAdapter(mAdapter);
    }

    /**
     * Sends the user's xm and sfzh, encoded by getBodyString, and parses the reply as VehicleVo.
     * Both callbacks end in transformData, except when parsing yields null.
     */
    private void queryVehList(){
        Map<String, String> obj = new HashMap<>();
        obj.put("xm", UserManager.getInstance().getXm());
        obj.put("sfzh", UserManager.getInstance().getZjhm());

        NetworkClient.getAPI().getVehicle(NetworkClient.getBodyString(obj)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String responseData) {
                VehicleVo responseDTO = new Gson().fromJson(responseData, VehicleVo.class);
                // A null parse result only shows a toast and leaves the current rows as they are,
                // whereas failure clears them.
                if(null == responseDTO){
                    Utils.showToast(mContent, "获取数据失败");
                    return;
                }
                if (null != responseDTO.getVehglList()){
                    ownerCars = responseDTO.getVehglList();
                }

                if (null != responseDTO.getVehbdList()){
                    otherCars = responseDTO.getVehbdList();
                }
                transformData(ownerCars, otherCars);
            }

            @Override
            public void failure(String message) {
                Utils.showToast(mContent, message);
                // Passing nulls rebuilds the list as just two title rows: the owner header and the
                // no-car message. ownerCars and otherCars keep their old content.
                transformData(null, null);
            }
        }).callCallback);
    }

    /**
     * Produces the flat row list in display order. Example: 2 owner cars and 1 other car give 5
     * rows: owner title, owner, owner, other title, other. With both lists null or empty, the
     * result is the owner title plus the bind_no_car title, 2 rows. The other-car header is added
     * only when at least one other car exists.
     */
    private void transformData(List<VehsBean> list, List<VehsBean> listOther){
        List<VehicleItem> items = new ArrayList<>();
        VehicleItem itemOwner = new VehicleItem();
        itemOwner.setType(TYPE_TITLE);
        itemOwner.setValue(getString(R.string.owner_car));
        items.add(itemOwner);
        if (null != list && list.size() > 0){
            for (VehsBean bean : list){
                VehicleItem item = new VehicleItem();
                item.setType(TYPE_OWNER);
                item.setValue(bean);
                items.add(item);
            }
        } else {
            // The no-car message is itself a TYPE_TITLE row. getView tells it apart from real
            // headers only by comparing its text with the bind_no_car string, so both places must
            // use the same resource.
            itemOwner = new VehicleItem();
            itemOwner.setType(TYPE_TITLE);
            itemOwner.setValue(getString(R.string.bind_no_car));
            items.add(itemOwner);
        }
        if (null != listOther && listOther.size() > 0){
            VehicleItem item = new VehicleItem();
            item.setType(TYPE_TITLE);
            item.setValue(getString(R.string.other_car));
            items.add(item);

            for (VehsBean bean : listOther){
                VehicleItem itemOther = new VehicleItem();
                itemOther.setType(TYPE_OTHER);
                itemOther.setValue(bean);
                items.add(itemOther);
            }
        }

        if(items.size() >= 0){
            // Contents are swapped in place and the adapter is then notified, so ListView never
            // sees a count that disagrees with mItems.
            mItems.clear();
            mItems.addAll(items);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Non-static inner class, so it can use the activity's getString, getResources, showLoading
     * and mContent, and can modify ownerCars and otherCars and call transformData.
     */
    class VehicleListAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private List<VehicleItem> items;

        public VehicleListAdapter(Context context, List<VehicleItem> items) {
            this.mInflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty. Here the activity always passes mItems, which is never
            // null.
            return null == items ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Must cover every value getItemViewType can return (0 to 2), because ListView keeps one
         * recycle pool per view type.
         */
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Unknown type values fall back to 0, so such a row is drawn as a title and getView casts
         * its value to String.
         */
        public int getItemViewType(int position) {
            VehicleItem info = items.get(position);
            int type = info.getType();
            if (TYPE_TITLE == type) {
                return 0;
            } else if (TYPE_OWNER == type) {
                return 1;
            } else if (TYPE_OTHER == type) {
                return 2;
            } else {
                return 0;
            }
        }

        /**
         * On first use for a type, the row layout is inflated and its views are cached in a holder
         * stored as the view's tag. A recycled convertView returns its holder instead. ListView
         * only passes a convertView from the same view type, so each tag cast matches the type
         * being bound.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolderTitle holderTitle = null;
            ViewHolderOwner holderOwner = null;
            ViewHolderOther holderOther = null;
            final VehicleItem item = items.get(position);
            int type = getItemViewType(position);
            if (convertView == null) {
                if (0 == type){
                    holderTitle = new ViewHolderTitle();
                    convertView = mInflater.inflate(R.layout.item_vehicle_bind_title, null);
                    holderTitle.title = (TextView) convertView.findViewById(R.id.title_tv);
                    convertView.setTag(holderTitle);
                } else if (1 == type){
                    holderOwner = new ViewHolderOwner();
                    convertView = mInflater.inflate(R.layout.item_vehicle_bind_info, null);
                    holderOwner.ownerPlate = (TextView) convertView.findViewById(R.id.vehicle_num);
                    holderOwner.ownerUnbindBtn = (Button) convertView.findViewById(R.id.vehicle_unbind_btn);
                    holderOwner.ownerStatusLay = (RelativeLayout) convertView.findViewById(R.id.vehicle_status_layout);
                    holderOwner.ownerStatus = (TextView) convertView.findViewById(R.id.vehicle_state_tv);
                    holderOwner.ownerTimeLay = (RelativeLayout) convertView.findViewById(R.id.vehicle_time_layout);
                    holderOwner.ownerTime = (TextView) convertView.findViewById(R.id.vehicle_time_tv);
                    holderOwner.rlCompulsoryInsurance = (RelativeLayout)convertView.findViewById(R.id.rl_compulsory_insurance);
                    holderOwner.rlElectronicPolicy = (RelativeLayout)convertView.findViewById(R.id.rl_electronic_policy);
                    holderOwner.rlShowDrivingLicense = (RelativeLayout)convertView.findViewById(R.id.rl_show_driving_license);
                    holderOwner.btnCompulsoryInsurance = (Button)convertView.findViewById(R.id.show_ecompulsory_insurance_sign_btn);
                    holderOwner.btnElectronicPolicy = (Button)convertView.findViewById(R.id.show_electronic_policy_sign_btn);
                    holderOwner.btnDrivingLicense = (Button)convertView.findViewById(R.id.show_driving_license_btn);
                    // Owner and other rows share item_vehicle_bind_info. Owner rows show the three
                    // action rows here, while other rows set them INVISIBLE, which hides them but
                    // keeps their space.
                    holderOwner.rlCompulsoryInsurance.setVisibility(View.VISIBLE);
                    holderOwner.rlElectronicPolicy.setVisibility(View.VISIBLE);
                    holderOwner.rlShowDrivingLicense.setVisibility(View.VISIBLE);
                    convertView.setTag(holderOwner);
                } else if (2 == type){
                    holderOther = new ViewHolderOther();
                    convertView = mInflater.inflate(R.layout.item_vehicle_bind_info, null);
                    holderOther.otherPlate = (TextView) convertView.findViewById(R.id.vehicle_num);
                    holderOther.otherUnbindBtn = (Button) convertView.findViewById(R.id.vehicle_unbind_btn);
                    holderOther.otherStatusLay = (RelativeLayout) convertView.findViewById(R.id.vehicle_status_layout);
                    holderOther.otherStatus = (TextView) convertView.findViewById(R.id.vehicle_state_tv);
                    holderOther.otherTimeLay = (RelativeLayout) convertView.findViewById(R.id.vehicle_time_layout);
                    holderOther.otherTime = (TextView) convertView.findViewById(R.id.vehicle_time_tv);
                    holderOther.rlCompulsoryInsurance = (RelativeLayout)convertView.findViewById(R.id.rl_compulsory_insurance);
                    holderOther.rlElectronicPolicy = (RelativeLayout)convertView.findViewById(R.id.rl_electronic_policy);
                    holderOther.rlShowDrivingLicense = (RelativeLayout)convertView.findViewById(R.id.rl_show_driving_license);
                    holderOther.rlCompulsoryInsurance.setVisibility(View.INVISIBLE);
                    holderOther.rlElectronicPolicy.setVisibility(View.INVISIBLE);
                    holderOther.rlShowDrivingLicense.setVisibility(View.INVISIBLE);
                    convertView.setTag(holderOther);
                }
            } else {
                if (0 == type){
                    holderTitle = (ViewHolderTitle) convertView.getTag();
                } else if (1 == type){
                    holderOwner = (ViewHolderOwner) convertView.getTag();
                } else if (2 == type){
                    holderOther = (ViewHolderOther) convertView.getTag();
                }
            }

            if (0 == type){
                holderTitle.title.setText((String) item.getValue());
                // Background and colour are set on every bind because a recycled title view may
                // still carry the no-car styling from another row.
                holderTitle.title.setBackgroundResource(R.color.window_bg);
                holderTitle.title.setTextColor(getResources().getColor(R.color.blue));
                if (getString(R.string.bind_no_car).equals(item.getValue())){
                    holderTitle.title.setBackgroundResource(R.color.white);
                    holderTitle.title.setTextColor(getResources().getColor(R.color.black));
                }
            } else if (1 == type) {
                final VehsBean value = (VehsBean) item.getValue();
                holderOwner.ownerPlate.setText(value.getHphm());
                VehicleManager.getInstance().setPlateColor(holderOwner.ownerPlate, value.getHpzl());
                // On owner rows this button shows the bdnum count through the bind_people_num
                // format. Instead of unbinding, it opens MyBindHistoryActivity with hphm, hpzl and
                // fdjh6 as JSON.
                holderOwner.ownerUnbindBtn.setText(String.format(getString(R.string.bind_people_num), value.getBdnum()));
                holderOwner.ownerUnbindBtn.setOnClickListener(v -> {
                    if (1 == item.getType()){
                        Map<String, String> map = new HashMap<>();
                        map.put("hphm", value.getHphm());
                        map.put("hpzl", value.getHpzl());
                        map.put("fdjh6", value.getFdjh6());
                        BaseActivity.push(mContent, MyBindHistoryActivity.class, "绑定记录", new Gson().toJson(map));
                    }
                });
                if (! TextUtils.isEmpty(value.getZt())){
                    holderOwner.ownerStatusLay.setVisibility(View.VISIBLE);
                    holderOwner.ownerStatus.setText(value.getZt());
                } else {
                    holderOwner.ownerStatusLay.setVisibility(View.GONE);
                }

                if (! TextUtils.isEmpty(value.getYxqz())){
                    holderOwner.ownerTimeLay.setVisibility(View.VISIBLE);
                    holderOwner.ownerTime.setText(value.getYxqz());
                    // Reset to black before the date check because a recycled view may still be
                    // red from another row. The text turns red when DateUtil.isgetDate returns
                    // true for yxqz against today's date.
                    holderOwner.ownerTime.setTextColor(getResources().getColor(R.color.black));
                    if (DateUtil.isgetDate(value.getYxqz(), DateUtil.getOnlyDate())){
                        holderOwner.ownerTime.setTextColor(getResources().getColor(R.color.red));
                    }
                } else {
                    holderOwner.ownerTimeLay.setVisibility(View.GONE);
                }
                // Both policy buttons go through getImageUrl. Their type string, "1" or "3", is
                // sent as policytype, then chooses the dialog content and later the saved file
                // name.
                holderOwner.btnElectronicPolicy.setOnClickListener(v -> getImageUrl(value,"1"));
                holderOwner.btnCompulsoryInsurance.setOnClickListener(v -> {
                    getImageUrl(value,"3");
                });
                //只有沪牌车才有“显示行驶证”
                if(value.getHphm().substring(0, 1).equals("沪")){
                    // setOnClickListener keeps a single listener, so each bind replaces the
                    // listener left on a recycled row by its previous vehicle.
                    holderOwner.btnDrivingLicense.setOnClickListener(v -> getZjzGif(value));
                }else {
                    holderOwner.rlShowDrivingLicense.setVisibility(View.GONE);
                }
                // A tap anywhere else on the row opens the web query for this vehicle.
                convertView.setOnClickListener(v -> startIllegalResult(value));
            } else if (2 == type) {
                final VehsBean value = (VehsBean) item.getValue();
                holderOther.otherPlate.setText(value.getHphm());
                VehicleManager.getInstance().setPlateColor(holderOther.otherPlate, value.getHpzl());
                holderOther.otherUnbindBtn.setText(getString(R.string.unbind_vehicle));
                // Unbinding is offered only on other rows and needs confirmation in CommonDialog.
                // deleteVehicle runs from the dialog's listener.
                holderOther.otherUnbindBtn.setOnClickListener(v -> {
                    if (2 == item.getType()){
                        new CommonDialog(mContent, R.style.MyDialog)
                                .setContent(getString(R.string.is_unbind))
                                .setListener(new CommonDialog.OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        deleteVehicle(value);
                                    }
                                }).show();
                    }
                });
                if (! TextUtils.isEmpty(value.getZt())){
                    holderOther.otherStatusLay.setVisibility(View.VISIBLE);
                    holderOther.otherStatus.setText(value.getZt());
                } else {
                    holderOther.otherStatusLay.setVisibility(View.GONE);
                }

                if (! TextUtils.isEmpty(value.getYxqz())){
                    holderOther.otherTimeLay.setVisibility(View.VISIBLE);
                    holderOther.otherTime.setText(value.getYxqz());
                    holderOther.otherTime.setTextColor(getResources().getColor(R.color.black));
                    if (DateUtil.isgetDate(value.getYxqz(), DateUtil.getOnlyDate())){
                        holderOther.otherTime.setTextColor(getResources().getColor(R.color.red));
                    }
                } else {
                    holderOther.otherTimeLay.setVisibility(View.GONE);
                }
                convertView.setOnClickListener(v -> startIllegalResult(value));
            }

            return convertView;
        }

        /**
         * Requests the driving-licence image using the vehicle's clsbdh and fdjh6, the user's zjhm
         * and the fixed lx and isCut values. The Base64 data is decoded to bytes and passed to
         * MyElectronicDrivingLicenseActivity as the "pic" extra, with hphm as "drivingcode". Empty
         * data closes the loading indicator and opens nothing.
         */
        private void getZjzGif(VehsBean itemOwner) {
            showLoading();
            Map<String, String> map = new HashMap<>();
            map.put("lx","2");
            map.put("clsbdm",itemOwner.getClsbdh());
            map.put("fdjh",itemOwner.getFdjh6());
            map.put("holderCode", UserManager.getInstance().getZjhm());
            map.put("isCut", "0");

            NetworkClient.getAPI().getZjzGif(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                @Override
                public void success(String responseData) {
                    closeLoading();
                    BaseStrRes baseStrRes=new Gson().fromJson(responseData,BaseStrRes.class);
                    String base64 = baseStrRes.getData();
                    if(!TextUtils.isEmpty(base64)){
                        byte[] imgGif = Base64.decode(base64, Base64.DEFAULT);
                        Intent intent = new Intent(mContent, MyElectronicDrivingLicenseActivity.class);
                        intent.putExtra("pic", imgGif);
                        intent.putExtra("drivingcode",itemOwner.getHphm());
                        startActivity(intent);
                    }
                }

                @Override
                public void failure(String message) {
                    closeLoading();
                    Utils.showToast(mContent, message);
                }
            }).callCallback);
        }

        /**
         * Unlike the other requests here, this one builds its body with getBodyNullTokenConstKey
         * and uses the callCallback_const callback. A reply with code 0 passes imageURL to
         * showImageDialog as Base64 image data. Any other code passes msg with type "error", which
         * shows it as plain text.
         */
        private void getImageUrl(VehsBean itemOwner,String polictype) {
            showLoading();
            Map<String, String> map = new HashMap<>();
            map.put("engineno", itemOwner.getEngineno());
            map.put("idcard",UserManager.getInstance().getZjhm());
            map.put("name",UserManager.getInstance().getXm());
            map.put("policyno",itemOwner.getPolicyno());
            map.put("carno",itemOwner.getHphm());
            map.put("policytype",polictype);
            NetworkClient.getAPI().queryPolicyInfos(NetworkClient.getBodyNullTokenConstKey(map,false)).enqueue(new BaseCallCallback(mContent,
                     new BaseCallCallback.InterfaceCall() {
                         @Override
                         public void success(String responseData) {
                             closeLoading();
                             ElecImgVo elecImgVo = new Gson().fromJson(responseData, ElecImgVo.class);
                             if(elecImgVo.getCode() ==0){
                                 showImageDialog(elecImgVo.getImageURL(),itemOwner.getHphm(),polictype);
                             }
                             else
                                 showImageDialog(elecImgVo.getMsg(),itemOwner.getHphm(),"error");
                         }

                         @Override
                         public void failure(String message) {
                             closeLoading();
                             Utils.showToast(mContent, message);
                         }
                     }).callCallback_const);
        }

        // 图片弹窗
        private void showImageDialog(String imageBase64, final String hphm, final String type) {
            // The type decides the content: "error" shows imageBase64 as a message, while "1" and
            // "3" decode it into a zoomable PhotoView with a save button.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
            if (type.equals("error")){
                builder.setMessage(imageBase64);
                builder.setPositiveButton("确定", null);
            } else if(type.equals("1") || type.equals("3")){
                View v = View.inflate(mContent, R.layout.dialog_image_view, null);
                //获得手势缩放ImageView
                PhotoView imageView=(PhotoView)v.findViewById(R.id.iv_image);
                //设置要显示的图片
                byte[] bytes = Base64.decode(imageBase64, 0);
                // Flag 0 is Base64.DEFAULT. decodeByteArray returns null when the bytes are not a
                // decodable image. The bitmap is final because the save button's listener captures
                // it.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imageView.setImageBitmap(bitmap);
                builder.setView(v);
                builder.setPositiveButton("确定", null);
                builder.setNegativeButton("保存到本地", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 检查并请求存储读写权限
                        PermissionManager checkPermission = new PermissionManager(mContent, Constant.PERMS_STORAGE,
                                () -> saveImageToSDCard(bitmap, hphm, type));
                        // saveImageToSDCard is handed to PermissionManager as its callback, with
                        // the storage permissions from Constant.PERMS_STORAGE, and the check
                        // starts here.
                        checkPermission.startCheckPerms();
                    }
                });
            }
            builder.show();
        }

        // 保存图片到本地
        private void saveImageToSDCard(Bitmap bitmap, String hphm, String type) {
            // The file name is hphm plus a suffix chosen by type, e.g. type "1" gives hphm
            // followed by 电子保单. Within this class the method is reached only from showImageDialog
            // with "1" or "3". The result of saveImageSendBroadcast picks the success or failure
            // toast, and the success toast shows FileUtil.getImageFile's path.
            String fileName = "";
            if("1".equals(type)){
                fileName = hphm + "电子保单";
            } else if(type.equals("3")){
                fileName = hphm + "强制险标志";
            } else if(type.equals("2")){
                fileName = hphm + "行驶证";
            } else {
                fileName = hphm + "未知图片";
            }
            if(ImageUtil.saveImageSendBroadcast(mContent, bitmap, fileName, true)){
                showToast(mContent, "图片已保存到" + FileUtil.getImageFile().getPath());
            }else{
                showToast(mContent, "图片下载保存失败");
            }
        }

        /**
         * yzm is the user's phone encoded by Des3 with the user's key and salt. It is sent with
         * hphm, hpzl, fdjh6 and the fixed sjlx and pageNo values. The URL is NetworkClient's base
         * URL, the wfcldetail.jsp path, param from getH5Param and qqsj set to the current time in
         * milliseconds. It is wrapped in a WebVo and pushed to WebPayActivity as JSON.
         */
        private void startIllegalResult(VehsBean vehsBean){
            String three = Des3.encode(UserManager.getInstance().getPhone(), UserManager.getInstance().getKey(), UserManager.getInstance().getSalt());
            Map<String, String> obj = new HashMap<>();
            obj.put("yzm", three);
            obj.put("hphm", vehsBean.getHphm());
            obj.put("hpzl", vehsBean.getHpzl());
            obj.put("fdjh6", vehsBean.getFdjh6());
            obj.put("sjlx", "1");
            obj.put("pageNo", "1");
            StringBuilder h5Url = new StringBuilder(NetworkClient.getURL()).append("apppage/wfcx/wfcldetail.jsp").append("?param=").append(NetworkClient.getH5Param(obj)).append("&qqsj=").append(System.currentTimeMillis());
            WebVo vo = new WebVo("违法查询" , h5Url.toString() );
            BaseActivity.push(mContent, WebPayActivity.class, "违法查询", new Gson().toJson(vo));
        }

        /**
         * Posts the unbind request for this vehicle with the user's xm and sfzh. Failure only
         * toasts and leaves the list as it is.
         */
        final void deleteVehicle(VehsBean item){
            showLoading();
            Map<String, String> map = new HashMap<>();
            map.put("xm", UserManager.getInstance().getXm());
            map.put("sfzh", UserManager.getInstance().getZjhm());
            map.put("hphm", item.getHphm());
            map.put("hpzl", item.getHpzl());
            map.put("fdjh", item.getFdjh6());
            map.put("czsjhm", "");
            map.put("jblx", "1");//解绑

            NetworkClient.getAPI().relieveVehicle(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                @Override
                public void success(String responseData) {
                    closeLoading();
                    Utils.showToast(mContent, getString(R.string.unbind_vehicle_success));
                    // Removes every otherCars entry with the same hphm. x-- after a removal
                    // re-checks the index that the next element shifted into. Example: [A, B, B,
                    // C] without B: x=1 removes, giving [A, B, C]; x drops to 0, then rises to 1
                    // and removes the second B.
                    for (int x=0; x<otherCars.size(); x++) {
                        if (item.getHphm().equals(otherCars.get(x).getHphm())){
                            otherCars.remove(x--);
                        }
                    }

                    // The list is rebuilt from the cached lists without querying again. A fresh
                    // query happens only on the next onResume.
                    transformData(ownerCars, otherCars);
                }

                @Override
                public void failure(String message) {
                    closeLoading();
                    Utils.showToast(mContent, message);
                }
            }).callCallback);
        }


        /**
         * Cached views of a title row, stored as the row's tag.
         */
        public class ViewHolderTitle {
            public TextView title;
        }

        /**
         * Cached views of an owner row, including the three action rows and their buttons.
         */
        public class ViewHolderOwner {
            public TextView ownerPlate;
            public Button ownerUnbindBtn;
            public RelativeLayout ownerStatusLay;
            public TextView ownerStatus;
            public RelativeLayout ownerTimeLay;
            public TextView ownerTime;
            public RelativeLayout rlCompulsoryInsurance;
            public RelativeLayout rlElectronicPolicy;
            public RelativeLayout rlShowDrivingLicense;
            public Button btnCompulsoryInsurance;
            public Button btnElectronicPolicy;
            public Button btnDrivingLicense;
        }

        /**
         * Cached views of an other row. The action rows are kept only so they can be hidden, so
         * this holder has no button fields for them.
         */
        public class ViewHolderOther {
            public TextView otherPlate;
            public Button otherUnbindBtn;
            public RelativeLayout otherStatusLay;
            public TextView otherStatus;
            public RelativeLayout otherTimeLay;
            public TextView otherTime;
            public RelativeLayout rlCompulsoryInsurance;
            public RelativeLayout rlElectronicPolicy;
            public RelativeLayout rlShowDrivingLicense;
        }
    }
}
