/*
 * Shows a paged list of traffic-news items with pull-to-refresh at both ends. Page 1 is fetched on
 * the first lazy load and again on pull-down; pull-up fetches the next page only when the last
 * response said more exist. Each response is prepended or appended to the shared adapter list, and
 * tapping an item opens its content in WebProgressActivity.
 */
package com.fentalix.shtp.activity.main;

import android.view.View;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.web.WebProgressActivity;
import com.fentalix.shtp.base.BaseLazyFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.mode.AppNrgl;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.PageAppNrglVo;
import com.fentalix.shtp.vo.WebVo;
import com.fentalix.shtp.widget.MListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 交管资讯
 */
public class Tab4Fragment extends BaseLazyFragment implements PullToRefreshBase.OnRefreshListener2 {
    private MListView mlist;
    private CommonListAdapter<PageAppNrglVo.PageAppNrglBaen> commonListAdapter;
    private List<PageAppNrglVo.PageAppNrglBaen> mAppNrglList = new ArrayList<>();
    /**
     * isNext holds the server's more-pages flag from the latest successful response. pageOn is the
     * last page requested, and itemSize is the page size sent with every request. Because isNext
     * starts false, a pull-up before any successful load only shows the no-more toast.
     */
    private boolean isNext;
    private int pageOn = 1;
    private int itemSize = 10;

    @Override
    public void bindView() {
        initActionById(rootView);
        setToobar_title("交管资讯");
        initViews();
    }

    @Override
    protected void onLazyFirstLoad() {
        queryData(pageOn, itemSize);
    }

    private void initViews() {
        mlist = (MListView) rootView.findViewById(R.id.mlist);

        // The adapter is built on mAppNrglList, and addDatasTop and addDatas in queryData work
        // through it.
        commonListAdapter = new CommonListAdapter<PageAppNrglVo.PageAppNrglBaen>(mContent, R.layout.item_tab4,
                mAppNrglList) {

            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position,
                                        final PageAppNrglVo.PageAppNrglBaen item) {
                viewHolder.setTextForTextView(R.id.nrgl_nrmc, "[" + item.getNrmc() + "]");
                viewHolder.setTextForTextView(R.id.nrgl_title, item.getTitle());
                viewHolder.setTextForTextView(R.id.nrgl_sjtitle, item.getSjtitle());

                viewHolder.setOnClickListener(R.id.nrgl_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title and the item's content field are wrapped in a WebVo and passed
                        // as Gson JSON, which is the form WebProgressActivity.push receives here.
                        WebProgressActivity.push(Tab4Fragment.this.mContent, WebProgressActivity.class,
                                "交管资讯", new Gson().toJson(new WebVo("交管资讯", item.getXxnr())));
                    }
                });
            }
        };

        mlist.setAdapter(commonListAdapter);

        mlist.setOnRefreshListener(this);
        // BOTH enables pull-down (reload page 1) and pull-up (next page) through the
        // OnRefreshListener2 methods below.
        mlist.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void queryData(final int pageNum, int pageSize) {
        AppNrgl appNrgl = new AppNrgl(mContent);
        appNrgl.getAppNrgl(pageNum, pageSize, new AppNrgl.InterAppNrgls() {
            @Override
            public void onAppNrgls(List<PageAppNrglVo.PageAppNrglBaen> list, boolean huoqu) {
                // Guards the callback against arriving when the list view has not been bound.
                if (mlist == null)
                    return;
                // The spinner is stopped on success and on failure alike, after a 100 ms delay.
                mlist.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mlist.onRefreshComplete();
                    }
                }, 100);

                if (list == null) {
                    // A failed request rolls pageOn back so the next pull-up asks for the same
                    // page again. For example, page 3 fails with pageOn 3, pageOn becomes 2, and
                    // the next pull-up requests 3 again. A stale reply (pageNum != pageOn) or a
                    // page-1 failure leaves pageOn alone.
                    if (pageNum > 1 && pageNum == pageOn)
                        pageOn = pageNum - 1;
                    return;
                }
                isNext = huoqu;

                // Page 1 results go to the top through addDatasTop, and later pages are appended.
                if (pageNum == 1)
                    commonListAdapter.addDatasTop(list);
                else
                    commonListAdapter.addDatas(list);
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down always restarts paging from page 1.
        pageOn = 1;
        queryData(pageOn, itemSize);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // pageOn advances only when isNext is set. Otherwise the spinner still has to be closed by
        // hand, here after 500 ms.
        if (isNext) {
            pageOn++;
            queryData(pageOn, itemSize);
        } else {
            Utils.showToast(mContent, "没有更多资讯了");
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
        return R.layout.fragment_tab_4;
    }
}
