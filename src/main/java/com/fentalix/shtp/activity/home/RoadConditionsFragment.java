/*
 * Shows three road-condition images in a non-looping, manually paged banner, one page per road
 * key, with the toolbar title taken from the page's entry in strings. Each fetch sends one key,
 * decodes the Base64 image in the JSON reply into a bitmap and writes it into bitmapList at the
 * page index saved when the request was sent. An optional info text from the reply replaces that
 * page's title. The first page is fetched on create, another fetch runs when a drag settles on a
 * new page, and the toolbar's right image refetches the current page with a loading indicator.
 * positions, strings and bitmapList are shared between the page listener, the click handler and
 * the network callback.
 */
package com.fentalix.shtp.activity.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.network.des.Base64;
import com.fentalix.shtp.vo.RoadUrlVo;
import com.fentalix.shtp.widget.convenientbanner.ConvenientBanner;
import com.fentalix.shtp.widget.convenientbanner.holder.CBViewHolderCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class RoadConditionsFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public int getLayoutId() {
		return R.layout.fragment_road_conditions;
	}

	@Override
	public void bindView() {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Runs before the toolbar fields are used below.
		initActionById(rootView);
		setToobar_title(strings[positions]);
		toolbar_back.setVisibility(View.VISIBLE);
		toolbar_back.setOnClickListener(this);
		toolbar_r_img.setOnClickListener(this);
		initViews();
		// Fetches page 0 without the loading indicator; it runs after initViews, so the
		// placeholder slots already exist.
		initNeowURL(key_ksl,false);
	}

	// 快速路 ksl 高速路 gsl 长三角 csj
    public final String key_ksl="ksl",key_gsl="gsl"
			,key_csj="csj";

	private ConvenientBanner convenientBanner;
	/**
	 * Holds one bitmap per page and is the same list handed to the banner, so replacing an entry
	 * and notifying the banner changes what that page shows.
	 */
	private List<Bitmap> bitmapList = new ArrayList<>();

	private void initViews() {
		toolbar_r_img.setVisibility(View.VISIBLE);
		toolbar_r_img.setImageResource(R.drawable.shuaxin);
		convenientBanner = (ConvenientBanner) rootView.findViewById(R.id.convenientBanner);
		initViewPage();
	}

	/**
	 * isonAction is true only for the refresh button, and only then is the loading indicator shown
	 * and closed.
	 */
	private void initNeowURL(String key, final boolean isonAction) {
		if(isonAction)
		showLoading(mContent);
		final int index = positions;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dlmc", key);

		Call<ResponseBody> call = NetworkClient.getAPI().roadUrl(NetworkClient.getBodyString(map));

		BaseCallCallback baseCallCallback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
			@Override
			public void success(String message) {
				if(isonAction)
					closeLoading();
				RoadUrlVo roadUrlVo = new Gson().fromJson(message, RoadUrlVo.class);
				if (roadUrlVo != null) {
					String img = roadUrlVo.getImg();
					// A reply with an empty img is ignored entirely, so both the title and the
					// page image stay as they were.
					if (!TextUtils.isEmpty(img)) {
						if (!TextUtils.isEmpty(roadUrlVo.getInfo())) {
							strings[index] = roadUrlVo.getInfo();
						}
						// The toolbar shows the current page, which may not be index: if a page 0
						// reply arrives while page 1 is showing, strings[0] changes but the title
						// stays strings[1].
						setToobar_title(strings[positions]);

						byte[] bytes = Base64.decode(img);
						// decodeByteArray returns null for bytes it cannot decode; that null is
						// stored, and UpdateUI then leaves the ImageView unchanged.
						Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						// The slot is positions as it stood when the request was sent, not when the
						// response arrives. set() needs the three placeholder entries that
						// initViewPage adds, so initViews must run before any response.
						bitmapList.set(index, bitmap);
						if (convenientBanner != null)
							convenientBanner.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void failure(String message) {
				if(isonAction)
					closeLoading();
			}
		});
		call.enqueue(baseCallCallback.callCallback);
	}

	/**
	 * The banner creates one holder per page; UpdateUI skips null bitmaps, so a page keeps
	 * whatever image it last showed.
	 */
	public class LocalImageHolderView implements com.fentalix.shtp.widget.convenientbanner.holder.Holder<Bitmap> {
		private ImageView imageView;

		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			return imageView;
		}

		@Override
		public void UpdateUI(Context context, int position, Bitmap data) {
			if (data != null) {
				imageView.setImageBitmap(data);
			}
		}
	}

	private void initViewPage() {
		// Three identical placeholders, one per road key, so the list size matches strings and the
		// cases in inQuireIndex.
		bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.tab3bg));
		bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.tab3bg));
		bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.tab3bg));

		convenientBanner.setPages(
				new CBViewHolderCreator<LocalImageHolderView>() {
					@Override
					public LocalImageHolderView createHolder() {
						return new LocalImageHolderView();
					}
				}, bitmapList);
		convenientBanner
				.setPageIndicator(new int[]{R.drawable.dot_1, R.drawable.dot_2})
				.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

		convenientBanner.setManualPageable(true);
		// With an offscreen limit of 3, all three pages stay alive, and with looping off the page
		// position is the plain index 0 to 2.
		convenientBanner.getViewPager().setOffscreenPageLimit(3);
		convenientBanner.setCanLoop(false);

		convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			int scrollState = ViewPager.SCROLL_STATE_IDLE;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Only a selection made while the pager is settling, such as after a drag is
				// released, triggers a fetch; a selection reported while idle or dragging does
				// not.
				if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
					positions = position;
					inQuireIndex(positions,false);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				scrollState = state;
			}
		});
	}

	/**
	 * Page titles indexed like bitmapList; a reply's info text overwrites the entry for its page.
	 */
	private String[] strings = {"快速路", "高速路", "长三角"};
	/**
	 * Index of the current page, changed by the page listener and read by the refresh button and
	 * by replies.
	 */
	private int positions = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tab_back_img:
				getActivity().finish();
				break;
			case R.id.tab_right_img:
				// The refresh icon refetches the page now showing and shows the loading indicator.
				inQuireIndex(positions,true);
				break;
		}
	}

	/**
	 * The parameter shadows the field; an index outside 0 to 2 sends no request.
	 */
	private void inQuireIndex(int positions,boolean isonAction) {
		switch (positions) {
			case 0:
				initNeowURL(key_ksl,isonAction);
				break;
			case 1:
				initNeowURL(key_gsl,isonAction);
				break;
			case 2:
				initNeowURL(key_csj,isonAction);
				break;
		}
	}
}
