/*
 * A lazily loaded fragment that lists the user's reported videos for one status code, taken from
 * key_bundle_flags. The list is paged from the server: pulling down reloads page 1 and pulling up
 * requests the next page. queryReport sends phone, name, pageNo and the status code. Its callback
 * adds the results to an adapter that shares mlist, then refreshUI switches between the list and
 * the empty-text view. pageNo and pagecount are shared between the pull handlers and the network
 * callbacks.
 */
package com.fentalix.shtp.activity.my;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.player.VideoPlayerActivity;
import com.fentalix.shtp.base.BaseLazyFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.manager.VehicleManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.MyVideoReportVo;
import com.fentalix.shtp.widget.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyVideoReportPageFragment extends BaseLazyFragment implements PullToRefreshBase.OnRefreshListener2 {

    private static final String TAG = "MyVideoReportPageFragment";
    private MListView listView;
    private CommonListAdapter<MyVideoReportVo.VideoResultBean> commonListAdapter;
    private TextView emptyTv;
    private final String SJLX_YCN = "2", SJLX_WCN = "3";
    /**
     * Total page count from the last successful response. It stays 0 until one arrives, so pulling
     * up before then shows the no-more-data toast.
     */
    private int pagecount;
    private List<MyVideoReportVo.VideoResultBean> mlist = new ArrayList<>();
    /**
     * One-based page index of the next or current request.
     */
    private int pageNo = 1;

    @Override
    public void bindView() {
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mlistview;
    }

    @Override
    protected void onLazyFirstLoad() {
        queryReport();
    }

    @Override
    protected void onLazyFragmentVisible() {
        // A reload happens on becoming visible only while the empty text is showing, meaning the
        // last load returned nothing or failed. It uses the current pageNo.
        if (emptyTv.getVisibility() == View.VISIBLE) {
            queryReport();
        }
    }

    private void initViews() {
        emptyTv = rootView.findViewById(R.id.show_txt);
        listView = rootView.findViewById(R.id.listView);
        initListAdapter();
        listView.setAdapter(commonListAdapter);
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initListAdapter() {
        // The adapter is built over mlist itself, so clearing mlist in queryReport also empties
        // the adapter.
        commonListAdapter = new CommonListAdapter<MyVideoReportVo.VideoResultBean>(mContent, R.layout.item_myreport_uploaded, mlist) {
            @Override
            protected void fillItemData(CommonListViewHolder holder, int position, MyVideoReportVo.VideoResultBean data) {
                TextView reportCar = holder.getContentView().findViewById(R.id.report_car);
                reportCar.setText(data.getHphm());
                reportCar.setBackgroundResource(VehicleManager.getInstance().getHpysImg2(data.getHpys()));
                // Blue plates get white text; every other plate colour gets black.
                if (data.getHpys().equals("蓝色")) {
                    reportCar.setTextColor(ContextCompat.getColor(MyVideoReportPageFragment.this.mContent, R.color.white));
                } else {
                    reportCar.setTextColor(ContextCompat.getColor(MyVideoReportPageFragment.this.mContent, R.color.black));
                }
                // Keeps the first 16 characters, for example "yyyy-MM-dd HH:mm:ss" becomes
                // "yyyy-MM-dd HH:mm". wfsj must therefore be at least 16 characters long.
                holder.setTextForTextView(R.id.report_time, data.getWfsj().substring(0, 16));
                holder.setTextForTextView(R.id.report_add, data.getWfdd());
                holder.setTextForTextView(R.id.report_xw, data.getWfxw());
                holder.setTextForTextView(R.id.upload_time, data.getJbsj());
                // The review time row is shown only on the adopted ("2") and not adopted ("3")
                // tabs.
                if (SJLX_YCN.equals(key_bundle_flags) || SJLX_WCN.equals(key_bundle_flags)) {
                    holder.getContentView().findViewById(R.id.ll_examine_time).setVisibility(View.VISIBLE);
                    holder.setTextForTextView(R.id.examine_time, data.getShsj());
                } else {
                    holder.getContentView().findViewById(R.id.ll_examine_time).setVisibility(View.GONE);
                }
                // An empty or null review result is shown as "无".
                if (TextUtils.isEmpty(data.getShjg())) {
                    holder.setTextForTextView(R.id.report_fkxx, "无");
                } else {
                    holder.setTextForTextView(R.id.report_fkxx, data.getShjg());
                }
                // The status text selects the icon. Any text not listed here clears the icon.
                if ("未上传".equals(data.getZt())) {
                    holder.setImageForView(R.id.status_icon, R.drawable.zt_wsc);
                } else if ("已采纳".equals(data.getZt())) {
                    holder.setImageForView(R.id.status_icon, R.drawable.zt_ycn);
                } else if ("未采纳".equals(data.getZt())) {
                    holder.setImageForView(R.id.status_icon, R.drawable.zt_wcn);
                } else if ("待审核".equals(data.getZt())) {
                    holder.setImageForView(R.id.status_icon, R.drawable.zt_dsh);
                } else if ("待调查".equals(data.getZt())) {
                    holder.setImageForView(R.id.status_icon, R.drawable.zt_ddc);
                } else if ("管辖争议".equals(data.getZt())) {
                    holder.setImageForView(R.id.status_icon, R.drawable.zt_gxzy);
                } else {
                    holder.setImageForView(R.id.status_icon, null);
                }
                holder.setOnClickListener(R.id.picture_icon, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty URL triggers a toast saying the video is still being
                        // transcoded. Any other value, null included, goes to the player with a
                        // file name taken from the URL.
                        if ("".equals(data.getSpurl())) {
                            Utils.showToast(MyVideoReportPageFragment.this.getActivity(), "视频正在转码，请稍后再次查询播放！");
                        } else {
                            String fileName = FileUtil.getFileNameFromUrl(data.getSpurl());
                            VideoPlayerActivity.push(MyVideoReportPageFragment.this.mContent, VideoPlayerActivity.class, fileName, data.getSpurl());
                        }
                    }
                });
            }
        };
    }

    private void queryReport() {
        Map<String, String> map = new HashMap<>();
        map.put("sjhm", UserManager.getInstance().getPhone());
        map.put("xm", UserManager.getInstance().getXm());
        map.put("pageNo", String.valueOf(pageNo));
        map.put("sjlx", key_bundle_flags);
        NetworkClient.getAPI().queryVideo(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String response) {
                // Ends the pull-to-refresh animation after 100 ms, whatever the response holds.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);
                MyVideoReportVo vo = new Gson().fromJson(response, MyVideoReportVo.class);
                if (vo != null) {
                    pagecount = vo.getPagecount();
                    List<MyVideoReportVo.VideoResultBean> videoResult = vo.getVideoResult();
                    if (videoResult != null && videoResult.size() > 0) {
                        refreshUI(true);
                        // Pull-down and refreshVideoData reset pageNo to 1, so their results go
                        // through addDatasTop. Later pages go through addDatas.
                        if (pageNo == 1) {
                            commonListAdapter.addDatasTop(videoResult);
                        } else {
                            commonListAdapter.addDatas(videoResult);
                        }
                    } else if (pageNo == 1) {
                        mlist.clear();
                        commonListAdapter.notifyDataSetChanged();
                        refreshUI(false);
                    }
                }
            }

            @Override
            public void failure(String result) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);
                Utils.showToast(mContent, result);
                // A failure shows the empty text even if items were already loaded. That also
                // makes onLazyFragmentVisible retry the next time the fragment becomes visible.
                refreshUI(false);
            }
        }).callCallback);
    }

    private void refreshUI(boolean hasData) {
        if (hasData) {
            emptyTv.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            emptyTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        pageNo = 1;
        queryReport();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // pageNo is raised before the check. For example, with pagecount 3 and pageNo 3, it
        // becomes 4, the toast shows, and pageNo stays at 4 until a pull-down resets it.
        pageNo++;
        if (pageNo <= pagecount) {
            queryReport();
        } else {
            Utils.showToast(mContent, "已经没有更多数据 ");
            // Ends the pull-up animation after 500 ms, since no request is made on this path.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 500);
        }
    }

    /**
     * Called by the activity after an upload; reloads from page 1.
     */
    public void refreshVideoData() {
        pageNo = 1;
        queryReport();
    }
}
