/*
 * Lets the user look up penalty decisions by number, collect up to eight of them in a list, and
 * pay them together. queryJdsbhVio checks the typed number's length, prefix and check digit,
 * rejects duplicates, and asks the server. A reply then either offers payment of an existing order
 * through showOldOrderPayDialog and getOldOrderJdsbh, shows a message, or adds a new entry at the
 * top of decideVoList. The adapter's notifyDataSetChanged override recomputes the count and total
 * each time the list changes. createNewOrderJdsbh joins the collected numbers into one request and
 * opens the returned payment address in a web page. onStart empties the list whenever the activity
 * becomes visible again.
 */
package com.fentalix.shtp.ui.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.web.InformationWebActivity;
import com.fentalix.shtp.util.DateUtil;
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

/** 决定书缴罚页面 */
public class DecidePayActivity extends BaseActivity {
    private static final String TAG = "DecidePayActivity";

    private ClearEditText decideContentEdt;// 决定书号编号
    private ImageView decideScanIcon;// 扫描
    private TextView decideWenhaoIcon;// 问号显示详情
    private TextView decideNumTxt;// 条数
    private TextView decideMoneyTxt;// 共计金额
    private Button contributionsBut;// 缴费
    private ListView listView;

    private CommonListAdapter<DecideVo> commonListAdapter;

