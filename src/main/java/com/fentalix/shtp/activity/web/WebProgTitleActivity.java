/*
 * Shows a titled web page in a WebView. The URL arrives in key_json and the title in
 * key_bundle_flags, and the activity finishes at once if no URL is given. For the five guide
 * titles it loads a bundled PDF through an asset viewer page and offers a save button; for any
 * other title it loads the URL directly. Link clicks stay in the view only when they share the
 * starting URL's host. The page's script controls the activity through JavaScriptInterface, whose
 * isBackHome flag changes what the next back press does, and whose loading-dialog calls are posted
 * to the main thread through the handler created in initViews.
 */
package com.fentalix.shtp.activity.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.activity.player.VideoPlayerActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.widget.LoadingDialog;

public class WebProgTitleActivity extends BaseActivity {
	private static final String TAG = WebProgTitleActivity.class.getSimpleName();
	/**
	 * Title strings callers can pass as key_bundle_flags; several of them switch on special
	 * behavior in initViews and dispatchKeyEvent.
	 */
	public static final String title_zbrz = "左转不让直行";
	public static final String title_wdspjb = "视频举报历史查询";
	public static final String title_blrl = "不礼让行人";
	public static final String title_dwxz = "大弯小转";
	public static final String title_hxwt = "黄线违停";
	public static final String title_jgzx = "交管资讯";

	public static final String title_mydzgz = "我的电子e告知";
	public static final String title_zn_wfjk = "违法缴款指南";
	public static final String title_zn_wfcl = "违法处理指南";
	public static final String title_zn_spjb = "视频举报指南";
	public static final String title_zn_egz = "电警抓拍E告知指南";
	public static final String title_zn_dzzz = "电子证照指南";

	private WebView webView;
	/**
	 * Starting page URL. Its host decides which link clicks stay inside the WebView, and for PDF
	 * titles it is a path relative to the asset root.
	 */
	private String url;

	private LoadingDialog loadingDialog;
	private Handler handler = null;
	/**
	 * Set by the page through JavaScriptInterface.isBackHome and cleared by the next back press,
	 * which then asks before exiting.
	 */
	private boolean isBackHome = false;
	private ProgressBar progressBar;
	/**
	 * Title of the video report statistics page; initViews adds a "统计" button for it unless the
	 * page is already the count page.
	 */
	public final static String title_sptj = "视频举报统计";

	@Override public int getLayoutId() {
		return R.layout.activity_wed_progress2;
	}

	@Override public void initData(Bundle savedInstanceState) {

	}

	@Override public void bindView() {
		initActionById(getWindow().getDecorView());
		setToobar_title(key_bundle_flags);
		initViews();
	}

