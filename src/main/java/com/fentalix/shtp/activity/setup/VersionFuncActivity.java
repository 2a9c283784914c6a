/*
 * Shows the list of Android version update notes fetched from the server and opens a detail screen
 * for a tapped entry. queryVerFuncList runs from initData and again whenever the empty-state text
 * is tapped; its result fills verFuncList, which the adapter holds by reference, and refreshList
 * switches between the list and the empty view. The tapped item is handed to the detail screen as
 * a JSON string.
 */
package com.fentalix.shtp.activity.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.VerFuncVo;
import com.fentalix.shtp.widget.XlistView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置模块 - 版本功能介绍
 */
public class VersionFuncActivity extends BaseActivity {

    private LinearLayout dataLayout;
    private TextView noData;
    private XlistView xListView;
    /**
     * Shared with commonListAdapter, so it is only cleared and refilled, never replaced; assigning
     * a new list object would leave the adapter showing the old one.
     */
    private List<VerFuncVo.VerBean> verFuncList = new ArrayList<>();
    private CommonListAdapter<VerFuncVo.VerBean> commonListAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_list_common;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("版本更新介绍");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        queryVerFuncList();
    }

    private void initViews() {
        // The common list layout's confirm button is not used on this screen.
        findViewById(R.id.confirm_btn).setVisibility(View.GONE);
        dataLayout = (LinearLayout) findViewById(R.id.data_layout);
        noData = (TextView) findViewById(R.id.no_data);
        noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a retry: tapping the empty-state text runs the query again.
                if (noData.getVisibility() == View.VISIBLE) {
                    queryVerFuncList();
                }
            }
        });
        xListView = (XlistView) findViewById(R.id.xListView);
        //版本列表适配器
        commonListAdapter = new CommonListAdapter<VerFuncVo.VerBean>(mContent, R.layout.item_version_func, verFuncList) {
            @Override
            protected void fillItemData(CommonListViewHolder holder, int position, VerFuncVo.VerBean item) {
                holder.setTextForTextView(R.id.version_title, item.getTitle());
                holder.setTextForTextView(R.id.version_date, item.getGxsj());
            }
        };
        xListView.setAdapter(commonListAdapter);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes verFuncList directly; the bean is serialized with Gson and
                // passed under the key "detail" for the detail screen to parse back.
                VerFuncVo.VerBean verBean = verFuncList.get(position);
                if (verBean != null)
                    VersionFuncDetailActivity.push(mContent, VersionFuncDetailActivity.class, "detail", new Gson().toJson(verBean));
            }
        });
    }

    /**
     * 处理数据展示
     */
    private void refreshList(boolean hasData) {
        // Only the data case notifies the adapter; in the empty case the list keeps its previous
        // entries but is hidden.
        if (hasData) {
            dataLayout.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            commonListAdapter.notifyDataSetChanged();
            return;
        }
        dataLayout.setVisibility(View.GONE);
        noData.setVisibility(View.VISIBLE);
    }

    /**
     * 查询版本功能介绍
     */
    private void queryVerFuncList() {
        Map<String, String> params = new HashMap<>();
        params.put("phoneType", "android");
        NetworkClient.getAPI().selectVerRenew(NetworkClient.getBodyString(params)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String json) {
                VerFuncVo verFuncVo = new Gson().fromJson(json, VerFuncVo.class);
                // A null result, a missing list and an empty list all count as no data; in that
                // case the old entries are not cleared, only hidden.
                if (verFuncVo != null && verFuncVo.getVersionList() != null && verFuncVo.getVersionList().size() > 0) {
                    verFuncList.clear();
                    verFuncList.addAll(verFuncVo.getVersionList());
                    refreshList(true);
                } else {
                    refreshList(false);
                }
            }

            @Override
            public void failure(String message) {
                // A failure shows the server message and also switches to the empty view, so the
                // user can tap it to retry.
                Utils.showToast(mContent, message);
                refreshList(false);
            }
        }).callCallback);
    }
}