    /**
     * Shared by the adapter, the query, deletion, totals and order creation; newest entries sit at
     * index 0.
     */
    private List<DecideVo> decideVoList =new ArrayList<>();


    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_decide_pay);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        initActionById(getWindow().getDecorView());
        setToobar_title("决定书缴罚");

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Clears the collected decisions and the input each time the activity is shown again, e.g.
        // after returning from the payment page, so nothing is submitted twice.
        if (decideVoList!=null && decideVoList.size()>0) {
            decideVoList.clear();
            commonListAdapter.notifyDataSetChanged();
            decideContentEdt.setText("");
        }
    }

    private void initViews() {
        decideContentEdt = (ClearEditText) findViewById(R.id.decide_content_edt);
        decideScanIcon = (ImageView) findViewById(R.id.decide_scan_icon);
        decideScanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryJdsbhVio();
            }
        });
        decideWenhaoIcon = (TextView) findViewById(R.id.decide_wenhao_icon);
        decideWenhaoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wenhaoShowDetails();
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
                showItemDelDialog(position);
            }
        });
    }

    // 初始化列表适配器
    private void initListAdapter() {
        // The item layout is shared with another list, so the checkbox and status views are hidden
        // here.
        commonListAdapter =new CommonListAdapter<DecideVo>(mContent,R.layout.item_illegal_pay,decideVoList) {
            @Override
            protected void fillItemData(CommonListViewHolder holder, int position, DecideVo item) {
                holder.getContentView().findViewById(R.id.checkbox).setVisibility(View.GONE);
                holder.getContentView().findViewById(R.id.handle_status).setVisibility(View.GONE);
                holder.setTextForTextView(R.id.party_name,item.getDsr());
                holder.setTextForTextView(R.id.illegal_tiem,item.getWfsj());
                holder.setTextForTextView(R.id.illegal_location,item.getWfdz());
                holder.setTextForTextView(R.id.illegal_action,item.getWfms());
                // Amounts are shown as the server returned them, followed by the yuan unit.
                holder.setTextForTextView(R.id.fine_txt,item.getFkje()+"元");
                holder.setTextForTextView(R.id.late_fee_txt,item.getZnj()+"元");
            }

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();

                // Every list change goes through this override, so the count and total shown below
                // the list follow the list.
                refreshTotalNum();
            }
        };
    }

    // 显示每一项 的作 删除弹窗
    private void showItemDelDialog(final int positions) {
        new AlertDialog.Builder(mContent).setTitle("提醒").setMessage("是否删除当前决定书?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (decideVoList != null) {
                            // positions is the tapped row index, which matches the list index
                            // because the adapter shows decideVoList in order.
                            decideVoList.remove(positions);
                            commonListAdapter.notifyDataSetChanged();
                        }
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    // 刷新底部总数 总金额
    private void refreshTotalNum() {
        decideNumTxt.setText(String.valueOf(decideVoList.size()));
        int money = 0;
        for (DecideVo item : decideVoList) {
            // Each entry adds its fine plus its late fee, both parsed as whole integers, e.g.
            // fines "200" and "100" with fees "50" and "0" give 350; a non-numeric amount throws.
            money = money + (Integer.valueOf(item.getFkje().trim()) + Integer.valueOf(item.getZnj().trim()));
        }
        decideMoneyTxt.setText(String.valueOf(money));
    }

    // 问号显示 详细说明 使用Dialog 加载显示详细说明页面
    private AlertDialog hintD =null;
    private void wenhaoShowDetails() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_hint_long, (ViewGroup) findViewById(R.id.dialog_hint2));
        ImageView hintv = (ImageView) layout.findViewById(R.id.hint_icon);
        LinearLayout ll_click = (LinearLayout) layout.findViewById(R.id.ll_click);
        ll_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hintD != null) {
                    hintD.dismiss();
                }
            }
        });
        hintv.setImageResource(R.drawable.hint_jds);
        // Each call builds a new dialog and stores it in hintD, so tapping the hint area dismisses
        // the dialog shown most recently.
        hintD = new AlertDialog.Builder(this).create();
        hintD.setView(layout);
        hintD.show();
    }

    // 查看 决定书 列表
    private void queryJdsbhVio() {
        final String jdsbh = decideContentEdt.getText().toString().trim();
        // Only 15- or 16-character numbers get past these checks: empty or other lengths get the
        // generic message, and 10 characters get a message of their own.
        if (TextUtils.isEmpty(jdsbh)||!(jdsbh.length()==10||jdsbh.length()==15||jdsbh.length()==16)) {
            Utils.showToast(mContent,getString(R.string.input_right_decide_num));
            return;
        }else if (jdsbh.length()==10) {
            Utils.showToast(mContent,getString(R.string.decide_num_10_error));
            return;
        }else if (!jdsbh.startsWith("31")) {
            Utils.showToast(mContent,getString(R.string.decide_num_not_start_31));
            return;
        }else if (jdsbh.length()==16) {
            // 16 位编号：末位为第 7 位至倒数第 2 位数字对 9 取余的校验位
            String text = jdsbh.substring(6,jdsbh.length()-1);
            String lastNum = jdsbh.substring(jdsbh.length()-1);
            // Example: if characters 7 to 15 read "000000023", then 23 % 9 is 5, so the number
            // must end in 5; those nine digits always fit in an int.
            if (Integer.valueOf(lastNum)!=Integer.valueOf(text)%9) {
                Utils.showToast(mContent,getString(R.string.input_right_decide_num));
                return;
            }
        }

        // At most eight decisions can be collected; the ninth lookup is refused before any request
        // is sent.
        if (decideVoList == null||decideVoList.size()>=8) {
            Utils.showToast(mContent,getString(R.string.decide_num_query_max));
            return;
        }

        // A number already in the list is refused before any request is sent.
        for (DecideVo item:decideVoList) {
            if (jdsbh.equals(item.getJdsbh())) {
                Utils.showToast(mContent,getString(R.string.decide_num_exist));
                return;
            }
        }

        // Each branch of the callback below calls closeLoading.
        showLoading();

        Map map =new HashMap();
        map.put("jdsbh",jdsbh);
        Call<ResponseBody> call = NetworkClient.getAPI().jdsbhVioJk(NetworkClient.getBodyString(map));
        BaseCallCallback baseCallCallback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String jsonStr) {
                closeLoading();
                DecideVo decideVo = new Gson().fromJson(jsonStr, DecideVo.class);
                if (decideVo == null) {
                    Utils.showToast(mContent,getString(R.string.query_not_decide_result));
                }else if ("1".equals(decideVo.getZt())) {
                    showOldOrderPayDialog(decideVo.getMsg(),jdsbh);
                } else if ("2".equals(decideVo.getZt())) {
                    Utils.showToast(mContent,decideVo.getMsg());
                } else {
                    // A missing late fee is stored as "0" so refreshTotalNum can parse it.
                    if (decideVo.getZnj()==null) {
                        decideVo.setZnj("0");
                    }
                    // The typed number is written onto the entry, because duplicate checks and
                    // order creation read it from there.
                    decideVo.setJdsbh(jdsbh);
                    decideVoList.add(0,decideVo);
                    commonListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(String msgTxt) {
                Utils.showToast(mContent,msgTxt);
                closeLoading();
            }
        });
        call.enqueue(baseCallCallback.callCallback);
    }

    // 创建 决定书 订单
    private void createNewOrderJdsbh() {
        if (decideVoList == null||decideVoList.size()==0) {
            Utils.showToast(mContent,getString(R.string.select_decide));
            return;
        }
        // Prepending reverses the list order: with list [B, A] the loop gives "B," and then
        // "A,B,", so the oldest lookup comes first.
        String JdsbhStr ="";
        for (DecideVo item:decideVoList) {
            JdsbhStr = item.getJdsbh()+","+JdsbhStr;
        }
        if (JdsbhStr.startsWith(",")) {
            JdsbhStr = JdsbhStr.substring(1);
        }
        // Removes the comma left after the last number, giving e.g. "A,B".
        if (JdsbhStr.endsWith(",")) {
            JdsbhStr = JdsbhStr.substring(0,JdsbhStr.length()-1);
        }

        showLoading();

        Map map =new HashMap();
        // The request also carries the user's phone number, the current date from DateUtil and the
        // session token from AppSingleton.
        map.put("sjhm",AppSingleton.getInstance().getPhone());
        map.put("qqsj", DateUtil.getDate());
        map.put("userToken",AppSingleton.getInstance().getToken());
        map.put("jdsbh",JdsbhStr);
        Call<ResponseBody> call = NetworkClient.getAPI().getPayCreate(NetworkClient.getBodyString(map));
        BaseCallCallback baseCallCallback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String jsonStr) {
                closeLoading();
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    // A reply without requrl throws here; the user is told and no page opens.
                    String requrl = obj.getString("requrl");
                    // Opens the returned payment address in the web page under the title "支付".
                    InformationWebActivity.push(mContent,InformationWebActivity.class,"支付",requrl);
                } catch (Exception e) {e.printStackTrace(); Utils.showToast(mContent,"获取支付地址失败"); }
            }

            @Override
            public void failure(String msgTxt) {
                Utils.showToast(mContent,msgTxt);
                closeLoading();
            }
        });
        call.enqueue(baseCallCallback.callCallback);
    }

    // 历史订单支付
    private void getOldOrderJdsbh(String jdsbh) {
        showLoading();

        Map map =new HashMap();
        map.put("jdsbh",jdsbh);
        Call<ResponseBody> call = NetworkClient.getAPI().payForOrderByJdsbh(NetworkClient.getBodyString(map));
        BaseCallCallback baseCallCallback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String jsonStr) {
                closeLoading();
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    String requrl = obj.getString("requrl");
                    InformationWebActivity.push(mContent,InformationWebActivity.class,"支付",requrl);
                } catch (Exception e) {e.printStackTrace(); Utils.showToast(mContent,"获取支付地址失败"); }
            }

            @Override
            public void failure(String msgTxt) {
                Utils.showToast(mContent,msgTxt);
                closeLoading();
            }
        });
        call.enqueue(baseCallCallback.callCallback);
    }
    /**
     * Confirming asks the server for that existing order's payment address; cancelling only closes
     * the dialog and adds nothing to the list.
     */
    private void showOldOrderPayDialog(final String msg,final String jdsbh) {
        new AlertDialog.Builder(mContent).setTitle("提示").setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getOldOrderJdsbh(jdsbh);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
