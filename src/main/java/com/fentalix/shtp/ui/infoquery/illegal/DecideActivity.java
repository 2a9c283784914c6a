/*
 * Lets the user look up records by the number typed into decideContentEdt, keeps up to ten of them
 * in decideVoList, and shows them in a list. The count and the fine total are refreshed whenever
 * the adapter is notified. The scan icon starts the lookup. A result is added at the top unless
 * the number is malformed, already listed or the list is full. Tapping a row offers to remove it.
 * The pay button sends every listed number, together with the phone number, request time and token
 * from AppSingleton, and opens the returned URL in InformationWebActivity. Both lookup and delete
 * change decideVoList and then notify the adapter, which keeps the totals in step.
 */
package com.fentalix.shtp.ui.infoquery.illegal;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.TextStringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.DecideVo;
import com.fentalix.shtp.widget.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 决定书
 */
public class DecideActivity extends UiBaseActivity {
    @Bind(R.id.listView)
    ListView                    listView;
    @Bind(R.id.decide_scan_icon)
    ImageView                   decideScanIcon;
    @Bind(R.id.decide_content_edt)
    ClearEditText               decideContentEdt;
    @Bind(R.id.decide_num_txt)
    TextView                    decideNumTxt;
    @Bind(R.id.decide_money_txt)
    TextView                    decideMoneyTxt;
    @Bind(R.id.contributions_but)
    Button                      contributionsBut;

