/*
 * Turns a tapped menu entry into the screen for that function. checkBlackList is the entry point:
 * it sends the user's ID number and the entry's gnid to the blacklist endpoint and, unless the
 * reply marks the user as blocked, calls openFuncActivity. openFuncActivity checks the entry's
 * gnzt status and sfrz verification flag, then open() picks the target by gnid. Most targets build
 * a URL and push a web activity with a Gson-serialised WebVo of title and URL; others push native
 * screens, fetch their URL from the server first (goToWfcl), or go through the location permission
 * flow (checkLocalPermission, then startLocation or sslkCheckNetState). The Context and menu bean
 * passed to the constructor are shared by every step.
 */
package com.fentalix.shtp.mode;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.home.AddressInfoActivity;
import com.fentalix.shtp.activity.home.DriverPhotoActivity;
import com.fentalix.shtp.activity.home.ElecLicenceHomeActivity;
import com.fentalix.shtp.activity.home.IllegalVideoReportActivity;
import com.fentalix.shtp.activity.home.TrafficLightsRepairActivity;
import com.fentalix.shtp.activity.my.MyIllegalPayActivity;
import com.fentalix.shtp.activity.my.MyVideoReportActivity;
import com.fentalix.shtp.activity.setup.OperationGuideActivity;
import com.fentalix.shtp.activity.web.WebKCYPActivity;
import com.fentalix.shtp.activity.web.WebPayActivity;
import com.fentalix.shtp.activity.web.WebProgressActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.network.des.Base64;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.LocationUtil;
import com.fentalix.shtp.util.NetUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.BaseStrRes;
import com.fentalix.shtp.vo.MenuDataVo;
import com.fentalix.shtp.vo.WebVo;
import com.fentalix.shtp.widget.CommonDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionIndex {
    /**
     * Context used for every toast, dialog, permission check and activity push; goToWfcl casts it
     * to BaseActivity to show and close the loading indicator, so it must be one whenever that
     * path can run.
     */
    private Context mContent;
    /**
     * Menu entry whose gnid, gnmc, gnzt and sfrz drive every decision; its getters are read at
     * each step rather than cached in fields.
     */
    private MenuDataVo.MapBean.MenuBean menuBean;

    /**
     * Type codes passed through checkLocalPermission: LX_SSLK goes to the Wi-Fi check, any other
     * value goes to startLocation, where LX_YJNC and LX_XHDBX pick the page that opens.
     */
    private static final int LX_YJNC = 1;
    private static final int LX_XHDBX = 2;
    private static final int LX_SSLK = 3;

    /**
     * Only stores its arguments; nothing is sent until checkBlackList is called.
     */
    public FunctionIndex(Context context, MenuDataVo.MapBean.MenuBean bean) {
        this.mContent = context;
        this.menuBean = bean;
    }

    /**
     * 查询黑名单，不在黑名单中则打开功能
     */
    public void checkBlackList() {
        Map<String, String> params = new HashMap<>();
        // The blacklist is checked per user and per function, so the same user can be blocked from
        // one entry and allowed into another.
        params.put("sfzmhm", UserManager.getInstance().getZjhm());
        params.put("gnid", menuBean.getGnid());
        // getBodyString turns the parameter map into the single request argument the API method
        // takes.
        String arg = NetworkClient.getBodyString(params);
        // The call is asynchronous, so the function opens later, from success(); the callback
        // passed to enqueue is the callCallback field of the BaseCallCallback wrapper.
        NetworkClient.getAPI().getGnblist(arg).
                enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String json) {
                        BaseStrRes res = new Gson().fromJson(json, BaseStrRes.class);
                        // Only the exact string "1" blocks the user and shows the server's reason;
                        // "0", any other value or a null black field all fall through to
                        // openFuncActivity.
                        if ("1".equals(res.getBlack())) {
                            Utils.showToast(mContent, res.getBlackCause());
                        } else {
                            openFuncActivity();
                        }
                    }

                    @Override
                    public void failure(String msg) {
                        // On a failed request, the message is shown and no function is opened.
                        Utils.showToast(mContent, msg);
                    }
                }).callCallback);
    }

    /**
     * 打开功能界面
     */
    private void openFuncActivity() {
        String gnzt = menuBean.getGnzt();
        String gnid = menuBean.getGnid();
        String sfrz = menuBean.getSfrz();
        // gnzt values "1", "3" and "4" are treated alike as available; sfrz then decides whether
        // identity verification is required. An sfrz other than "0" or "1", including null, leaves
        // the tap with no visible result.
        if ("1".equals(gnzt) || "3".equals(gnzt) || "4".equals(gnzt)) {
            if ("0".equals(sfrz)) {        // 无需认证
                open();
            } else if ("1".equals(sfrz)) { // 需要认证
                // A user who is not verified gets the authentication dialog instead of the
                // function. The function is not opened afterwards; the menu entry must be tapped
                // again.
                boolean isVerifyUser = UserManager.getInstance().isVerifyUser();
                if (isVerifyUser) open();
                else Utils.showAuthenticateDialog(mContent);
            }
        } else if ("2".equals(gnzt)) {
            Utils.showToast(mContent, "该功能正在维护中，如需办理，请到就近交警窗口办理。");
        } else if ("0".equals(gnzt)) {
            Utils.showToast(mContent, "该功能正在建设中。");
        } else if ("-1".equals(gnzt)) {
            Utils.showToast(mContent, mContent.getString(R.string.check_network));
        }
    }

    /**
     * Dispatches on gnid. gnid must not be null, because a switch on a null String throws
     * NullPointerException; codes with no matching case reach the default message.
     */
    private void open() {
        String gnid = menuBean.getGnid();
        String gnmc = menuBean.getGnmc();
        switch (gnid) {
            case "A01": // 违法处理
                // A01 opens nothing directly: goToWfcl first asks the server for the page URL,
                // using gnmc as the page title and "违法处理" as the screen title.
                goToWfcl(gnmc,"违法处理");
                break;
            case "A02": { // 违法缴款
                Map<String, String> params = new HashMap<>();
                params.put("xm", UserManager.getInstance().getXm());
                // Web targets follow one pattern: the base from NetworkClient.getURL(), a page
                // path, date set to the current milliseconds and param holding the encoded map.
                // With base B and a timestamp t the result is B + "apppage/wfjk/wfjkDh.jsp?date="
                // + t + "&param=" + getH5Param({xm}), so each tap produces a different URL.
                StringBuilder builder = new StringBuilder(NetworkClient.getURL());
                builder.append("apppage/wfjk/wfjkDh.jsp").append("?date=")
                        .append(System.currentTimeMillis())
                        .append("&param=").append(NetworkClient.getH5Param(params));
                WebVo webVo = new WebVo(gnmc, builder.toString());
                // The third argument is the screen title; the WebVo JSON carries gnmc and the URL
                // that the web activity loads.
                WebPayActivity.push(mContent, WebPayActivity.class, "违法缴款", new Gson().toJson(webVo));
                break;
            }
            case "A03": // 交通违法视频举报
                IllegalVideoReportActivity.push(mContent, IllegalVideoReportActivity.class);
                break;
            case "A04": // 一键挪车
                // A04 needs a location fix before its page can be built, so it goes through the
                // permission request and startLocation with LX_YJNC.
                checkLocalPermission(LX_YJNC);
                break;
            case "A05": { // 违法查询导航
                Map<String, String> params = new HashMap<>();
                params.put("xm", UserManager.getInstance().getXm());
                StringBuilder builder = new StringBuilder(NetworkClient.getURL());
                builder.append("apppage/wfcx/daohang.jsp").append("?date=").append(System.currentTimeMillis())
                        .append("&param=").append(NetworkClient.getH5Param(params));
                WebVo webVo = new WebVo(gnmc, builder.toString());
                WebPayActivity.push(mContent, WebPayActivity.class, "违法查询", new Gson().toJson(webVo));
                break;
            }
            case "A06": // 免检车申领检验合格标志
                long currentTimeMillis = System.currentTimeMillis();
                // Fixed absolute address with only a timestamp appended; no user data is sent in
                // the query.
                WebVo webVo1 = new WebVo(gnmc, "http://sh.122.gov.cn/netcgs/Jsp/Exemption/H5/net_veh_main.html?date=" + currentTimeMillis);
                WebPayActivity.push(mContent, WebPayActivity.class, "免检车申领检验合格标志", new Gson().toJson(webVo1));
                break;
            case "A07": // 电警抓拍告知
                Map<String, String> params1 = new HashMap<>();
                params1.put("lx", "0");
                StringBuilder builder1 = new StringBuilder(NetworkClient.getURL());
                // A07 adds a random n value on top of the timestamp, and its param map carries
                // only lx "0", not the user's name.
                builder1.append("dzgz/wfgz.jsp").append("?n=").append(Math.random()).append("&date=").append(System.currentTimeMillis())
                        .append("&param=").append(NetworkClient.getH5Param(params1));
                WebVo webVo2 = new WebVo(gnmc, builder1.toString());
                WebProgressActivity.push(mContent, WebProgressActivity.class, "电警抓拍e告知", new Gson().toJson(webVo2));
                break;
            case "A08": // 联系方式变更
                StringBuilder builder2 = new StringBuilder(NetworkClient.getURL());
                builder2.append("apppage/lxfsbg/lxfsdh.jsp").append("?date=").append(System.currentTimeMillis()).append("&param=")
                        .append(NetworkClient.getH5Base());
                WebVo webVo3 = new WebVo(gnmc, builder2.toString());
                WebProgressActivity.push(mContent, WebProgressActivity.class, "联系方式变更", new Gson().toJson(webVo3));
                break;
            case "A09": // 环保查询
                long currentTimeMillis1 = System.currentTimeMillis();
                WebVo webVo4 = new WebVo(gnmc, "http://sh.122.gov.cn/netcgs/Jsp/MonitorQuery/monitorQuery.html?date=" + currentTimeMillis1);
                WebPayActivity.push(mContent, WebPayActivity.class, "环保查询", new Gson().toJson(webVo4));
                break;
            case "A10": // 电子保单查询
                long currentTimeMillis2 = System.currentTimeMillis();
                WebVo webVo5 = new WebVo(gnmc, "http://eservice.ciitc.com.cn/ePolicy/webpage/phonePages/jsp/inquire.jsp?date=" + currentTimeMillis2);
                WebProgressActivity.push(mContent, WebProgressActivity.class, "电子保单查询", new Gson().toJson(webVo5));
                break;
            case "A11": // 电警申辩查询
                StringBuilder builder3 = new StringBuilder(NetworkClient.getURL());
                builder3.append("page/yhss/yhsscx.jsp").append("?date=").append(System.currentTimeMillis()).append("&param=")
                        .append(NetworkClient.getH5Base());
                WebVo webVo6 = new WebVo(gnmc, builder3.toString());
                WebProgressActivity.push(mContent, WebProgressActivity.class, "电警申辩查询", new Gson().toJson(webVo6));
                break;
            case "A12": // 我的违法缴款
                MyIllegalPayActivity.push(mContent, MyIllegalPayActivity.class);
                break;
            case "A13": // 我的视频举报
                MyVideoReportActivity.push(mContent, MyVideoReportActivity.class);
                break;
            case "A14": // 驾驶证满分考试预约
                // A14 uses a fixed address with no timestamp or parameters; the StringBuilder only
                // wraps the literal.
                StringBuilder builder4 = new StringBuilder("http://sh.122.gov.cn/netcgs/Jsp/FullTest/H5/full_main.html");
                WebVo webVo7 = new WebVo(gnmc, builder4.toString());
                WebPayActivity.push(mContent, WebPayActivity.class, "驾驶证满分考试预约", new Gson().toJson(webVo7));
                break;
            case "A15": // 机动车抵押登记
                long currentTimeMillis4 = System.currentTimeMillis();
                WebVo webVo8 = new WebVo(gnmc, "http://sh.122.gov.cn/netcgs/Jsp/Djy/H5/DjyCode.html?date=" + currentTimeMillis4);
                WebPayActivity.push(mContent, WebPayActivity.class, "机动车抵押登记", new Gson().toJson(webVo8));
                break;
            case "A16": // 新车临牌申请
                long currentTimeMillis5 = System.currentTimeMillis();
                WebVo webVo9 = new WebVo(gnmc, "http://sh.122.gov.cn/netcgs/Jsp/Temporary/net_veh_main_lp_1.html?date=" + currentTimeMillis5);
                WebPayActivity.push(mContent, WebPayActivity.class, "新车临牌申请", new Gson().toJson(webVo9));
                break;
            case "A17": // 电子票据
                StringBuilder builder6 = new StringBuilder(NetworkClient.getURL());
                // A17 and A19 add only a timestamp, with no param value.
                builder6.append("page/mydzpj/cddzpj.jsp").append("?date=").append(System.currentTimeMillis());
                WebVo webVo10 = new WebVo(gnmc, builder6.toString());
                WebProgressActivity.push(mContent, WebProgressActivity.class, "电子票据", new Gson().toJson(webVo10));
                break;
            case "A18": // 车辆限行查询
                long currentTimeMillis6 = System.currentTimeMillis();
                WebVo webVo11 = new WebVo(gnmc, "http://sh.122.gov.cn/position/XianXing.html?date=" + currentTimeMillis6);
                WebProgressActivity.push(mContent, WebProgressActivity.class, "车辆限行查询", new Gson().toJson(webVo11));
                break;
            case "A19": // 交管法条查询
                StringBuilder builder7 = new StringBuilder(NetworkClient.getURL());
                builder7.append("page/pfmk/cdpfmk.jsp").append("?date=").append(System.currentTimeMillis());
                WebVo webVo12 = new WebVo(gnmc, builder7.toString());
                WebProgressActivity.push(mContent, WebProgressActivity.class, "交管法条查询", new Gson().toJson(webVo12));
                break;
            case "A20": // 实时路况
                // A20 also goes through the location permission request, but checkLocalPermission
                // sends LX_SSLK to the Wi-Fi check rather than to a location fix.
                checkLocalPermission(LX_SSLK);
                break;
            case "A21": // 交通信号灯报修
                TrafficLightsRepairActivity.push(mContent, TrafficLightsRepairActivity.class);
                break;
            case "A22": // 快处易赔
                String phone = UserManager.getInstance().getPhone();
                // The phone number is Base64-encoded from its bytes in the platform default
                // charset; a null phone number would throw here. The same encoded value is also
                // sent as phonenum.
                phone = Base64.encode(phone.getBytes());
                String uuid = "000000000000000000000";
                String preUrl = "uuid=" + uuid;
                StringBuilder builder9 = new StringBuilder(Constant.kcypUrl);
                builder9.append(preUrl).append(phone).append("&phonenum=").append(phone)
                        .append("&date=").append(System.currentTimeMillis());
                // Unlike the other web targets, this one passes the raw URL string to
                // WebKCYPActivity rather than a WebVo JSON.
                WebKCYPActivity.push(mContent, WebKCYPActivity.class, "快处易赔", builder9.toString());
                break;
            case "A23": //车管业务指南
                StringBuilder builder10 = new StringBuilder(NetworkClient.getURL());
                // A23 uses an sj value from DateUtil.getDataUrl() instead of the raw millisecond
                // timestamp.
                builder10.append("cgs2.html").append("?sj=").append(DateUtil.getDataUrl());
                WebVo webVo13 = new WebVo(gnmc, builder10.toString());
                WebProgressActivity.push(mContent, WebProgressActivity.class, "车管业务指南", new Gson().toJson(webVo13));
                break;
            case "A24": //常用地址信息
                AddressInfoActivity.push(mContent, AddressInfoActivity.class);
                break;
            case "A25": // 业务操作指南
                OperationGuideActivity.push(mContent, OperationGuideActivity.class);
                break;
            case "A26": // ETC办理
                StringBuilder builder13 = new StringBuilder("https://etc.sptcc.com/etc_zx/handapp/index_2_1.html");
                WebVo webVo14 = new WebVo(gnmc, builder13.toString());
                WebPayActivity.push(mContent, WebPayActivity.class, "ETC办理", new Gson().toJson(webVo14));
                break;
            case "A27": // 电警违法抓拍图解
                StringBuilder builder16 = new StringBuilder(NetworkClient.getURL());
                // A27 opens the bare page path, with no query string at all.
                builder16.append("page/dzz/dzz.jsp");
                WebVo webVo17 = new WebVo(gnmc, builder16.toString());
                WebProgressActivity.push(mContent, WebProgressActivity.class, "电警违法抓拍图解", new Gson().toJson(webVo17));
                break;
            case "A28": // 拖车信息查询
                StringBuilder builder17 = new StringBuilder(NetworkClient.getURL());
                builder17.append("page/tccx/wttccx.jsp").append("?date=").append(System.currentTimeMillis()).append("&param=")
                        .append(NetworkClient.getH5Base());
                WebVo webVo18 = new WebVo(gnmc, builder17.toString());
                WebProgressActivity.push(mContent, WebProgressActivity.class, "拖车信息查询", new Gson().toJson(webVo18));
                break;
            case "A29": // 驾驶人照片
                DriverPhotoActivity.push(mContent, DriverPhotoActivity.class);
                break;
            case "A30": // 电子证照
                // The native screen receives gnmc under the extra key "title".
                ElecLicenceHomeActivity.push(mContent, ElecLicenceHomeActivity.class, "title", gnmc);
                break;
            case "A31": // 拍牌资格-交通违法类查询
                StringBuilder build19 = new StringBuilder(NetworkClient.getURL());
                // A31 sends only param, with no timestamp.
                build19.append("apppage/ppys/ppysNew.jsp").append("?param=").append(NetworkClient.getH5Base());
                WebVo webVo20 = new WebVo(gnmc, build19.toString());
                WebPayActivity.push(mContent, WebPayActivity.class, "拍牌资格-交通违法类查询", new Gson().toJson(webVo20));
                break;
            case "A32": // 车驾管业务预约
                // A32 builds on getBaseURL() rather than getURL(), so its path is relative to a
                // different base.
                StringBuilder build20 = new StringBuilder(NetworkClient.getBaseURL());
                build20.append("netcgs/Jsp/Guide/app.html");
                WebVo webVo21 = new WebVo(gnmc, build20.toString());
                WebPayActivity.push(mContent, WebPayActivity.class, "车驾管业务预约", new Gson().toJson(webVo21));
                break;
            case "A33": // 问题反馈
                StringBuilder build21 = new StringBuilder(NetworkClient.getURL());
                build21.append("apppage/reportnew/report.jsp").append("?date=").append(System.currentTimeMillis()).append("&param=")
                        .append(NetworkClient.getH5Base());
                WebVo webVo22 = new WebVo(gnmc, build21.toString());
                WebPayActivity.push(mContent, WebPayActivity.class, "问题反馈", new Gson().toJson(webVo22));
                break;
            // A34 follows the same pattern as A33, differing only in page path and screen title.
            case "A34":
                StringBuilder builder22 = new StringBuilder(NetworkClient.getURL());
                builder22.append("apppage/fjdc/fjdcVa.jsp").append("?date=").append(System.currentTimeMillis()).append("&param=")
                        .append(NetworkClient.getH5Base());
                WebVo webVo23 = new WebVo(gnmc, builder22.toString());
                WebPayActivity.push(mContent, WebPayActivity.class, "电动自行车认证查询", new Gson().toJson(webVo23));
                break;
            default:
                // Reached for any gnid the switch does not list, so a new server-side menu code
                // shows this prompt until a case is added.
                Utils.showToast(mContent, "请更新到最新版本后使用该功能。若已是最新版本，该功能暂不可用。");
                break;
        }
    }


    /**
     * Requests the location permissions in Constant.PERMS_LOCATION and routes by type only once
     * they are granted; only a success callback is supplied here.
     */
    private void checkLocalPermission(final int type) {
        new PermissionManager(mContent, Constant.PERMS_LOCATION, new PermissionManager.PermsCallBack() {
            @Override
            public void success() {
                // The live traffic page needs no location fix, so it skips startLocation and only
                // checks the network type.
                if (type == LX_SSLK) {
                    sslkCheckNetState();
                } else {
                    startLocation(type);
                }
            }
        }).startCheckPerms();
    }

    /**
     * Starts a single location request through LocationUtil; the page is built inside the
     * listener, so nothing opens until a result arrives.
     */
    private void startLocation(final int type) {
        LocationUtil locationUtil = new LocationUtil(mContent, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null location is ignored without any message; error code 0 means success.
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        Map<String, String> params = new HashMap<>();
                        // Latitude is sent as x and longitude as y, each turned into a string by
                        // concatenating it with "".
                        params.put("x", aMapLocation.getLatitude() + "");
                        params.put("y", aMapLocation.getLongitude() + "");
                        params.put("xm", UserManager.getInstance().getXm());
                        params.put("sjhm", UserManager.getInstance().getPhone());
                        if (type == LX_YJNC) { // 一键挪车
                            StringBuilder builder = new StringBuilder(NetworkClient.getURL());
                            builder.append("apppage/Yjnc/gzs.jsp?date=").append(System.currentTimeMillis())
                                    .append("&param=").append(NetworkClient.getBodyString(params));
                            WebVo webVo = new WebVo(menuBean.getGnmc(), builder.toString());
                            WebProgressActivity.push(mContent, WebProgressActivity.class, "一键挪车", new Gson().toJson(webVo));
                        } else if (type == LX_XHDBX) { // 信号灯报修
                            StringBuilder builder = new StringBuilder(NetworkClient.getURL());
                            builder.append("apppage/xhdbx/xhdbx.jsp?date=").append(System.currentTimeMillis())
                                    .append("&param=").append(NetworkClient.getBodyString(params));
                            WebVo webVo = new WebVo(menuBean.getGnmc(), builder.toString());
                            WebPayActivity.push(mContent, WebPayActivity.class, "信号灯报修", new Gson().toJson(webVo));
                        }
                    } else {
                        // Failed fixes show the error text followed by the numeric code in
                        // parentheses, for example an error text E with code 12 shows "E(12)".
                        Utils.showToast(mContent, aMapLocation.getErrorInfo() + "(" + aMapLocation.getErrorCode() + ")");
                    }
                }
            }
        });
        locationUtil.getLocation();
    }


    /**
     * 非Wi-Fi网络下先弹窗提示，确认后再打开实时路况
     */
    private void sslkCheckNetState() {
        // On a non-Wi-Fi network the page opens only from the dialog's confirm listener; on Wi-Fi
        // it opens at once. Both branches build the same WebVo, so a change to one must be made to
        // the other.
        if (!NetUtil.isWifi(mContent)) {
            new CommonDialog(mContent, R.style.MyDialog)
                    .setContent(mContent.getString(R.string.lk_hint))
                    .setListener(new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            WebVo webVo = new WebVo(menuBean.getGnmc(), Constant.mapUrl);
                            WebProgressActivity.push(mContent, WebProgressActivity.class, "实时路况", new Gson().toJson(webVo));
                        }
                    }).show();
        } else {
            WebVo webVo = new WebVo(menuBean.getGnmc(), Constant.mapUrl);
            WebProgressActivity.push(mContent, WebProgressActivity.class, "实时路况", new Gson().toJson(webVo));
        }
    }

    /**
     * title goes into the WebVo and bj becomes the screen title. The loading indicator is shown
     * before the request, and both success and failure close it.
     */
    public void goToWfcl(final String title, final String bj){
        ((BaseActivity) mContent).showLoading();
        Map<String, String> params = new HashMap<>();
        // Fixed identifier sent as the only request parameter; the reply is expected to carry a
        // url field.
        params.put("businessPrincipalId", "p00000000000000000005");
        NetworkClient.getAPI().userShare(NetworkClient.getBodyString(params)).
                enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String json) {
                        ((BaseActivity) mContent).closeLoading();
                        try {
                            // Malformed JSON also throws JSONException here and takes the same
                            // catch path as a missing url key.
                            JSONObject jsonObject = new JSONObject(json);
                            String url = jsonObject.getString("url");
                            // An empty url closes the loading indicator but opens nothing and
                            // shows no message.
                            if (!TextUtils.isEmpty(url)) {
                                WebVo webVo = new WebVo(title, url);
                                WebPayActivity.push(mContent, WebPayActivity.class, bj, new Gson().toJson(webVo));
                            }
                        } catch (JSONException e) {
                            // A reply without a "url" key lands here. It is logged and the user
                            // is shown a message.
                            e.printStackTrace();
                            Utils.showToast(mContent, "获取数据失败，请稍后重试。");
                        }
                    }

                    @Override
                    public void failure(String msg) {
                        ((BaseActivity) mContent).closeLoading();
                        // Network or server failure: the loading indicator is already closed, and
                        // the message from BaseCallCallback is shown.
                        Utils.showToast(mContent, msg);
                    }
                }).callCallback);
    }
}
