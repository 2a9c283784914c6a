/*
 * Pages through the user's video reports fetched from the server and shows each one with its
 * status icon, feedback text and a play button. queryReport posts the phone, name, pageNo and the
 * sjlx flag. On reply it puts page 1 at the top or appends later pages, then passes the whole
 * response to OnCallCount. Pull-down resets pageNo to 1, and pull-up advances it while it stays
 * within pagecount; initReportViSet does the same reset for the host activity. pageNo and
 * pagecount are shared between the pull handlers and the network callbacks.
 */
package com.fentalix.shtp.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.rtmp.PlayMainActivity;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.MyVideoReportVo;
import com.fentalix.shtp.widget.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class MyVideoReportPageFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {
    private MListView listView;
    private List<MyVideoReportVo.VideoResultBean> mlist = new ArrayList<>();
    private CommonListAdapter<MyVideoReportVo.VideoResultBean> commonListAdapter;
    /**
     * Optional; queryReport checks it for null before reporting.
     */
    private OnCallCount onCallCount;

    private final String DSH="待审核";
    private final String YCN="已采纳";
    private final String WCN="未采纳";
    private final String DDC="待调查";
    private final String GXZY="管辖争议";
    private final String WSC="未上传";

    /**
     * Zero until the first reply arrives, so a pull-up before then never sends a query.
     */
    private int pagecount;//总页码
    /**
     * Page to request next; it is set before queryReport, and on failure it is rolled back by one
     * for pages above 1.
     */
    private int pageNo = 1;

    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        mViewRoot = inflater.inflate(R.layout.fragment_mlistview, null);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        queryReport();
    }

    private void initViews() {
        listView = (MListView) findViewById(R.id.listView);
        initListAdapter();
        listView.setAdapter(commonListAdapter);
        listView.setOnRefreshListener(this);
        // BOTH enables pull-down to reload and pull-up to fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

    }
    private void initListAdapter() {
        commonListAdapter = new CommonListAdapter<MyVideoReportVo.VideoResultBean>(mContent, R.layout.item_myreport_info, mlist) {
            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position, final MyVideoReportVo.VideoResultBean item) {
                viewHolder.setTextForTextView(R.id.report_car, item.getHphm());
                viewHolder.setTextForTextView(R.id.report_time, item.getWfsj());
                viewHolder.setTextForTextView(R.id.report_add, item.getWfdd());
                viewHolder.setTextForTextView(R.id.report_xw, item.getWfxw());
                //反馈
                if (TextUtils.isEmpty(item.getShjg())) {
                    // Empty or null feedback text is shown as "无".
                    viewHolder.setTextForTextView(R.id.report_fkxx, "无");
                } else {
                    viewHolder.setTextForTextView(R.id.report_fkxx, item.getShjg());
                }
                //状态
                if(item.getZt().equals(WSC)){
                    // The status text selects one of six icons; any other text clears the icon.
                    viewHolder.setImageForView(R.id.status_icon,R.drawable.zt_wsc);
                } else if(item.getZt().equals(DSH)){
                    viewHolder.setImageForView(R.id.status_icon,R.drawable.zt_dsh);
                }else if(item.getZt().equals(YCN)){
                    viewHolder.setImageForView(R.id.status_icon,R.drawable.zt_ycn);
                }else if(item.getZt().equals(WCN)){
                    viewHolder.setImageForView(R.id.status_icon,R.drawable.zt_wcn);
                }else if(item.getZt().equals(DDC)){
                    viewHolder.setImageForView(R.id.status_icon,R.drawable.zt_ddc);
                }else if(item.getZt().equals(GXZY)){
                    viewHolder.setImageForView(R.id.status_icon,R.drawable.zt_gxzy);
                }else {
                    viewHolder.setImageForView(R.id.status_icon,null);
                }
                viewHolder.setOnClickListener(R.id.picture_icon, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only an exactly empty URL means the video is still being transcoded; any
                        // other value, including null, goes to the player.
                        if ("".equals(item.getSpurl())) {
                            Utils.showToast(getActivity(), "视频正在转码，请稍后再次查询播放");
                        } else {
                            // The URL is passed through the shared static Constant.url, not
                            // through the intent.
                            Constant.url = item.getSpurl();
                            Intent intent = new Intent(getActivity(), PlayMainActivity.class);
                            startActivity(intent);
                            //跳转播放视频界面
                        }

                    }
                });

            }
        };

    }
    /**
     * 我的举报
     */
    private void queryReport() {
        Map<String, String> map = new HashMap<>();
        map.put("sjhm", AppSingleton.getPhone());
        map.put("xm", AppSingleton.getXm());
        map.put("pageNo",String.valueOf(pageNo));
        // sjlx takes key_bundle_flags from the base fragment.
        map.put("sjlx", key_bundle_flags);
        Call<ResponseBody> call = NetworkClient.getAPI().queryVideo(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                // Ends the refresh animation after 100 ms, before the body is parsed.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);
                MyVideoReportVo videoReportVo = new Gson().fromJson(result, MyVideoReportVo.class);
                if (videoReportVo != null) {
                    // pagecount is taken from every reply and limits later pull-ups.
                    pagecount=videoReportVo.getPagecount();
                    List<MyVideoReportVo.VideoResultBean> viortBeanList = videoReportVo.getVideoResult();
                    if(viortBeanList!=null&&viortBeanList.size()>0){
                        // Page 1 goes to the top through addDatasTop and later pages are appended;
                        // an empty page 1 clears the list, so a refresh with no results shows
                        // nothing.
                        if(pageNo==1) {
                            commonListAdapter.addDatasTop(viortBeanList);
                        }else{
                            commonListAdapter.addDatas(viortBeanList);
                        }
                    }else{
                        if(pageNo==1){
                            mlist.clear();
                            commonListAdapter.notifyDataSetChanged();
                        }
                    }
                    // Called for every parsed reply, not only page 1, so the activity's total
                    // label refreshes on each page.
                    if (onCallCount != null) {
                        onCallCount.onCount(videoReportVo);
                    }
                }
            }

            @Override
            public void failure(String message) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);
                // Undoing the increment means the next pull-up asks for the same page again; for
                // example, a failed page 3 leaves pageNo at 2.
                if (pageNo > 1) {
                    pageNo = pageNo - 1;
                }
                Utils.showToast(mContent, message);
            }
        }).callCallback);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        pageNo = 1;
        queryReport();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Incremented before the bound check and kept even when no query is made; with pagecount 2
        // and pageNo 2, a pull-up leaves pageNo at 3 and shows the no-more-data toast.
        pageNo = pageNo + 1;
        if(pageNo<=pagecount) {
            queryReport();
        }else{
            Utils.showToast(mContent,"已经没有更多数据 ");
            // The refresh indicator is closed after 500 ms because no request will finish it.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 500);
        }
    }

    /**
     * 重新初始化（视频上传页面上传完毕后，刷新总举报数）
     */
    public void initReportViSet() {
        // Reloads page 1 so the total report count reaches the activity again after an upload.
        pageNo = 1;
        queryReport();
    }

    /**
     * 通过实现接口传值
     */
    public interface OnCallCount {
        /**
         * Receives each parsed response so the host can read its total count.
         */
        void onCount(MyVideoReportVo reportVo);
    }

    public void setOnCallCount(OnCallCount onCallCount) {
        this.onCallCount = onCallCount;
    }

}
