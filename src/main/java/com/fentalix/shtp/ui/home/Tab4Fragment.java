/*
 * Shows a paged list of traffic-news items. Pulling down reloads the first page, and pulling up
 * fetches the next one. queryData asks AppNrgl for a page; its callback ends the refresh animation
 * and merges the rows into the adapter. pageOn and isNext are the shared state that both pull
 * handlers read and update. Tapping a row opens InformationWebActivity with the item's content.
 */
package com.fentalix.shtp.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.mode.AppNrgl;
import com.fentalix.shtp.ui.web.InformationWebActivity;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.PageAppNrglVo;
import com.fentalix.shtp.widget.MListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 交管资讯
 */

public class Tab4Fragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2  {
    private MListView mlist;
    private CommonListAdapter<PageAppNrglVo.PageAppNrglBaen> commonListAdapter;
    private List<PageAppNrglVo.PageAppNrglBaen> mAppNrglList = new ArrayList<>();
    /**
     * Number of the last page requested, starting at 1; it is stepped back when a later page
     * fails.
     */
    private int pageOn = 1;
    private int itemSize = 10;
    /**
     * Whether the last successful load reported more pages. It stays false until one does, so an
     * early pull-up only shows the no-more toast.
     */
    private boolean isNext;

    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        mViewRoot = inflater.inflate(R.layout.fragment_tab_4, null);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActionById(mViewRoot);
        setToobar_title("交管资讯");
        setBackViewShow(false);
        initViews();
        queryData(pageOn, itemSize);
    }

    private void initViews() {
        mlist = (MListView) findViewById(R.id.mlist);
        initListAdapter();
        mlist.setAdapter(commonListAdapter);
        mlist.setOnRefreshListener(this);
        // BOTH enables pull-down and pull-up, which are routed to the two OnRefreshListener2
        // callbacks below.
        mlist.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initListAdapter() {
        commonListAdapter = new CommonListAdapter<PageAppNrglVo.PageAppNrglBaen>(mContent,
                R.layout.item_tab4, mAppNrglList) {
            @Override
            protected void fillItemData(CommonListViewHolder holder, int position, final
            PageAppNrglVo.PageAppNrglBaen item) {
                holder.setTextForTextView(R.id.nrgl_nrmc, "[" + item.getNrmc() + "]");
                holder.setTextForTextView(R.id.nrgl_title, item.getTitle());
                holder.setTextForTextView(R.id.nrgl_sjtitle, item.getSjtitle());
                holder.setOnClickListener(R.id.nrgl_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InformationWebActivity.push(mContent, InformationWebActivity.class,
                                "交管资讯", item.getXxnr());
                    }
                });
            }
        };
    }


    private void queryData(final int pageNum, int pageSize) {
        new AppNrgl(mContent).getAppNrgl(pageNum, pageSize, new AppNrgl.InterAppNrgls() {
            @Override
            public void onAppNrgls(List<PageAppNrglVo.PageAppNrglBaen> appNrglList, boolean
                    hasNext) {
                if (mlist == null) {
                    return;
                }
                // The refresh spinner is ended after a 100 ms delay, whether or not any rows came
                // back.
                mlist.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mlist.onRefreshComplete();
                    }
                }, 100);
                if (appNrglList != null) {
                    isNext = hasNext;
                    // Page 1 goes through addDatasTop, and every later page goes through addDatas.
                    if (pageNum == 1) {
                        commonListAdapter.addDatasTop(appNrglList);
                    } else {
                        commonListAdapter.addDatas(appNrglList);
                    }
                } else if (pageNum > 1 && pageOn == pageNum) {
                    // A failed later page rolls pageOn back only if no newer request has moved it.
                    // For example, if page 3 fails while pageOn is 3, pageOn becomes 2, and the
                    // next pull-up asks for page 3 again.
                    pageOn = pageNum - 1;
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resets paging so that the next pull-up continues from page 2.
        pageOn = 1;
        queryData(pageOn, itemSize);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (isNext) {
            pageOn = pageOn + 1;
            queryData(pageOn, itemSize);
        } else {
            Utils.showToast(mContent, "没有更多资讯了");
            // With nothing to fetch, no callback will end the refresh, so it is ended here after
            // 500 ms.
            mlist.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mlist.onRefreshComplete();
                }
            }, 500);
        }
    }
}
