/*
 * Shows a paged list of news items, six per request, that grows or reloads with pull gestures.
 * onActivityCreated sets up the toolbar and list, then requests page one. Pull-down reloads page
 * one, and pull-up asks for the next page only while the last response said one exists. Each
 * response ends the refresh animation and builds the adapter from the first data it gets, then
 * merges later pages in. When a later page fails, pageOn is rolled back so the same page is
 * requested again.
 */
package com.fentalix.shtp.ui.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.Bind;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.mode.AppNrgl;
import com.fentalix.shtp.ui.wed.InformationWedActivity;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.PageAppNrglVo;
import com.fentalix.shtp.widget.MListView;

import java.util.List;

/**
 * 交管资讯
 */
public class Tab4Fragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    @Bind(R.id.mlist)
    MListView mlist;
    /**
     * One-based page number sent with each request. Pull-down resets it to 1, pull-up raises it
     * only when the last response reported another page, and a failed later page steps it back.
     */
    private int pageOn = 1;
    /**
     * Page size passed as the second argument of every getAppNrgl call.
     */
    private int itmeSize = 6;
    CommonListAdapter<PageAppNrglVo.PageAppNrglBaen> commonListAdapter;
    /**
     * Next-page flag from the latest non-null response. It starts false, so a pull-up before any
     * data arrives only shows the no-more toast.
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
        setVisBackView(false);
        initviews();
        initDate(pageOn, itmeSize);
    }

    private void initviews() {
        mlist.setOnRefreshListener(this);
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh.
        mlist.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * The pageOn parameter shadows the field and keeps the page this request asked for, so the
     * callback can compare it with the field later.
     */
    private void initDate(int pageOn, int pageNum) {
        AppNrgl appNrgl = new AppNrgl();
        appNrgl.getAppNrgl(pageOn, pageNum, new AppNrgl.InterAppNrgls() {
            @Override
            public void onAppNrgls(final List<PageAppNrglVo.PageAppNrglBaen> appNrgls, boolean nextPage) {
                // Ends the refresh indicator 100 ms after every response, whether or not data came
                // back.
                mlist.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mlist.onRefreshComplete();
                    }
                }, 100);
                if (appNrgls != null) {
                    isNext = nextPage;
                    if (null == commonListAdapter) {
                        // The first non-null data creates the adapter with this page's list; every
                        // later response takes the else branch.
                        commonListAdapter = new CommonListAdapter<PageAppNrglVo.PageAppNrglBaen>(mContent, R.layout.app_nrgl_time, appNrgls) {
                            @Override
                            protected void fillItemData(CommonListViewHolder holder, int position, final PageAppNrglVo.PageAppNrglBaen item) {
                                // The nrmc value is wrapped in brackets, so "X" shows as "[X]".
                                holder.setTextForTextView(R.id.nrgl_nrmc, "[" + item.getNrmc() + "]");
                                holder.setTextForTextView(R.id.nrgl_title, item.getTitle());
                                holder.setTextForTextView(R.id.nrgl_sjtitle, item.getSjtitle());
                                holder.setOnClickListener(R.id.nrgl_item_layout, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The captured final item gives each row's click its own
                                        // getXxnr value for the web screen bundle.
                                        InformationWedActivity.push(mContent, InformationWedActivity.class, "交管资讯", InformationWedActivity.getBundle(item.getXxnr()));
                                    }
                                });
                            }
                        };
                        mlist.setAdapter(commonListAdapter);
                    } else {
                        // Once the adapter exists, a page-one result such as a pull-down reload
                        // goes through addDatasTop, and any other page goes through addDatas.
                        if (pageOn == 1) {
                            commonListAdapter.addDatasTop(appNrgls);
                        } else {
                            commonListAdapter.addDatas(appNrgls);
                        }
                    }
                } else if (pageOn > 1 && Tab4Fragment.this.pageOn == pageOn) {
                    Tab4Fragment.this.pageOn = pageOn - 1;
                }
            }
        });
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        pageOn = 1;
        initDate(pageOn, itmeSize);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (isNext) {
            // The field is raised before the request so that a failed response can compare against
            // it and roll it back.
            pageOn++;
            initDate(pageOn, itmeSize);
        } else {
            Utils.showToast(mContent, "没有更多资讯了");
            // No request is made in this branch, so the pull-up indicator is ended by hand after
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
