/*
 * Lists the user's signal-light repair reports in a pull-to-refresh list, loaded page by page with
 * the phone number and `pageNo`. Each response supplies the total `count`, which is shown in
 * `mAllNum` and, assuming five records per page, decides whether a pull-up loads another page.
 * Pulling down reloads page 1, and a failed later page steps `pageNo` back.
 */
package com.fentalix.shtp.activity.my;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.MyRepairVo;
import com.fentalix.shtp.widget.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class MyRepairActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    private TextView mAllNum;
    private MListView mlist;
    private CommonListAdapter<MyRepairVo.ResultDataBean> commonListAdapter;
    private List<MyRepairVo.ResultDataBean> mlistData = new ArrayList<>();
    private int pageNo = 1;
    /**
     * Total number of reports from the last response; it is 0 before the first response, so an
     * early pull-up finds no more data.
     */
    private int count;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToobar_title("我的信号灯报修");
        queryRepair();
    }

    private void initViews() {
        mAllNum = (TextView) findViewById(R.id.all_num);
        mlist = (MListView) findViewById(R.id.mlist);
        commonListAdapter = new CommonListAdapter<MyRepairVo.ResultDataBean>(mContent, R.layout.item_myrepair_info, mlistData) {
            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position, MyRepairVo.ResultDataBean resultDataBean) {
                // The type and the fault text are joined with no separator into one line.
                viewHolder.setTextForTextView(R.id.repair_context, resultDataBean.getXhdlx() + resultDataBean.getGzxx());
                viewHolder.setTextForTextView(R.id.repair_time, resultDataBean.getBxsj());
                viewHolder.setTextForTextView(R.id.repair_add, resultDataBean.getGzdd());
            }
        };
        mlist.setAdapter(commonListAdapter);
        mlist.setOnRefreshListener(this);
        mlist.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * 信号机报事查询
     */
    private void queryRepair() {
        Map<String, Object> params = new HashMap<>();
        params.put("sjhm", UserManager.getInstance().getPhone());
        // The value is an `Integer` here, under the key `pageNo`.
        params.put("pageNo", pageNo);
        Call<ResponseBody> call = NetworkClient.getAPI().queryXhdInfo(NetworkClient.getBodyString(params));
        BaseCallCallback baseCallCallback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String json) {
                mlist.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mlist.onRefreshComplete();
                    }
                }, 100);
                MyRepairVo myRepairVo = new Gson().fromJson(json, MyRepairVo.class);
                if (myRepairVo != null) {
                    // The total is taken from every non-null response and shown even when the page
                    // has no records.
                    count = myRepairVo.getCount();
                    mAllNum.setText(count + "");
                    List<MyRepairVo.ResultDataBean> list = myRepairVo.getResultData();
                    // A null page leaves the list unchanged; this screen has no empty-state view.
                    if (list != null) {
                        if (pageNo == 1) {
                            commonListAdapter.addDatasTop(list);
                        } else {
                            commonListAdapter.addDatas(list);
                        }
                    }
                }
            }

            @Override
            public void failure(String msg) {
                mlist.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mlist.onRefreshComplete();
                    }
                }, 100);
                // Stepping back on a failed later page lets the next pull-up request the same page
                // again, while the loaded rows stay.
                if (pageNo > 1) {
                    pageNo--;
                }
                Utils.showToast(mContent, msg);
            }
        });
        call.enqueue(baseCallCallback.callCallback);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        pageNo = 1;
        queryRepair();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Counts as more data while the total exceeds the rows covered at five per page. With
        // `count` 12: page 1 gives 12 - 5 = 7, so page 2 loads; page 2 gives 2, so page 3 loads;
        // page 3 gives -3, so the toast shows.
        if (count - pageNo * 5 > 0) {
            pageNo++;
            queryRepair();
        } else {
            Utils.showToast(mContent, "已经没有更多数据");
            // No request runs in this branch, so the indicator is closed here after 500 ms.
            mlist.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mlist.onRefreshComplete();
                }
            }, 500);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_repair;
    }
}
