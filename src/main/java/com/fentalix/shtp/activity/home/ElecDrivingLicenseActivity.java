/*
 * Lists the signed-in user's vehicles and lets them open an electronic document for each of their
 * own cars, either the electronic vehicle licence or the insurance policy images, depending on
 * whether key_json equals "1" or "2". queryVehList posts the user's xm and Zjhm values, and
 * transformData flattens the two returned vehicle lists into mItems as title, owner and other rows
 * before notifying the adapter. VehicleListAdapter draws each row by its type. Buttons on owner
 * rows start further requests whose results either open MyElectronicDrivingLicenseActivity or show
 * a dialog, and the dialog image can be saved after a storage permission check.
 */
package com.fentalix.shtp.activity.home;

import android.app.AlertDialog;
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
import com.fentalix.shtp.activity.my.MyElectronicDrivingLicenseActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.manager.VehicleManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.BaseStrRes;
import com.fentalix.shtp.vo.ElecImgVo;
import com.fentalix.shtp.vo.VehicleItem;
import com.fentalix.shtp.vo.VehicleVo;
import com.fentalix.shtp.vo.VehsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElecDrivingLicenseActivity extends BaseActivity {

    private static final String TAG = "ElecDrivingLicenseActivity";
    private ListView mVehicleListView;
    private VehicleListAdapter mAdapter = null;
    /**
     * Row kinds stored in VehicleItem.type; the values 0 to 2 double as adapter view types, so
     * they must stay below getViewTypeCount (3).
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_OWNER = 1;
    private static final int TYPE_OTHER = 2;
    /**
     * Modes compared with key_json: "1" shows only the vehicle licence section on owner rows, "2"
     * shows the three policy sections; any other value leaves those sections at their layout
     * defaults.
     */
    private static final String FromXingShiZheng= "1";
    private static final String FromBaoDan= "2";

    /**
     * Backing list shared with mAdapter by reference; transformData replaces its contents in place
     * rather than assigning a new list, so the adapter sees every change.
     */
    private List<VehicleItem> mItems = new ArrayList<>();
    /**
     * Last vehicle lists received; a response whose list is null keeps the previous list here,
     * which starts out empty.
     */
    private List<VehsBean> ownerCars = new ArrayList<>();
    private List<VehsBean> otherCars = new ArrayList<>();

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        // The toolbar title follows the same key_json mode as the owner rows: "1" gives the
        // vehicle licence title, anything else the policy title.
        if (FromXingShiZheng.equals(key_json)) {
            setToobar_title("电子行驶证");
        } else {
            setToobar_title("电子保单");
        }
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_vehicle_info;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // transformData dereferences mAdapter, so the adapter built in initViews must exist before
        // this request's response arrives.
        queryVehList();
    }

    private void initViews() {
        mVehicleListView = findViewById(R.id.vehicle_lv);
        mAdapter = new VehicleListAdapter(mContent, mItems);
        mVehicleListView.setAdapter(mAdapter);
    }

    // queries the user's own cars and other bound cars
    private void queryVehList() {
        // The request body is built from the user's xm and Zjhm (sent under "sfzh") by
        // NetworkClient.getBodyString.
        Map<String, Object> map = new HashMap<>();
        map.put("xm", UserManager.getInstance().getXm());
        map.put("sfzh", UserManager.getInstance().getZjhm());

        NetworkClient.getAPI().getVehicle(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String respStr) {
                        VehicleVo vo = new Gson().fromJson(respStr, VehicleVo.class);
                        // A null parse result, as Gson gives for an empty body, shows a toast and
                        // leaves the list untouched.
                        if(vo == null) {
                            Utils.showToast(mContent, "获取数据失败");
                            return;
                        }

                        // Null lists are skipped so the fields keep their earlier values instead
                        // of becoming null.
                        if(vo.getVehglList() != null) {
                            ownerCars = vo.getVehglList();
                        }
                        if(vo.getVehbdList() != null) {
                            otherCars = vo.getVehbdList();
                        }
                        transformData(ownerCars, otherCars);
                    }

                    @Override
                    public void failure(String msg) {
                        Utils.showToast(mContent, msg);
                        // Even on failure the list is rebuilt, so it shows the own-car title
                        // followed by the no-car placeholder row.
                        transformData(null, null);
                    }
                }).callCallback);
    }

    /**
     * Flattens both lists into display rows. Example: two own cars and one other car give five
     * rows: own-car title, OWNER, OWNER, other-car title, OTHER. With no own cars a placeholder
     * row stands in for them, and the other-car title appears only when at least one other car
     * exists.
     */
    private void transformData(List<VehsBean> ownerCars, List<VehsBean> otherCars) {
        final List<VehicleItem> items = new ArrayList<>();
        VehicleItem title = new VehicleItem();
        title.setType(TYPE_TITLE);
        title.setValue(getString(R.string.owner_car));
        items.add(title);
        if (null != ownerCars && ownerCars.size() > 0) {
            for (VehsBean item : ownerCars) {
                VehicleItem itemOwner = new VehicleItem();
                itemOwner.setType(TYPE_OWNER);
                itemOwner.setValue(item);
                items.add(itemOwner);
            }
        } else {
            // The placeholder is a title row; getView recognises it by comparing its text with
            // bind_no_car and styles it white on black text instead of as a header.
            VehicleItem item = new VehicleItem();
            item.setType(TYPE_TITLE);
            item.setValue(getString(R.string.bind_no_car));
            items.add(item);
        }
        if (otherCars != null && otherCars.size() > 0) {
            title = new VehicleItem();
            title.setType(TYPE_TITLE);
            title.setValue(getString(R.string.other_car));
            items.add(title);
            for (VehsBean vehicle : otherCars) {
                VehicleItem item = new VehicleItem();
                item.setType(TYPE_OTHER);
                item.setValue(vehicle);
                items.add(item);
            }
        }

        if (items.size() >= 0) {
            // Rows are built in a local list first and copied into mItems in one step before
            // notifying, so the adapter never sees a half-built list.
            mItems.clear();
            mItems.addAll(items);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Draws mItems with three row layouts and one holder class per type; each holder is kept as
     * its view's tag so recycled views skip findViewById.
     */
    private class VehicleListAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private List<VehicleItem> items;


        public VehicleListAdapter(Context context, List<VehicleItem> lstItems) {
            mInflater = LayoutInflater.from(context);
            this.items = lstItems;
        }

        @Override
        public int getCount() {
            // A null list counts as empty rather than failing.
            return items == null ? 0 : items.size();
        }

        /* note: This is different from getItemViewType.
         getItem calls index into the items parameter you implement.
         It has no relation to the # and types of views in your list.*/
        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids do not stay with a vehicle across refreshes.
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // ListView recycles a convertView only among rows of the same view type, which is what
            // lets getView cast the tag to the holder class of the current row's type.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Any unrecognised type is drawn as a title row.
            int type = items.get(position).getType();
            if (type == TYPE_TITLE) {
                return TYPE_TITLE;
            } else if (TYPE_OWNER == type) {
                return TYPE_OWNER;
            } else if (TYPE_OTHER == type) {
                return TYPE_OTHER;
            }
            return TYPE_TITLE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroups) {
            ViewHolderOwner holderOwner = null;
            ViewHolderOther holderOther = null;
            ViewHolderTitle holderTitle = null;
            VehicleItem item = items.get(position);
            int type = getItemViewType(position);
            // Holders are created and section visibility is set only when a view is inflated;
            // text, styling and click listeners are rebound on every call further down.
            if (convertView == null) {
                switch (type) {
                    case TYPE_TITLE:
                        holderTitle = new ViewHolderTitle();
                        convertView = mInflater.inflate(R.layout.item_vehicle_bind_title, null);
                        holderTitle.title = convertView.findViewById(R.id.title_tv);
                        convertView.setTag(holderTitle);
                        break;
                    case TYPE_OWNER:
                        holderOwner = new ViewHolderOwner();
                        convertView = mInflater.inflate(R.layout.item_elec_driving_license, null);
                        holderOwner.ownerPlate = convertView.findViewById(R.id.vehicle_num);
                        holderOwner.rlDrivingLicense = convertView.findViewById(R.id.rl_driving_license);
                        holderOwner.rlElecPolicy = convertView.findViewById(R.id.rl_elec_policy);
                        holderOwner.rlElecPolicySALI = convertView.findViewById(R.id.rl_elec_sali);
                        holderOwner.rlFullElecPolicy = convertView.findViewById(R.id.rl_full_elec_policy);
                        holderOwner.btnDrivingLicense = convertView.findViewById(R.id.show_driving_license_btn);
                        holderOwner.btnElecPolicy = convertView.findViewById(R.id.show_elec_policy_btn);
                        holderOwner.btnElecSALI = convertView.findViewById(R.id.show_elec_sali_btn);
                        holderOwner.btnDownloadElecPolicy = convertView.findViewById(R.id.download_elec_policy_btn);

                        //根据选择的电子证照种类，设置是否显示各项电子证照
                        if (FromXingShiZheng.equals(key_json)) {
                            holderOwner.rlDrivingLicense.setVisibility(View.VISIBLE);
                            holderOwner.rlElecPolicy.setVisibility(View.GONE);
                            holderOwner.rlElecPolicySALI.setVisibility(View.GONE);
                            holderOwner.rlFullElecPolicy.setVisibility(View.GONE);
                            // On owner rows in licence mode, the plate's first character decides
                            // whether the view button is shown: only plates starting with 沪 get
                            // it.
                            final VehsBean itemOwner = (VehsBean) item.getValue();
                            if (itemOwner.getHphm().substring(0, 1).equals("沪")) {
                                //如果车牌号为沪，则显示电子行驶证按钮
                                holderOwner.btnDrivingLicense.setVisibility(View.VISIBLE);
                            } else {
                                //如果是其他车牌号，则不显示电子行驶证按钮
                                holderOwner.btnDrivingLicense.setVisibility(View.GONE);
                            }
                        } else if (FromBaoDan.equals(key_json)) {
                            // In policy mode the licence section is hidden and the partial policy,
                            // compulsory mark and full policy sections are shown.
                            holderOwner.rlDrivingLicense.setVisibility(View.GONE);
                            holderOwner.rlElecPolicy.setVisibility(View.VISIBLE);
                            holderOwner.rlElecPolicySALI.setVisibility(View.VISIBLE);
                            holderOwner.rlFullElecPolicy.setVisibility(View.VISIBLE);
                        }

                        convertView.setTag(holderOwner);
                        break;
                    case TYPE_OTHER:
                        holderOther = new ViewHolderOther();
                        convertView = mInflater.inflate(R.layout.item_elec_driving_license, null);
                        holderOther.otherPlate = convertView.findViewById(R.id.vehicle_num);
                        holderOther.rlDrivingLicense = convertView.findViewById(R.id.rl_driving_license);
                        holderOther.rlElecPolicy = convertView.findViewById(R.id.rl_elec_policy);
                        holderOther.rlElecPolicySALI = convertView.findViewById(R.id.rl_elec_sali);
                        holderOther.rlFullElecPolicy = convertView.findViewById(R.id.rl_full_elec_policy);
                        // Rows for other bound cars show only the plate; every document section is
                        // hidden, which is why no buttons are wired for them below.
                        holderOther.rlDrivingLicense.setVisibility(View.GONE);
                        holderOther.rlElecPolicy.setVisibility(View.GONE);
                        holderOther.rlElecPolicySALI.setVisibility(View.GONE);
                        holderOther.rlFullElecPolicy.setVisibility(View.GONE);
                        convertView.setTag(holderOther);
                        break;
                    default:
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_TITLE:
                        // A reused view already carries the holder of this row's type in its tag.
                        holderTitle = (ViewHolderTitle) convertView.getTag();
                        break;
                    case TYPE_OWNER:
                        holderOwner = (ViewHolderOwner) convertView.getTag();
                        break;
                    case TYPE_OTHER:
                        holderOther = (ViewHolderOther) convertView.getTag();
                        break;
                    default:
                        break;
                }
            }
            switch (type) {
                case TYPE_TITLE:
                    // For title rows VehicleItem.value holds a String, either a header text or the
                    // bind_no_car placeholder.
                    holderTitle.title.setText((String) item.getValue());
                    // Header styling is applied first and then overridden for the placeholder, so
                    // a recycled title view never keeps the placeholder's white background.
                    holderTitle.title.setBackgroundResource(R.color.window_bg);
                    holderTitle.title.setTextColor(getResources().getColor(R.color.blue));
                    if (getString(R.string.bind_no_car).equals(item.getValue())) {
                        holderTitle.title.setBackgroundResource(R.color.white);
                        holderTitle.title.setTextColor(getResources().getColor(R.color.black));
                    }
                    break;
                case TYPE_OWNER:
                    // Listeners are reassigned on every bind so a recycled row acts on the vehicle
                    // it currently shows; the policyType values "1" and "3" are also the image
                    // types showImageDialog accepts.
                    final VehsBean itemOwner = (VehsBean) item.getValue();
                    holderOwner.ownerPlate.setText(itemOwner.getHphm());
                    VehicleManager.getInstance().setPlateColor(
                            holderOwner.ownerPlate, itemOwner.getHpzl());
                    //电子行驶证按钮点击事件的监听
                    holderOwner.btnDrivingLicense.setOnClickListener(v -> getZjzGif(itemOwner));
                    //电子保单的按钮点击事件的监听，部分
                    holderOwner.btnElecPolicy.setOnClickListener(v -> getImageUrl(itemOwner, "1"));
                    //强制险标志的按钮点击事件的监听
                    holderOwner.btnElecSALI.setOnClickListener(v -> getImageUrl(itemOwner, "3"));
                    //下载完整电子保单的按钮点击事件的监听
                    holderOwner.btnDownloadElecPolicy.setOnClickListener(v -> getCompleteImageUrl(itemOwner));
                    break;
                case TYPE_OTHER:
                    VehsBean itemOther = (VehsBean) item.getValue();
                    holderOther.otherPlate.setText(itemOther.getHphm());
                    VehicleManager.getInstance().setPlateColor(
                            holderOther.otherPlate, itemOther.getHpzl());
                    break;
                default:
                    break;
            }
            return convertView;
        }

        /**
         * 获得电子行驶证图片Gif
         */
        private void getZjzGif(VehsBean itemOwner) {

            // Sends lx "2" and isCut "0" with the car's Clsbdh and Fdjh6 and the user's Zjhm; the
            // loading indicator is closed in both callbacks.
            showLoading();
            Map<String, Object> map = new HashMap<>();
            map.put("lx","2");
            map.put("clsbdm",itemOwner.getClsbdh());
            map.put("fdjh",itemOwner.getFdjh6());
            map.put("holderCode",UserManager.getInstance().getZjhm());
            map.put("isCut","0");

            NetworkClient.getAPI().getZjzGif(NetworkClient.getBodyString(map))
                    .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                        @Override
                        public void success(String respStr) {
                            closeLoading();
                            // data holds Base64 text; the decoded bytes go to
                            // MyElectronicDrivingLicenseActivity as the "pic" extra with the plate
                            // as "drivingcode". An empty data string only closes the loader.
                            BaseStrRes strRes = new Gson().fromJson(respStr, BaseStrRes.class);
                            String dataStr = strRes.getData();
                            if(!TextUtils.isEmpty(dataStr)) {
                                byte[] bitmapArray;
                                bitmapArray = Base64.decode(dataStr, Base64.DEFAULT);
                                Intent intent = new Intent(mContent, MyElectronicDrivingLicenseActivity.class);
                                intent.putExtra("pic", bitmapArray);
                                intent.putExtra("drivingcode", itemOwner.getHphm());
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void failure(String msg) {
                            closeLoading();
                            Utils.showToast(mContent, msg);
                        }
                    }).callCallback);

        }

        /**
         * 电子保单
         */
        private void getImageUrl(VehsBean vehsBean, String policyType) {
            // Serves both the partial policy (policyType "1") and the compulsory-insurance mark
            // ("3"); unlike queryVehList, the body comes from getBodyNullTokenConstKey(map, false)
            // and the call uses callCallback_const.
            showLoading();
            Map<String, Object> map = new HashMap<>();
            map.put("engineno", vehsBean.getEngineno());
            map.put("idcard", UserManager.getInstance().getZjhm());
            map.put("name", UserManager.getInstance().getXm());
            map.put("policyno", vehsBean.getPolicyno());
            map.put("carno", vehsBean.getHphm());
            map.put("policytype", policyType); //1为电子保单，3为强制险标志

            NetworkClient.getAPI().queryPolicyInfos(NetworkClient.getBodyNullTokenConstKey(map, false))
                    .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                        @Override
                        public void success(String respStr) {
                            closeLoading();
                            ElecImgVo vo = new Gson().fromJson(respStr, ElecImgVo.class);
                            // Code 0 means imageURL holds Base64 image text for showImageDialog to
                            // decode; any other code shows msg in a plain dialog through the
                            // "error" type.
                            if (vo.getCode() == 0) {
                                //代表请求有结果,把图片显示在界面中
                                showImageDialog(vo.getImageURL(), vehsBean.getHphm(), policyType);
                            } else {
                                //返回的错误信息
                                showImageDialog(vo.getMsg(),  vehsBean.getHphm(), "error");
                            }
                        }

                        @Override
                        public void failure(String msg) {
                            closeLoading();
                            Utils.showToast(mContent, msg);
                        }
                    }).callCallback_const);
        }

        /**
         * 完整电子保单
         */
        private void getCompleteImageUrl(VehsBean vehsBean) {
            // Same flow as getImageUrl, but without policyno and policytype; a successful result
            // is shown with dialog type "3", so saving it uses the compulsory-mark file label.
            showLoading();
            Map<String, Object> map = new HashMap<>();
            map.put("engineno", vehsBean.getEngineno());
            map.put("idcard", UserManager.getInstance().getZjhm());
            map.put("name", UserManager.getInstance().getXm());
            map.put("carno", vehsBean.getHphm());
            NetworkClient.getAPI().queryPolicyInfosAllin(NetworkClient.getBodyNullTokenConstKey(map, false))
                    .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                        @Override
                        public void success(String respStr) {
                            closeLoading();
                            ElecImgVo vo = new Gson().fromJson(respStr, ElecImgVo.class);
                            if (vo.getCode() == 0) {
                                //代表请求有结果,把图片显示在界面中
                                showImageDialog(vo.getImageURL(), vehsBean.getHphm(), "3");
                            } else {
                                //返回的错误信息
                                showImageDialog(vo.getMsg(), vehsBean.getHphm(), "error");
                            }
                        }

                        @Override
                        public void failure(String msg) {
                            closeLoading();
                            Utils.showToast(mContent, msg);
                        }
                    }).callCallback_const);
        }

        /**
         * 图片查看
         *
         * @param content String
         */
        private void showImageDialog(String content, final String hphm, final String dialogType) {
            // dialogType picks the dialog: "error" shows content as a message, "1" or "3" decode
            // content from Base64 into a zoomable PhotoView with a save button, and any other type
            // shows an empty dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
            if (dialogType.equals("error")) {
                builder.setMessage(content);
                builder.setPositiveButton("确定", null);
            } else if (dialogType.equals("1") || dialogType.equals("3")) {
                View view = View.inflate(mContent, R.layout.dialog_image_view, null);
                PhotoView image = view.findViewById(R.id.iv_image);
                byte[] state = Base64.decode(content, Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image; the bitmap is
                // final so the save listener can capture it.
                final Bitmap decodedByte = BitmapFactory.decodeByteArray(state, 0, state.length);
                image.setImageBitmap(decodedByte);
                builder.setView(view);
                builder.setPositiveButton("确定", null);
                builder.setNegativeButton("保存到本地", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Saving is handed to PermissionManager as its callback for the storage
                        // permissions in Constant.PERMS_STORAGE rather than called directly.
                        new PermissionManager(
                                mContent, Constant.PERMS_STORAGE, () ->
                                saveImageToSDCard(decodedByte, hphm, dialogType)
                        ).startCheckPerms();
                    }
                });
            }
            builder.show();
        }

        private void saveImageToSDCard(Bitmap bmp, String hphm, String dialogType) {
            // The file name is the plate plus a label chosen by dialogType: "1" policy, "3"
            // compulsory mark, "2" vehicle licence, anything else unknown. Example: plate 沪A12345
            // with type "3" gives 沪A12345强制险标志.
            String bmpName;
            if("1".equals(dialogType)) {
                bmpName = hphm + "电子保单";
            } else if(dialogType.equals("3")) {
                bmpName = hphm + "强制险标志";
            } else if(dialogType.equals("2")) {
                bmpName = hphm + "行驶证";
            } else {
                bmpName = hphm + "未知图片";
            }
            // Success is reported as a boolean; the success toast shows the path of
            // FileUtil.getImageFile().
            if(ImageUtil.saveImageSendBroadcast(mContent, bmp, bmpName,true)) {
                showToast(mContent, "图片已保存到"+ FileUtil.getImageFile().getPath());
            } else {
                showToast(mContent, "图片下载保存失败");
            }
        }

        /**
         * Holders cache each row layout's views; owner and other rows share
         * item_elec_driving_license, but other rows look up only the plate and the section
         * containers.
         */
        public class ViewHolderTitle {
            public TextView title;
        }

        public class ViewHolderOwner {
            public TextView ownerPlate;
            public RelativeLayout rlDrivingLicense;
            public RelativeLayout rlElecPolicy;
            public RelativeLayout rlElecPolicySALI;
            public RelativeLayout rlFullElecPolicy;
            public Button btnDrivingLicense;
            public Button btnElecPolicy;
            public Button btnElecSALI;
            public Button btnDownloadElecPolicy;
        }

        public class ViewHolderOther {
            public TextView otherPlate;
            public RelativeLayout rlDrivingLicense;
            public RelativeLayout rlElecPolicy;
            public RelativeLayout rlElecPolicySALI;
            public RelativeLayout rlFullElecPolicy;
        }
    }


}