    /**
     * Shared by the adapter, setNum, the delete dialog and the pay request. It starts empty and
     * changes only through add(0, …) and remove(index), each followed by notifyDataSetChanged.
     */
    private List<DecideVo>      decideVoList = new ArrayList<>();
    private CommonListAdapter<DecideVo> commonListAdapter;
    /**
     * Holds the most recent help dialog so that the layout's click handler can dismiss it. It is
     * replaced on each tap of the help icon.
     */
    private androidx.appcompat.app.AlertDialog hintD = null;

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_decide);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("决定书缴款");
        initListView();
    }

    private void initListView() {
        commonListAdapter = new CommonListAdapter<DecideVo>(mContent, R.layout.illegal_item, decideVoList) {
            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position, DecideVo item) {
                CheckBox checkBox = ((CheckBox)viewHolder.getContentView().findViewById(R.id.check_box_item));
                // The shared row layout has a check box that this screen hides.
                checkBox.setVisibility(View.GONE);

                viewHolder.setTextForTextView(R.id.party_name,"当事人："  + item.getDsr());
                viewHolder.setTextForTextView(R.id.illegal_tiem,"违法时间："  + item.getWfsj());
                viewHolder.setTextForTextView(R.id.illegal_location,item.getWfdz());
                viewHolder.setTextForTextView(R.id.illegal_action,item.getWfms());

                String s = "记分: " + item.getWfjfs();
                // setAtContent gets the range 3 to the text's length. The label is three
                // characters followed by a space, so with 6 points the text is 5 long and the
                // range 3 to 5 covers the space and the 6.
                viewHolder.setTextForTextView(R.id.bli_txt, TextStringUtil.setAtContent(s,3,s.length(),mContent.getResources().getColor(R.color.orangered_ed)));
                String ss = "罚款: " + item.getFkje() + "元";
                // Same range rule: a fine of 200 gives text of length 8, and 3 to 8 covers the
                // space, 200 and the unit character.
                viewHolder.setTextForTextView(R.id.fine_txt, TextStringUtil.setAtContent(ss,3,ss.length(),mContent.getResources().getColor(R.color.orangered_ed)));

            }

            // Overriding notifyDataSetChanged ties the count and total to every notified change. A
            // change to decideVoList without this call would leave both stale.
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                setNum();
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemShowDialog(position);
            }
        });
        listView.setAdapter(commonListAdapter);
        // setNum is called directly here because nothing notifies the adapter during setup, so the
        // count and total start at 0.
        setNum();
    }

    /**
     * positions is captured when the row is tapped and used as the index only if the user
     * confirms.
     */
    void itemShowDialog(final int positions) {
        new android.app.AlertDialog.Builder(mContent)
                .setTitle("提醒")
                .setMessage("是否删除当前决定书?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (decideVoList != null) {
                            // positions is an int, so List.remove deletes by index, not by value.
                            decideVoList.remove(positions);
                            commonListAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void setNum() {
        decideNumTxt.setText(String.valueOf(decideVoList.size()));
        // The total parses each getFkje as an int after toString and trim. For example, fines of
        // 200 and 50 give a count of 2 and a total of 250.
        int money = 0;
        for (DecideVo decideVo : decideVoList) {
            money += Integer.valueOf(decideVo.getFkje().toString().trim());
        }
        decideMoneyTxt.setText("" + String.valueOf(money));
    }

    @Override
    @OnClick({R.id.decide_wenhao_icon, R.id.decide_scan_icon,R.id.contributions_but})
    public void onClick(View v) {
        // The base class handles the click first, then the id decides the action here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.decide_wenhao_icon:
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.dialog_hint2, (ViewGroup) findViewById(R.id.dialog_hint2));
                ImageView hintv = (ImageView)layout.findViewById(R.id.hint_icon);
                LinearLayout  ll_click = (LinearLayout)layout.findViewById(R.id.ll_click);
                // Tapping ll_click closes the dialog. hintD is assigned below before show, so it
                // is already set by the time this can fire.
                ll_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(hintD != null) {
                            hintD.dismiss();
                        }
                    }
                });
                hintv.setImageResource(R.drawable.hint_jds);
                // A new dialog is created on every tap, and hintD points at the newest one.
                hintD = new androidx.appcompat.app.AlertDialog.Builder(this).create();
                hintD.setView(layout);
                hintD.show();
                break;
            case R.id.decide_scan_icon:
                // This icon starts a lookup of the number typed in decideContentEdt.
                inquireJdsbhVio();
                break;
            case R.id.contributions_but:
                contributions();
                break;
        }
    }

    private void inquireJdsbhVio() {
        final String jdsbh = decideContentEdt.getText().toString().trim();
        // A number is accepted only if it is non-empty, longer than 14 characters and passes
        // StringUtil.isInteger. Anything else gets the same toast.
        if(TextUtils.isEmpty(jdsbh) || jdsbh.length() <= 14 || !StringUtil.isInteger(jdsbh)) {
            Utils.showToast(mContent,"决定编号有误");
        } else {
            // The lookup runs only while nine or fewer records are listed, so one success brings
            // the list to at most ten.
            if(decideVoList != null && decideVoList.size() < 10) {
                boolean isQue = false;
                int size = decideVoList.size();
                // The duplicate check compares the stored numbers with the typed one by exact
                // string equality.
                for (int i = 0; i <size; i++) {
                    String types = decideVoList.get(i).getJdsbh();
                    if(types.equals(jdsbh)){
                        isQue = true;
                    }
                }
                if(isQue) {
                    Utils.showToast(mContent,"已经存在该决议书");
                } else {
                    showLoading();
                    Map<String,String> map = new HashMap<>();
                    map.put("jdsbh",jdsbh);
                    Call<ResponseBody> call = NetworkClient.getAPI().jdsbhVio(NetworkClient.getBodyString(map));
                    call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                        @Override
                        public void success(String message) {
                            // Loading closes before parsing, so it closes whether or not the
                            // result is usable.
                            closeLoading();
                            DecideVo decideVo = new Gson().fromJson(message, DecideVo.class);
                            // A result counts only when both getDsr and getWfsj are non-empty.
                            // Otherwise, including when parsing gives null, the not-found toast is
                            // shown.
                            if (decideVo != null &&
                                    !TextUtils.isEmpty(decideVo.getDsr()) &&
                                    !TextUtils.isEmpty(decideVo.getWfsj())) {
                                // Whatever number the response held is overwritten with the typed
                                // one, so the duplicate check and the pay request use what the
                                // user entered.
                                decideVo.setJdsbh(jdsbh);
                                // The newest record goes to the top, and the notify call below
                                // refreshes the count and total.
                                decideVoList.add(0, decideVo);
                                commonListAdapter.notifyDataSetChanged();
                            } else {
                                Utils.showToast(mContent, "没有查到对应数据");
                            }
                        }
                        @Override
                        public void failure(String message) {
                            closeLoading();
                        }
                    }).callCallback);
                }
            } else {
                Utils.showToast(mContent,"决定书最多累计查询十条");
            }
        }
    }
    /**
     * 缴款
     */
    private void contributions() {
        // With no records listed, only a toast is shown and no request is made.
        if(decideVoList == null || decideVoList.size() == 0) {
            Utils.showToast(mContent, "请选择抉择书");
        } else {
            String JdsbhStr = "";
            for (DecideVo decideVo : decideVoList) {
                // Each number is put in front with a comma after it, so records A then B give
                // "B,A,", which is the reverse of list order with a trailing comma.
                JdsbhStr = decideVo.getJdsbh()+","+JdsbhStr;
            }
            showLoading();
            Map<String,String> map = new HashMap<>();
            map.put("sjhm", AppSingleton.getInstance().getPhone());
            // qqsj carries the time from Utils.getDate, next to the phone number and the token.
            map.put("qqsj", Utils.getDate());
            map.put("userToken", AppSingleton.getInstance().getToken());
            map.put("jdsbh", JdsbhStr);

            Call<ResponseBody> call = NetworkClient.getAPI().getPayCreate(NetworkClient.getBodyString(map));
            call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                @Override
                public void success(String message) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // The payment page URL comes from "requrl". If it is missing or the body
                        // is not JSON, the exception is caught, the loading indicator closes and
                        // a message is shown.
                        String url =  jsonObject.getString("requrl");
                        // The loading indicator closes only after the web screen has been pushed
                        // with the URL.
                        InformationWebActivity.push(mContent, InformationWebActivity.class,
                                "缴款", InformationWebActivity.getBundle(url));
                        closeLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                        closeLoading();
                        Utils.showToast(mContent, "缴款失败");
                    }
                }

                @Override
                public void failure(String message) {
                    // On failure the server's message is shown as is, and then the loading
                    // indicator closes.
                    Utils.showToast(mContent,message);
                    closeLoading();
                }
            }).callCallback);
        }
    }

}
