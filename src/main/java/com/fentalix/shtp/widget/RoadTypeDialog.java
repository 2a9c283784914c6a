/*
 * Lets the user pick a location type from a full-width list, reusing PlateColorVo items whose
 * colorName holds the type's label. setContent must supply the list before the first show, because
 * onCreate passes it to the adapter then. A click leaves only the clicked item with isSelect 1,
 * redraws the rows and reports the item to the listener, leaving the dialog open. Show and dismiss
 * are no-ops once the owning Activity is finishing.
 */
package com.fentalix.shtp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.vo.PlateColorVo;

import java.util.ArrayList;
import java.util.List;

public class RoadTypeDialog extends Dialog {

	private Context context;
	private OnClickRoadListener listener;
	private TextView mTitle;
	private MaxHeightListView mListView;
	private CommonListAdapter<PlateColorVo> commonListAdapter;
	private List<PlateColorVo> roadTypeList = new ArrayList<PlateColorVo>();

	public interface OnClickRoadListener {
		void OnClickRoad(PlateColorVo roadTypeVo);
	}

	public RoadTypeDialog(Context context) {
		super(context);
		this.context = context;
	}

	public RoadTypeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_listview);

		this.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);// 设置对话框的宽度占满父容器

		mTitle = (TextView) findViewById(R.id.dialog_title);
		mTitle.setText("请选择地点类型");
		mListView = (MaxHeightListView) findViewById(R.id.dialog_listView);
		commonListAdapter = new CommonListAdapter<PlateColorVo>(context, R.layout.item_road_type, roadTypeList) {
			@Override
			protected void fillItemData(CommonListViewHolder helper, int position, PlateColorVo item) {
				// The label comes from colorName, the same field that holds the color name in the
				// plate color dialog.
				helper.setTextForTextView(R.id.road_type, item.getColorName());
				ImageView selectImg = (ImageView)helper.getContentView().findViewById(R.id.select_img);
				// Value 1 shows the check mark. Anything else hides it.
				if (1 == item.isSelect) {
					selectImg.setVisibility(View.VISIBLE);
				} else {
					selectImg.setVisibility(View.GONE);
				}
			}
		};
		mListView.setAdapter(commonListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Even with several items flagged on entry, this loop leaves just the clicked one
				// selected, e.g. flags 1,1,0 and a click on index 2 give 0,0,1.
				for (int i = 0; i < roadTypeList.size(); i++) {
					roadTypeList.get(i).isSelect = 0;
				}
				roadTypeList.get(position).isSelect = 1;
				commonListAdapter.notifyDataSetChanged();
				if (listener != null) {
					listener.OnClickRoad(roadTypeList.get(position));
				}
			}
		});
	}

	@Override
	public void show() {
		if (context != null && !((Activity) context).isFinishing()) {
			android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
			p.x = 0 ;   //新位置X坐标 
			// Moves the window down by the full display height in pixels from its gravity
			// position. The cast needs an Activity context.
			p.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight() ;
			p.width = WindowManager.LayoutParams.FILL_PARENT;    //宽度
			p.height = WindowManager.LayoutParams.WRAP_CONTENT;    //高度
			getWindow().setAttributes(p);     //设置生效
			super.show();
		}
	}

	@Override
	public void dismiss() {
		if (context != null && !((Activity) context).isFinishing()) {
			super.dismiss();
		}
	}

	public RoadTypeDialog setContent(List<PlateColorVo> roadTypeList) {
		this.roadTypeList = roadTypeList;
		return this;
	}

	public RoadTypeDialog setListener(OnClickRoadListener listener) {
		this.listener = listener;
		return this;
	}
}
