/*
 * Shows a paged, pull-to-refresh list of payment orders in one of two modes picked by
 * key_bundle_flags: "我的缴款" uses getUserOrders and payForOrder, while "我的违法处理" uses
 * getUserOrdersWfcl and payForOrderWfcl. onActivityCreated builds the list view and adapter before
 * onStart loads page 1, and the pull-down and pull-up callbacks either reload page 1 or fetch the
 * next page. All loaders share pageNo and pagecount: each request sends pageNo with key_json as
 * ddzt, and each parsed response updates pagecount and reports the total count to an optional
 * InterfaceCount listener. The pay button on a row requests a payment address and opens it in
 * InformationWebActivity.
 */
package com.fentalix.shtp.ui.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.web.InformationWebActivity;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.OrderVo;
import com.fentalix.shtp.widget.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class MyIllegalPayFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {
    /**
     * Backing list handed to the adapter's constructor; when the first page comes back empty, it
     * is cleared directly and the adapter is then notified.
     */
    private List<OrderVo.DatasBean> mlist = new ArrayList<>();
    private CommonListAdapter<OrderVo.DatasBean> commonListAdapter;
    private MListView listView;
    /**
     * Page number sent as "page", starting at 1; pull-up raises it, onStart and pull-down reset it
     * to 1, and it drops back by one when a later page fails.
     */
    private int pageNo = 1;
    /**
     * Page total from the last parsed response; it stays 0 until one arrives, so a pull-up before
     * then makes pageNo 2, finds 2 > 0 is false and sends nothing.
     */
    private int pagecount;
    /**
     * May be null; each use checks it first.
     */
    InterfaceCount interfaceCount;

    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        mViewRoot = inflater.inflate(R.layout.fragment_mlistview, null);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs here, before onStart, so listView and the adapter already exist when the
        // first query's callbacks use them.
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // key_bundle_flags must be non-null here, since a switch on a null String throws. The
        // list is reloaded from the first page.
        pageNo = 1;
        switch (key_bundle_flags) {
            case "我的缴款":
                queryOrders();
                break;
            case "我的违法处理":
                queryOrdersWfcl();
                break;
            default:
                break;
        }
    }

    private void initViews() {
        listView = (MListView) findViewById(R.id.listView);
        initListAdapter();
        listView.setAdapter(commonListAdapter);
        listView.setOnRefreshListener(this);
        // Mode.BOTH enables both pull directions, which route to onPullDownToRefresh and
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initListAdapter() {
        commonListAdapter = new CommonListAdapter<OrderVo.DatasBean>(mContent, R.layout.item_myillegal_info, mlist) {
            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position, final OrderVo.DatasBean item) {
                viewHolder.setTextForTextView(R.id.order_num, item.getZFDDH());
                // The decision number is filled only in the "我的缴款" mode; in any other mode its
                // whole row is set GONE.
                if ("我的缴款".equals(key_bundle_flags)) {
                    viewHolder.setTextForTextView(R.id.decision_num, item.getJDSBH());
                } else {
                    viewHolder.setVisibility(R.id.decision_num_layout, View.GONE);
                }
                viewHolder.setTextForTextView(R.id.order_time, item.getDDSJ());
                String zje = item.getZJE();
                // A trailing ".00" is dropped before "元" is appended: "200.00" becomes "200",
                // while "200.50" is left as it is.
                if (zje.endsWith(".00")) zje = zje.substring(0, zje.length() - 3);
                String znj = item.getZNJ();
                if (znj.endsWith(".00")) znj = znj.substring(0, znj.length() - 3);
                viewHolder.setTextForTextView(R.id.original_money, zje + "元");
                viewHolder.setTextForTextView(R.id.late_money, znj + "元");
                Button payBtn = (Button) viewHolder.getContentView().findViewById(R.id.pay_btn);
                // key_json is the same ddzt status sent with the queries; ddzt_1 shows a working
                // pay button, ddzt_2 makes it INVISIBLE so it still takes its space, and any other
                // status leaves its visibility untouched.
                if (MyIllegalPayActivity.ddzt_1.equals(key_json)) {
                    payBtn.setVisibility(View.VISIBLE);
                    payBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if ("我的缴款".equals(key_bundle_flags)) {
                                // item is final, so the listener pays for the order of the row it
                                // was bound with.
                                payForOrder(item.getZFDDH());
                            } else if ("我的违法处理".equals(key_bundle_flags)) {
                                payForOrderWfcl(item.getZFDDH());
                            }
                        }
                    });
                } else if (MyIllegalPayActivity.ddzt_2.equals(key_json)) {
                    payBtn.setVisibility(View.INVISIBLE);
                }
            }
        };
    }


    private void queryOrders() {
        Map<String, String> map = new HashMap<>();
        map.put("ddzt", key_json);
        map.put("page", String.valueOf(pageNo));
        Call<ResponseBody> call = NetworkClient.getAPI().getUserOrders(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String body) {
                // Ending the refresh animation is posted 100 ms later instead of being called at
                // once, and the failure path does the same, so the spinner stops whatever the
                // outcome.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);
                // Gson returns null for an empty body, and in that case nothing below changes.
                OrderVo orderVo = new Gson().fromJson(body, OrderVo.class);
                if (orderVo != null) {
                    pagecount = orderVo.getPagecount();
                    if (orderVo.getDatas() != null && orderVo.getDatas().size() > 0) {
                        // Page 1 goes through addDatasTop, while later pages go through addDatas
                        // so they extend the rows already shown.
                        if (pageNo == 1) {
                            commonListAdapter.addDatasTop(orderVo.getDatas());
                        } else {
                            commonListAdapter.addDatas(orderVo.getDatas());
                        }
                    } else {
                        // An empty first page clears the list, while an empty later page leaves
                        // the rows already shown.
                        if (pageNo == 1) {  // 没有数据
                            mlist.clear();
                            commonListAdapter.notifyDataSetChanged();
                        }
                    }
                    // The total count goes to the listener after every parsed response, whether or
                    // not it held rows.
                    if (interfaceCount != null) interfaceCount.count(orderVo.getCount());
                }
            }

            @Override
            public void failure(String failure) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);
                // Rolling back a failed later page lets the next pull-up ask for the same page
                // again: if page 2 fails, pageNo returns to 1 and the next pull-up requests 2.
                // Page 1 is never lowered.
                if (pageNo > 1) pageNo--;
                Utils.showToast(mContent, failure);
            }

        }).callCallback);
    }


    /**
     * Same flow as queryOrders, differing only in the getUserOrdersWfcl call; both share pageNo,
     * pagecount, mlist and the adapter.
     */
    private void queryOrdersWfcl() {
        Map<String, String> map = new HashMap<>();
        map.put("ddzt", key_json);
        map.put("page", String.valueOf(pageNo));
        Call<ResponseBody> call = NetworkClient.getAPI().getUserOrdersWfcl(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String body) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);
                OrderVo orderVo = new Gson().fromJson(body, OrderVo.class);
                if (orderVo != null) {
                    // As in queryOrders, pagecount is updated from every response, including
                    // empty ones.
                    pagecount = orderVo.getPagecount();
                    if (orderVo.getDatas() != null && orderVo.getDatas().size() > 0) {
                        if (pageNo == 1) {
                            commonListAdapter.addDatasTop(orderVo.getDatas());
                        } else {
                            commonListAdapter.addDatas(orderVo.getDatas());
                        }
                    } else {
                        if (pageNo == 1) {  // 没有数据
                            mlist.clear();
                            commonListAdapter.notifyDataSetChanged();
                        }
                    }
                    if (interfaceCount != null) interfaceCount.count(orderVo.getCount());
                }
            }

            @Override
            public void failure(String failure) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);
                if (pageNo > 1) pageNo--;
                Utils.showToast(mContent, failure);
            }

        }).callCallback);
    }

    /**
     * Asks the server for a payment address for order number zfddh and opens it in
     * InformationWebActivity under the title "支付"; each callback calls closeLoading to match the
     * showLoading call here.
     */
    private void payForOrder(String zfddh) {
        showLoading(mContent);
        Map<String, String> map = new HashMap<>();
        map.put("zfddh", zfddh);
        Call<ResponseBody> call = NetworkClient.getAPI().payForOrder(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String body) {
                closeLoading();
                try {
                    // A response without "requrl", or one that is not JSON, is logged and a
                    // message is shown.
                    String payurl = new JSONObject(body).getString("requrl");
                    InformationWebActivity.push(mContent, InformationWebActivity.class, "支付", payurl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(mContent, "获取支付地址失败");
                }
            }

            @Override
            public void failure(String failure) {
                closeLoading();
                Utils.showToast(mContent, failure);
            }

        }).callCallback);
    }

    /**
     * Same as payForOrder, but calls payForOrderWfcl and also sends sfzh taken from
     * AppSingleton.getZjhm().
     */
    private void payForOrderWfcl(String zfddh) {
        showLoading(mContent);
        Map<String, String> map = new HashMap<>();
        map.put("zfddh", zfddh);
        map.put("sfzh", AppSingleton.getZjhm());
        Call<ResponseBody> call = NetworkClient.getAPI().payForOrderWfcl(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String body) {
                closeLoading();
                try {
                    String payurl = new JSONObject(body).getString("requrl");
                    InformationWebActivity.push(mContent, InformationWebActivity.class, "支付", payurl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(mContent, "获取支付地址失败");
                }
            }

            @Override
            public void failure(String failure) {
                closeLoading();
                Utils.showToast(mContent, failure);
            }

        }).callCallback);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down restarts at page 1 and dispatches on key_bundle_flags the same way onStart
        // does; a flag matching neither case sends no request.
        pageNo = 1;
        switch (key_bundle_flags) {
            case "我的缴款":
                queryOrders();
                break;
            case "我的违法处理":
                queryOrdersWfcl();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // pageNo is raised before the check and is rolled back only when a request fails. For
        // example, with pagecount 3 and pageNo 3, it becomes 4, no request is sent, and the next
        // pull makes it 5. Only a pull-down or onStart resets it.
        pageNo++;
        if (pageNo <= pagecount) {
            switch (key_bundle_flags) {
                case "我的缴款":
                    queryOrders();
                    break;
                case "我的违法处理":
                    queryOrdersWfcl();
                    break;
                default:
                    break;
            }
        } else {
            // No request is made on this path, so the refresh animation is ended here after a 500
            // ms delay.
            Utils.showToast(mContent, "已经没有更多数据 ");
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 500);
        }
    }

    /**
     * Sets the listener for the total count; responses that arrive before it is set are not
     * reported to it.
     */
    public void setInterfaceCount(InterfaceCount interfaceCount) {
        this.interfaceCount = interfaceCount;
    }

    /**
     * Receives the total order count from each parsed response of either query.
     */
    public interface InterfaceCount {
        void count(int count);
    }

}
