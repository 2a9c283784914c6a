/*
 * Shows a full-width list of positions so the user can pick one, marking the picked row and
 * reporting it to a listener. setContent supplies the list and must run before the first show,
 * because onCreate runs on first show and hands that list to the adapter. A row click rewrites the
 * isSelect flags on the shared list items so that only one is 1, refreshes the rows, then notifies
 * the listener. This handler does not close the dialog. Show and dismiss are skipped once the
 * owning Activity is finishing.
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
import com.fentalix.shtp.vo.CarPositionVo;

import java.util.ArrayList;
import java.util.List;

public class CarPositionDialog extends Dialog {

	private Context context;
	private OnClickPositionListener listener;
	private TextView mTitle;
	private MaxHeightListView mListView;
	private CommonListAdapter<CarPositionVo> commonListAdapter;
	private List<CarPositionVo> carPositionList = new ArrayList<CarPositionVo>();
	
	public interface OnClickPositionListener {
		void OnClickPosition(CarPositionVo carPositionVo);
	}

	public CarPositionDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CarPositionDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_listview);
		
		this.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);// 设置对话框的宽度占满父容器

		mTitle = (TextView)findViewById(R.id.dialog_title);
		mTitle.setText("请选择具体位置");
		mListView = (MaxHeightListView)findViewById(R.id.dialog_listView);
		// Caps the list at two thirds of the screen height using integer math, e.g. 1920 px gives
		// 1920*2/3 = 1280 px, so long lists scroll.
		mListView.setMaxHeight(context.getResources().getDisplayMetrics().heightPixels*2/3);
		commonListAdapter = new CommonListAdapter<CarPositionVo>(context, R.layout.item_car_position, carPositionList) {
			@Override
			protected void fillItemData(CommonListViewHolder helper, int position, CarPositionVo item) {
				helper.setTextForTextView(R.id.position_name, item.getName());
				helper.setTextForTextView(R.id.position_address, item.getAddress());
				ImageView selectImg = (ImageView)helper.getContentView().findViewById(R.id.select_img);
				// Only the value 1 shows the check mark. Any other value hides it, so a recycled
				// row does not keep an old mark.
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
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Clears every flag before setting the clicked one. This keeps the selection
				// single even when the caller's list arrived with several flags set.
				for (int i = 0; i < carPositionList.size(); i++) {
					carPositionList.get(i).isSelect = 0;
				}
				carPositionList.get(position).isSelect = 1;
				commonListAdapter.notifyDataSetChanged();
				if (listener != null) {
					listener.OnClickPosition(carPositionList.get(position));
				}
			}
		});
	}

	@Override
	public void show() {
		if (context != null && !((Activity) context).isFinishing()) {
			android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
			p.x = 0 ;   //新位置X坐标 
			// The y offset equals the display height in pixels, shifting the window down by that
			// much from where its gravity places it. The x offset stays 0.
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

	public CarPositionDialog setContent(List<CarPositionVo> carPositionList) {
		this.carPositionList = carPositionList;
		return this;
	}

	public CarPositionDialog setListener(OnClickPositionListener listener) {
		this.listener = listener;
		return this;
	}
}
