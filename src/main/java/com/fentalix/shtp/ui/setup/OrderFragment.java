/*
 * Shows a pull-to-refresh, paged list of the user's orders, filtered by the fragment's
 * key_bundle_flags value, and starts payment for an order. initReportVio posts the filter and a
 * page number; its callback builds the adapter on the first non-empty page, adds later first-page
 * results to the top and appends other pages. The pageNo field is the shared cursor: pull-down
 * resets it, pull-up advances it up to the server's pagecount, and a failed request steps it back.
 * payForOrder fetches a payment URL and opens it in a web screen, and an optional InterfaceCount
 * receives each response's count.
 */
package com.fentalix.shtp.ui.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.web.InformationWebActivity;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.OrderVo;
import com.fentalix.shtp.widget.MListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class OrderFragment extends UiBaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * Null until the first non-empty response arrives while pageNo is 1; initListview creates it,
     * and later responses add to it.
     */
    private CommonListAdapter<OrderVo.DatasBean> commonListAdapter;
    /**
     * The page most recently requested; a failed later page steps it back by one. Each pull-down
     * resets it to Constant.pageNo.
     */
    private int pageNo = 1;
    /**
     * Total page count from the last parsed response; it is 0 until one arrives, so a pull-up
     * before then sends no request.
     */
    private int pagecount;
    @Bind(R.id.listView)
    MListView listView;

    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        mViewRoot = inflater.inflate(R.layout.mlistview, null);
        return mViewRoot;
    }

    /**
     * Enables both pull directions and loads the first page once the hosting activity exists;
     * listView must already be bound at this point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        pageNo = Constant.pageNo;
        initReportVio(pageNo);
    }

    /**
     * Requests one page of orders. The parameter only fills the request; the callback reads the
     * pageNo field as it stands when the response arrives, so the field decides whether the
     * results go to the top or to the end.
     */
    private void initReportVio(int pageNo) {
        Map<String, String> map = new HashMap<>();
        map.put("ddzt", key_bundle_flags);
        map.put("page", String.valueOf(pageNo));
        Call<ResponseBody> call = NetworkClient.getAPI().getUserOrders(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                OrderVo orderVo = new Gson().fromJson(result, OrderVo.class);
                if (orderVo != null) {
                    // Taken from every parsed response, even one with no items, so the pull-up
                    // limit follows the newest value.
                    pagecount = orderVo.getPagecount();

                    List<OrderVo.DatasBean> viortBeanList = orderVo.getDatas();
                    // An empty or missing list leaves the adapter unchanged, but the refresh
                    // indicator is still closed below.
                    if (viortBeanList != null && viortBeanList.size() > 0) {
                        // Compares with the literal 1, not with Constant.pageNo: pull-down results
                        // take this branch only when the reset value is 1, and results for any
                        // other page are appended.
                        if (OrderFragment.this.pageNo == 1) {
                            if (OrderFragment.this.commonListAdapter == null) {
                                initListview(viortBeanList);
                            } else {
                                commonListAdapter.addDatasTop(viortBeanList);
                            }
                        } else {
                            commonListAdapter.addDatas(viortBeanList);
                        }
                    }
                    listView.onRefreshComplete();
                }
                // The count goes to the listener after each parsed response, whether or not it
                // held items; with no listener set, nothing is reported.
                if (orderVo != null && interfaceCount != null) {
                    interfaceCount.count(orderVo.getCount());
                }
            }

            @Override
            public void failure(String error) {
                // Steps the cursor back so the next pull-up asks for the same page again; e.g. a
                // failing request for page 3 leaves pageNo at 2, and the next pull-up requests 3.
                // The cursor never drops below Constant.pageNo.
                if (OrderFragment.this.pageNo > Constant.pageNo) {
                    OrderFragment.this.pageNo--;
                }
                listView.onRefreshComplete();
            }
        }).callCallback);
    }

    /**
     * Creates the adapter over the first page and attaches it to the list; each row shows five
     * order fields and a pay area whose state depends on the order filter.
     */
    private void initListview(List<OrderVo.DatasBean> mlist) {
        commonListAdapter = new CommonListAdapter<OrderVo.DatasBean>(mContent, R.layout.user_orders_item, mlist) {

            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position, final OrderVo.DatasBean item) {
                viewHolder.setTextForTextView(R.id.order_number, item.getZFDDH());
                viewHolder.setTextForTextView(R.id.decision_book_number, item.getJDSBH());
                viewHolder.setTextForTextView(R.id.money_amount, item.getZJE());
                viewHolder.setTextForTextView(R.id.late_fee, item.getZNJ());
                viewHolder.setTextForTextView(R.id.order_time, item.getDDSJ());
                LinearLayout order_payment_layout = (LinearLayout) viewHolder.getContentView().findViewById(R.id.order_payment_layout);

                // The pay area is shown, and wired to pay this row's own order number, only for
                // the ddzt_1 filter; it is hidden for ddzt_2, and for any other value its
                // visibility is left unchanged.
                if (MyOrderformActivity.ddzt_1.equals(key_bundle_flags)) {
                    order_payment_layout.setVisibility(View.VISIBLE);
                    order_payment_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            payForOrder(item.getZFDDH());
                        }
                    });
                } else if (MyOrderformActivity.ddzt_2.equals(key_bundle_flags)) {
                    order_payment_layout.setVisibility(View.GONE);

                }

            }
        };
        listView.setAdapter(commonListAdapter);
    }


    /**
     * Sends the order number and keeps a loading dialog up until either callback closes it; on
     * success it opens the returned requrl in InformationWebActivity under the online-payment
     * title.
     */
    private void payForOrder(final String zfddh) {
        showLoading(mContent);
        Map<String, String> map = new HashMap<>();
        map.put("zfddh", zfddh);
        Call<ResponseBody> call = NetworkClient.getAPI().payForOrder(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {

            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws when "requrl" is absent. The catch then logs, closes the
                    // dialog and shows a message.
                    String retSt = jsonObject.getString("requrl");
                    InformationWebActivity.push(mContent, InformationWebActivity.class, "在线支付", InformationWebActivity.getBundle(retSt));
                    closeLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    closeLoading();
                    Utils.showToast(mContent, "获取支付地址失败");
                }
            }

            @Override
            public void failure(String error) {
                // The dialog is closed on failure too, so it does not stay on screen; the error
                // text from the callback is shown as it is.
                closeLoading();
                Utils.showToast(mContent, error);

            }
        }).callCallback);
    }


    /**
     * The field is reset before the request because the callback reads it to decide where the
     * results go.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        pageNo = Constant.pageNo;
        initReportVio(pageNo);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        pageNo++;
        if (pageNo <= pagecount) {
            initReportVio(pageNo);
        } else {
            Utils.showToast(mContent, "已经没有更多数据 ");
            // Closes the pull-up indicator after a 500 ms delay, since no request callback will
            // close it in this branch.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 500);

        }
    }

    /**
     * Optional receiver of the order count from each response; the host sets it through
     * setInterfaceCount, and it may stay null.
     */
    InterfaceCount interfaceCount;

    public void setInterfaceCount(InterfaceCount interfaceCount) {
        this.interfaceCount = interfaceCount;
    }

    /**
     * Callback that receives the count field of each parsed OrderVo response.
     */
    public interface InterfaceCount {

        public void count(int count);
    }
}
