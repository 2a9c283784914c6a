/*
 * Shows a non-looping pager of five full-screen guide images. Tapping the last image stores that
 * the guide was seen and turns off the splash permission request. It then relaunches
 * SplashActivity with CLEAR_TOP and the FROM_SHOW_GUIDE flag, so the splash routes onward with no
 * delay. The back key is consumed, so the last page is the only way out.
 */
package com.fentalix.shtp.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.widget.convenientbanner.ConvenientBanner;
import com.fentalix.shtp.widget.convenientbanner.holder.CBViewHolderCreator;
import com.fentalix.shtp.widget.convenientbanner.holder.Holder;
import com.fentalix.shtp.widget.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class WelcomeGuideActivity extends BaseActivity {
    private static final int pics[] = {R.drawable.f01, R.drawable.f02, R.drawable.f03, R.drawable.f04, R.drawable.f05};
    private ConvenientBanner convenientBanner;
    private List<Bitmap> bitmapList = new ArrayList<>();
    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome_guide;
    }

    @Override
    public void bindView() {
        setStatusBarFullTransparent();
        // Decodes all five images up front; bitmapList keeps them for the activity's lifetime and
        // is handed to the pager as its data.
        for (int i = 0; i < pics.length; i++) {
            bitmapList.add(BitmapFactory.decodeResource(getResources(), pics[i]));
        }
        convenientBanner = findViewById(R.id.convenientBanner);
        // The bottom margin is 100 dp converted to pixels, for example 300 px at a display density
        // of 3.0.
        convenientBanner.setPages(new CBViewHolderCreator<GuideHolderView>() {
            @Override
            public GuideHolderView createHolder() {
                return new GuideHolderView();
            }
        }, bitmapList).setPageBottomMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, getResources().getDisplayMetrics()))
                .setPageIndicator(new int[]{R.drawable.dot_1, R.drawable.dot_3}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        // Without looping, the last page is a true end, which the click check below relies on.
        convenientBanner.setCanLoop(false);
        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //点击最后一个进入app
                if (position == pics.length-1) {
                    // SplashActivity reads this flag in judgeShowGuide, so later launches skip the
                    // guide.
                    SharedPrefUtil.putBoolean("guide_key", true);
                    SplashActivity.isShowPerm=false;
                    push(mContent, SplashActivity.class,SplashActivity.FROM_SHOW_GUIDE,"", Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }
    /**
     * createView builds a stretched FIT_XY ImageView. UpdateUI sets the bitmap only after the view
     * exists and only when the data is non-null.
     */
    public class GuideHolderView implements Holder<Bitmap> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Bitmap data) {
            if (imageView != null) {
                if (data != null) imageView.setImageBitmap(data);
            }
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns true for every back-key event, both press and release, so the activity never
        // closes by back; other keys take the default path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
}
