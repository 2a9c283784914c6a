/*
 * Lists one state's orders from getUserOrdersWfcl in a pull-to-refresh list, page by page. For
 * rows in the state MyIlleWfclPayActivity.ddzt_wwc it adds a pay button that asks createOrder for
 * a payment URL and opens that URL in WebPayActivity. The state comes from key_bundle_flags, which
 * is sent as "ddzt" and also compared to decide how each row looks. The query callbacks write
 * pageNo, pagecount and mlist, and the pull handlers read them: pull-down, resume and a code-4 pay
 * reply restart at page 1, and pull-up moves forward while pageNo stays within pagecount. Each
 * parsed reply's count goes to the optional InterfaceCount listener.
 */
package com.fentalix.shtp.activity.my;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.web.WebPayActivity;
import com.fentalix.shtp.base.BaseLazyFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.OrderUrl;
import com.fentalix.shtp.vo.OrderVo;
import com.fentalix.shtp.vo.WebVo;
import com.fentalix.shtp.widget.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class MyIlleWfclPayFragment extends BaseLazyFragment implements PullToRefreshBase.OnRefreshListener2 {
    private static String TAG = MyIlleWfclPayFragment.class.getSimpleName();


    private MListView listView;

    /**
     * Backing list given to the adapter when it is built. An empty first page clears it directly,
     * so notifyDataSetChanged must follow for the view to update.
     */
    private List<OrderVo.DatasBean> mlist = new ArrayList<>();
    private CommonListAdapter<OrderVo.DatasBean> commonListAdapter;
    /**
     * Last page count from the server. It starts at 0 and is updated from every parsed response,
     * including an empty one.
     */
    private int pagecount;
    /**
     * The 1-based page to request next. Resume, pull-down and a reply with code 4 reset it to 1,
     * and a failed later page steps it back.
     */
    private int pageNo = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mlistview;
    }

    @Override
    public void bindView() {
        initViews();
    }

    /**
     * The first lazy load asks for page 1, since pageNo starts at 1.
     */
    @Override
    protected void onLazyFirstLoad() {
        queryOrdersWfcl();
    }

    /**
     * pageNo is reset before the query, so every return to this fragment reloads from the first
     * page rather than from the last page scrolled to.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageNo = 1;
        queryOrdersWfcl();
    }

    /**
     * The adapter must exist before setAdapter. Mode.BOTH enables both gestures, so pulls reach
     * onPullDownToRefresh and onPullUpToRefresh below.
     */
    private void initViews() {
        listView = (MListView) rootView.findViewById(R.id.listView);
        initListAdapter();
        listView.setAdapter(commonListAdapter);
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }


    private void initListAdapter() {
        commonListAdapter = new CommonListAdapter<OrderVo.DatasBean>(mContent, R.layout.item_myillegal_wfcl, mlist) {
            @Override
            protected void fillItemData(CommonListViewHolder commonListViewHolder, int position, OrderVo.DatasBean datasBean) {
                // Held in a final local so the click listener made for this row uses this row's
                // order.
                final OrderVo.DatasBean item = datasBean;
                commonListViewHolder.setTextForTextView(R.id.order_num, item.getZFDDH());
                commonListViewHolder.setTextForTextView(R.id.order_time, item.getDDSJ());
                commonListViewHolder.setTextForTextView(R.id.original_money, item.getZJE() + "元");
                Button button = (Button) commonListViewHolder.getContentView().findViewById(R.id.pay_btn);
                // The button is shown only for ddzt_wwc. For ddzt_ywc it is INVISIBLE and still
                // keeps its space in the row, and any other key leaves the button untouched.
                if (MyIlleWfclPayActivity.ddzt_wwc.equals(key_bundle_flags)) {
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // GNID picks the pay interface. "4" sends the order number with xm and
                            // sfzh read from UserManager under payForOrderWfclNew, "5" sends only
                            // the order number under payForOrderXrfjWfclNew, and any other GNID
                            // makes the tap do nothing.
                            if ("4".equals(item.getGNID())) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("zfddh", item.getZFDDH());
                                map.put("xm", UserManager.getInstance().getXm());
                                map.put("sfzh", UserManager.getInstance().getZjhm());
                                goToHandleAndPay("A01", "payForOrderWfclNew", NetworkClient.getH5BaseNotEncrypt(map));
                            } else if ("5".equals(item.getGNID())) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("zfddh", item.getZFDDH());
                                goToHandleAndPay("A01", "payForOrderXrfjWfclNew", NetworkClient.getH5BaseNotEncrypt(map));
                            }
                        }
                    });
                } else if (MyIlleWfclPayActivity.ddzt_ywc.equals(key_bundle_flags)) {
                    button.setVisibility(View.INVISIBLE);
                }
            }
        };
    }


    /**
     * 获取未完成或已完成的订单
     */
    private void queryOrdersWfcl() {
        // The request body carries "ddzt", this fragment's state, and "page", the pageNo at send
        // time.
        Map<String, String> map = new HashMap<String, String>();
        map.put("ddzt", key_bundle_flags);
        map.put("page", String.valueOf(pageNo));
        Call<ResponseBody> call = NetworkClient.getAPI().getUserOrdersWfcl(NetworkClient.getBodyString(map));
        BaseCallCallback baseCallCallback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                // Ends the refresh indicator 100 ms later for every reply, even one that parses to
                // null.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);
                OrderVo orderVo = new Gson().fromJson(result, OrderVo.class);
                if (orderVo != null) {
                    // Stored before the row check, so a reply with pagecount 3 and no rows still
                    // lets pull-up go up to page 3.
                    pagecount = orderVo.getPagecount();
                    if (orderVo.getDatas() != null && orderVo.getDatas().size() > 0) {
                        // Page-1 rows go to addDatasTop and later pages to addDatas. An empty
                        // later page leaves the list as it is.
                        if (pageNo == 1) {
                            commonListAdapter.addDatasTop(orderVo.getDatas());
                        } else {
                            commonListAdapter.addDatas(orderVo.getDatas());
                        }
                    } else if (pageNo == 1) {
                        mlist.clear();
                        commonListAdapter.notifyDataSetChanged();
                    }
                    // Reported for each parsed reply, whichever page it answers.
                    if (interfaceCount != null) {
                        interfaceCount.count(orderVo.getCount());
                    }
                }
            }

            @Override
            public void failure(String error) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);
                // Undoes the pull-up increment so the same page is asked for again. For example,
                // pull-up moves pageNo from 2 to 3, the request fails, pageNo returns to 2, and
                // the next pull-up retries page 3. Page 1 never drops below 1.
                if (pageNo > 1) {
                    pageNo--;
                }
                Utils.showToast(mContent, error);
            }
        });
        call.enqueue(baseCallCallback.callCallback);
    }

    /**
     * 跳转到收银台缴款
     */
    private void goToHandleAndPay(String payType, String interfaceName, String data) {
        // The loading dialog opened here is closed in both success and failure. A reply that
        // parses to null only closes it.
        showLoading(mContent);
        Map<String, String> map = new HashMap<String, String>();
        map.put("zflx", payType);
        map.put("interfaceName", interfaceName);
        map.put("data", data);
        Call<ResponseBody> call = NetworkClient.getAPI().createOrder(NetworkClient.getBodyString(map));
        BaseCallCallback baseCallCallback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                closeLoading();
                OrderUrl orderUrl = new Gson().fromJson(result, OrderUrl.class);
                if (orderUrl != null) {
                    // Only code 0 with a non-empty sdkListUrl opens the pay page, passing a WebVo
                    // serialized with Gson. Any other reply shows its msg, and code 4 also reloads
                    // the list from page 1.
                    if (orderUrl.getCode() == 0 && !TextUtils.isEmpty(orderUrl.getSdkListUrl())) {
                        WebVo webVo = new WebVo("违法缴款", orderUrl.getSdkListUrl());
                        WebPayActivity.push(mContent, WebPayActivity.class, "违法缴款", new Gson().toJson(webVo));
                    } else {
                        Utils.showToast(mContent, orderUrl.getMsg());
                        if (orderUrl.getCode() == 4) {
                            pageNo = 1;
                            queryOrdersWfcl();
                        }
                    }
                }
            }

            @Override
            public void failure(String error) {
                closeLoading();
                Utils.showToast(mContent, error);
            }
        });
        call.enqueue(baseCallCallback.callCallback);
    }

    /**
     * Pull-down always starts again at page 1, however far pull-up went.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        pageNo = 1;
        queryOrdersWfcl();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // pageNo is raised before the check and is not lowered when the check fails. With
        // pagecount 3 and pageNo 3, it becomes 4, the toast shows, and pageNo stays 4 until
        // something resets it. With pagecount 0, as before any reply, pull-up never queries.
        pageNo++;
        if (pageNo <= pagecount) {
            queryOrdersWfcl();
        } else {
            Utils.showToast(mContent, "已经没有更多数据 ");
            // No request is pending in this branch, so the indicator is ended here after 500 ms.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 500);
        }
    }

    /**
     * Optional listener. Each use checks it for null, and setInterfaceCount replaces any earlier
     * one.
     */
    InterfaceCount interfaceCount;

    public void setInterfaceCount(InterfaceCount InterfaceCount) {
        this.interfaceCount = InterfaceCount;
    }

    /**
     * Receives the count field of every parsed order reply.
     */
    public interface InterfaceCount {
        void count(int count);
    }

}
