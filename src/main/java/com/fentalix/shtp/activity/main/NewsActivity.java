/*
 * Shows a paged list of news entries from the server, where pulling down reloads from page 1 and
 * pulling up loads the next page. Each request posts pageNum and pageSize to getPageAppNrgl, and
 * on success the parsed PageAppNrglVo items are either put at the top of the adapter (page 1) or
 * appended to it. The response's hasNext decides whether a later pull-up may ask for more. The
 * refresh callbacks and the network callbacks share pageOn and isNext. Tapping a row opens
 * WebProgTitleActivity with that entry's getXxnr value.
 */
package com.fentalix.shtp.activity.main;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.web.WebProgTitleActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.PageAppNrglVo;
import com.fentalix.shtp.widget.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * Backing list given to the adapter when it is built; the empty-first-page branch clears it
     * directly.
     */
    private List<PageAppNrglVo.PageAppNrglBaen> mAppNrglList = new ArrayList<PageAppNrglVo.PageAppNrglBaen>();
    private CommonListAdapter<PageAppNrglVo.PageAppNrglBaen> commonListAdapter;

    private MListView mlist;
    /**
     * Page number of the last request, counted from 1; pulling down resets it to 1, and a failed
     * later page steps it back by one.
     */
    private int pageOn = 1;
    /**
     * Page size sent with every request, fixed at 10 items.
     */
    private int itemSize = 10 ;
    /**
     * Taken from hasNext of the last response that carried items and false until one arrives, so a
     * pull-up before the first non-empty page only shows the no-more toast.
     */
    private boolean isNext;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("交管资讯");
        initViews();
    }

    @Override
    public void initData(Bundle bundleExtra) {
        // The first load asks for page 1 with 10 items.
        queryNews(pageOn,itemSize);
    }

    private void initViews() {
        mlist = (MListView) findViewById(R.id.mlist);
        // Each row shows getNrmc in brackets, then the title and sjtitle; the click listener
        // captures that row's final item, so a tap opens the content of the entry that was drawn.
        commonListAdapter = new CommonListAdapter<PageAppNrglVo.PageAppNrglBaen>(mContent, R.layout.item_tab4, mAppNrglList) {
            @Override
            protected void fillItemData(CommonListViewHolder helper, int position, final PageAppNrglVo.PageAppNrglBaen item) {
                helper.setTextForTextView(R.id.nrgl_nrmc,"["+item.getNrmc()+"]");
                helper.setTextForTextView(R.id.nrgl_title,item.getTitle());
                helper.setTextForTextView(R.id.nrgl_sjtitle,item.getSjtitle());
                helper.setOnClickListener(R.id.nrgl_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivity.push(mContent, WebProgTitleActivity.class,"交管资讯",item.getXxnr());
                    }
                });
            }
        };
        mlist.setAdapter(commonListAdapter);
        mlist.setOnRefreshListener(this);
        // BOTH enables both pull directions, which drive onPullDownToRefresh and onPullUpToRefresh
        // below.
        mlist.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * pageNum is final because both callbacks compare it after the reply arrives, when pageOn may
     * already hold a newer page.
     */
    private void queryNews(final int pageNum, int pageSize) {
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("pageNum",pageNum);
        params.put("pageSize",pageSize);
        NetworkClient.getAPI().getPageAppNrgl(NetworkClient.getBodyString(params)).enqueue(
                new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall(){
                    @Override
                    public void success(String result) {
                        // Ends the refresh indicator before parsing, so it stops even when the
                        // reply has no items.
                        mlist.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mlist.onRefreshComplete();
                            }
                        }, 100);
                        PageAppNrglVo vo = new Gson().fromJson(result, PageAppNrglVo.class);
                        if(vo != null) {
                            List<PageAppNrglVo.PageAppNrglBaen> list = vo.getResultData();
                            if(list != null && list.size() > 0) {
                                isNext = vo.isHasNext();
                                // The first page replaces the old entries and later pages are appended.
                                if(pageNum == 1) {
                                    commonListAdapter.addDatasTop(list);
                                } else {
                                    commonListAdapter.addDatas(list);
                                }
                            } else {
                                // A missing or empty list for page 1 drops all old entries; for a
                                // later page the entries and isNext stay as they were.
                                if(pageNum == 1) {
                                    mAppNrglList.clear();
                                    commonListAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    @Override
                    public void failure(String errorMessage) {
                        // The pageOn check keeps a stale failure from undoing a newer request:
                        // after page 3 fails with pageOn still 3, pageOn becomes 2 and the next
                        // pull-up asks for page 3 again; if a pull-down has already reset pageOn
                        // to 1, nothing changes.
                        if(pageNum > 1 && pageOn == pageNum) {
                            pageOn = pageNum - 1;
                        }
                        mlist.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mlist.onRefreshComplete();
                            }
                        }, 100);
                    }
                }).callCallback
        );
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Old entries stay on screen until page 1 arrives and replaces them.
        pageOn = 1;
        queryNews(pageOn,itemSize);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // With pageOn at 2 and isNext true, a pull-up requests page 3 with 10 items.
        if(isNext) {
            pageOn += 1;
            queryNews(pageOn,itemSize);
        } else {
            Utils.showToast(mContent,"没有更多资讯了");
            // No request is sent on this branch, so the indicator is closed here after 500 ms.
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
        return R.layout.activity_news;
    }

}
