/*
 * Lists vehicle binding history in one of two modes, chosen by whether key_bundle_flags equals
 * title_1 (records for one vehicle described by key_json) or title_2 (vehicles bound to the user's
 * ID number). On create it sets the title, attaches the adapter and posts one request. The reply's
 * entries are split by zt into current and past groups. transformData flattens these groups into
 * typed rows with section headers, and VehicleListAdapter renders those rows with three view
 * types. Both the request and the rendering branch on the same mode flag.
 */
package com.fentalix.shtp.ui.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.VehicleManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.HisBindVo;
import com.fentalix.shtp.vo.VehicleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class MyBindHistoryActivity extends BaseActivity {


	/**
	 * These constants are both toolbar titles and the mode values compared with key_bundle_flags
	 * throughout the class.
	 */
	public static final String title_1="绑定记录",title_2="我的绑定车辆";
	@Override
	protected void setContentView() {
		super.setContentView(R.layout.activity_my_bind_history);
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);
		initActionById(getWindow().getDecorView());

		// In record mode the title is the plate from key_json followed by the flag; if the JSON
		// cannot be parsed, the stack trace is printed and no title is set.
		if(title_1.equals(key_bundle_flags)) {
			try {
				JSONObject obj = new JSONObject(key_json);
				setToobar_title(obj.getString("hphm") + key_bundle_flags);
			}catch (JSONException jex){
				jex.printStackTrace();
			}
		}else{
			setToobar_title(key_bundle_flags);
		}
		// initViews runs first so that mAdapter exists before any reply reaches transformData.
		initViews();
		queryBindList();
	}

	private ListView mHistoryListView;
	private VehicleListAdapter mAdapter = null;
	/**
	 * The adapter keeps this list by reference, so transformData refills it in place instead of
	 * replacing it.
	 */
	private List<VehicleItem> mItems = new ArrayList<>();
	private void initViews() {
		mHistoryListView = (ListView) findViewById(R.id.data_lv);
		mAdapter = new VehicleListAdapter(mContent,mItems);
		mHistoryListView.setAdapter(mAdapter);
	}

    //绑定记录
	private void queryBindList(){

		Map<String, Object> map = new HashMap<String, Object>();

		// Mode 1 sends plate, plate type and engine number from key_json, and mode 2 sends the ID
		// number; if key_json lacks a field, the map keeps only the entries added before the
		// exception, and the request is still sent.
		if(title_1.equals(key_bundle_flags)) {
			try {
				JSONObject obj = new JSONObject(key_json);
				map.put("lx", "1");//1绑定记录，2我的绑定车辆
				map.put("hphm",obj.getString("hphm"));
				map.put("hpzl", obj.getString("hpzl"));
				map.put("fdjh",obj.getString("fdjh"));
			}catch (JSONException jex){
				jex.printStackTrace();
			}
		}else if(title_2.equals(key_bundle_flags)) {
			map.put("lx", "2");
			map.put("sfzh", AppSingleton.getZjhm());
		}

		Call<ResponseBody> call = NetworkClient.getAPI().getVehHistory(NetworkClient.getBodyString(map));
		BaseCallCallback baseCallCallback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
			@Override
			public void success(String message) {
				HisBindVo vehicleVo = new Gson().fromJson(message,HisBindVo.class);
				if(vehicleVo == null) {
					Utils.showToast(mContent, "获取数据失败");
					return;
				}else{
					List<HisBindVo.BindBean> nowInfos = new ArrayList<HisBindVo.BindBean>();
					List<HisBindVo.BindBean> pastInfos = new ArrayList<HisBindVo.BindBean>();
					// A null list yields two empty groups, and entries whose zt is neither "0" nor
					// "1" are dropped.
					if(vehicleVo.getHislist() != null) {
						for(HisBindVo.BindBean temp : vehicleVo.getHislist()){
							if("0".equals(temp.getZt())){
								nowInfos.add(temp);
							}else if("1".equals(temp.getZt())){
								pastInfos.add(temp);
							}
						}
					}
					transformData(nowInfos,pastInfos);
				}
			}
			@Override
			public void failure(String message) {
				Utils.showToast(mContent,message);
			}
		});
		call.enqueue(baseCallCallback.callCallback);
	}

	/**
	 * These values must match the cases in getItemViewType and stay below getViewTypeCount, which
	 * returns 3.
	 */
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_NOW = 1;
	private static final int TYPE_PAST = 2;
	/**
	 * Builds header, current rows or a placeholder, header, past rows or a placeholder; for
	 * example, 2 current and 0 past entries give five rows: title, now, now, title, placeholder.
	 */
	private void transformData(List<HisBindVo.BindBean> nowInfos, List<HisBindVo.BindBean> pastInfos) {
		List<VehicleItem> data = new ArrayList<VehicleItem>();

		/* 现在的绑定车辆 */
		VehicleItem nowTitle = new VehicleItem();
		nowTitle.setType(TYPE_TITLE);
		// If the flag matches neither mode, the header value is left unset.
		if(title_1.equals(key_bundle_flags)) {
			nowTitle.setValue(getString(R.string.now_bind_people));
		}else if(title_2.equals(key_bundle_flags)) {
			nowTitle.setValue(getString(R.string.now_bind_car));
		}
		data.add(nowTitle);
		if(nowInfos!= null && nowInfos.size() > 0) {
			for(HisBindVo.BindBean item : nowInfos) {
				VehicleItem nowInfo = new VehicleItem();
				nowInfo.setType(TYPE_NOW);
				nowInfo.setValue(item);
				data.add(nowInfo);
			}
		} else {
			VehicleItem nowNo = new VehicleItem();
			// The placeholder is a TYPE_TITLE row; the adapter tells it apart from a header only
			// by comparing its text with bind_no_car.
			nowNo.setType(TYPE_TITLE);
			nowNo.setValue(getString(R.string.bind_no_car));
			data.add(nowNo);
		}

		/* 过去的绑定车辆 */
		VehicleItem pastTitle = new VehicleItem();
		pastTitle.setType(TYPE_TITLE);
		if(title_1.equals(key_bundle_flags)) {
			pastTitle.setValue(getString(R.string.past_bind_people));
		}else if(title_2.equals(key_bundle_flags)) {
			pastTitle.setValue(getString(R.string.past_bind_car));
		}
		data.add(pastTitle);
		if(pastInfos!= null && pastInfos.size() > 0) {
			for(HisBindVo.BindBean item : pastInfos) {
				VehicleItem pastInfo = new VehicleItem();
				pastInfo.setType(TYPE_PAST);
				pastInfo.setValue(item);
				data.add(pastInfo);
			}
		} else {
			VehicleItem pastNo = new VehicleItem();
			pastNo.setType(TYPE_TITLE);
			pastNo.setValue(getString(R.string.bind_no_car));
			data.add(pastNo);
		}

		if(data.size() >= 0) {
			// The list is cleared and refilled in place so the adapter's reference stays valid,
			// and then the adapter is notified.
			mItems.clear();
			mItems.addAll(data);
			mAdapter.notifyDataSetChanged();
		}
	}

	private class VehicleListAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private List<VehicleItem> items;

		public VehicleListAdapter(Context context, List<VehicleItem> items) {
			mInflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getItemViewType(int position) {
			// Types 0, 1 and 2 map to themselves, and any other type falls back to 0, the title
			// layout.
			int VEHICLE_VIEW_TYPE = 0;
			VehicleItem item = items.get(position);
			int type = item.getType();
			switch (type) {
				case 0:
					VEHICLE_VIEW_TYPE = 0;
					break;
				case 1:
					VEHICLE_VIEW_TYPE = 1;
					break;
				case 2:
					VEHICLE_VIEW_TYPE = 2;
					break;
			}
			return VEHICLE_VIEW_TYPE;
		}

		@Override
		public int getViewTypeCount() {
			int VEHICLE_VIEW_TYPE_COUNT = 3;
			return VEHICLE_VIEW_TYPE_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {

			ViewHolderTitle holderTitle = null;
			ViewHolderNow holderNow = null;
			ViewHolderPast holderPast = null;

			VehicleItem item = items.get(position);
			int type = getItemViewType(position);

			// ListView hands back recycled views only of the same view type, so the tag of a
			// reused view is the holder created for that type.
			if(convertView == null) {
				switch (type) {
					case 0:
						holderTitle = new ViewHolderTitle();
						convertView = mInflater.inflate(R.layout.item_vehicle_bind_title,null);
						holderTitle.title = (TextView) convertView.findViewById(R.id.title_tv);

						convertView.setTag(holderTitle);
						break;
					case 1:
						holderNow = new ViewHolderNow();
						convertView = mInflater.inflate(R.layout.item_bind_history,null);
						holderNow.nowPlate = (TextView)convertView.findViewById(R.id.bind_plate);
						holderNow.nowName = (TextView)convertView.findViewById(R.id.bind_name);
						holderNow.nowBindTime = (TextView)convertView.findViewById(R.id.bind_time);
						holderNow.nowUnbindLayout = (LinearLayout) convertView.findViewById(R.id.unbind_time_layout);

						convertView.setTag(holderNow);
						break;
					case 2:
						holderPast = new ViewHolderPast();
						convertView = mInflater.inflate(R.layout.item_bind_history,null);
						holderPast.pastPlate = (TextView)convertView.findViewById(R.id.bind_plate);
						holderPast.pastName = (TextView)convertView.findViewById(R.id.bind_name);
						holderPast.pastBindTime = (TextView)convertView.findViewById(R.id.bind_time);
						holderPast.pastUnbindLayout = (LinearLayout) convertView.findViewById(R.id.unbind_time_layout);
						holderPast.pastUnbindTime = (TextView) convertView.findViewById(R.id.unbind_time);

						convertView.setTag(holderPast);
						break;
				}
			}else {
				switch (type) {
					case 0:
						holderTitle = (ViewHolderTitle)convertView.getTag();
						break;
					case 1:
						holderNow = (ViewHolderNow)convertView.getTag();
						break;
					case 2:
						holderPast = (ViewHolderPast)convertView.getTag();
						break;
				}
			}

			switch (type) {
				case 0:
					holderTitle.title.setText((String)item.getValue());

					// The style is reset on every bind because a recycled row may have been a
					// placeholder; a placeholder row is then changed to white with black text.
					holderTitle.title.setBackgroundResource(R.color.info_query_bg);
					holderTitle.title.setTextColor(getResources().getColor(R.color.blue));
					if(getString(R.string.bind_no_car).equals(item.getValue())) {
						holderTitle.title.setBackgroundResource(R.color.white);
						holderTitle.title.setTextColor(getResources().getColor(R.color.black));
					}
					break;
				case 1:
					HisBindVo.BindBean itemNow = (HisBindVo.BindBean)item.getValue();
					// Record mode shows the bound person's name, and vehicle mode shows the plate
					// coloured by its plate type; visibility is set both ways because rows are
					// recycled.
					if(title_1.equals(key_bundle_flags)){
						holderNow.nowPlate.setVisibility(View.GONE);
						holderNow.nowName.setVisibility(View.VISIBLE);
						holderNow.nowName.setText(itemNow.getXm());
					}else if(title_2.equals(key_bundle_flags)){
						holderNow.nowName.setVisibility(View.GONE);
						holderNow.nowPlate.setVisibility(View.VISIBLE);
						holderNow.nowPlate.setText(itemNow.getHphm());
						VehicleManager.getInstance().setPlateColor(holderNow.nowPlate, itemNow.getHpzl());
					}
					holderNow.nowBindTime.setText(itemNow.getBdsj());
					// Current bindings have no unbind time, so that layout is hidden, while past
					// rows show it filled from jbsj.
					holderNow.nowUnbindLayout.setVisibility(View.GONE);
					break;
				case 2:
					HisBindVo.BindBean itemPast = (HisBindVo.BindBean)item.getValue();
					if(title_1.equals(key_bundle_flags)){
						holderPast.pastPlate.setVisibility(View.GONE);
						holderPast.pastName.setVisibility(View.VISIBLE);
						holderPast.pastName.setText(itemPast.getXm());
					}else if(title_2.equals(key_bundle_flags)){
						holderPast.pastName.setVisibility(View.GONE);
						holderPast.pastPlate.setVisibility(View.VISIBLE);
						holderPast.pastPlate.setText(itemPast.getHphm());
						VehicleManager.getInstance().setPlateColor(holderPast.pastPlate, itemPast.getHpzl());
					}

					holderPast.pastBindTime.setText(itemPast.getBdsj());
					holderPast.pastUnbindLayout.setVisibility(View.VISIBLE);
					holderPast.pastUnbindTime.setText(itemPast.getJbsj());
					break;
			}
			return convertView;
		}
	}

	/**
	 * Each holder caches a row's views once, when the row is inflated, and is stored as the row's
	 * tag.
	 */
	public class ViewHolderTitle {
		public TextView title;
	}

	public class ViewHolderNow {
		public TextView nowPlate;
		public TextView nowName;
		public TextView nowBindTime;
		public LinearLayout nowUnbindLayout;
	}

	public class ViewHolderPast {
		public TextView pastPlate;
		public TextView pastName;
		public TextView pastBindTime;
		public LinearLayout pastUnbindLayout;
		public TextView pastUnbindTime;
	}
}
