/*
 * Builds the home tab: a header with the user's name and type icon, a looping image banner, a
 * rotating announcement strip and a grid of function tiles whose badge and click behaviour depend
 * on a per-function status string. Tile definitions come from a bundled asset read into
 * configLocal on the first lazy load. queryConfigOnOff then fills mFuncTabs in the fixed order of
 * funcIds, with statuses from the server when the call succeeds, and refreshes the grid adapter.
 * Tile clicks route through openFuncActivity by function id, and many entries require a verified
 * user. The scan button opens a QR capture screen; its result is reduced to a decision number that
 * checkJDSBH validates before the payment screen opens, while EventBus events refresh the header
 * and the unread-message dot.
 */
package com.fentalix.shtp.activity.main;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.client.android.CaptureActivity;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.home.ChangeContactActivity;
import com.fentalix.shtp.activity.home.IllegalVideoReportActivity;
import com.fentalix.shtp.activity.home.TrafficLightsRepairActivity;
import com.fentalix.shtp.activity.illegalhandle.IllegalHandleHomeActivity;
import com.fentalix.shtp.activity.login.NoticeActivity;
import com.fentalix.shtp.activity.my.MyDriverLicenseInfoActivity;
import com.fentalix.shtp.activity.my.MyPushMsgActivity;
import com.fentalix.shtp.activity.my.MyVehicleInfoActivity;
import com.fentalix.shtp.activity.pay.DecidePayActivity;
import com.fentalix.shtp.activity.pay.IllegalPayHomeActivity;
import com.fentalix.shtp.activity.query.InfoQueryHomeActivity;
import com.fentalix.shtp.activity.setup.MyInfoActivity;
import com.fentalix.shtp.activity.web.WebKCYPActivity;
import com.fentalix.shtp.activity.web.WebProgressActivity;
import com.fentalix.shtp.activity.web.WebTestActivity;
import com.fentalix.shtp.base.BaseLazyFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.event.UpdateNewMsgNoticeEvent;
import com.fentalix.shtp.event.UpdateUserInfoEvent;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.mode.AppNrgl;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.network.des.Base64;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.DES;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.NetUtil;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.UIUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.AppConfigVo;
import com.fentalix.shtp.vo.HomeFunction;
import com.fentalix.shtp.vo.PageAppNrglVo;
import com.fentalix.shtp.vo.WebVo;
import com.fentalix.shtp.widget.CommonDialog;
import com.fentalix.shtp.widget.convenientbanner.ConvenientBanner;
import com.fentalix.shtp.widget.convenientbanner.holder.CBViewHolderCreator;
import com.fentalix.shtp.widget.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 首页
 *
 */
public class Tab1Fragment extends BaseLazyFragment {

	private TextView mUserName;
	private ImageView mHomeMsgStatus;
	private ImageView mHomeMsg;
	private ImageView mHomeCar;
	private ImageView mHomeDriver;
	private ImageView mUserType;
	private ConvenientBanner convenientBanner;
	private GridView mGridview;
	private TextView nrmcTxt;
	private TextView homeAnnouncementTxt;
	private LinearLayout homeItemLayou;
	/**
	 * Detail value of the announcement currently on screen; the strip click opens it in a web
	 * page, so it stays null until the rotation task has shown its first item.
	 */
	private String xxnr;
	private ImageView mTestIcon;
	//首页功能图标配置内容
	private HashMap<String,HomeFunction> configLocal = new HashMap<>();
	/**
	 * Filled once in initViewPage and passed to the banner as its page data.
	 */
	private List<Bitmap> bitmapList = new ArrayList<>();
	/**
	 * The grid adapter reads this list by reference, so the grid stays empty until
	 * queryConfigOnOff fills it and calls notifyDataSetChanged.
	 */
	private List<HomeFunction> mFuncTabs  = new ArrayList<>();
	/**
	 * Created together with task in scrollBarView; onDestroy removes the task's pending posts from
	 * it.
	 */
	private Handler handler;
	//高
	private int height;
	private CommonListAdapter<HomeFunction> commonListAdapter;
	//中
	private int heights;
	private Runnable task;
	/**
	 * Index of the next announcement to show; the rotation task wraps it back to 0 after the last
	 * item.
	 */
	private int num = 0;
	private static final int REQUEST_CODE_CAMERA = 101;
	/**
	 * Set in onDestroy so that a rotation tick already queued returns without posting itself
	 * again.
	 */
	private boolean isExit = false;
	public static final String TAG = "Tab1Fragment";

