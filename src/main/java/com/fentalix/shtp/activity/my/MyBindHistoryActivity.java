/*
 * Shows a sectioned list of bindings from getVehHistory, in one of two modes picked by whether
 * key_bundle_flags equals title_1 or title_2. In title_1 mode initData reads hphm, hpzl and fdjh6
 * from key_json. It then sets the toolbar title and calls queryBindList. The response is split by
 * zt into current and past lists, and transformData flattens them into header, entry and
 * placeholder rows in mItems for VehicleListAdapter. In title_1 mode each current row gets a
 * button that leads through showUnbindDialog to UnbindUser, and a successful unbind calls
 * queryBindList again.
 */
package com.fentalix.shtp.activity.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.manager.VehicleManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.HisBindVo;
import com.fentalix.shtp.vo.VehicleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//车辆绑定历史
public class MyBindHistoryActivity extends BaseActivity {
//	 title_1=绑定记录（携带号牌号码，号牌类型，发动机号） title_2=我的绑定车辆（使用身份证号）
	 private String hphm,hpzl,fdjh6;
	 /**
	  * Row kinds stored in VehicleItem.type; the adapter maps them one-to-one to view types 0 to
	  * 2, so they must stay within the count that getViewTypeCount returns.
	  */
	 private static final int TYPE_TITLE = 0;
	 private static final int TYPE_NOW = 1;
	 private static final int TYPE_PAST = 2;
	 private ListView mHistoryListView;
	private VehicleListAdapter mAdapter = null;
	/**
	 * The adapter holds this same list by reference, so transformData refills it in place and
	 * never reassigns it.
	 */
	private List<VehicleItem> mItems = new ArrayList<VehicleItem>();
	/**
	 * Both titles are compared with key_bundle_flags throughout to pick the mode; a flag matching
	 * neither sends a request with no lx and no query fields.
	 */
	public static final String title_1 = "绑定记录";
	public static final String title_2 = "我的绑定车辆";

	@Override
	public int getLayoutId() {
		return R.layout.activity_my_bind_history;
	}

