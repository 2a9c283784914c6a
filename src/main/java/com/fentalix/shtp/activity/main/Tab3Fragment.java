/*
 * Shows a vehicle-administration guide page inside an embedded WebView. The base class calls
 * bindView, which sets the toolbar title and then runs initViews. initViews loads the page with
 * JavaScript on and cache-first loading. Links followed inside the page stay in the same WebView,
 * and the toolbar's right-hand text becomes a back button that walks the WebView history.
 */
package com.fentalix.shtp.activity.main;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseLazyFragment;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.Utils;

/**
 * @Description: 车管业务
 */

public class Tab3Fragment extends BaseLazyFragment {

    private ImageView tab_back_img;
    private TextView tab_right_text;
    private WebView webView;

    private String url;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_3;
    }

    @Override
    public void bindView() {
        initActionById(rootView);
        setToobar_title("车管业务办理指南");
        initViews();
    }

    /**
     * Left empty because all setup already runs in bindView, so the first lazy load has nothing
     * more to do.
     */
    @Override
    protected void onLazyFirstLoad() {
    }

    private void initViews() {
        // The value returned by DateUtil.getDataUrl() is appended to the page address as the sj
        // query parameter.
        url="http://sh.122.gov.cn/shjjappapi/cgs2.html?sj="+ DateUtil.getDataUrl();
        tab_back_img=(ImageView)rootView.findViewById(R.id.tab_back_img);
        tab_back_img.setVisibility(View.GONE);
        tab_right_text=(TextView)rootView.findViewById(R.id.tab_right_text);
        webView=(WebView)rootView.findViewById(R.id.webView);

        WebSettings setting = webView.getSettings();
        //设置与Js交互的权限
        setting.setJavaScriptEnabled(true);
        //提高渲染优先级
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //设置加载缓存：只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 加载需要显示的网页
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            // 设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView that this override has already handled the link
                // through the loadUrl call above.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        tab_right_text.setText("上一页");
        tab_right_text.setVisibility(View.VISIBLE);
        tab_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back steps one entry in the WebView's own history; when there is none, a
                // toast is shown and the fragment stays as it is.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    Utils.showToast(mContent,"已经是主页了");
                }
            }
        });

    }
}
