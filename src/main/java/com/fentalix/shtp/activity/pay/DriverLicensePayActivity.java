/*
 * Lists the signed-in user's traffic violations and turns a chosen set of them into a payment
 * order. Every resume posts the user's sfzh, replaces the rows of viosBeanList in place and clears
 * all selections. Only rows whose zt is "0" can be selected, by row tap or by the select-all box.
 * A DataSetObserver on the adapter keeps that box in step with the rows, and refreshTotalNum shows
 * the count and the summed zje. The pay button joins the selected jdsbh values into one new order.
 * Tapping a zt "1" row instead fetches its amount and then opens an order for that single jdsbh
 * through PayCenter.
 */
package com.fentalix.shtp.activity.pay;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.mode.PayCenter;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.MyIllegaVo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverLicensePayActivity extends BaseActivity {

    private static final String TAG = DriverLicensePayActivity.class.getSimpleName();

    private TextView mEmptyTxt;
    private CheckBox mCheckBox;
    private ListView listView;
    private TextView decideNumTxt;
    private TextView decideMoneyTxt;
    private Button contributionsBut;
    private CommonListAdapter<MyIllegaVo.ViosBean> commonListAdapter;
    /**
     * Backs the adapter; queryData clears and refills this same list object rather than assigning
     * a new one, and each row's isSelected flag is the selection state that the totals and the
     * order read.
     */
    private List<MyIllegaVo.ViosBean> viosBeanList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_driver_license_pay;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToobar_title("我的驾驶证已处理违法缴款");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also resets the select-all box and all selections, so they do
        // not survive leaving the screen.
        queryData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        commonListAdapter.unregisterDataSetObserver(dataSetObserver);
    }

    private void initViews() {
        mEmptyTxt = (TextView) findViewById(R.id.empty_txt);
        mCheckBox = (CheckBox) findViewById(R.id.check_box);
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows the click does nothing to the rows or the totals.
                if(viosBeanList != null && viosBeanList.size() != 0){
                    boolean isChecked = ((CheckBox)v).isChecked();
                    if(isChecked){
                        updateListSelState(true);
                    }else{
                        updateListSelState(false);
                    }
                    refreshTotalNum();
                }
            }
        });
        decideNumTxt = (TextView) findViewById(R.id.decide_num_txt);
        decideMoneyTxt = (TextView) findViewById(R.id.decide_money_txt);
        contributionsBut = (Button) findViewById(R.id.contributions_but);
        contributionsBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewOrderJdsbh();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        initListAdapter();
        listView.setAdapter(commonListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MyIllegaVo.ViosBean viosBean = viosBeanList.get(position);
                // Status picks the action: "0" toggles selection, "1" fetches the amount and opens
                // an existing order, "2" and "3" show a tip, and any other value does nothing.
                if ("0".equals(viosBean.getZt())) {
                    if (viosBean.isSelected()) {
                        viosBean.setSelected(false);
                    } else {
                        viosBean.setSelected(true);
                    }
                    // This notify also runs dataSetObserver, which re-evaluates the select-all box
                    // after the toggle.
                    commonListAdapter.notifyDataSetChanged();
                    refreshTotalNum();
                }else if("1".equals(viosBean.getZt())){
                    getTotalAmount(viosBean);
                }else if("2".equals(viosBean.getZt())){
                    Utils.showToast(mContent,getString(R.string.tips_cljk_zt_2));
                }else if("3".equals(viosBean.getZt())){
                    Utils.showToast(mContent,getString(R.string.tips_cljk_zt_3));
                }
            }
        });
        // From here on, every notifyDataSetChanged re-syncs the select-all box through the
        // observer.
        commonListAdapter.registerDataSetObserver(dataSetObserver);
    }

    /**
     * Posts lx "1" and xh set to the row's jdsbh. On success the response's "msg" field is stored
     * as the row's zje, then getOldOrderJdsbh opens the order. If the body fails to parse, the
     * error is only printed and no order is opened, though loading has already closed.
     */
    private void getTotalAmount(final MyIllegaVo.ViosBean viosBean) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("lx","1");
        params.put("xh",viosBean.getJdsbh());
        NetworkClient.getAPI().getTotalAmount(NetworkClient.getBodyString(params))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String body) {
                        closeLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            String msg = jsonObject.getString("msg");
                            viosBean.setZje(msg);
                            getOldOrderJdsbh(viosBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(String msg) {
                        closeLoading();
                        Utils.showToast(mContent,msg);
                    }
                })
                        .callCallback);
    }

    /**
     * Rows with zt "0" get a white background and an enabled checkbox that mirrors isSelected.
     * Every other row is grayed with its checkbox hidden and a status image for "1", "2" or "3",
     * or no image for any other value.
     */
    private void initListAdapter() {
        commonListAdapter = new CommonListAdapter<MyIllegaVo.ViosBean>(mContent,
                R.layout.item_illegal_pay, viosBeanList) {
            @Override
            protected void fillItemData(CommonListViewHolder holder, int position, MyIllegaVo.ViosBean item) {
                CheckBox checkBox = (CheckBox) holder.getContentView().findViewById(R.id.checkbox);
                ImageView handleStatus = (ImageView) holder.getContentView().findViewById(R.id.handle_status);
                if ("0".equals(item.getZt())) {
                    holder.getContentView().setBackgroundResource(R.color.white);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setEnabled(true);
                    handleStatus.setVisibility(View.GONE);
                    if(item.isSelected()){
                        checkBox.setChecked(true);
                    }else{
                        checkBox.setChecked(false);
                    }
                } else {
                    holder.getContentView().setBackgroundResource(R.color.gray_60);
                    handleStatus.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.GONE);
                    checkBox.setClickable(false);
                    checkBox.setEnabled(false);
                    if("1".equals(item.getZt())){
                        handleStatus.setImageResource(R.drawable.handle_paying);
                    }else if("2".equals(item.getZt())){
                        handleStatus.setImageResource(R.drawable.handle_handling);
                    }else if("3".equals(item.getZt())){
                        handleStatus.setImageResource(R.drawable.handle_no);
                    }else{
                        handleStatus.setVisibility(View.GONE);
                    }
                }
                holder.setTextForTextView(R.id.party_name, item.getDsr());
                holder.setTextForTextView(R.id.illegal_tiem, item.getWfsj());
                holder.setTextForTextView(R.id.illegal_location, item.getWfdz());
                holder.setTextForTextView(R.id.illegal_action, item.getWfms());
                // Amounts are shown as received with "元" appended; znj was defaulted to "0" in
                // queryData so this cell never reads "null元" for it.
                holder.setTextForTextView(R.id.fine_txt, item.getFkje()+"元");
                holder.setTextForTextView(R.id.late_fee_txt, item.getZnj()+"元");
                holder.setTextForTextView(R.id.zje_txt, item.getZje()+"元");
                holder.setTextForTextView(R.id.over_date_txt, item.getYqts() + "天");
                holder.setTextForTextView(R.id.date_dealwith, item.getClsj());
            }
        };
    }

    /**
     * Posts the user's sfzh and parses the reply with Gson. Whether the list is empty or not, it
     * ends by unchecking select-all, clearing every selectable row and recomputing the totals, so
     * a reload never keeps an old selection.
     */
    private void queryData() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("sfzh", UserManager.getInstance().getZjhm());
        NetworkClient.getAPI().myVioNew(NetworkClient.getBodyString(params))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String body) {
                        closeLoading();
                        MyIllegaVo vo = new Gson().fromJson(body, MyIllegaVo.class);
                        // Amounts to: vo and its vios are non-null and vios has at least one row.
                        if (vo != null && vo.getVios() != null
                                && !(vo.getVios() != null && vo.getVios().size() == 0)) {
                            setUIShow(true);
                            for(MyIllegaVo.ViosBean viosBean:vo.getVios()){
                                if(viosBean.getZnj() == null){
                                    viosBean.setZnj("0");
                                }
                            }
                            viosBeanList.clear();
                            viosBeanList.addAll(vo.getVios());
                            commonListAdapter.notifyDataSetChanged();
                        } else {
                            setUIShow(false);
                            viosBeanList.clear();
                            commonListAdapter.notifyDataSetChanged();
                        }
                        // A programmatic setChecked does not run the box's click listener, so only
                        // the explicit calls below change row selection.
                        mCheckBox.setChecked(false);
                        updateListSelState(false);
                        refreshTotalNum();
                    }

                    @Override
                    public void failure(String msg) {
                        closeLoading();
                        Utils.showToast(mContent,msg);
                    }
                })
                        .callCallback);
    }

    private void setUIShow(boolean isShow) {
        if (isShow) {
            listView.setVisibility(View.VISIBLE);
            mEmptyTxt.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            mEmptyTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Syncs the select-all box after any adapter change. It is unchecked as soon as a selectable
     * row is unselected. It is checked only when every zt "0" row is selected. It is unchecked
     * whenever no row is selectable. With no rows it leaves the box as it is.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (viosBeanList == null || viosBeanList.size() == 0) {
                return;
            }
            boolean isAllCheck = mCheckBox.isChecked();
            if (isAllCheck) {
                if (isAllNotEnable()) {
                    mCheckBox.setChecked(false);
                    return;
                }
                //取消全选
                for (MyIllegaVo.ViosBean viosBean : viosBeanList) {
                    if (itemCheckIsEnable(viosBean)) {
                        if (viosBean.isSelected()) {
                            continue;
                        } else {
                            mCheckBox.setChecked(false);
                            break;
                        }
                    }
                }
            } else {
                if (isAllNotEnable()) {
                    mCheckBox.setChecked(false);
                    return;
                }
                // Starts true and is cleared by the first selectable row that is not selected;
                // e.g. rows (zt "0" selected, zt "1", zt "0" selected) leave it true and check the
                // box.
                boolean isNeedCheck = true;
                for (MyIllegaVo.ViosBean viosBean : viosBeanList) {
                    if (itemCheckIsEnable(viosBean)) {
                        if (viosBean.isSelected()) {
                            continue;
                        } else {
                            isNeedCheck = false;
                            break;
                        }
                    }
                }
                mCheckBox.setChecked(isNeedCheck);
            }
        }
    };

    /**
     * Selectable means zt is exactly "0"; a null zt counts as not selectable.
     */
    private boolean itemCheckIsEnable(MyIllegaVo.ViosBean viosBean) {
        boolean isEnable = false;
        if ("0".equals(viosBean.getZt())) {
            isEnable = true;
        }
        return isEnable;
    }

    /**
     * Also true for an empty list, since no row is then selectable.
     */
    private boolean isAllNotEnable() {
        boolean isAllNotEnable = true;
        for (MyIllegaVo.ViosBean viosBean : viosBeanList) {
            if (itemCheckIsEnable(viosBean)) {
                isAllNotEnable = false;
                break;
            }
        }
        return isAllNotEnable;
    }

    /**
     * Changes only zt "0" rows, leaving others as they are. The closing notify runs the observer,
     * which may re-check or uncheck the box.
     */
    private void updateListSelState(boolean isCheck) {
        if (viosBeanList == null && commonListAdapter == null) {
            return;
        }
        for (MyIllegaVo.ViosBean myIllegaVo : viosBeanList) {
            if (itemCheckIsEnable(myIllegaVo)) {
                myIllegaVo.setSelected(isCheck);
            }
        }
        commonListAdapter.notifyDataSetChanged();
    }

    /**
     * Counts the selected rows and sums their zje, so every selected row's zje must parse as a
     * number after trimming.
     */
    private void refreshTotalNum() {
        int totalNum = 0;
        BigDecimal totalMoneyBD = BigDecimal.ZERO;

        for (MyIllegaVo.ViosBean viosBean : viosBeanList) {
            if (viosBean.isSelected()) {
                // BigDecimal.valueOf goes through Double.toString, so 0.1 and 0.2 add to exactly
                // 0.3 rather than a long binary fraction.
                totalMoneyBD = totalMoneyBD.add(BigDecimal.valueOf(Double.valueOf(viosBean.getZje().trim())));
                totalNum++;
            }
        }

        /*原始数据转换为两位精度的金额字符串*/
        // Rounds away from zero to two places, so 12.341 becomes 12.35.
        totalMoneyBD = totalMoneyBD.setScale(2, RoundingMode.UP);
        double totalMoney = totalMoneyBD.doubleValue();

        /*两位精度金额如果为整数，则只取整数*/
        if (Math.round(totalMoney) - totalMoney == 0) {
            // A whole amount such as 200.00 is shown as "200"; 12.50 becomes 12.5 and shows as
            // "12.5", while 12.35 shows as "12.35".
            decideMoneyTxt.setText(String.valueOf((long) (totalMoney)));
        } else {/*否则取一位小数（第二位为0时，去掉）*/
            decideMoneyTxt.setText(String.valueOf(totalMoney));
        }

        decideNumTxt.setText(String.valueOf(totalNum));
    }

    /**
     * Selection is only ever set on zt "0" rows by the handlers here, so the order holds only
     * those rows. Their jdsbh values are joined with commas in list order, e.g. "A,B,C". The
     * string is sent with sjhm through PayCenter using "A01" and "getPayCreateNew".
     */
    private void createNewOrderJdsbh() {
        String jdsbhStr = "";
        if(viosBeanList == null || viosBeanList.size() == 0){
            return;
        }
        boolean isFirst = true;
        /*创建订单-组段删选需要缴费的jdsbh*/
        StringBuilder jdsbhSB = new StringBuilder();
        for(MyIllegaVo.ViosBean viosBean:viosBeanList){
            if(viosBean.isSelected()){
                if(isFirst){
                    jdsbhSB.append(viosBean.getJdsbh());
                }else{
                    jdsbhSB.append(",");
                    jdsbhSB.append(viosBean.getJdsbh());
                }
                isFirst = false;
            }
        }
        jdsbhStr = jdsbhSB.toString();
        // The split check catches selected rows whose jdsbh is all empty; e.g. two such rows build
        // ",", which splits to zero parts.
        if(TextUtils.isEmpty(jdsbhStr) || jdsbhStr.split(",").length == 0){
            Utils.showToast(mContent,getString(R.string.jdsbh_num_0));
            return;
        }

        // At most 8 values per order; nine selected rows split into 9 parts and are refused.
        if(jdsbhStr.split(",").length > 8){
            Utils.showToast(mContent,getString(R.string.jdsbh_num_8));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("sjhm", UserManager.getInstance().getPhone());
        params.put("jdsbh", jdsbhStr);
        new PayCenter(mContent,
                "1")
                .createOrder(
                        "A01",
                        "getPayCreateNew",
                        NetworkClient.getH5BaseNotEncrypt(params));
    }

    /**
     * Sends only the jdsbh; the zje stored by getTotalAmount is not part of these params.
     */
    private void getOldOrderJdsbh(MyIllegaVo.ViosBean viosBean) {
        Map<String, String> params = new HashMap<>();
        params.put("jdsbh", viosBean.getJdsbh());
        new PayCenter(mContent,
                "1")
                .createOrder(
                        "A01",
                        "payForOrderByJdsbhTwoNew",
                        NetworkClient.getH5BaseNotEncrypt(params));
    }
}