	@Override
	public void bindView() {
		// Only finds views and wires listeners here; network and asset loading wait for
		// onLazyFirstLoad.
		initViews();
	}

	@Override
	protected void onLazyFirstLoad() {
		// Paired with the unregister in onDestroy, so the two @Subscribe methods receive events
		// only while the fragment is alive.
		EventBus.getDefault().register(this);

		// configLocal must be filled before queryConfigOnOff runs, because both of its callbacks
		// look up every id of funcIds in this map.
		if(configLocal == null || configLocal.size() ==0){
			//读取本地配置文件
			readMenuAssets();
		}

		setUserInfo();
		queryAdvert();
		queryConfigOnOff();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner advances every 5000 ms only while the fragment is resumed; onPause stops it.
		convenientBanner.startTurning(5000);
		// Same unread check as onUpdateNewMsgNoticeEvent: the dot shows only when the stored count
		// is above 0.
		if(SharedPrefUtil.getInt("jpush_unread_num_key",0)>0){
			mHomeMsgStatus.setVisibility(View.VISIBLE);
		}else{
			mHomeMsgStatus.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		convenientBanner.stopTurning();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Setting isExit stops a tick that is already running, and removeCallbacks drops the one
		// that is waiting.
		isExit = true;
		if (null != handler && null != task) {
			handler.removeCallbacks(task);
		}
	}


	private void initViews() {
		mUserType = (ImageView)rootView.findViewById(R.id.home_user_type);
		mUserName = (TextView)rootView.findViewById(R.id.home_user_name);
		mUserName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyInfoActivity.push(mContent,MyInfoActivity.class);
			}
		});

		mTestIcon = (ImageView) rootView.findViewById(R.id.test_icon);
		mTestIcon.setVisibility(View.GONE);

		//扫一扫入口
		ImageView ivScan = (ImageView) rootView.findViewById(R.id.iv_scan);
		ivScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Camera permission is checked on each tap, and startScan runs only from the
				// success callback.
				PermissionManager permissionManager = new PermissionManager(mContent);
				permissionManager.setPermsCallBack(new PermissionManager.PermsCallBack() {
					@Override
					public void success() {
						startScan();
					}
				});
				permissionManager.startCheckSuccess(new String[]{"android.permission.CAMERA"});

			}
		});

		//车辆信息
		mHomeCar = (ImageView)rootView.findViewById(R.id.home_car);
		mHomeCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The vehicle and licence entries open only for verified users; anyone else gets
				// the authentication dialog.
				if(UserManager.getInstance().isVerifyUser()){
					MyVehicleInfoActivity.push(mContent, MyVehicleInfoActivity.class);
				}else{
					Utils.showAuthenticateDialog(mContent);
				}
			}
		});
		//驾驶证信息
		mHomeDriver = (ImageView)rootView.findViewById(R.id.home_driver);
		mHomeDriver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(UserManager.getInstance().isVerifyUser()){
					MyDriverLicenseInfoActivity.push(mContent, MyDriverLicenseInfoActivity.class);
				}
				else{
					Utils.showAuthenticateDialog(mContent);
				}
			}
		});

		//消息通知图标
		mHomeMsgStatus = (ImageView) rootView.findViewById(R.id.new_msg_status);
		//跳转消息主页面
		mHomeMsg = (ImageView)rootView.findViewById(R.id.home_msg);
		mHomeMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyPushMsgActivity.push(mContent, MyPushMsgActivity.class);
			}
		});


		//轮播图
		convenientBanner = (ConvenientBanner) rootView.findViewById(R.id.convenientBanner);
		initViewPage();
		//滚动公告
		nrmcTxt = rootView.findViewById(R.id.tab_right_im);
		homeAnnouncementTxt = rootView.findViewById(R.id.home_announcement_txt);
		homeItemLayou = rootView.findViewById(R.id.home_item_layou);
		homeItemLayou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WebProgressActivity.push(mContent, WebProgressActivity.class, "交管资讯", new Gson().toJson(new WebVo("交管资讯", xxnr)));
			}
		});

		// Measuring with UNSPECIFIED specs gives the strip's natural height before layout; for 80
		// px, heights is 40 and each slide runs translationY from 40 to -160.
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		homeItemLayou.measure(width, h);
		height = homeItemLayou.getMeasuredHeight();
		heights = height/2;

		//功能图标
		mGridview = (GridView)rootView.findViewById(R.id.gridview);
		// The adapter holds mFuncTabs itself, so replacing the list object instead of changing it
		// would leave the grid on stale data.
		commonListAdapter = new CommonListAdapter<HomeFunction>(mContent,R.layout.item_home,mFuncTabs) {
			//CommonListViewHolder： 存储localView
			//position： item在adaptor里面的位置
			//homeFunction： 该位置对应的功能数据
			@Override
			protected void fillItemData(CommonListViewHolder holder, int position, HomeFunction homeFunction) {

				//计算单个ITEM GRIDVIEW的高度
				AbsListView.LayoutParams params =new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
						, (mGridview.getHeight()-4)/3);
				// Each cell is a third of the grid height less 4 px, so three rows fill the grid;
				// a 604 px grid gives 200 px cells.
				holder.getContentView().setLayoutParams(params);
				// The icon is found by drawable name from funcImg; getIdentifier returns 0 when no
				// drawable has that name.
				holder.setImageForView(R.id.home_item_img, mContent.getResources().getIdentifier(homeFunction.getFuncImg(), "drawable", mContent.getPackageName()));
				holder.setTextForTextView(R.id.tv_name,homeFunction.getFuncName());
				ImageView ivVisibile = (ImageView)  holder.getContentView().findViewById(R.id.iv_visibile);
				setPicVisibile(ivVisibile,homeFunction);
			}
		};

		mGridview.setAdapter(commonListAdapter);
		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Darkens the tapped icon by 60 as touch feedback before the status check.
				UIUtil.changeLight(((ImageView)view.findViewById(R.id.home_item_img)),-60);

				if(mFuncTabs!=null && mFuncTabs.size() > 0 ){
					HomeFunction homeFunction = mFuncTabs.get(position);
					// Status "1" and "3" open the function, "2" and "0" show maintenance or
					// construction toasts, "-1" shows the network hint, and any other value does
					// nothing.
					if("1".equals(homeFunction.getStatus()) || "3".equals(homeFunction.getStatus())){
						openFuncActivity(homeFunction.getFuncId());
					}else if("2".equals(homeFunction.getStatus())){
						Utils.showToast(mContent,"该功能正在维护中，如需办理，请到就近交警窗口办理。");
					}else if("0".equals(homeFunction.getStatus())){
						Utils.showToast(mContent,"该功能正在建设中。");
					}else if("-1".equals(homeFunction.getStatus())){
						Utils.showToast(mContent,getString(R.string.check_network));
					}

				}
			}
		});

	}


	private void initViewPage(){
		// Six bundled drawables are decoded at full size and kept for the life of the fragment.
		bitmapList.add(BitmapFactory.decodeResource(getResources(),R.drawable.q1));
		bitmapList.add(BitmapFactory.decodeResource(getResources(),R.drawable.q2));
		bitmapList.add(BitmapFactory.decodeResource(getResources(),R.drawable.q3));
		bitmapList.add(BitmapFactory.decodeResource(getResources(),R.drawable.q4));
		bitmapList.add(BitmapFactory.decodeResource(getResources(),R.drawable.q5));
		bitmapList.add(BitmapFactory.decodeResource(getResources(),R.drawable.q6));
		convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
			@Override
			public LocalImageHolderView createHolder() {
				return new LocalImageHolderView();
			}
		}, bitmapList);

		//设置指示器
		convenientBanner.setPageIndicator(new int[]{R.drawable.dot_1,R.drawable.dot_2});
		convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
		convenientBanner.setCanLoop(true);
	}

	private void queryAdvert() {
		//查询内容
		AppNrgl appNrgl = new AppNrgl(mContent); // 传入上下文
		// Results go straight to scrollBarView; the isNext flag is ignored, so only this one page
		// is shown.
		appNrgl.getAppNrgl(1, 10, new AppNrgl.InterAppNrgls() {
			@Override
			public void onAppNrgls(List<PageAppNrglVo.PageAppNrglBaen> appNrgls, boolean isNext) {
				scrollBarView(appNrgls);
			}
		});
	}

	private void scrollBarView(final List<PageAppNrglVo.PageAppNrglBaen>appNrglList) {
		// A null or empty list hides the name text and starts no rotation, leaving handler and
		// task null.
		if(appNrglList == null || appNrglList.size() == 0){
			nrmcTxt.setVisibility(View.INVISIBLE);
			return;
		}
		nrmcTxt.setVisibility(View.VISIBLE);
		handler = new Handler();
		task = new Runnable() {

			@Override
			public void run() {
				try {
					if (isExit == true) {
						return;
					}

					if (appNrglList != null) {
						// With 3 items the ticks show items 0, 1 and 2, then one tick only resets
						// num to 0 and keeps item 2 on screen, then item 0 returns.
						if (num <= appNrglList.size() - 1) {
							homeAnnouncementTxt.setText(appNrglList.get(num).getTitle());
							nrmcTxt.setText(appNrglList.get(num).getNrmc());
							xxnr = appNrglList.get(num).getXxnr();
							num += 1;
						}else {
							num = 0;
						}
					}

					// The task posts itself again before animating, and the animation also lasts
					// 3000 ms, so each slide fills one full interval.
					handler.postDelayed(this, 3000);
					// Slides the strip from half its height below its place to twice its height
					// above, so text enters from below and leaves upward.
					ValueAnimator animator = ObjectAnimator.ofFloat(homeItemLayou,
							"translationY", heights, -2*height);
					animator.setInterpolator(new DecelerateInterpolator(0.3f));
					animator.setDuration(3000);
					animator.start();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		handler.post(task);
	}
	/**
	 * 设置用户信息
	 */
	private void setUserInfo() {
		// Levels "3" and "2" show the name from getXm, with different icons; any other level shows
		// the phone number with user_icon1.
		if("3".equals(UserManager.getInstance().getXydj())){
			mUserType.setImageResource(R.drawable.user_icon2);
			mUserName.setText(UserManager.getInstance().getXm());
		}else if("2".equals(UserManager.getInstance().getXydj())){
			mUserType.setImageResource(R.drawable.user_icon1);
			mUserName.setText(UserManager.getInstance().getXm());
		}else{
			mUserType.setImageResource(R.drawable.user_icon1);
			mUserName.setText(UserManager.getInstance().getPhone());
		}
	}


	@Override
	public int getLayoutId() {
		return R.layout.fragment_tab_1;
	}

	/**
	 * 跳转到具体功能页面
	 * @param id 功能ID
	 */
	private void openFuncActivity(String id){
		// Dispatch uses the funcId string; an id without a case reaches default and does nothing.
		switch (id){
			//信息查询
			case "01":
				if(UserManager.getInstance().isVerifyUser()){
					InfoQueryHomeActivity.push(mContent, InfoQueryHomeActivity.class);
				}else{
					Utils.showAuthenticateDialog(mContent);
				}
				break;
			case "02":
				if(UserManager.getInstance().isVerifyUser()){
					IllegalHandleHomeActivity.push(mContent, IllegalHandleHomeActivity.class);
				}else{
					Utils.showAuthenticateDialog(mContent);
				}
				break;
			case "04":
				if(UserManager.getInstance().isVerifyUser()){
					IllegalVideoReportActivity.push(mContent, IllegalVideoReportActivity.class);
				}else{
					Utils.showAuthenticateDialog(mContent);
				}
				break;
			case "05":
				if(UserManager.getInstance().isVerifyUser()){
					TrafficLightsRepairActivity.push(mContent, TrafficLightsRepairActivity.class);
				}else{
					Utils.showAuthenticateDialog(mContent);
				}
				break;
			case "29":
				if(UserManager.getInstance().isVerifyUser()){
					// Fixed external page wrapped in a WebVo JSON; it opens only for verified
					// users.
					StringBuilder builder = new StringBuilder("http://sh.122.gov.cn/netcgs/Jsp/Exemption/H5/net_veh_main.html");
					WebProgressActivity.push(mContent,WebProgressActivity.class,"6年内免检核发检验合格标志",new Gson().toJson(new WebVo("6年内免检核发检验合格标志", builder.toString())));
				}
				else{
					Utils.showAuthenticateDialog(mContent);
				}
				break;
			case "03":
				// Unlike most entries, "03" opens without any verification check.
				IllegalPayHomeActivity.push(mContent, IllegalPayHomeActivity.class);
				break;
			//实时路况
			case "06":
				// "06" asks for both location permissions, and the network check and map run only
				// after they are granted.
				PermissionManager permissionManager = new PermissionManager(mContent);
				permissionManager.setPermsCallBack(new PermissionManager.PermsCallBack() {
					@Override
					public void success() {
						sslkCheckNetState();
					}
				});
				permissionManager.startCheckSuccess(new String[]{"android.permission.ACCESS_FINE_LOCATION",
						"android.permission.ACCESS_COARSE_LOCATION"});
				break;

			case "19":
				if(UserManager.getInstance().isVerifyUser()){
					ChangeContactActivity.push(mContent, ChangeContactActivity.class);
				}
				else{
					Utils.showAuthenticateDialog(mContent);
				}
				break;
			//快处易赔
			case "07":
				// The phone number is Base64-encoded and the same value is used twice in the query
				// string.
				String phoneStr = Base64.encode(UserManager.getInstance().getPhone().getBytes());
				String url = Constant.kcypUrl +"uuid=000000000000000000000"+ phoneStr
						+"&phonenum="+ phoneStr;
				WebKCYPActivity.push(mContent,WebKCYPActivity.class,"快处易赔",url);
				break;
			//移车提醒
			case "08":
				if(UserManager.getInstance().isVerifyUser()){
					NoticeActivity.push(mContent,NoticeActivity.class,"move_car","");
				}
				else{
					Utils.showAuthenticateDialog(mContent);
				}
				break;

			case "00":

				// "00" shows a dialog with a text field; a non-empty entry opens WebTestActivity
				// and an empty one shows a toast.
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				final EditText etUrl = new EditText(getContext());

				etUrl.setHint("请输入测试网址");
				builder.setTitle("测试");
				builder.setView(etUrl);
				builder.setPositiveButton("进入", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						if (!TextUtils.isEmpty(etUrl.getText().toString()))
						{
							// Unlike the other entries, this passes the typed text as is rather
							// than a WebVo JSON string.
							WebProgressActivity.push(mContent, WebTestActivity.class, "测试", etUrl.getText().toString());


						} else
						{
							Toast.makeText(getContext(), "请输入网址！", Toast.LENGTH_SHORT).show();
						}
					}
				});

				builder.setNegativeButton("取消", null);
				builder.show();

				break;
			//电警抓拍e告知
			case "22":
				// n carries a fresh random number on each open, and param holds the encoded map
				// lx=0 from getH5Param.
				StringBuilder builderBg = new StringBuilder(NetworkClient.getURL())
						.append("dzgz/wfgz.jsp?n=").append(Math.random())
						.append("&param=").append(NetworkClient.getH5Param(new HashMap<>(Collections.singletonMap("lx", "0")))) ;
				WebProgressActivity.push(mContent,WebProgressActivity.class,"电警抓拍e告知",new Gson().toJson(new WebVo("电警抓拍e告知", builderBg.toString())));
				break;
			//限行查询
			case "23":
				// The current date from DateUtil becomes the date query value.
				String datex = DateUtil.getDate();
				WebProgressActivity.push(mContent, WebProgressActivity.class,
						"车辆限行查询", new Gson().toJson(new WebVo("车辆限行查询", "http://sh.122.gov.cn/position/XianXing.html?date=" + datex)));
				break;
			//电子保单查询
			case "27":
				StringBuilder builder2 =new StringBuilder("http://eservice.ciitc.com.cn/ePolicy/webpage/phonePages/jsp/inquire.jsp");
				WebProgressActivity.push(mContent, WebProgressActivity.class,
						"电子保单查询", new Gson().toJson(new WebVo("电子保单查询", builder2.toString())));
				break;
			//电警申辩查询
			case "25":

				// The getH5Base result is appended unchanged as the param value.
				String wfsscxH5Url = NetworkClient.getH5Base() ;
				WebProgressActivity.push(mContent, WebProgressActivity.class,
						"电警申辩查询"
						, new Gson().toJson(new WebVo("电警申辩查询", NetworkClient.getURL() + "page/yhss/yhsscx.jsp?param=" + wfsscxH5Url)));
				break;

			default:
				break;
		}
	}

	/**
	 * 根据功能状态显示角标
	 */
	private void setPicVisibile(ImageView ImageView, HomeFunction HomeFunction) {

		// An empty tile list hides the badge; otherwise status "0", "2" and "3" pick a badge image
		// and any other status hides it.
		if(mFuncTabs!= null && mFuncTabs.size() > 0){
			if("0".equals(HomeFunction.getStatus())){
				ImageView.setVisibility(View.VISIBLE);
				//正在建设中
				ImageView.setImageResource(R.drawable.home_jiashezhong);
			}else if("2".equals(HomeFunction.getStatus())){
				ImageView.setVisibility(View.VISIBLE);
				//维护中
				ImageView.setImageResource(R.drawable.home_weihuzhong);
			}else if("3".equals(HomeFunction.getStatus())){
				ImageView.setVisibility(View.VISIBLE);
				//new
				ImageView.setImageResource(R.drawable.home_new);
			}else{
				ImageView.setVisibility(View.GONE);
			}
		}else{
			ImageView.setVisibility(View.GONE);
		}
	}

	//首页各个功能点的运营标识ID
	private static String[] funcIds = {"01","02","03","04","29","22","08","19","27","25","06","23","05","07"};
	/**
	 * Sends phoneType and app version; on success the config entries are keyed by dmlb, and each
	 * id of funcIds gets its xfyx as status and is appended in funcIds order, whatever order the
	 * server used.
	 */
	private void queryConfigOnOff() {
		Map<String, Object> params = new HashMap<>();
		params.put("phoneType", "android");
		params.put("version", Utils.getAppVersion(mContent));

		NetworkClient.getAPI().getConfig(NetworkClient.getBodyString(params)).enqueue(
				new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
					@Override
					public void success(String body) {
						Gson gson = new Gson();
						AppConfigVo appConfigVo = gson.fromJson(body, AppConfigVo.class);
						HashMap<String,AppConfigVo.ConfigBean> resHashMap = new HashMap<>();
						List<AppConfigVo.ConfigBean> list = appConfigVo.getConfigRes();
						//存放到HashMap,便于查询
						for(AppConfigVo.ConfigBean bean : list){
							resHashMap.put(bean.getDmlb(),bean);
						}
						//遍历整合数据
						for(String id : funcIds){
							HomeFunction tmpFunc = configLocal.get(id);
							// The status is written onto the shared HomeFunction object inside
							// configLocal, so the map and the tile list hold the same instance.
							tmpFunc.setStatus(resHashMap.get(id).getXfyx());
							mFuncTabs.add(tmpFunc);
						}
						//更新状态
						commonListAdapter.notifyDataSetChanged();

					}

					@Override
					public void failure(String message) {
						Log.w(TAG,"queryConfig failure:"+message);
						// On failure the list is rebuilt from the asset entries, which keep
						// whatever status the asset gave them.
						mFuncTabs.clear();
						for(String id : funcIds){
							HomeFunction tmpFunc = configLocal.get(id);
							mFuncTabs.add(tmpFunc);
						}
						//更新状态
						commonListAdapter.notifyDataSetChanged();
					}
				}).callCallback
		);

	}

	/**
	 * The banner calls createView before UpdateUI for each page, so imageView is set by the time a
	 * bitmap arrives.
	 */
	public class LocalImageHolderView implements Holder<Bitmap> {
		private ImageView imageView;
		@Override
		public View createView(Context context) {
			//用代码创建翻页控件
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return imageView;
		}
		@Override
		public void UpdateUI(Context context, int position, Bitmap data) {
			imageView.setImageBitmap(data);
		}
	}

	private void readMenuAssets  (){
		// The asset is a JSON list of HomeFunction; entries sharing a funcId replace earlier ones
		// in configLocal.
		String json = FileUtil.getFromAssets(mContent,"homeFuncMenus");
		Gson gson = new Gson();
		List<HomeFunction> list = gson.fromJson(json, new TypeToken<List<HomeFunction>>() {}.getType());
		for( HomeFunction homeFunction : list){
			configLocal.put(homeFunction.getFuncId(),homeFunction);
		}
	}

	/**
	 * 实时路况检查wifi
	 */
	private void sslkCheckNetState() {
		// Off Wi-Fi, a hint dialog appears first and its confirm opens the map; on Wi-Fi the map
		// opens directly.
		if(!NetUtil.isWifi(mContent)) {
			new CommonDialog(mContent, R.style.MyDialog).setContent(getString(R.string.lk_hint)).
					setListener(new CommonDialog.OnClickListener() {
						@Override
						public void onClick(Dialog dialog) {
							//实时路况功能
							WebProgressActivity.push(mContent, WebProgressActivity.class, "实时路况", new Gson().toJson(new WebVo("实时路况", Constant.mapUrl)));
						}
					}).show();
		}
		else {
			//实时路况功能
			WebProgressActivity.push(mContent, WebProgressActivity.class, "实时路况", new Gson().toJson(new WebVo("实时路况", Constant.mapUrl)));
		}
	}

	private void startScan() {
		Intent openCameraIntent = new Intent(getContext(), CaptureActivity.class);
		// The scan result comes back to onActivityResult under REQUEST_CODE_CAMERA.
		startActivityForResult(openCameraIntent, REQUEST_CODE_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Other request codes and cancelled scans are ignored.
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
			String resultStr = data.getStringExtra("result");

			// Three forms are handled: text between asterisks has both stripped, a payment-page
			// link carries a JSON param, and anything else is read for a bn= value or used whole.
			if (resultStr.startsWith("*") && resultStr.endsWith("*")){//判断交通宝
				resultStr = resultStr.substring(1,resultStr.length()-1);
				checkJDSBH(resultStr);
			}else if (resultStr.contains("https://sh.122.gov.cn/shjjappapi/payPage/paydetails.jsp?")){
				int indexParam = resultStr.lastIndexOf("param=");
				if (indexParam == -1){//判断决定书缴款码
					Utils.showToast(mContent, getString(R.string.scan_qr_code));
					return;
				}
				// The 6 skips the characters "param=". Everything after it is parsed as a JSON
				// object whose "jdsbh" field is DES-decoded before checking. Any parse or decode
				// error is logged and the scan hint is shown.
				String params = resultStr.substring(indexParam + 6);
				Log.d("json",params);
				try {
					JSONObject jsonObject = new JSONObject(params);
					String jdsbhTmp = jsonObject.getString("jdsbh");
					String jdsbh = DES.decode(jdsbhTmp, "smpay608");
					checkJDSBH(jdsbh);
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToast(mContent, getString(R.string.scan_qr_code));
				}
			}else{
				// For "x?a=1&bn=ABC&c=2", the substring from bn= is "bn=ABC&c=2", splitting on &
				// yields "bn=ABC", and "ABC" is checked; without bn= the whole text is checked.
				int index = resultStr.lastIndexOf("bn=");
				if(index==-1){
					checkJDSBH(resultStr);
				}else{
					String substring = resultStr.substring(index);
					String jdsbh = "";
					String[] split = substring.split("&");
					for (String s : split) {
						if (s.startsWith("bn=")) {
							jdsbh = s.replaceFirst("bn=", "");
							break;
						}
					}
					checkJDSBH(jdsbh);
				}
			}
		}
	}

	/**
	 * 校验决定书编号是否正确规则
	 * @param jdsbh 决定书编号
	 */
	private void checkJDSBH(String jdsbh) {

		// Only lengths 15 and 16 can pass; length 10 gets its own message, and the number must
		// then start with "31".
		if (TextUtils.isEmpty(jdsbh)||(jdsbh.length() != 10 && jdsbh.length() != 15 && jdsbh.length() != 16)) {//判断非10、15或16位
			Utils.showToast(mContent, getString(R.string.scan_right_decide_num));
			return;
		}
		if (jdsbh.length() == 10) {//判断10位决定书
			Utils.showToast(mContent, getString(R.string.decide_num_10_error));
			return;
		}
		if (!jdsbh.startsWith("31")) {//判断非31开头
			Utils.showToast(mContent, getString(R.string.decide_num_not_start_31));
			return;
		}
		if (jdsbh.length() == 16) {//判断校验位
			String checkSum = jdsbh.substring(jdsbh.length() - 1);
			// The last digit must equal the digits from index 6 to 14 read as an int, mod 9;
			// digits "000000018" give 18 % 9 = 0, so the last digit must be 0. Nine digits always
			// fit in an int.
			String dataSum = jdsbh.substring(6, jdsbh.length() - 1);
			int lastCharSum;
			int dataCharSum;
			try {
				lastCharSum = Integer.valueOf(checkSum);
				dataCharSum = Integer.valueOf(dataSum);
			} catch (NumberFormatException e) {
				Utils.showToast(mContent, getString(R.string.scan_right_decide_num));
				return;
			}
			if (lastCharSum != dataCharSum % 9) {
				Utils.showToast(mContent, getString(R.string.scan_right_decide_num));
				return;
			}
		}

		// The validated number goes to the payment screen, with TAG identifying this screen as the
		// caller.
		DecidePayActivity.push(getContext(),DecidePayActivity.class,TAG,jdsbh);

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
		// Delivered on the main thread, so the header views can be updated directly.
		setUserInfo();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateNewMsgNoticeEvent(UpdateNewMsgNoticeEvent event) {
		// Same check as onResume, so the dot also updates while the tab stays visible.
		if(SharedPrefUtil.getInt("jpush_unread_num_key",0)>0){
			mHomeMsgStatus.setVisibility(View.VISIBLE);
		}else{
			mHomeMsgStatus.setVisibility(View.GONE);
		}
	}
}
