/*
 * Shows a web page in a ProgressWebView, with the address taken from key_json and the title from
 * key_bundle_flags, and closes at once if the address is empty. Links load in the same view, and
 * downloads go to the system DownloadManager after storage permissions are granted. File-chooser
 * requests from the page are answered with a camera photo. The pending chooser callback is kept in
 * uploadMessage or uploadMessageAboveL until onActivityResult or the permission failure branch
 * sends a value and clears it. When the title equals title_test, back first walks page history and
 * then asks before exiting. After each page finishes on the same host as the starting address, the
 * user's ID number is passed to the page's getSfzmhm function.
 */
package com.fentalix.shtp.activity.web;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.util.FileProviderAPI24;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.widget.ProgressWebView;
import com.umeng.socialize.UMShareAPI;

import java.io.File;

public class WebTestActivity extends BaseActivity {

    /**
     * Marks test mode; it is compared with key_bundle_flags by the toolbar back button, the
     * hardware back key and the toolbar right text.
     */
    public static final String title_test = "测试";

    private static final String TAG = "WebTestActivity";
    /**
     * Starting address; isSameHost compares every finished page against its host.
     */
    private String url;

    private ProgressWebView webView;

    /**
     * Single-Uri callback stored by the openFileChooser overloads; uploadMessageAboveL holds the
     * Uri[] callback from onShowFileChooser. Each is set to null right after it gets a value,
     * because a chooser callback is answered only once.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code that onActivityResult matches for the camera result; any other code is
     * forwarded to UMShareAPI.
     */
    private static final int REQCODE_TAKE_PICTURE = 1;