	@Override
	public void bindView() {
		initActionById(getWindow().getDecorView());
		initViews();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// If key_json fails to parse, the exception is only printed, the title stays unset and
		// hphm, hpzl and fdjh6 stay null, yet queryBindList still runs.
		if(title_1.equals(key_bundle_flags)){
			try {
				JSONObject jsonObject = new JSONObject(key_json);
				hphm=jsonObject.getString("hphm");
				hpzl=jsonObject.getString("hpzl");
				fdjh6=jsonObject.getString("fdjh6");
				
				setToobar_title(hphm+key_bundle_flags);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			setToobar_title(key_bundle_flags);
		}
		queryBindList();
	}

	private void initViews() {
		mHistoryListView = (ListView) findViewById(R.id.data_lv);
		mAdapter = new VehicleListAdapter(mContent, mItems);
		mHistoryListView.setAdapter(mAdapter);
	}

	/**
	 * Builds the request body from the mode: title_1 queries with lx 1 and hphm, hpzl and fdjh
	 * (taken from fdjh6), while title_2 queries with lx 2 and the signed-in user's sfzh.
	 */
	private void queryBindList() {
		Map<String, String> map = new HashMap<String, String>();
		
		if(title_1.equals(key_bundle_flags)){
			map.put("lx", "1");
			map.put("hphm", hphm);
			map.put("hpzl", hpzl);
			map.put("fdjh", fdjh6);
		}else if(title_2.equals(key_bundle_flags)){
			map.put("lx", "2");
			map.put("sfzh", UserManager.getInstance().getZjhm());
		}
		NetworkClient.getAPI().getVehHistory(NetworkClient.getBodyString(map))
				.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
			@Override
			public void success(String response) {
				HisBindVo data = new Gson().fromJson(response, HisBindVo.class);
				// A null parse result shows a toast and returns, leaving the rows already shown
				// unchanged.
				if (data == null) {
					Utils.showToast(mContent, "获取数据失败");
					return;
				}
				
				List<HisBindVo.BindBean> nowList=new ArrayList<>();
				List<HisBindVo.BindBean> pastList=new ArrayList<>();
				// Beans whose zt is neither 0 nor 1 are dropped. A null hislist still reaches
				// transformData, so both sections render with placeholder rows.
				if(data.getHislist()!=null){
					for (HisBindVo.BindBean bindBean : data.getHislist()) {
						
						//绑定状态  0=已绑定 1=已解绑
						if("0".equals(bindBean.getZt())){
							
							nowList.add(bindBean);
						}else if("1".equals(bindBean.getZt())){
							
							pastList.add(bindBean);
						}
						
					}
				}
				
				transformData(nowList,pastList );
				
			}

			@Override
			public void failure(String errorMsg) {
				Utils.showToast(mContent, errorMsg);
			}
		}).callCallback);
	}

	/**
	 * Flattens the two lists into display rows: a section header, then one row per bean or a
	 * single bind_no_car placeholder, once for the current section and once for the past one.
	 * Example: two current beans and no past ones give header, NOW, NOW, header, placeholder, five
	 * rows in all.
	 */
	private void transformData(List<HisBindVo.BindBean> nowList, List<HisBindVo.BindBean> pastList) {
		
		List<VehicleItem> data_temp = new ArrayList<VehicleItem>(); 
		
		VehicleItem nowTitleObj = new VehicleItem();
		nowTitleObj.setType(TYPE_TITLE);
		
		if(title_1.equals(key_bundle_flags)){
			// Header wording depends on the mode: people strings in title_1 mode, car strings in
			// title_2 mode.
			nowTitleObj.setValue(getString(R.string.now_bind_people) );
		}else if(title_2.equals(key_bundle_flags)){
			nowTitleObj.setValue(getString(R.string.now_bind_car) );
		}
		data_temp.add(nowTitleObj);
		
		//先是最近绑定
		if(nowList!=null&&nowList.size()>0){
			for (HisBindVo.BindBean bean : nowList) {
				VehicleItem obj = new VehicleItem();
				obj.setType(TYPE_NOW );
				obj.setValue(bean);
				data_temp.add(obj);
			}
		}else{
			
			// The placeholder reuses TYPE_TITLE, and getView tells it apart from a real header
			// only by comparing its text with bind_no_car.
			VehicleItem obj = new VehicleItem();
			obj.setType(TYPE_TITLE );
			obj.setValue(getString(R.string.bind_no_car));
			data_temp.add(obj) ;
		}
		
		VehicleItem pastTitleObj = new VehicleItem();
		pastTitleObj.setType(TYPE_TITLE);
		if(title_1.equals(key_bundle_flags)){
			pastTitleObj.setValue(getString(R.string.past_bind_people) );
		}else if(title_2.equals(key_bundle_flags)){
			pastTitleObj.setValue(getString(R.string.past_bind_car) );
		} 
		data_temp.add(pastTitleObj);
		
		//然后是历史绑定
		if(pastList!=null&&pastList.size()>0){
			for (HisBindVo.BindBean bean : pastList) {
				VehicleItem obj = new VehicleItem();
				obj.setType(TYPE_PAST );
				obj.setValue(bean);
				data_temp.add(obj);
			}
			
		}else{
			
			VehicleItem obj = new VehicleItem();
			obj.setType(TYPE_TITLE );
			obj.setValue(getString(R.string.bind_no_car));
			data_temp.add(obj) ;
		}
		if(data_temp.size()>=0){
			
			// The rows are swapped in place and the adapter is notified, so a reload after an
			// unbind fully replaces the old rows.
			mItems.clear();
			mItems.addAll(data_temp);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Asks for confirmation, showing the bean's xm and hphm in the unbind_and_sms message; only
	 * the positive button goes on to UnbindUser.
	 */
	private void showUnbindDialog(final HisBindVo.BindBean itemNow) {
		new AlertDialog.Builder(mContent).setTitle( "提示")
			.setMessage(String.format(getString(R.string.unbind_and_sms),itemNow.getXm(),itemNow.getHphm())).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					UnbindUser(itemNow);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.dismiss();
				}
			}).create().show();
	}

	/**
	 * Sends the unbind for the vehicle held in hphm, hpzl and fdjh6, which only title_1 mode
	 * fills. The button that leads here is shown only in that mode. The chosen bean supplies only
	 * czsjhm, from its sjhm, and jblx is fixed at 2.
	 */
	private void UnbindUser(final HisBindVo.BindBean item) {
		showLoading();
		Map<String, String> localMap = new HashMap<String, String>();
		localMap.put("xm", UserManager.getInstance().getXm());
		localMap.put("sfzh", UserManager.getInstance().getZjhm());
		localMap.put("hphm", hphm);
		localMap.put("hpzl", hpzl);
		localMap.put("fdjh", fdjh6);
		localMap.put("czsjhm", item.getSjhm());
		localMap.put("jblx", "2");
		NetworkClient.getAPI().relieveVehicle(NetworkClient.getBodyString(localMap))
				.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
			
			@Override
			public void success(String response) {
				// Loading is closed on both outcomes. On success the list is fetched again, so the
				// rows reflect the server's new state.
				closeLoading();
				Utils.showToast(mContent, getString(R.string.unbind_vehicle_success));
				queryBindList();
			}
			
			@Override
			public void failure(String errorMsg) {
				closeLoading();
				Utils.showToast(mContent, errorMsg);
			} }).callCallback);
	}
	
	/**
	 * Binds mItems to three row layouts. getViewTypeCount and getItemViewType make the ListView
	 * reuse a convertView only for rows of the same kind, which is what lets the holder casts in
	 * getView hold.
	 */
	private class VehicleListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private List<VehicleItem> items;

		public VehicleListAdapter(Context context, List<VehicleItem> items) {
			this.mInflater = LayoutInflater.from(context);
			this.items = items;
		}
		@Override
		public int getCount() {
			return this.items == null ? 0 : this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}
		@Override
		public int getItemViewType(int position) {
			// Any type other than the three constants falls through to view type 0.
			int position2 = this.items.get(position).getType();

			if (TYPE_TITLE == position2)
				return 0;
			else if (TYPE_NOW == position2)
				return 1;
			else if (TYPE_PAST == position2)
				return 2;

			return 0;

		}
		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {

			VehicleItem itemPosition = items.get(position);
			int viewType = this.getItemViewType(position);
			ViewHolderTitle viewHolderTitle = null;
			ViewHolderNow holder1 = null;
			ViewHolderPast holder2 = null;
			// A new view is inflated for its view type and its holder is stored as the tag, while
			// a recycled view reuses that tag. NOW and PAST rows share item_bind_history but keep
			// separate holder classes that look up different child views.
			if(convertView == null){
				switch (viewType) {
				
					case 0:
						viewHolderTitle = new ViewHolderTitle();
						convertView = mInflater.inflate(R.layout.item_vehicle_bind_title, null);
						viewHolderTitle.title = (TextView) convertView.findViewById(R.id.title_tv);
						//给View添加一个格外的数据
						convertView.setTag(viewHolderTitle);
						break;
					case 1:
						holder1 = new ViewHolderNow();
						convertView = this.mInflater.inflate(R.layout.item_bind_history, null);
						holder1.nowPlate = (TextView) convertView.findViewById(R.id.bind_plate);
						holder1.nowName = (TextView) convertView.findViewById(R.id.bind_name);
						holder1.nowBindTime = (TextView) convertView.findViewById(R.id.bind_time);
						holder1.nowUnbindTimeLay = (LinearLayout) convertView.findViewById(R.id.unbind_time_layout);
						holder1.nowUnbindUserLay = (RelativeLayout) convertView.findViewById(R.id.unbind_user_layout);
						holder1.nowUnbindUserBtn = (Button) convertView.findViewById(R.id.unbind_user_btn);
						//给View添加一个格外的数据
						convertView.setTag(holder1);
						break;
					case 2:
						holder2 = new ViewHolderPast();  
						convertView = this.mInflater.inflate(R.layout.item_bind_history, null);
						holder2.pastPlate = (TextView) convertView.findViewById(R.id.bind_plate);
						holder2.pastName = (TextView) convertView.findViewById(R.id.bind_name);
						holder2.pastBindTime = (TextView) convertView.findViewById(R.id.bind_time);
						holder2.pastUnbindTimeLay = (LinearLayout) convertView.findViewById(R.id.unbind_time_layout);
						holder2.pastUnbindTime = (TextView) convertView.findViewById(R.id.unbind_time);
						holder2.pastUnbindUserLay = (RelativeLayout) convertView.findViewById(R.id.unbind_user_layout);
						//给View添加一个格外的数据
						convertView.setTag(holder2);
						break;
				}
			}else {
				switch (viewType) {
				case 0:
					viewHolderTitle = (ViewHolderTitle) convertView.getTag();
					break;
				case 1:
					holder1 = (ViewHolderNow) convertView.getTag();
					break;
				case 2:
					holder2 = (ViewHolderPast) convertView.getTag();
					break;
		
				}
			}
			switch (viewType) {
			case 0:
				viewHolderTitle.title.setText((String) itemPosition.getValue());
				// The colours are set on every bind, not only on inflation, because a recycled
				// title view may last have shown a placeholder in the white and black style.
				viewHolderTitle.title.setBackgroundResource(R.color.window_bg);
				viewHolderTitle.title.setTextColor(getResources().getColor(R.color.blue));
				
				if(getString(R.string.bind_no_car).equals(itemPosition.getValue())){
					//无数据提示行使用普通样式
					viewHolderTitle.title.setBackgroundResource(R.color.white);
					viewHolderTitle.title.setTextColor(getResources().getColor(R.color.black));
				}
				break;
			case 1:
				final HisBindVo.BindBean itemNow = (HisBindVo.BindBean) itemPosition.getValue();
				
				// Visibility of name, plate and unbind layout is reset on every bind for the same
				// recycling reason. The click listener is replaced each time so it captures this
				// row's bean.
				if(title_1.equals(key_bundle_flags)){
					
					holder1.nowPlate.setVisibility(View.GONE);
					holder1.nowName.setVisibility(View.VISIBLE);
					
					//绑定记录，显示“绑定人姓名”，同时显示”解绑用户"按钮用来解绑
					holder1.nowName.setText(itemNow.getXm());

					holder1.nowUnbindUserLay.setVisibility(View.VISIBLE);
					holder1.nowUnbindUserBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							showUnbindDialog( itemNow);
						}
					});
				}else if(title_2.equals(key_bundle_flags)){
					
					holder1.nowName.setVisibility(View.GONE);
					holder1.nowPlate.setVisibility(View.VISIBLE);
					
					//显示”号牌号码“
					holder1.nowPlate.setText(itemNow.getHphm());
					VehicleManager.getInstance().setPlateColor(holder1.nowPlate, itemNow.getHpzl());
					//我的绑定车辆，不显示”解绑用户"按钮
					holder1.nowUnbindUserLay.setVisibility(View.GONE);
				}
				
				
				
				holder1.nowBindTime.setText(DateUtil.formatDateyMd(itemNow.getBdsj()));
				
				//最近绑定：无需显示解绑时间
				holder1.nowUnbindTimeLay.setVisibility(View.GONE);
				break;
			case 2:
				final HisBindVo.BindBean itemPast = (HisBindVo.BindBean) itemPosition.getValue();
				
				if(title_1.equals(key_bundle_flags)){
					
					holder2.pastPlate.setVisibility(View.GONE);
					holder2.pastName.setVisibility(View.VISIBLE);
					//绑定记录，显示“绑定人姓名”
					holder2.pastName.setText(itemPast.getXm());

				}else if(title_2.equals(key_bundle_flags)){
					
					holder2.pastName.setVisibility(View.GONE);
					holder2.pastPlate.setVisibility(View.VISIBLE);
					
					//显示”号牌号码“
					holder2.pastPlate.setText(itemPast.getHphm());
					VehicleManager.getInstance().setPlateColor(holder2.pastPlate, itemPast.getHpzl());
				}
				
				holder2.pastBindTime.setText(DateUtil.formatDateyMd(itemPast.getBdsj()));
				
				
				
				// Past rows show both bdsj and jbsj, and their unbind layout is hidden, so only
				// current rows offer unbinding.
				holder2.pastUnbindTimeLay.setVisibility(View.VISIBLE);
				holder2.pastUnbindTime.setText(DateUtil.formatDateyMd(itemPast.getJbsj()));
				//历史绑定：隐藏解绑用户按钮
				holder2.pastUnbindUserLay.setVisibility(View.GONE);
				
				break;
			}
			return convertView;
		}
	}
	/**
	 * Holder classes cache child views found once at inflation, so rebinding a recycled row does
	 * not repeat findViewById.
	 */
	public class ViewHolderTitle{
		public TextView title;
	}
	public class ViewHolderNow{
		public TextView nowPlate;
		public TextView nowName;
		public TextView nowBindTime;
		public LinearLayout nowUnbindTimeLay;
		public RelativeLayout nowUnbindUserLay;
		public Button nowUnbindUserBtn;
	}
	public class ViewHolderPast{
		public TextView pastPlate;
		public TextView pastName;
		public TextView pastBindTime;
		public LinearLayout pastUnbindTimeLay;
		public TextView pastUnbindTime;
		public RelativeLayout pastUnbindUserLay;
	}
}
