/*
 * Shows a paged, pull-to-refresh list of the user's video reports fetched from the server.
 * initReportVio builds each request from the phone and name in AppSingleton, the page number, the
 * inherited flag and the date, and parses the JSON reply into MyVideoReportVo. Pulling down resets
 * pageNo to C.pageNo and reloads. Pulling up advances pageNo while it stays within the server's
 * pagecount. The pull handlers and the response callback share pageNo and pagecount, and
 * first-page results also go to the host's OnCallCount listener.
 */
package com.fentalix.shtp.ui.infoquery.illegal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.Bind;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.C;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.MyVideoReportVo;
import com.fentalix.shtp.widget.MListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class MyVideoReportPageFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {


    @Bind(R.id.listView)
    MListView listView;
    /**
     * pageNo is the page most recently requested. pagecount is the page total from the latest
     * parsed response and stays 0 until one arrives.
     */
    private int pageNo;
    private int pagecount;
    private CommonListAdapter<MyVideoReportVo.VideoResultBean> commonListAdapter;
    /**
     * Each row's zt value is matched against these labels to choose its status icon.
     */
    private final String DSH = "待审核";
    private final String YCN = "已采纳";
    private final String WCN = "未采纳";
    private final String DDC = "待调查";
    private final String GXZY = "管辖争议";
    private final String WSC = "未上传";

    public MyVideoReportPageFragment() {
        pageNo = 1;
    }

    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        mViewRoot = inflater.inflate(R.layout.mlistview, null);

        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Mode BOTH enables both pull directions, which lead to onPullDownToRefresh and
        // onPullUpToRefresh below.
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        pageNo = C.pageNo;
        initReportVio(pageNo);

    }

    /**
     * Reloads from C.pageNo with the same effect as a pull-down, but without the gesture.
     */
    public void initReportViSet() {
        pageNo = C.pageNo;

        initReportVio(pageNo);
    }

    private void initReportVio(int page) {
        String sjhm = AppSingleton.getInstance().getPhone();
        String xm = AppSingleton.getInstance().getXm();
        // sjlx takes the inherited key_bundle_flags value as the query type.
        String sjlx = key_bundle_flags;
        Map<String, Object> map = new HashMap<>();
        map.put("sjhm", sjhm);
        map.put("xm", xm);
        map.put("pageNo", page);
        map.put("sjlx", sjlx);
        map.put("qqsj", Utils.getDate());
        // The map is sent as a body string and the request runs asynchronously. The callback reads
        // the pageNo field, not the page argument, so it sees any change made after the request
        // was sent.
        Call<ResponseBody> call = NetworkClient.getAPI().queryVideo(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String json) {
                MyVideoReportVo videoReportVo = new Gson().fromJson(json, MyVideoReportVo.class);
                if (videoReportVo != null) {
                    // pagecount is refreshed on every parsed response, so the pull-up limit
                    // follows the server's latest total.
                    pagecount = videoReportVo.getPagecount();
                    List<MyVideoReportVo.VideoResultBean> viortBeanList = videoReportVo.getVideoResult();
                    if (viortBeanList != null && viortBeanList.size() > 0) {
                        // A first page creates the adapter on the first load and replaces its rows on
                        // later loads. Any later page is appended.
                        if (MyVideoReportPageFragment.this.pageNo == 1) {
                            if (commonListAdapter == null) {
                                initListview(viortBeanList);
                            } else {
                                commonListAdapter.addDatasTop(viortBeanList);
                            }
                            // The host's count listener is called only for non-empty first pages.
                            onCallCount.onCount(videoReportVo);

                        } else {
                            // On later pages the adapter already exists from the first page, so
                            // for example page 2 rows are added after page 1's rows.
                            commonListAdapter.addDatas(viortBeanList);
                        }

                    }
                    // This runs only if the JSON parses to an object, and it also runs when the
                    // list is empty. A failure also finishes the pull indicator.
                    listView.onRefreshComplete();
                }

            }

            @Override
            public void failure(String error) {
                // A failed later page rolls pageNo back: if page 3 fails, pageNo returns to 2 and
                // the next pull-up asks for page 3 again. A failure at C.pageNo leaves pageNo
                // unchanged.
                if (MyVideoReportPageFragment.this.pageNo > C.pageNo) {
                    MyVideoReportPageFragment.this.pageNo--;
                }
                listView.onRefreshComplete();
            }
        }).callCallback);

    }

    private OnCallCount onCallCount;

    public void setOnCallCount(OnCallCount onCallCount) {
        this.onCallCount = onCallCount;
    }

    public interface OnCallCount {
        void onCount(MyVideoReportVo videoReportVo);
    }

    /**
     * Creates the adapter once, on the first non-empty first page, with that list as its starting
     * data.
     */
    private void initListview(List<MyVideoReportVo.VideoResultBean> mlist) {
        commonListAdapter = new CommonListAdapter<MyVideoReportVo.VideoResultBean>(mContent,
                R.layout.myreport_page_itme, mlist) {
            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position, MyVideoReportVo.VideoResultBean item) {
                viewHolder.setTextForTextView(R.id.report_car, "举报车辆: " + item.getHphm());
                viewHolder.setTextForTextView(R.id.report_time, "时间: " + item.getWfsj());
                viewHolder.setTextForTextView(R.id.report_add, item.getWfdd());
                viewHolder.setTextForTextView(R.id.report_xw, item.getWfxw());
                // zt is compared with the six labels in turn, and a value that matches none of
                // them clears the icon.
                if (item.getZt().equals(WSC)) {

                    viewHolder.setImageForView(R.id.status_icon, R.drawable.weishangchuan);

                } else if (item.getZt().equals(DSH)) {

                    viewHolder.setImageForView(R.id.status_icon, R.drawable.zt_dsh);
                } else if (item.getZt().equals(YCN)) {

                    viewHolder.setImageForView(R.id.status_icon, R.drawable.zt_ycn);
                } else if (item.getZt().equals(WCN)) {

                    viewHolder.setImageForView(R.id.status_icon, R.drawable.zt_wcn);
                } else if (item.getZt().equals(DDC)) {

                    viewHolder.setImageForView(R.id.status_icon, R.drawable.zt_ddc);
                } else if (item.getZt().equals(GXZY)) {

                    viewHolder.setImageForView(R.id.status_icon, R.drawable.zt_gxzy);
                } else {
                    viewHolder.setImageForView(R.id.status_icon, null);

                }

            }
        };
        listView.setAdapter(commonListAdapter);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down always restarts from C.pageNo, and the success path replaces the rows when
        // pageNo equals 1.
        pageNo = C.pageNo;
        initReportVio(pageNo);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        pageNo++;
        // For example, with pagecount 3 and page 3 loaded, a pull-up makes pageNo 4, which fails
        // this test.
        if (pageNo <= pagecount) {


            initReportVio(pageNo);
        } else {

            Utils.showToast(mContent, "已经没有更多数据 ");

            // No request runs in this branch, so this delayed call is what finishes the pull
            // indicator, 500 ms after the toast.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 500);

        }

    }

}
