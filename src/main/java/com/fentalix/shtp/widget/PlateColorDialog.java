/*
 * Shows a full-width list of plate colors. Each row is drawn with a matching plate image, a name
 * and a check mark for the selected entry. setContent supplies the list and must run before the
 * first show, since onCreate builds the adapter from it then. A row click leaves only the clicked
 * item's isSelect at 1, refreshes the rows and reports the item to the listener, without closing
 * the dialog. No maximum height is set on the list here.
 */
package com.fentalix.shtp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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

public class PlateColorDialog extends Dialog {

	private Context context;
	private OnClickPlateListener listener;
	private TextView mTitle;
	private MaxHeightListView mListView;
	private CommonListAdapter<PlateColorVo> commonListAdapter;
	private List<PlateColorVo> plateColorList = new ArrayList<PlateColorVo>();

	public interface OnClickPlateListener {
		void OnClickPlate(PlateColorVo plateColorVo);
	}

	public PlateColorDialog(Context context) {
		super(context);
		this.context = context;
	}

	public PlateColorDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_listview);

		this.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);// 设置对话框的宽度占满父容器
		
		mTitle = (TextView) findViewById(R.id.dialog_title);
		mTitle.setText("请选择号牌颜色");
		mListView = (MaxHeightListView) findViewById(R.id.dialog_listView);
		commonListAdapter = new CommonListAdapter<PlateColorVo>(context, R.layout.item_plate_color2, plateColorList) {
			@Override
			protected void fillItemData(CommonListViewHolder helper, int position, PlateColorVo item) {
				
				ImageView plateImg = (ImageView)helper.getContentView().findViewById(R.id.plate_img);
		    	TextView plateName = (TextView)helper.getContentView().findViewById(R.id.plate_name);
		    	ImageView selectImg = (ImageView)helper.getContentView().findViewById(R.id.select_img);
		    	// An empty or null name leaves both the text and the image untouched, so the row
		    	// shows whatever the layout or a recycled view last held.
		    	if(!TextUtils.isEmpty(item.getColorName())) {
		    		plateName.setText(item.getColorName());
		    		// The image is chosen by exact match on the display name: 蓝色号牌 picks
		    		// plate_blue, 黄色号牌 plate_yellow, 绿色号牌 plate_green and 黄绿号牌 plate_yellowgreen.
		    		// Any other name keeps the current background.
		    		if("蓝色号牌".equals(item.getColorName())) {
		    			plateImg.setBackgroundResource(R.drawable.plate_blue);
		    		} else if("黄色号牌".equals(item.getColorName())) {
		    			plateImg.setBackgroundResource(R.drawable.plate_yellow);
		    		} else if("绿色号牌".equals(item.getColorName())) {
		    			plateImg.setBackgroundResource(R.drawable.plate_green);
		    		} else if("黄绿号牌".equals(item.getColorName())) {
		    			plateImg.setBackgroundResource(R.drawable.plate_yellowgreen);
		    		}
		    	}
				// Only 1 shows the check mark. Every other value hides it.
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
				// Resetting every item before flagging the clicked one keeps exactly one selected.
				// These flags live on the caller's objects, so the choice stays visible to the
				// caller and when the dialog is shown again.
				for (int i = 0; i < plateColorList.size(); i++) {
					plateColorList.get(i).isSelect = 0;
				}
				plateColorList.get(position).isSelect = 1;
				commonListAdapter.notifyDataSetChanged();
				if (listener != null) {
					listener.OnClickPlate(plateColorList.get(position));
				}
			}
		});
	}

	@Override
	public void show() {
		if (context != null && !((Activity) context).isFinishing()) {
			android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
			p.x = 0 ;   //新位置X坐标 
			// The y offset is the display height in pixels, moving the window down that far from
			// its gravity position. The cast requires an Activity context.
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

	public PlateColorDialog setContent(List<PlateColorVo> plateColorList) {
		this.plateColorList = plateColorList;
		return this;
	}

	public PlateColorDialog setListener(OnClickPlateListener listener) {
		this.listener = listener;
		return this;
	}
}