    private Bitmap bitmap;
    /**
     * Where the camera is asked to write the photo; both result paths fall back to it when the
     * result Intent carries no Uri.
     */
    private File imgFile;
    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity, which
     * is the main thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_wed_progress;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToobar_title(key_bundle_flags);
    }

    private void initViews() {

        Log.i(TAG, "title:" + key_bundle_flags + ",url:" + key_json);
        // Without an address there is nothing to load, so the screen closes before any view is set
        // up.
        if(!TextUtils.isEmpty(key_json)){
            url = key_json;
        }else{
            finish();
            return;
        }

        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In test mode the toolbar back button always asks for confirmation, even when the
                // page has history; hardware back tries history first.
                if(title_test.equals(key_bundle_flags)){
                    showDialog("即将退出测试，请确认");
                }else{
                    finish();
                }

            }
        });

        webView = (ProgressWebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it is stale, so a changed page
        // can show old content until the cache entry is gone.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Deprecated
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView,
                // so the link is not handed to another app.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 将用户证件号码传给页面（仅限与初始地址同一主机的页面）
                if (isSameHost(url)) {
                    webView.loadUrl("javascript:getSfzmhm('" + UserManager.getInstance().getUserInfo().getZjhm() + "')");
                }

            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, final String contentDisposition,
                                        final String mimeType, long contentLength) {
                // downloadBySystem is called only from the success callback, once both storage
                // permissions are granted.
                PermissionManager manager = new PermissionManager(mContent);
                manager.setPermsCallBack(new PermissionManager.PermsCallBack() {
                    @Override
                    public void success() {
                        downloadBySystem(url, contentDisposition, mimeType);
                    }
                });

                String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                manager.startCheckSuccess(perms);

            }
        });

        webView.setWebChromeClient(new WebChromeClient(){

            // These overloads carry no @Override; each stores a single-Uri callback, while
            // onShowFileChooser below stores the Uri[] one, and all of them lead to getPermission.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                getPermission();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                getPermission();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                getPermission();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
                                             FileChooserParams fileChooserParams) {

                // Returning true means this activity answers valueCallback itself; it gets exactly
                // one value later, from onActivityResultAboveL or from the permission failure
                // branch. fileChooserParams is not read, so the answer is always a camera photo.
                uploadMessageAboveL = valueCallback;
                getPermission();
                return true;
            }
        });

        if(title_test.equals(key_bundle_flags)){
            toolbar_r_text.setVisibility(View.VISIBLE);
            toolbar_r_text.setText("上一页");
            toolbar_r_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes back only when history exists; otherwise the tap does nothing.
                    if(webView.canGoBack()){
                        webView.goBack();
                    }
                }
            });

        }

    }

    private boolean isSameHost(String pageUrl) {
        // An empty page address or starting address counts as a mismatch, so no script is
        // injected.
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(url)) {
            return false;
        }
        String pageHost = Uri.parse(pageUrl).getHost();
        String baseHost = Uri.parse(url).getHost();
        return pageHost != null && baseHost != null && pageHost.equalsIgnoreCase(baseHost);
    }

    private void downloadBySystem(String url, String contentDisposition, String mimeType) {
        // 指定下载地址
        Utils.showToast(mContent,"已开始下载，可在通知栏查看进度。");
        // The address is used unchanged; DownloadManager.Request accepts only http and https URIs
        // and throws IllegalArgumentException for any other scheme.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 允许媒体扫描，根据下载的文件类型被加入相册、音乐等媒体库
        request.allowScanningByMediaScanner();
        // 设置通知的显示类型，下载进行时和完成后显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 不允许在计费流量下下载
        request.setAllowedOverMetered(false);
        // 该记录在下载管理界面不可见
        request.setVisibleInDownloadsUi(false);
        // 允许漫游时下载
        request.setAllowedOverRoaming(true);
        // 只允许在WiFi下下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // 设置下载文件保存的路径和文件名
        String fileName  = URLUtil.guessFileName(url, contentDisposition, mimeType);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // The request is queued with the system service, so the download goes on after this
        // activity closes.
        final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // 添加一个下载任务
        downloadManager.enqueue(request);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both down and up events of the back key are consumed by returning true, but only the
        // first ACTION_DOWN (repeat count 0) acts, so holding the key triggers once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if(title_test.equals(key_bundle_flags)){
                    if(webView.canGoBack()){
                        webView.goBack();
                    }else{
                        showDialog("即将退出测试，请确认");
                    }
                }else{
                    // Outside test mode, back closes the screen directly and skips page history.
                    finish();
                }

            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 获取权限
     */
    public void getPermission() {
        // The check is posted to mHandler, so it runs as a separate message on the main thread
        // after the chooser callback has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PermissionManager manager = new PermissionManager(mContent);
                manager.setPermsCallBack(new PermissionManager.PermsCallBack() {
                    @Override
                    public void success() {
                        // The stored chooser callback stays pending until onActivityResult
                        // delivers the photo.
                        startTakePic();
                    }

                    @Override
                    public void failure() {
                        // Without the permissions the waiting chooser gets no file, so the page
                        // can open it again.
                        if (uploadMessageAboveL != null) {
                            uploadMessageAboveL.onReceiveValue(null);
                            uploadMessageAboveL = null;
                        } else if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(null);
                            uploadMessage = null;
                        }
                    }
                });

                String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                manager.startCheckSuccess(perms);
            }
        });

    }

    /**
     * 开始拍照
     */
    private void startTakePic() {
        // A new file name is made for each shot, so imgFile always refers to the latest camera
        // request.
        imgFile = new File(FileUtil.getImageFile(), FileUtil.genImageName());
        // This Uri is passed to the camera as EXTRA_OUTPUT; the same helper builds the Uri
        // returned to the page from imgFile.
        Uri uri = FileProviderAPI24.getUri(imgFile);
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        openCameraIntent.putExtra("orientation", 0);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, the camera app is granted read access to the Uri.
            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(openCameraIntent, REQCODE_TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQCODE_TAKE_PICTURE) {
            // With no pending chooser, there is nothing to answer, so the camera result is
            // dropped.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // result is null when the camera was cancelled; otherwise it falls back to the saved photo file.
            Uri result = resultCode != RESULT_OK ? null : data != null && data.getData() != null ? data.getData()
                    : (imgFile != null && imgFile.exists() ? FileProviderAPI24.getUri(imgFile) : null);
            // The Uri[] callback is checked first and builds its own array in
            // onActivityResultAboveL; result is used only for the single-Uri callback.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }else{
            UMShareAPI.get(WebTestActivity.this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Repeats the caller's checks, so calling it with any other code or with no pending
        // callback does nothing.
        if (requestCode != REQCODE_TAKE_PICTURE || uploadMessageAboveL == null)
            return;
        // results stays null on cancel or when no photo came back, which WebView treats as no
        // file chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    // The array is sized from clipData, one Uri per item, for example three items
                    // give three entries.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A non-null dataString replaces any clipData array: two clip items plus a data
                // string leave a single-element array holding the data string's Uri.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
            // When the Intent carried no Uri, the photo written to imgFile is used if the file
            // exists.
            if (results == null && imgFile != null && imgFile.exists())
                results = new Uri[]{FileProviderAPI24.getUri(imgFile)};
        }
        // The callback is always answered, with null on cancel, and then cleared so a later
        // chooser request can store a new one.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }


    /**
     * Confirming closes the activity; cancelling only dismisses the dialog and leaves the page
     * open.
     */
    public void showDialog(String title){
        new AlertDialog.Builder(mContent)
                .setTitle("提示").setMessage(title).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
