/*
 * Shows one image for each of three roads in a non-looping swipe banner and keeps the toolbar
 * title on the current road's label. The banner starts with three placeholder bitmaps. initNeowURL
 * posts a request keyed by key_ksl, key_gsl or key_csj. On success it decodes the returned Base64
 * image into that road's slot and may replace the road's label. A swipe that ends on a new page,
 * or a click on tab_back_img, calls inQuireIndex to fetch the current page again; positions is
 * shared by the page listener, that click and each reply.
 */
package com.fentalix.shtp.ui.tab;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseFragment;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.network.des.Base64;
import com.fentalix.shtp.ui.web.InformationWebActivity;
import com.fentalix.shtp.util.AlertDialogUtil;
import com.fentalix.shtp.vo.RoadUrlVo;
import com.fentalix.shtp.widget.convenientbanner.ConvenientBanner;
import com.fentalix.shtp.widget.convenientbanner.holder.CBViewHolderCreator;
import com.fentalix.shtp.widget.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class Tab3Fragment extends UiBaseFragment {
    @Bind(R.id.convenientBanner)
    ConvenientBanner convenientBanner;

    public final String key_ksl = "ksl";
    public final String key_gsl = "gsl";
    public final String key_csj = "csj";

    /**
     * Index of the page shown, 0 to 2; it also picks the toolbar label from strings.
     */
    private int positions = 0;

    /**
     * Banner pages, one bitmap per road in key order; the banner holds this same list, so a set
     * followed by notifyDataSetChanged redraws that page.
     */
    List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * Per-road labels in page order; a reply may overwrite its entry with the server's info text.
     */
    String[] strings = {"快速路", "高速路", "长三角"};

    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        mViewRoot = inflater.inflate(R.layout.fragment_road_conditions, null);
        initActionById(mViewRoot);
        setToobar_title(strings[positions]);
        setVisBackView(true);
        // onClick handles tab_back_img as a reload of the current road and tab_right_img as the
        // map prompt.
        back.setImageResource(R.drawable.shuaxin);
        tab_right_img.setVisibility(View.VISIBLE);
        tab_right_img.setImageResource(R.drawable.map);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewPage();
        // The first load runs without the loading indicator and fills page 0, since positions is
        // still 0.
        initNeowURL(key_ksl, false);
    }

    private void initNeowURL(String data, final boolean isonAction) {
        // Only loads started by a click show and close the loading indicator; page swipes and the
        // first load fetch quietly.
        if (isonAction)
            showLoading(mContent);
        // For example, a request sent on page 1 whose reply arrives after a swipe to page 2
        // updates strings[1] and slot 1, but sets the title to strings[2].
        final int index = positions;
        Map<String, Object> map = new HashMap<>();
        map.put("dlmc", data);
        Call<ResponseBody> result = NetworkClient.getAPI().roadUrl(NetworkClient.getBodyString(map));
        BaseCallCallback.InterfaceCall callCallback = new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                if (isonAction)
                    closeLoading();
                RoadUrlVo vo = new Gson().fromJson(message, RoadUrlVo.class);
                if (vo != null) {
                    String img = vo.getImg();
                    // A reply with an empty img changes nothing, not even the label or the title.
                    if (!TextUtils.isEmpty(img)) {
                        if (!TextUtils.isEmpty(vo.getInfo()))
                            strings[index] = vo.getInfo();
                        setToobar_title(strings[positions]);
                        // The reply is stored at positions as it stood when the request was sent. If
                        // decodeByteArray cannot decode the bytes, a null bitmap is stored and
                        // UpdateUI skips it.
                        byte[] data = Base64.decode(img);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        bitmapList.set(index, bitmap);
                        if (convenientBanner != null)
                            convenientBanner.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void failure(String message) {
                if (isonAction)
                    closeLoading();
            }
        };
        result.enqueue(new BaseCallCallback(mContent, callCallback).callCallback);
    }

    private void initViewPage() {
        // One placeholder per road key, so bitmapList.set(index, ...) always has a slot for
        // indexes 0 to 2.
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.tab3bg));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.tab3bg));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.tab3bg));
        convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                                      @Override
                                      public LocalImageHolderView createHolder() {
                                          return new LocalImageHolderView();
                                      }
                                  }, bitmapList)
                .setPageIndicator(new int[]{R.drawable.dot_1, R.drawable.dot_2})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        //设置手动影响
        convenientBanner.setManualPageable(true);
        // With only three pages, a limit of 3 keeps all of them alive rather than rebuilding them
        // on each swipe.
        convenientBanner.getViewPager().setOffscreenPageLimit(3);
        //设置是否循环
        convenientBanner.setCanLoop(false);
        convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last scroll state seen; 2 is ViewPager.SCROLL_STATE_SETTLING, so onPageSelected
            // fetches only for a selection made while the pager is settling, as after a swipe.
            int arg = 0;

            @Override
            public void onPageSelected(int pos) {
                if (arg == 2) {
                    positions = pos;
                    inQuireIndex(positions, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                arg = state;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
    }


    /**
     * Builds one ImageView per banner page; UpdateUI puts the page's bitmap in it and keeps the
     * previous image when the bitmap is null.
     */
    public class LocalImageHolderView implements Holder<Bitmap> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, Bitmap data) {
            if (data != null)
                imageView.setImageBitmap(data);

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tab_back_img:
                inQuireIndex(positions, true);
                break;
            case R.id.tab_right_img:
                AlertDialogUtil util = new AlertDialogUtil(mContent);
                // The listener given to showDialog opens the web page at Constant.mapUrl when the
                // dialog calls it back.
                util.showDialog(mContent.getResources().getString(R.string.lk_hint), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InformationWebActivity.push(mContent, InformationWebActivity.class, "全市道路实况", InformationWebActivity.getBundle(Constant.mapUrl));
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Maps page index 0, 1 or 2 to key_ksl, key_gsl or key_csj; any other index starts no request.
     * The parameter hides the field of the same name.
     */
    private void inQuireIndex(int positions, boolean isonAction) {
        switch (positions) {
            case 0:
                initNeowURL(key_ksl, isonAction);
                break;
            case 1:
                initNeowURL(key_gsl, isonAction);
                break;
            case 2:
                initNeowURL(key_csj, isonAction);
                break;
            default:
                break;
        }
    }
}
