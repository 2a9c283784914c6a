/*
 * Shows violation records for the phone number held by AppSingleton in a selectable list, and
 * starts payment for the chosen ones. initData requests the records, and on success initListView
 * fills the list and wires row taps. Row taps and the select-all check box change each item's
 * selected flag, and setNum then writes the selected count and fine total into the two text views.
 * The contributions button joins the selected items' jdsbh values and requests a payment page,
 * which opens in InformationWebActivity. viosBeanList is shared by every step and stays null until
 * the first successful response.
 */
package com.fentalix.shtp.ui.infoquery.illegal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.web.InformationWebActivity;
import com.fentalix.shtp.util.TextStringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.MyIllegaVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 *
 * 我的违法缴款
 */

public class MyIllegalActivity extends UiBaseActivity {

    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.check_box)
    CheckBox checkBox;
    @Bind(R.id.decide_num_txt)
    TextView decideNumTxt;
    @Bind(R.id.decide_money_txt)
    TextView decideMoneyTxt;
    @Bind(R.id.contributions_but)
    Button contributionsBut;

    private List<MyIllegaVo.ViosBean> viosBeanList;
    private CommonListAdapter<MyIllegaVo.ViosBean> commonListAdapter;

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_my_llegal);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("我的违法缴款");
        initData();
    }
    private void initData(){
        Map map = new HashMap<>();
        map.put("sjhm", AppSingleton.getInstance().getPhone());
        Call<ResponseBody> call = NetworkClient.getAPI().myVio(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {

            @Override
            public void success(String result) {
                // Gson returns null for an empty body; then viosBeanList stays null, no adapter is
                // created, the select-all tap returns early and the contributions button only
                // shows the selection prompt.
                MyIllegaVo decideVo = new Gson().fromJson(result, MyIllegaVo.class);
               if(decideVo !=null){
                   viosBeanList = decideVo.getVios();
                   initListView();
               }
            }

            @Override
            public void failure(String msg) {
                Utils.showToast(mContent,msg);
            }
        }).callCallback);
    }
    private void initListView() {
        // The tag records whether the last select-all tap selected everything, and onClick casts
        // it to boolean. Taps that come before this point return early on the null list, so the
        // tag is always set before it is read.
        checkBox.setTag(false);
        commonListAdapter = new CommonListAdapter<MyIllegaVo.ViosBean>(mContent, R.layout.illegal_item, viosBeanList) {
            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position, MyIllegaVo.ViosBean item) {
                // The row check box is set from item.isSelected on every bind, so a recycled row
                // never keeps another item's checked state.
                final CheckBox checkBox = (CheckBox) viewHolder.getContentView().findViewById(R.id.check_box_item);
                checkBox.setChecked(item.isSelected());
                viewHolder.setTextForTextView(R.id.party_name, "当事人：" + item.getDsr());
                viewHolder.setTextForTextView(R.id.illegal_tiem, "违法时间：" + item.getWfsj());
                viewHolder.setTextForTextView(R.id.illegal_location, item.getWfdz());
                viewHolder.setTextForTextView(R.id.illegal_action, item.getWfms());
                String s = "记分: " + item.getWfjfs();
                // The span passed is 3 to s.length(): in "记分: 6" (length 5), index 3 is the space
                // after the colon, so the span covers " 6". The fine line below uses the same
                // start index.
                viewHolder.setTextForTextView(R.id.bli_txt, TextStringUtil.setAtContent(s, 3, s.length(), mContent.getResources().getColor(R.color.orangered_ed)));
                String ss = "罚款: " + item.getFkje() + "元";
                viewHolder.setTextForTextView(R.id.fine_txt, TextStringUtil.setAtContent(ss, 3, ss.length(), mContent.getResources().getColor(R.color.orangered_ed)));

            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                viosBeanList.get(position).setSelected(!viosBeanList.get(position).isSelected());
                // notifyDataSetChanged redraws the rows so each check box shows the new flag.
                // setNum then recounts both totals over the whole list instead of adjusting them
                // by one item.
                commonListAdapter.notifyDataSetChanged();
                setNum();
            }
        });
        listView.setAdapter(commonListAdapter);
    }

    @Override
    @OnClick({R.id.contributions_but, R.id.check_box})
    public void onClick(View v) {
        // super.onClick runs for every view first; only the two ids below are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.contributions_but:
                contributions();
                break;
            case R.id.check_box://全选中
                if (viosBeanList == null ||viosBeanList.size()==0) {
                    return;
                }
                // The tag is true after a select-all and false after a clear-all, so each tap
                // flips between them. If everything was selected, all items are cleared; otherwise
                // all are selected.
                boolean isBox = (boolean) checkBox.getTag();
                if (isBox) {
                    setUpdateListNotify(false);
                } else {
                    setUpdateListNotify(true);
                }
                setNum();
                break;
        }
    }

    private void setUpdateListNotify(boolean is) {
        if (viosBeanList == null && commonListAdapter == null) {
            return;
        }
        // Sets every item to the same flag, redraws the rows, then stores the flag as the tag that
        // the next select-all tap reads.
        for (int i = 0; i < viosBeanList.size(); i++) {
            viosBeanList.get(i).setSelected(is);
        }
        commonListAdapter.notifyDataSetChanged();
        checkBox.setTag(is);
    }

    private void setNum() {
        // Adds up fkje for the selected items. Each fkje's toString must parse as an integer after
        // trim, or Integer.valueOf throws NumberFormatException. Example: selected fines "200" and
        // " 50" give num 2 and money 250.
        int money = 0;
        int num = 0;
        for (MyIllegaVo.ViosBean item : viosBeanList) {
            if (item.isSelected()) {
                money = money + Integer.valueOf(item.getFkje().toString().trim());
                num++;
            }
        }
        decideNumTxt.setText(String.valueOf(num));
        decideMoneyTxt.setText("" + String.valueOf(money));
    }

    /**
     * 跳转缴费界面
     */
    private void contributions() {
        String JdsbhStr = "";
        if(viosBeanList == null || viosBeanList.size()==0){
            Utils.showToast(mContent,"请选择缴款条目");
            return;
        }
        // Each selected jdsbh is put in front of the string, so the result runs in reverse list
        // order with a trailing comma. Selecting A and then B, in list order, gives "B,A,". An
        // empty string therefore means nothing is selected.
        for (MyIllegaVo.ViosBean item : viosBeanList) {
            if (item.isSelected()) {
                JdsbhStr = item.getJdsbh() + "," + JdsbhStr;
            }
        }

        if (JdsbhStr.isEmpty()) {
            Utils.showToast(mContent,"请选择缴款条目");
            return;
        }
        // Every outcome below closes this loading state: success, a parse failure and a request
        // failure.
        showLoading();
        Map map = new HashMap<>();
        map.put("sjhm", AppSingleton.getInstance().getPhone());
        // Utils.getDate() is sent under qqsj, next to the phone number, the AppSingleton token and
        // the joined jdsbh string.
        map.put("qqsj", Utils.getDate());
        map.put("userToken", AppSingleton.getInstance().getToken());
        map.put("jdsbh", JdsbhStr);

        Call<ResponseBody> call = NetworkClient.getAPI().getPayCreate(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws if requrl is absent. The catch then closes loading, shows a
                    // message and no page opens.
                    String url = jsonObject.getString("requrl");
                    // The page opens with the title 缴款 and the returned URL in its bundle.
                    InformationWebActivity.push(mContent, InformationWebActivity.class, "缴款", InformationWebActivity.getBundle(url));
                    closeLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    closeLoading();
                    Utils.showToast(mContent, "缴款失败");
                }
            }

            @Override
            public void failure(String msg) {
                Utils.showToast(mContent, msg);
                closeLoading();
            }
        }).callCallback);
    }
}
