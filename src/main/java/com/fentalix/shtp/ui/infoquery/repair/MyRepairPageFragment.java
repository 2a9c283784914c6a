/*
 * Loads one category of the user's repair records, chosen by key_bundle_flags, and shows them in a
 * list with a status icon per row. onActivityCreated starts a single request with the phone, name,
 * Constant.pageNo, type key and date. A successful response builds the adapter if none exists,
 * then hands the whole result to the OnCallCount listener. The host must set that listener before
 * the response arrives to receive it. A failure is only logged.
 */
package com.fentalix.shtp.ui.infoquery.repair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.MyRepairVo;
import com.fentalix.shtp.vo.vo_pst.MyRepairVo_pst;
import com.fentalix.shtp.widget.XlistView;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 * Use the {@link MyRepairPageFragment#push} factory method to
 * create an instance of this fragment.
 */
public class MyRepairPageFragment extends UiBaseFragment {
    @Bind(R.id.listView)
    XlistView listView;
    @Bind(R.id.on_date)
    TextView on_date;
    /**
     * ZT_YXF is matched against each item's zt to choose the icon on the "0" page.
     */
    private final String ZT_WXF = "未修复";
    private final String ZT_YXF = "已修复";
    private CommonListAdapter<MyRepairVo.ResultDataBean> commonListAdapter;

    public MyRepairPageFragment() {
        // Required empty public constructor
    }

    /**
     * Called on every successful parse, whether or not the list had rows.
     */
    private OnCallCount onCallCount;

    public void setOnCallCount(OnCallCount onCallCount) {
        this.onCallCount = onCallCount;
    }

    public interface OnCallCount {
        void onCount(MyRepairVo myRepairVo);
    }

    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated without a parent, so this call does not apply the layout root's layout
        // parameters.
        mViewRoot = inflater.inflate(R.layout.fragment_myrepair_page, null);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRepairVio();
    }

    private void initRepairVio() {
        // key_bundle_flags is sent as sjlx, so each page asks the server for its own category.
        String sjlx = key_bundle_flags;
        String xm = AppSingleton.getInstance().getXm();
        // This always requests page Constant.pageNo, and nothing here advances it.
        MyRepairVo_pst m = new MyRepairVo_pst(AppSingleton.getInstance().getPhone(), xm, "" + Constant
                .pageNo, sjlx, Utils.getDate());
        Call<ResponseBody> call = NetworkClient.getAPI().queryXhdInfo(NetworkClient
                .getBodyString(m));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {

            @Override
            public void success(String message) {
                final MyRepairVo myRepairVo = new Gson().fromJson(message, MyRepairVo.class);
                if (myRepairVo != null) {
                    final List<MyRepairVo.ResultDataBean> viosBeanList = myRepairVo
                            .getResultData();
                    // The adapter is built only once; later successful responses on this instance
                    // do not change the list.
                    if (commonListAdapter == null) {
                        initListview(viosBeanList);
                    }
                    if (onCallCount != null) {
                        onCallCount.onCount(myRepairVo);
                    }
                }
            }

            @Override
            public void failure(String message) {
                Log.d(getSimpleName(), "message:" + message);
            }
        }).callCallback);
    }

    private void initListview(List<MyRepairVo.ResultDataBean> mlist) {
        // An empty or null list leaves on_date as the layout set it and creates no adapter.
        if (mlist != null && mlist.size() != 0) {
            if (mlist != null && mlist.size() != 0) {
                on_date.setVisibility(View.GONE);
            }
            commonListAdapter = new CommonListAdapter<MyRepairVo.ResultDataBean>(mContent, R.layout
                    .myrepair_page_itme, mlist) {

                @Override
                protected void fillItemData(CommonListViewHolder viewHolder, int position, final
                MyRepairVo.ResultDataBean item) {
                    viewHolder.setTextForTextView(R.id.repair_context, item.getXhdlx() + item
                            .getGzxx());
                    viewHolder.setTextForTextView(R.id.repair_time, "时间: " + item.getBxsj());
                    viewHolder.setTextForTextView(R.id.repair_add, item.getGzdd());
                    // Key "0" picks the icon from each item's status: a zt equal to ZT_YXF gives
                    // yixiufu, anything else gives weixiufu. Key "1" always shows weixiufu and key
                    // "2" always shows yixiufu; any other key sets no icon.
                    if ("0".equals(key_bundle_flags)) {
                        // 修复状态图标显示
                        if (item.getZt().equals(ZT_YXF)) {
                            viewHolder.setImageForView(R.id.status_icon, R.drawable.yixiufu);
                        } else {
                            viewHolder.setImageForView(R.id.status_icon, R.drawable.weixiufu);
                        }
                    } else if ("1".equals(key_bundle_flags)) {
                        viewHolder.setImageForView(R.id.status_icon, R.drawable.weixiufu);
                    } else if ("2".equals(key_bundle_flags)) {
                        viewHolder.setImageForView(R.id.status_icon, R.drawable.yixiufu);
                    }
                }
            };
            listView.setAdapter(commonListAdapter);
        }
    }
}
