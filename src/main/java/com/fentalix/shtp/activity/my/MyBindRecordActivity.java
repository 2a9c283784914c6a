/*
 * Lists the signed-in user's bind records from getBindRecord in a pull-to-refresh list, and shows
 * a no-data text in its place when the list is empty or the call fails. initData and each pull
 * from the start call queryBindRecord, whose callback refills recordList in place and calls
 * refreshUI to switch between the list and the text. Each row shows hphm coloured by hpzl, cjsj
 * with date and time, and zt.
 */
package com.fentalix.shtp.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.manager.VehicleManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.MyBindRecordVo;
import com.fentalix.shtp.widget.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBindRecordActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
	private static final String TAG = "MyBindRecordActivity";
	private TextView mNoDataTv;
	private MListView mListView;
	private CommonListAdapter<MyBindRecordVo.BindBean> commonListAdapter;
	private List<MyBindRecordVo.BindBean> recordList = new ArrayList<>();
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_list_refresh;
	} 
	
	@Override
	public void bindView() {
		initActionById(getWindow().getDecorView());
		setToobar_title("我的绑定记录");
		initViews();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		queryBindRecord();
	}

	/** 初始化控件 */
	private void initViews() {
		mNoDataTv = (TextView) findViewById(R.id.no_data);
		mListView = (MListView) findViewById(R.id.mListView);
		
		
		// The adapter holds recordList by reference, so a reload must change that list's contents
		// rather than assign a new list.
		commonListAdapter = new CommonListAdapter<MyBindRecordVo.BindBean>(mContent, R.layout.item_bind_report, recordList) {
			@Override
			protected void fillItemData(CommonListViewHolder helper, int position, MyBindRecordVo.BindBean item) {
				TextView plateTv = (TextView) helper.getContentView().findViewById(R.id.bind_plate);
				plateTv.setText(item.getHphm()); 
				VehicleManager.getInstance().setPlateColor(plateTv, item.getHpzl());
				helper.setTextForTextView(R.id.bind_time,DateUtil.formatDateyMdHm(item.getCjsj()));
				//审核未通过时附带原因
				if(item.getZt().contains("未通过")){
					helper.setTextForTextView(R.id.bind_status, item.getZt()+"（原因："+item.getShjg()+"）");
				}else{
					
					helper.setTextForTextView(R.id.bind_status, item.getZt());
				}
			}
		}; 
		mListView.setAdapter(commonListAdapter);
		mListView.setOnRefreshListener(this);
		// Only pulling from the start is enabled, so onPullUpToRefresh has nothing to do.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}
	
	/** 获取我的绑定记录 */
	private void queryBindRecord() {
		Map<String, String> map = new HashMap<>();
		//用户身份证号
		map.put("sfzh", UserManager.getInstance().getZjhm());
		NetworkClient.getAPI().getBindRecord(NetworkClient.getBodyString(map))
				.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
			@Override
			public void success(String response) {
				// Completion is posted after 100 ms on both success and failure, so the pull
				// indicator ends either way.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.onRefreshComplete();
					}
				}, 100);
				MyBindRecordVo data = new Gson().fromJson(response, MyBindRecordVo.class);
				if (data != null && data.getList() != null && data.getList().size() > 0) {
					recordList.clear();
					recordList.addAll(data.getList());
					refreshUI(true);
				} else {
					// An empty or missing list still clears the old records, so no stale rows
					// remain when the list is shown again.
					recordList.clear();
					refreshUI(false);
				}
			}

			@Override
			public void failure(String errorMsg) {
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.onRefreshComplete();
					}
				}, 100);
				Utils.showToast(mContent, errorMsg);
				refreshUI(false);
			}
		}).callCallback);
	}

	/**
	 * The adapter is notified only when there is data; otherwise the list is just hidden behind
	 * the no-data text.
	 */
	private void refreshUI(boolean hasData) {
		if (hasData) {
			mListView.setVisibility(View.VISIBLE);
			mNoDataTv.setVisibility(View.GONE);
			commonListAdapter.notifyDataSetChanged();
		} else {
			mListView.setVisibility(View.GONE);
			mNoDataTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		queryBindRecord();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}
}