	/**
	 * Dismisses a still-showing loading dialog before the window goes away, so it is not left
	 * attached to a destroyed activity.
	 */
	@Override protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	private void initViews() {
		Log.i(TAG, "title:" + key_bundle_flags + ",url:" + key_json);
		// Nothing can be shown without a URL, so the activity closes before any view setup; every
		// later step relies on url being non-empty.
		if (!TextUtils.isEmpty(key_json)) {
			url = key_json;
		} else {
			finish();//设置此title时必须传相应的url以便跳转
			return;
		}
		loadingDialog = new LoadingDialog(this);
		// Created here on the main thread, so runnables posted from JavaScript callbacks run on
		// the UI thread.
		handler = new Handler();
		// A long press on the title offers one item that deletes the WebView databases and clears
		// cache, history and form data.
		toolbar_title.setOnLongClickListener(new View.OnLongClickListener() {
			@Override public boolean onLongClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(mContent).setItems(new String[] { "清除缓存" }, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialogInterface, int i) {
						if (i == 0) {
							deleteDatabase("webviewCache.db");
							deleteDatabase("webview.db");
							webView.clearCache(true);
							webView.clearHistory();
							webView.clearFormData();
						}
					}
				}).show();
				return true;
			}
		});
		toolbar_back.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				showDialog(String.format(getString(R.string.exit_webview), key_bundle_flags));
			}
		});
		progressBar = findViewById(R.id.progressBar);
		webView = findViewById(R.id.webView);

		// WebView.setWebContentsDebuggingEnabled exists from API 19, and remote debugging is
		// turned on only for debuggable builds.
		if (Build.VERSION.SDK_INT >= 19) {
			WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		//设置
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);//支持javascript
		// Every load goes to the network instead of the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新的窗口
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		//支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
		// With a PDF title, url names an asset file. It is appended after the viewer page's "?",
		// so the viewer receives its full file URI as the query.
		boolean isPdf = "违法缴款指南".equals(key_bundle_flags) || "违法处理指南".equals(key_bundle_flags)||"视频举报指南".equals(key_bundle_flags)|| "电警抓拍E告知指南".equals(key_bundle_flags)|| "电子证照指南".equals(key_bundle_flags);
		if (isPdf) {
			webSettings.setAllowFileAccess(true);
			webSettings.setSupportZoom(true);
			webSettings.setAllowUniversalAccessFromFileURLs(true);
			String webUrl = "file:///android_asset/pdfjs/show_pdf.html?file:///android_asset/" + url;
			webView.loadUrl(webUrl);
			// The save button copies the PDF asset into FileUtil.getRootPath() once the permission
			// check succeeds.
			setRightTxtClick("保存", view->checkCameraPermission());
		} else {
			webView.loadUrl(url);
		}
		// Exposes JavaScriptInterface to page scripts under the name "Android".
		webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		webView.setWebViewClient(new WebViewClient() {
			@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links that do not start with the payment schemes are handled in the first
				// branch. A link whose host equals the starting URL's host reloads in place; any
				// other http(s) link goes to an external viewer; all other schemes are swallowed
				// by returning true.
				if (!url.startsWith("alipays:") && !url.startsWith("alipay")) {
					if (url.startsWith("http") || url.startsWith("https")) {
						String host = Uri.parse(url).getHost();
						if (host != null && host.equals(Uri.parse(WebProgTitleActivity.this.url).getHost())) {
							view.loadUrl(url);
						} else {
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							} catch (Exception e) {
								Log.e(TAG, "open url failed:" + url);
							}
						}
						return true;
					}
					return true;
				}
				// Payment-scheme links go to an installed handler app. If starting it throws, a
				// dialog offers to open the download page in a browser.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					new AlertDialog.Builder(WebProgTitleActivity.this).setMessage("未检测到支付宝客户端，请安装后重试。")
						.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
							//goto xiazai
							@Override public void onClick(DialogInterface arg0, int arg1) {
								Uri alipayUrl = Uri.parse("https://d.alipay.com");

								startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
							}
						})
						.setNegativeButton("取消", null)
						.show();
				}
				return true;
			}

			@Override public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String title = view.getTitle();
				Log.e(TAG, "getTitle:" + title);
				//接口请求环境非生产环境
				if (!NetworkClient.isProductionNet(url)) {
					setToobar_title(key_bundle_flags + "(T)");
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override public void onProgressChanged(WebView view, int newProgress) {
				// The bar shows the percentage below 100, for example 40 shows a bar at 40, and
				// hides at 100.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// For the e-notice title, a "上一页" button steps back through the WebView history and does
		// nothing when there is none.
		if ("我的电子e告知".equals(key_bundle_flags)) {
			toolbar_r_text.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			setRightTxtClick("上一页", view -> {
				if (webView.canGoBack()) webView.goBack();
			});
		}
		if (title_sptj.equals(key_bundle_flags)) {
			// On the count page itself the button is hidden. Elsewhere it opens another instance
			// of this activity on the count page, built from the base URL, the H5 base parameter
			// and today's date.
			if(url.contains("video/videoCount.jsp")){
				toolbar_r_text.setVisibility(View.GONE);
			}else {
				toolbar_r_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				setRightTxtClick("统计", view -> {
					StringBuilder sb = new StringBuilder(NetworkClient.getURL());
					sb.append("page/video/videoCount.jsp").append("?param=").append(NetworkClient.getH5Base()).append("&date=").append(DateUtil.getDate());
					push(mContent, WebProgTitleActivity.class, title_sptj, sb.toString());
				});
			}
		}
	}

	private void checkCameraPermission() {
		new PermissionManager(mContent, Constant.PERMS_CAMERA, new PermissionManager.PermsCallBack() {
			@Override public void success() {
				FileUtil.CopyAsset(mContent, url, FileUtil.getRootPath());
			}
		}).startCheckPerms();
	}

	/**
	 * Every back-key event returns true, so the system never handles back here, and only the first
	 * ACTION_DOWN (repeat count 0) acts. The e-notice title goes back in history first and asks to
	 * exit once history is empty; other titles finish directly.
	 */
	@Override public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				//isBackHome 是否返回到首页 点击执行一次后自动复原为false,以处理h5点击返回至首页
				if (!isBackHome) {
					switch (key_bundle_flags) {
						case "我的电子e告知":
							//没有上一页监听系统返回
							if (webView.canGoBack()) webView.goBack();
							else showDialog(String.format(getString(R.string.exit_webview), key_bundle_flags));
							break;
						default:
							finish();
							break;
					}
				} else {
					isBackHome = false;
					showDialog(String.format(getString(R.string.exit_webview), key_bundle_flags));
				}
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 下载文件
	 */
	private void downloadBySystem(final String url, final String contentDisposition, final String mimeType) {
		Log.i("downloadInfo", url + "\n" + contentDisposition + "\n" + mimeType);

		Utils.showToast(mContent, "已开始下载，可在通知栏查看进度。");
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// 允许媒体扫描，根据下载的文件类型被加入相册、音乐等媒体库
		request.allowScanningByMediaScanner();

		// 设置通知的显示类型，下载进行时和完成后显示通知
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDescription("正在下载来自上海交警App的文件。");
		// 允许在计费流量下下载
		request.setAllowedOverMetered(true);
		// 允许该记录在下载管理界面可见
		request.setVisibleInDownloadsUi(true);
		// 允许漫游时下载
		request.setAllowedOverRoaming(true);
		// 设置下载文件保存的路径和文件名
		String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// 添加一个下载任务
		downloadManager.enqueue(request);
	}

	// 弹出确认退出dialog
	public void showDialog(String msg) {
		AlertDialog dialog = new AlertDialog.Builder(mContent).setTitle("提示").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface arg0, int arg1) {
				WebProgTitleActivity.this.finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		}).create();
		dialog.show();
	}

	public class JavaScriptInterface {
		private Context context;

		JavaScriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * The string argument is ignored; any call closes this page.
		 */
		@JavascriptInterface public void getHomepage(String str) {
			WebProgTitleActivity.this.finish();
		}

		@JavascriptInterface public void isBackHome() {
			isBackHome = true;
		}

		@JavascriptInterface public void showLoading() {
			// The isShowing check happens before posting, and the posted task checks again that
			// the activity is not finishing before showing the non-cancelable dialog.
			if (!loadingDialog.isShowing()) {
				handler.post(new Runnable() {
					@Override public void run() {
						if (context instanceof Activity) {
							Activity activity = (Activity) context;
							if (!activity.isFinishing()) {
								loadingDialog.setCanceledOnTouchOutside(false);
								loadingDialog.show();
							}
						}
					}
				});
			}
		}

		@JavascriptInterface public void hideLoading() {
			handler.post(new Runnable() {
				@Override public void run() {
					if (context instanceof Activity) {
						Activity activity = (Activity) context;
						if (!activity.isFinishing() && loadingDialog.isShowing()) {
							loadingDialog.cancel();
						}
					}
				}
			});
		}

		/**
		 * Shows the page's message, clears the stored user info, opens the login screen and closes
		 * this page.
		 */
		@JavascriptInterface public void goToLogin(String msg) {
			Utils.showToast(mContent, msg);
			MyApplication.getInstance().clearUserInfoExitAppToLogin();
			LoginActivity.push(mContent, LoginActivity.class);
			finish();
		}

		@JavascriptInterface public void playVideo(String url) {
			// The file name taken from the video URL becomes the player's title.
			String suffix = FileUtil.getFileNameFromUrl(url);
			String title = suffix;
			VideoPlayerActivity.push(mContent, VideoPlayerActivity.class, title, url);
		}

		/**
		 * The download starts only after the storage permission check succeeds.
		 */
		@JavascriptInterface public void downloadUrl(final String url, final String contentDisposition, final String mimeType) {
			//申请存储权限
			new PermissionManager(mContent, Constant.PERMS_STORAGE, new PermissionManager.PermsCallBack() {
				@Override public void success() {
					downloadBySystem(url, contentDisposition, mimeType);
				}
			}).startCheckPerms();
		}

		/**
		 * Returns the app version string to the page.
		 */
		@JavascriptInterface public String setVersionType() {
			return Utils.getAppVersion(mContent);
		}

		/**
		 * Closes this page and returns "1" to the calling script.
		 */
		@JavascriptInterface public String HtmlCancel() {
			finish();
			return "1";
		}
	}

}
