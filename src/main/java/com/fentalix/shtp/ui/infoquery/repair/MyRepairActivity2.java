/*
 * Shows the user's repair records in a pull-to-refresh list with a total count, paging by pageNo.
 * initRepairVio sends the phone number, pageNo and current date. On success it updates the count,
 * then either builds the adapter from the first non-empty result or adds the page to the existing
 * adapter. Pull-down resets pageNo to 1, pull-up advances it while the count says more remain, and
 * a failed later page steps it back. Success, failure and the no-more case each end the refresh
 * indicator with onRefreshComplete.
 */
package com.fentalix.shtp.ui.infoquery.repair;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.MyRepairVo;
import com.fentalix.shtp.widget.MListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class MyRepairActivity2 extends UiBaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    @Bind(R.id.mlist)
    MListView mlist;
    @Bind(R.id.repairt_all_num)
    TextView repairt_all_num;
    /**
     * A 1-based page index. Pull-down resets it to 1, pull-up advances it, and a failed later page
     * steps it back.
     */
    private int pageNo = 1;
    /**
     * Total record count from the last successful response; onPullUpToRefresh compares it with
     * pageNo times five to decide whether to request another page.
     */
    private int count;
    /**
     * Null until a response carries a non-empty list; from then on, new pages are added to it
     * instead of rebuilding it.
     */
    private CommonListAdapter<MyRepairVo.ResultDataBean> commonListAdapter;

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_my_repair2);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initviews();
        initRepairVio();
    }

    private void initviews() {
        initActionById(getWindow().getDecorView());
        setToobar_title("我的报修");
        mlist.setOnRefreshListener(this);
        // BOTH enables pull-down and pull-up, which call onPullDownToRefresh and onPullUpToRefresh
        // below.
        mlist.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initRepairVio() {
        Map<String, Object> map = new HashMap<>();
        map.put("sjhm", AppSingleton.getInstance().getPhone());
        // Read when the request is built, so callers set pageNo before calling this method.
        map.put("pageNo", pageNo);
        map.put("qqsj", Utils.getDate());
        Call<ResponseBody> call = NetworkClient.getAPI().queryXhdInfo(NetworkClient
                .getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {

            @Override
            public void success(String message) {
                // 延时
                mlist.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 停止刷新
                        mlist.onRefreshComplete();
                    }
                }, 100);
                // The count is updated on every parsed response, even one whose list is empty.
                final MyRepairVo myRepairVo = new Gson().fromJson(message, MyRepairVo.class);
                if (myRepairVo != null) {
                    final List<MyRepairVo.ResultDataBean> viosBeanList = myRepairVo
                            .getResultData();
                    count = myRepairVo.getCount();
                    repairt_all_num.setText("" + count);
                    // If the earlier responses were empty, the adapter is still null, so a later
                    // non-empty page builds it rather than being added.
                    if (commonListAdapter == null) {
                        initListview(viosBeanList);
                    } else {
                        if (pageNo == 1) {
                            commonListAdapter.addDatasTop(viosBeanList);
                        } else {
                            commonListAdapter.addDatas(viosBeanList);
                        }
                    }
                }

            }

            @Override
            public void failure(String message) {
                mlist.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 停止刷新
                        mlist.onRefreshComplete();
                    }
                }, 100);
                // Stepping back undoes the increment made in onPullUpToRefresh, so the next
                // pull-up retries the same page; page 1 is never decremented.
                if (pageNo > 1) {
                    pageNo--;
                }
                Log.d(getSimpleName(), "message:" + message);
            }
        }).callCallback);
    }

    private void initListview(List<MyRepairVo.ResultDataBean> mlist1) {
        if (mlist1 != null && mlist1.size() != 0) {
            commonListAdapter = new CommonListAdapter<MyRepairVo.ResultDataBean>(mContent, R.layout
                    .myrepair_page_itme, mlist1) {

                @Override
                protected void fillItemData(CommonListViewHolder viewHolder, int position, final
                MyRepairVo.ResultDataBean item) {
                    viewHolder.setTextForTextView(R.id.repair_context, item.getXhdlx() + item
                            .getGzxx());
                    viewHolder.setTextForTextView(R.id.repair_time, "时间: " + item.getBxsj());
                    viewHolder.setTextForTextView(R.id.repair_add, item.getGzdd());
                }
            };
            mlist.setAdapter(commonListAdapter);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        pageNo = 1;
        initRepairVio(); // 刷新
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Treats each page as five records: with count 12 and pageNo 2, 12 - 10 = 2 > 0, so page 3
        // is requested; at pageNo 3, 12 - 15 < 0, and the toast shows instead.
        if (count - (pageNo * 5) > 0) {
            pageNo++;
            initRepairVio(); // 加载
        } else {
            Utils.showToast(mContent, "没有更多了");
            // No request is sent on this path, so the indicator is closed here; otherwise nothing
            // would end the pull-up.
            mlist.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 停止刷新
                    mlist.onRefreshComplete();
                }
            }, 500);
        }
    }
}
