/*
 * Shows a paged list of the user's repair records alongside the server's total count. queryRepair
 * requests page pageNo for the stored phone number. Pulling down resets pageNo to 1, and pulling
 * up advances it while count shows more rows remain. Every reply ends the pull-to-refresh spinner
 * after a short delay, and a failed later page rolls pageNo back so the same page can be requested
 * again.
 */
package com.fentalix.shtp.ui.setup;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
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

    private MListView mlist;
    private List<MyRepairVo.ResultDataBean> mlistData = new ArrayList<>();
    private CommonListAdapter<MyRepairVo.ResultDataBean> commonListAdapter;
    /**
     * Total row count from the last successful reply, also shown in mAllNum. onPullUpToRefresh
     * compares it with pageNo * 5.
     */
    private int count;
    private TextView mAllNum;

    /**
     * 1-based page sent by queryRepair. Only the two pull handlers and the failure rollback change
     * it.
     */
    private int pageNo = 1;

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_my_repair);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("\u6211\u7684\u4fe1\u53f7\u706f\u62a5\u4fee");

        initViews();
        queryRepair();
    }

    private void initViews() {
        mAllNum = (TextView) findViewById(R.id.all_num);
        mlist = (MListView) findViewById(R.id.mlist);
        initListAdapter();
        mlist.setAdapter(commonListAdapter);
        mlist.setOnRefreshListener(this);
        // BOTH enables pull down and pull up, which reach onPullDownToRefresh and
        // onPullUpToRefresh respectively.
        mlist.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * 信号灯报修
     */
    private void initListAdapter() {
        commonListAdapter = new CommonListAdapter<MyRepairVo.ResultDataBean>(mContent, R.layout.item_myrepair_info, mlistData) {
            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position, MyRepairVo.ResultDataBean item) {
                // Type and fault text are joined with no separator.
                viewHolder.setTextForTextView(R.id.repair_context, item.getXhdlx() + item.getGzxx());
                viewHolder.setTextForTextView(R.id.repair_time, item.getBxsj());
                viewHolder.setTextForTextView(R.id.repair_add, item.getGzdd());
            }
        };
    }

    private void queryRepair() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sjhm", AppSingleton.getPhone());
        map.put("pageNo", pageNo);

        Call<ResponseBody> call = NetworkClient.getAPI().queryXhdInfo(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String data) {
                // Ends the spinner 100 ms later. This is scheduled before the reply is parsed, so
                // it happens whether or not rows come back.
                mlist.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mlist.onRefreshComplete();
                    }
                }, 100L);

                MyRepairVo myRepairVo = new Gson().fromJson(data, MyRepairVo.class);
                if (myRepairVo != null) {
                    count = myRepairVo.getCount();
                    mAllNum.setText("" + count);
                    List<MyRepairVo.ResultDataBean> viosBeanList = myRepairVo.getResultData();
                    if (viosBeanList != null) {
                        // Page 1 goes through addDatasTop and later pages through addDatas, so a
                        // pull-down refresh and a pull-up load feed the adapter differently.
                        if (pageNo == 1) {
                            commonListAdapter.addDatasTop(viosBeanList);
                        } else {
                            commonListAdapter.addDatas(viosBeanList);
                        }
                    }
                }
            }

            @Override
            public void failure(String error) {
                mlist.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mlist.onRefreshComplete();
                    }
                }, 100L);
                // Undoes the increment from onPullUpToRefresh so the next pull-up asks for the
                // same page again. Page 1 is never lowered.
                if (pageNo > 1) {
                    pageNo--;
                }
                Utils.showToast(mContent, error);
            }
        }).callCallback);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        pageNo = 1;
        queryRepair();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Requests the next page only while rows remain beyond pageNo * 5. With count 12 at pageNo
        // 2, 12 - 10 = 2 > 0, so page 3 is requested. At pageNo 3, 12 - 15 < 0, so the toast is
        // shown instead.
        if (count - pageNo * 5 > 0) {
            pageNo++;
            queryRepair();
        } else {
            Utils.showToast(mContent, "\u5df2\u7ecf\u6ca1\u6709\u66f4\u591a\u6570\u636e");
            // No request is made in this branch, so the spinner is ended here, after 500 ms.
            mlist.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mlist.onRefreshComplete();
                }
            }, 500L);
        }
    }
}
