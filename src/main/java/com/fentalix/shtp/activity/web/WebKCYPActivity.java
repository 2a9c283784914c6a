/*
 * Runs the "快处易赔" web flow in a WebView and gives the page a JavaScript bridge named "shjjApp" for
 * photos and location. playPicture stores the page's filetype, filepass and playtype. On the main
 * thread, and only if the current page shares the entry URL's host and camera permission is
 * granted, it starts the camera or a camera/gallery choice. onActivityResult decodes the image,
 * Base64-encodes it and uploads it with filetype and filepass, then reports to the page by calling
 * playPicture_over(json). location() takes the same host and permission route and reports through
 * location_over(json). Every reply is injected as a javascript: URL built with toJsString. pageUrl
 * tracks the current page for the host check.
 */
package com.fentalix.shtp.activity.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.FileProviderAPI24;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 加载网页Activity
 *
 * 快处易赔
 */

public class WebKCYPActivity extends BaseActivity {
    private static final String TAG = WebKCYPActivity.class.getSimpleName();
    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    /**
     * 拍照和选取照片标识
     */
    private static final int REQCODE_TAKE_PICTURE = 0x1;
    private static final int REQCODE_CHOSE_PICTURE = 0x2;
    /**
     * 是否是快处易赔判断标识
     */
    public static final String title_kcyp = "快处易赔";
    /**
     * Built when the activity is constructed on the main thread; bridge calls arrive on a WebView
     * thread and post their UI and permission work here.
     */
    private Handler mHandler = new Handler();
    /**
     * 页面返回需要的参数
     */
    private String filetype;
    private String filepass;
    private String playtype;
    /**
     * 拍照获取的bitmap和file
     */
    private Bitmap bitmap;
    private File imgFile;
    /**
     * 当前页面地址，页面开始加载时更新
     */
    private String pageUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wed_progress2;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title(key_bundle_flags);
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private void initViews() {
        Log.i(TAG, "title:" + key_bundle_flags + ",url:" + key_json);
        if(!TextUtils.isEmpty(key_json)){
            url = key_json;
        }else {
            finish();
            return;
        }

        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button always asks for confirmation; the message is
                // R.string.exit_webview formatted with the page title.
                showDialog(String.format(getString(R.string.exit_webview), key_bundle_flags));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when expired and goes to the
        // network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);

        // Seeded before the first load so isEntryHostPage has a value before onPageStarted first
        // fires.
        pageUrl = url;
        webView.loadUrl(url);
        //将JavaScriptinterface类的实例对象添加到js中 ,“shjjApp”与js中调用的js对象名称相同
        webView.addJavascriptInterface(new JavaScriptInterface(mContent), "shjjApp");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation, whatever its scheme, is loaded inside this same WebView rather
                // than handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Updated on each page start, so after the page navigates to another host the
                // bridge actions stop doing anything.
                pageUrl = url;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        if (title_kcyp.equals(key_bundle_flags)) {
            toolbar_r_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
            // The button steps back in page history when possible and otherwise does nothing; it
            // never closes the activity.
            setRightTxtClick("上一页", view -> {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            });
        }
    }

    public class JavaScriptInterface {
        private Context context;

        JavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 点击拍摄提交图片调用
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void playPicture(String webInfo) {
            Log.i("webInfo", webInfo);
            try {
                // A missing key makes get throw JSONException, which is only printed. Keys read
                // before it are updated and later ones keep their old values. For example, if
                // "playtype" is absent, filetype and filepass change but playtype stays as it was
                // on the previous call.
                JSONObject jsonObject = new JSONObject(webInfo);
                filetype = (String) jsonObject.get("filetype");
                filepass = (String) jsonObject.get("filepass");
                playtype = (String) jsonObject.get("playtype");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The host check runs when the Runnable executes on the main thread, so it
                    // reflects the page as it is then, not when the bridge call arrived.
                    if (!isEntryHostPage()) {
                        return;
                    }
                    // getPicture runs only from the permission success callback; without a
                    // callback for denial, the page is not notified on that path.
                    new PermissionManager(mContent, Constant.PERMS_CAMERA, new PermissionManager.PermsCallBack() {
                        @Override
                        public void success() {
                            getPicture(playtype);
                        }
                    }).startCheckPerms();

                }
            });
        }

        /**
         * 点击定位调用
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void location() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Same guard as playPicture: the current page must share the entry host before
                    // location permission is requested.
                    if (!isEntryHostPage()) {
                        return;
                    }
                    new PermissionManager(mContent, Constant.PERMS_LOCATION, new PermissionManager.PermsCallBack() {
                        @Override
                        public void success() {
                            upLoadLocation();
                        }
                    }).startCheckPerms();
                }
            });
        }
    }

    // 当前页面是否与入口地址同一主机
    private boolean isEntryHostPage() {
        // Returns false if either address is missing or the entry URL has no host. Otherwise it
        // compares hosts case-insensitively: entry host "Api.Host" and page host "api.host" match,
        // while a page with no host does not.
        if (pageUrl == null || url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    private void getPicture(String playtype) {
        // "1" opens the camera directly; "2" offers a choice where item 0 is the camera and item 1
        // is the gallery. Any other playtype value does nothing.
        switch (playtype) {
            case "1"://拍照
                startTakePic();
                break;
            case "2":
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String[] arrayDialog = {"拍照", "相册"};
                builder.setItems(arrayDialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                startTakePic();
                                break;
                            case 1:
                                openImageChooserActivity();
                                break;
                        }
                    }
                });
                builder.show();
                break;
        }
    }

    private void upLoadLocation() {
        // The WebView tag acts as a one-shot flag: cleared here and set to true after the first
        // report, so later listener callbacks send nothing more to the page.
        webView.setTag(null);
        // A null return from Utils.getLocation is treated as immediate failure below; otherwise
        // the result arrives through the listener.
        String location = Utils.getLocation(WebKCYPActivity.this, new Utils.onLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (webView.getTag() != null) return;
                webView.setTag(true);
                String locationJson = Utils.saveLocation(location);
                String redes;
                // Failure is reported when there is no location or saveLocation gives an empty
                // string. On success the data field holds locationJson parsed as a JSON object.
                if (location == null || TextUtils.isEmpty(locationJson)) {
                    redes = createJsonData("0", "定位失败", null);
                } else {
                    redes = createJsonData("1", "定位成功", locationJson);
                }
                Log.i(TAG, "location_over result:" + redes);
                String url_param = "location_over(" + toJsString(redes) + ");";
                webView.loadUrl("javascript:" + url_param);
            }
        });
        // Reports failure right away and sets the tag afterwards, so a listener callback that
        // comes later is ignored.
        if (location == null) {
            String redes = createJsonData("0", "定位失败", null);
            String url_param = "location_over(" + toJsString(redes) + ");";
            webView.loadUrl("javascript:" + url_param);
            webView.setTag(true);
        }
    }

    private void startTakePic() {
        // Each capture gets a new file name; the Uri comes from FileProviderAPI24 and is passed as
        // EXTRA_OUTPUT so the camera writes the full image there.
        imgFile = new File(FileUtil.getImageFile(), FileUtil.genImageName());
        Uri uri = FileProviderAPI24.getUri(imgFile);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("orientation", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 在AndroidN以上版本中必须加入此代码
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(cameraIntent, REQCODE_TAKE_PICTURE);
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQCODE_CHOSE_PICTURE);
    }


    /**
     * 将文本转为可直接放入javascript:地址中的JS字符串字面量
     */
    private static String toJsString(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    /**
     * 创建json数据redes参数用来接受信息
     */
    private String createJsonData(String restate, String redes, String data) {
        // Example: createJsonData("0", "定位失败", null) gives {"restate":"0","redes":"定位失败"}. If data
        // is not a valid JSON object, the JSONException leaves result null.
        String result = null;
        try {
            JSONObject json = new JSONObject();
            json.put("restate", restate);
            json.put("redes", redes);
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonData = new JSONObject(data);
                json.put("data", jsonData);
            }
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 快处易赔上传图片到后台
     */
    private void kcypUploadFile(String filedata) {
        // filedata carries the Base64 image; filetype and filepass are the values last set by
        // playPicture.
        Map<String, String> params = new HashMap<>();
        params.put("filedata", filedata);//	base64格式图片数据
        params.put("filetype", filetype);
        params.put("filepass", filepass);
        NetworkClient.getKcypAPI().kcypUploadFile(params).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String response) {
                // The server's response object is sent back with redes replaced by "拍摄成功" and its
                // data (read as a string and re-parsed) extended with imagetype "1". If the
                // response or its data is not JSON, the page gets restate "0", "上传失败" instead.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject.put("redes","拍摄成功");
                    JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                    jsonData.put("imagetype", "1");
                    jsonObject.put("data", jsonData);
                    String redes = jsonObject.toString();
                    Log.i(TAG, "playPicture_over result:" + redes);
                    String url_param = "playPicture_over(" + toJsString(redes) + ");";
                    webView.loadUrl("javascript:" + url_param);
                } catch (JSONException e) {
                    e.printStackTrace();
                    String url_param = "playPicture_over(" + toJsString(createJsonData("0", "上传失败", null)) + ");";
                    webView.loadUrl("javascript:" + url_param);
                }
            }

            @Override
            public void failure(String error) {
                // On failure the page receives the error text itself as the string argument, not a
                // restate/redes object.
                String url_param = "playPicture_over(" + toJsString(error) + ");";
                webView.loadUrl("javascript:" + url_param);
            }
        }).callCallback_kcyp);
    }

    /**
     * 获取手机拍照或相册选取得到的图片
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri imageUri = null;
        switch (requestCode) {
            case REQCODE_TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    if (imgFile != null) {
                        // An empty or missing photo file returns here without calling
                        // playPicture_over.
                        if (imgFile.length() == 0) return;
                    } else {
                        return;
                    }
                    try {
                        String imgPath = imgFile.getAbsolutePath();
                        // ImageUtil.getimage decodes from the file path; a null result shows
                        // R.string.img_error and stops before the upload.
                        bitmap = ImageUtil.getimage(imgPath);
                        if (bitmap == null) {
                            Utils.showToast(mContent, getString(R.string.img_error));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    String imgBase64 = ImageUtil.bitmapToBase64(bitmap);
                    kcypUploadFile(imgBase64);
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled capture tells the page with restate "-1"; nothing is sent if
                    // building the JSON failed.
                    String data_redes = createJsonData("-1", "取消拍照操作", null);
                    if (!TextUtils.isEmpty(data_redes)) {
                        String url_param = "playPicture_over(" + toJsString(data_redes) + ");";
                        webView.loadUrl("javascript:" + url_param);
                    }
                }
                break;
            case REQCODE_CHOSE_PICTURE:
                try {
                    // imageUri stays null unless the result is OK with data. Any exception in this
                    // block is only printed, and no playPicture_over is sent.
                    if (data != null && resultCode == RESULT_OK) {
                        imageUri = data.getData();
                    }
                    Bitmap bitmap = getBitmapFromUri(this, imageUri);
                    String imgBase64 = ImageUtil.bitmapToBase64(bitmap);
                    kcypUploadFile(imgBase64);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * 退出页面确认对话框
     */
    public void showDialog(String msg) {
        new AlertDialog.Builder(mContent).setTitle("提示").setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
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

    /**
     * 从Uri读取图片
     */
    private Bitmap getBitmapFromUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            // The file descriptor is opened read-only. It is decoded with sampling options that
            // ImageUtil computes from the same Uri, and then closed. If opening or reading fails,
            // null is returned.
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // 与拍照一样按 800×480 采样
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, ImageUtil.sampleOptions(context.getContentResolver(), uri));
            parcelFileDescriptor.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 返回键先回退网页，无法回退时提示退出
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The first ACTION_DOWN of Back steps back in page history, or asks for exit confirmation
        // when there is no history. Every Back event is consumed and never reaches super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    showDialog(String.format(getString(R.string.exit_webview), key_bundle_flags));
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
