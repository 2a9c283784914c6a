/*
 * Collects the last details for binding a vehicle and submits them: a plate color picked from a
 * grid, an address made of a province from a spinner plus typed text, and a post code. The
 * parcelable passed in at start is filled with these values and with the current user's data from
 * UserManager, then posted after the user confirms. The grid and spinner listeners write hpys and
 * selProvince, and the bind button's check reads them. After a successful post, the static
 * Constant.Bind_Vehicle_From_Activity decides which page to return to, and is then reset.
 */
package com.fentalix.shtp.activity.illegalhandle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.my.MyVehicleInfoActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.CodeInputFilter;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.UIUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.BaseVo;
import com.fentalix.shtp.vo.PlateColorVo;
import com.fentalix.shtp.vo.vo_pst.BindVehTwoVo_pst;
import com.fentalix.shtp.widget.CommonDialog;
import com.fentalix.shtp.widget.PostCodeInputView;

import java.util.ArrayList;
import java.util.List;

public class VehBindTwoContinueActivity extends BaseActivity {
    private static final String TAG = VehBindTwoContinueActivity.class.getSimpleName();
    /**
     * Request object handed over through key_parcelable; this page adds its fields to the same
     * instance and sends that instance to the server.
     */
    private BindVehTwoVo_pst vehTwoVo_pst;
    private List<PlateColorVo> plateColorList = new ArrayList<>();
    private List<String> provinceList = new ArrayList<>();
    /**
     * Each name becomes one grid item in this order. fillItemData matches three of these exact
     * strings to pick a background, so any other name is drawn with the blue background and white
     * text.
     */
    private String[] plateColors = {"蓝色","黄色","绿色","黄绿"};
    /**
     * Name of the currently selected plate color, or empty when none is selected; an empty value
     * blocks submission.
     */
    private String hpys = "";
    private GridView gridView;
    private CommonListAdapter<PlateColorVo> commonListAdapter;
    private Spinner lxdzSpinner;
    private ArrayAdapter<String> mAdapter;
    /**
     * Set only by the spinner listener, so it stays empty until the spinner reports a selection.
     */
    private String selProvince = "";
    private EditText lxdzEdt;
    private PostCodeInputView postcodeView;
    private Button bindVehBtn;
    private Bitmap bitmap = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_veh_bind_two_continue;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("本人外省市机动车绑定");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without the parcelable there is nothing to complete, so the page closes rather than
        // later using a null vehTwoVo_pst.
        if (null != key_parcelable) {
            vehTwoVo_pst = (BindVehTwoVo_pst) key_parcelable;
        }else {
            finish();
        }
    }

    private void initViews() {
        // One PlateColorVo per name, so a grid position is also an index into plateColors and
        // plateColorList.
        for (int i = 0;i < plateColors.length;i++){
            PlateColorVo vo = new PlateColorVo(plateColors[i]);
            plateColorList.add(vo);
        }
        gridView = findViewById(R.id.gridview);
        commonListAdapter = new CommonListAdapter<PlateColorVo>(mContent,R.layout.item_plate_color,plateColorList) {
            @Override
            protected void fillItemData(CommonListViewHolder helper, int position, PlateColorVo item) {
                TextView plateColortv = helper.getContentView().findViewById(R.id.plate_color);
                plateColortv.setText(item.getColorName());
                if ("黄色".equals(item.getColorName())){
                    plateColortv.setBackgroundResource(R.drawable.plate_yellow);
                }else if ("绿色".equals(item.getColorName())){
                    plateColortv.setBackgroundResource(R.drawable.plate_green);
                }else if ("黄绿".equals(item.getColorName())){
                    plateColortv.setBackgroundResource(R.drawable.plate_yellowgreen);
                }else {
                    plateColortv.setBackgroundResource(R.drawable.plate_blue);
                    plateColortv.setTextColor(getResources().getColor(R.color.white));
                }
                ImageView selectImg = helper.getContentView().findViewById(R.id.select_img);
                // isSelect is an int flag: 1 shows the check image, any other value hides it.
                if (1 == item.isSelect){
                    selectImg.setSelected(true);
                    selectImg.setVisibility(View.VISIBLE);
                }else {
                    selectImg.setSelected(false);
                    selectImg.setVisibility(View.GONE);
                }
            }
        };
        gridView.setAdapter(commonListAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single-choice toggle. Example: item 1 is selected and the user taps item 2, so
                // item 2 becomes 1, hpys takes its name and item 1 is reset to 0. Tapping item 2
                // again sets it to 0 and clears hpys, leaving nothing selected.
                for (int i = 0;i < plateColorList.size();i++){
                    PlateColorVo vo = plateColorList.get(i);
                    if (i == position){
                       if (0 == vo.isSelect){
                           vo.isSelect = 1;
                           hpys = vo.getColorName();
                       }else {
                           vo.isSelect = 0;
                           hpys = "";
                       }
                    }else {
                        vo.isSelect = 0;
                    }
                }
                // Redraws every cell so the check images match the flags just changed.
                commonListAdapter.notifyDataSetChanged();
            }
        });
        setGridViewHeight();

        lxdzSpinner = findViewById(R.id.spinner);
        // The list holds a single entry, so selProvince becomes that entry once the spinner
        // reports its initial selection.
        provinceList.add("上海市");
        mAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,provinceList);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lxdzSpinner.setAdapter(mAdapter);
        lxdzSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selProvince = provinceList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        lxdzEdt = findViewById(R.id.address_edt);
        lxdzEdt.setFilters(new InputFilter[]{new CodeInputFilter(3)});
        postcodeView = findViewById(R.id.postcode_view);
        // The post code starts pre-filled with "20"; the check below accepts it only once it
        // reaches six characters.
        postcodeView.setText("20");
        bindVehBtn = findViewById(R.id.bind_veh_btn);
        bindVehBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInfoBeforeBindVeh();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with a toast: plate color, then province
     * and address, then post code length. The request is only filled once all three pass.
     */
    private void checkInfoBeforeBindVeh(){
        if (TextUtils.isEmpty(hpys)){
            Utils.showToast(mContent,getString(R.string.select_plate_color));
            return;
        }
        String lxdz = lxdzEdt.getText().toString().trim();
        if (TextUtils.isEmpty(selProvince) || TextUtils.isEmpty(lxdz)){
            Utils.showToast(mContent,getString(R.string.input_right_lxdz_info));
            return;
        }
        if (postcodeView.getPasswordString().length() < 6){
            Utils.showToast(mContent,getString(R.string.input_right_postcode));
            return;
        }
        vehTwoVo_pst.setHpys(hpys);
        // The province and the typed address are joined with no separator. For example, the
        // spinner entry followed by "Road 12" is stored as one string.
        vehTwoVo_pst.setLxdz(selProvince + lxdz);
        vehTwoVo_pst.setYzbm(postcodeView.getPasswordString());
        // Identity fields are taken from the logged-in user instead of from the form.
        vehTwoVo_pst.setSfzh(UserManager.getInstance().getZjhm());
        vehTwoVo_pst.setYhid(UserManager.getInstance().getPhone());
        vehTwoVo_pst.setXm(UserManager.getInstance().getXm());
        showConfirmDialog(vehTwoVo_pst);
    }

    private void showConfirmDialog(BindVehTwoVo_pst vehTwoVo_pst){
        CommonDialog mTvPlayerDetailsDialog = new CommonDialog(mContent, R.style.MyDialog);
        // Touching outside does not close the dialog, so the request is sent only through the
        // confirm listener.
        mTvPlayerDetailsDialog.setCanceledOnTouchOutside(false);
        mTvPlayerDetailsDialog.setContent(getString(R.string.confirm_add_info_right))
                .setListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog mDialog) {
                        bindVehicle(vehTwoVo_pst);
                    }
                }).show();
    }

    private void bindVehicle(BindVehTwoVo_pst vehTwoVo_pst){
        // The loading indicator is closed in both success and failure, so neither path leaves it
        // showing.
        showLoading();
        NetworkClient.getAPI().saveBrWdVeh(NetworkClient.getBodyString(vehTwoVo_pst)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                closeLoading();
                // The response is read as BaseVo. A non-empty server message is shown in place of
                // the default success text, and either way the page treats the call as a success
                // and navigates away.
                BaseVo baseVo = new Gson().fromJson(result,BaseVo.class);
                if (!TextUtils.isEmpty(baseVo.getMsg())){
                    Utils.showToast(mContent,baseVo.getMsg());
                }else {
                    Utils.showToast(mContent,getString(R.string.bind_vehicle_success));
                }
                // Return to the page that started the binding flow
                if (1 == Constant.Bind_Vehicle_From_Activity){
                    // Constant.Bind_Vehicle_From_Activity is a static value shared across pages. A
                    // value of 1 or 2 brings the matching page back with FLAG_ACTIVITY_CLEAR_TOP,
                    // and any other value just finishes this page.
                    MyVehicleInfoActivity.push(mContent,MyVehicleInfoActivity.class,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }else if (2 == Constant.Bind_Vehicle_From_Activity){
                    VehicleillegalHandleActivity.push(mContent,VehicleillegalHandleActivity.class,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // Resetting the value to 0 stops a later binding flow from reusing this flow's
                // return target.
                Constant.Bind_Vehicle_From_Activity = 0;
                finish();
            }

            @Override
            public void failure(String error) {
                closeLoading();
                Utils.showToast(mContent,error);
            }
        }).callCallback);
    }

    /**
     * Sizes the grid to hold every item in rows of three, each row 50dp high, with no scrolling
     * needed.
     */
    private void setGridViewHeight(){
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        int height;
        // This is a ceiling division. With the four colors, 4 % 3 is 1, so the rows are 4 / 3 + 1
        // = 2 and the height is 100dp. Six items would give exactly 2 rows.
        if (plateColorList.size()%3 == 0){
            height = (plateColorList.size()/3)*UIUtil.dip2px(50);
        }else {
            height = (plateColorList.size()/3+1)*UIUtil.dip2px(50);
        }
        // The width is the screen width minus 30dp, read from the default display.
        params.width = width - UIUtil.dip2px(30);
        params.height = height;
        gridView.setLayoutParams(params);
    }
}
