/*
 * Shows a paged, pull-to-refresh list of violation records for one of three query kinds, chosen by
 * the first comma-separated field of key_bundle_flags: vehicle, driver licence, or
 * pedestrian/non-motor. initData reads the flags and, for the vehicle and licence kinds, decodes
 * key_json into a request object; it then calls one of three query methods, which post the current
 * pageNo and sjlx. Each successful response goes through handleResonseData, which fills
 * viosBeanList through the adapter and switches between the list and the empty-text view. The pull
 * handlers reset or advance pageNo and repeat the same query, bounded by the pagecount from the
 * last non-empty response. Row taps branch on typeTag and the row's clbj and jkbj values to open a
 * payment confirmation or a verification flow that ends in NoticeActivity.
 */
package com.fentalix.shtp.activity.query;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.illegalhandle.PedestrianIllegalImgShowActivity;
import com.fentalix.shtp.activity.login.NoticeActivity;
import com.fentalix.shtp.activity.pay.DecidePayActivity;
import com.fentalix.shtp.activity.web.WebProgTitleActivity;
import com.fentalix.shtp.base.BaseLazyFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.manager.IdentifyUserManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.IllegalVo;
import com.fentalix.shtp.vo.VehIllegalPayVo;
import com.fentalix.shtp.vo.vo_pst.CarIiengsVo_pst;
import com.fentalix.shtp.vo.vo_pst.DriverLicenseVo_pst;
import com.fentalix.shtp.widget.CommonDialog;
import com.fentalix.shtp.widget.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the two-way refresh listener so that one object receives both pull-down callbacks
 * (reload page 1) and pull-up callbacks (load the next page).
 */
public class IllegalResultFragment extends BaseLazyFragment implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * Passed to DecidePayActivity.push as the caller tag when a payment is started from this list.
     */
    public static String TAG = "IllegalResultFragment";
    /**
     * Sent as "isbd" in queryIllegalRecord and as "bdlx" in jumpToIllegalHandle, so both steps of
     * the vehicle handling flow carry the same value.
     */
    public static final String BDLX = "3";

    //UI相关
    private TextView emptyTv;
    private MListView listView;
    /**
     * Built over viosBeanList in initListAdapter; fillItemData runs once for each row that is
     * displayed.
     */
    private CommonListAdapter<IllegalVo.ViosBean> commonListAdapter;

    /**
     * Shared by the adapter and the tap handler: taps read rows from it by position, and
     * handleResonseData clears it directly on an empty first page.
     */
    private List<IllegalVo.ViosBean> viosBeanList = new ArrayList<>();

    /**
     * Starts at 1, is reset to 1 by pull-down and is raised by 1 on pull-up; the value 1 is also
     * what makes handleResonseData treat a response as the first page.
     */
    private int pageNo = 1;
    /**
     * Second comma field of key_bundle_flags; it is sent with every list query, and the value "1"
     * hides the decision-number row for processed, unpaid items.
     */
    private String sjlx;
    /**
     * Set only from a non-empty response. It stays 0 until then, so a pull-up before any data
     * arrives gives pageNo 2 > 0 and shows the no-more-data toast.
     */
    private int pagecount;

    /**
     * First comma field of key_bundle_flags; one of vehicle_illegal, driver_license_illegal or
     * pedestrian_illegal selects the query, the row layout and the tap behaviour.
     */
    private String typeTag;

    //车辆信息
    private CarIiengsVo_pst carIiengsVoPst;
    //驾驶证校验信息
    private DriverLicenseVo_pst driverLicenseVo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mlistview;
    }

    @Override
    public void bindView() {
        initViews();
    }

    @Override
    protected void onLazyFirstLoad() {
        initData();
    }

    /**
     * Queries again on becoming visible only while the empty text is showing, meaning the last
     * load failed or returned nothing; a filled list is kept as it is.
     */
    @Override
    protected void onLazyFragmentVisible() {
        if (emptyTv.getVisibility() == View.VISIBLE) {
            initData();
        }
    }

    /**
     * Looks up the views in rootView, attaches the adapter and refresh listener, and installs the
     * row tap handler that branches on typeTag.
     */
    private void initViews() {
        emptyTv = (TextView) rootView.findViewById(R.id.show_txt);
        listView = (MListView) rootView.findViewById(R.id.listView);

        initListAdapter();
        listView.setAdapter(commonListAdapter);
        listView.setOnRefreshListener(this);
        // BOTH enables pull-down and pull-up, which map to onPullDownToRefresh and
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The wrapped ListView counts header views in pos, so they are subtracted to get a
                // data index; with one header, tapping pos 1 reads viosBeanList index 0.
                int innerPositon = pos - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
                final IllegalVo.ViosBean viosBean = viosBeanList.get(innerPositon);
                if ("vehicle_illegal".equals(typeTag)) {
                    // An unprocessed vehicle violation starts the verified-user handling flow; a
                    // processed but unpaid one asks for confirmation before payment, and any other
                    // state does nothing.
                    if (viosBean != null && "未处理".equals(viosBean.getClbj())) {//未处理
                        checkGoToIllegalHandle();
                    } else if (viosBean != null && "已处理".equals(viosBean.getClbj())
                            && "未缴款".equals(viosBean.getJkbj())) {//已处理未缴款
                        // The confirm button opens DecidePayActivity with the row's decision
                        // number; cancel just dismisses.
                        new AlertDialog.Builder(mContent)
                                .setMessage("是否进行违法缴款？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        DecidePayActivity.push(getContext(), DecidePayActivity.class, TAG, viosBean.getJdsbh());
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                } else if ("pedestrian_illegal".equals(typeTag)) {
                    // Pedestrian rows react only when unprocessed, through
                    // checkGoToXrfjIllegalHandle; their payable state has no tap action here.
                    if (viosBean != null && "未处理".equals(viosBean.getClbj())) {//未处理
                        checkGoToXrfjIllegalHandle();
                    }
                } else if ("driver_license_illegal".equals(typeTag)) {
                    // Licence rows have no handling branch for unprocessed items; only processed,
                    // unpaid rows open the same payment confirmation used for vehicles.
                    if (viosBean != null && "已处理".equals(viosBean.getClbj())
                            && "未缴款".equals(viosBean.getJkbj())) {//已处理未缴款
                        new AlertDialog.Builder(mContent)
                                .setMessage("是否进行违法缴款？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        DecidePayActivity.push(getContext(), DecidePayActivity.class, TAG, viosBean.getJdsbh());
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                }
            }
        });
    }

    private void initListAdapter() {
        commonListAdapter = new CommonListAdapter<IllegalVo.ViosBean>(mContent, R.layout.item_illegal_query, viosBeanList) {
            @Override
            protected void fillItemData(CommonListViewHolder holder, final int position, final IllegalVo.ViosBean item) {
                // Time, location and description are filled for every row; everything below
                // depends on the clbj and jkbj values.
                holder.setTextForTextView(R.id.illegal_time, item.getWfsj());
                holder.setTextForTextView(R.id.illegal_location, item.getWfdz());
                holder.setTextForTextView(R.id.illegal_action, item.getWfms());

                String clbj = item.getClbj();//处理标记 已处理/未处理
                String jkbj = item.getJkbj();//缴款标记 "已缴款","未缴款","无需缴款"

                // Rows can be reused for other items, so each status branch sets the visibility of
                // the sections it uses instead of relying on what the previous item left.
                if ("未处理".equals(clbj)) {//未处理

                    holder.setVisibility(R.id.ll_dealwith, View.GONE);
                    holder.setVisibility(R.id.ll_decide, View.GONE);
                    holder.setVisibility(R.id.ll_diagram, View.GONE); //默认图解跳转隐藏
                    holder.setVisibility(R.id.ll_fkinfo, View.GONE);//默认是缴款信息隐藏的
                    holder.setVisibility(R.id.ll_zninfo, View.GONE);//默认是滞纳金隐藏的

                    holder.setImageForView(R.id.status_icon, R.drawable.illegal_weichuli);//状态显示icon

                    // Only vehicle rows can show the diagram link and the picture icon that opens
                    // by xh; pedestrian rows open pictures by id, and licence rows hide the icon.
                    if ("vehicle_illegal".equals(typeTag)) {
                        //图解部分，按照违法行为代码判断，不同代码跳转不同的url
                        if ("12091".equals(item.getWfxw()) || "13570".equals(item.getWfxw())
                                || "13457".equals(item.getWfxw()) || "13131".equals(item.getWfxw())) {
                            // The diagram section is shown only for these four violation codes,
                            // and they are the same four cases handled in clickDiagramGoToUrl.
                            holder.setVisibility(R.id.ll_diagram, View.VISIBLE);
                            holder.setOnClickListener(R.id.ll_diagram, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String wfxw = item.getWfxw();
                                    clickDiagramGoToUrl(wfxw);
                                }
                            });
                        }

                        holder.setVisibility(R.id.picture_icon, View.VISIBLE);
                        //点击图片
                        holder.setOnClickListener(R.id.picture_icon, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // An empty or null xh leaves the tap without effect instead of
                                // opening a viewer with no key.
                                if (!TextUtils.isEmpty(item.getXh())) {
                                    IllegalPicShowActivity.push(mContent, IllegalPicShowActivity.class, item.getXh(), "");
                                }
                            }
                        });
                    } else if ("pedestrian_illegal".equals(typeTag)) {
                        holder.setVisibility(R.id.picture_icon, View.VISIBLE);
                        //点击图片
                        holder.setOnClickListener(R.id.picture_icon, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!TextUtils.isEmpty(item.getId())) {
                                    PedestrianIllegalImgShowActivity.push(mContent, PedestrianIllegalImgShowActivity.class, item.getId(), "");
                                }
                            }
                        });
                    } else {
                        holder.setVisibility(R.id.picture_icon, View.GONE);
                    }

                } else if ("已处理".equals(clbj)) {//已处理

                    // The processed branch covers three jkbj values; any other jkbj value, like
                    // any other clbj value, leaves the row's visibility settings untouched.
                    if ("未缴款".equals(jkbj)) {//未缴款

                        //速结类型为1时不显示决定书编号，否则显示
                        if ("1".equals(sjlx)) {
                            holder.setVisibility(R.id.ll_decide, View.GONE);
                        } else {
                            holder.setVisibility(R.id.ll_decide, View.VISIBLE);
                            holder.setTextForTextView(R.id.decide_num, item.getJdsbh());
                        }
                        holder.setVisibility(R.id.ll_diagram, View.GONE);//隐藏
                        holder.setVisibility(R.id.ll_fkinfo, View.VISIBLE);
                        holder.setImageForView(R.id.status_icon, R.drawable.illegal_weijiaokuan);
                        holder.setVisibility(R.id.picture_icon, View.GONE);

                        //已处理的 由于车辆和驾驶证的返回值，多了几个字段，需要单独判断下
                        if (typeTag.equals("vehicle_illegal") || typeTag.equals("driver_license_illegal")) {
                            holder.setVisibility(R.id.ll_dealwith, View.VISIBLE);

                            String clsj = item.getClsj();
                            holder.setTextForTextView(R.id.date_dealwith, clsj);//处理时间

                            holder.setVisibility(R.id.ll_overdate, View.VISIBLE);
                            // The yqts value is shown with a 天 suffix, e.g. 5 becomes "5天"; a null
                            // value would appear as the text "null天".
                            holder.setTextForTextView(R.id.over_date_txt, item.getYqts() + "天");

                            holder.setVisibility(R.id.ll_zninfo, View.VISIBLE);
                            holder.setTextForTextView(R.id.zje_txt, item.getZje() + "元");//罚款总计
                            holder.setTextForTextView(R.id.illegal_znj, item.getZnj() + "元");//罚款滞纳金
                        } else {//行人违法
                            holder.setVisibility(R.id.ll_dealwith, View.GONE);
                            holder.setVisibility(R.id.ll_overdate, View.GONE);
                            holder.setVisibility(R.id.ll_zninfo, View.GONE);
                        }

                        String fkje = item.getFkje();
                        // TextUtils.isEmpty treats null and "" alike, so a missing fine shows as
                        // "0元" instead of "null元".
                        fkje = TextUtils.isEmpty(fkje) ? "0" : fkje;
                        holder.setTextForTextView(R.id.illegal_money, fkje + "元");//罚款金额

                    } else if ("已缴款".equals(jkbj)) {//已缴款

                        holder.setVisibility(R.id.ll_dealwith, View.GONE);
                        holder.setVisibility(R.id.ll_decide, View.GONE);
                        holder.setVisibility(R.id.ll_diagram, View.GONE); //默认图解跳转隐藏
                        holder.setVisibility(R.id.ll_fkinfo, View.GONE);//默认是缴款信息隐藏的
                        holder.setVisibility(R.id.ll_zninfo, View.GONE);//默认是滞纳金隐藏的

                        holder.setImageForView(R.id.status_icon, R.drawable.illegal_yijiaokuan);
                        holder.setVisibility(R.id.picture_icon, View.GONE);
                    } else if ("无需缴款".equals(jkbj)) {//无需缴款
                        holder.setVisibility(R.id.ll_dealwith, View.GONE);
                        holder.setVisibility(R.id.ll_decide, View.GONE);
                        holder.setVisibility(R.id.ll_diagram, View.GONE); //默认图解跳转隐藏
                        holder.setVisibility(R.id.ll_fkinfo, View.GONE);//默认是缴款信息隐藏的
                        holder.setVisibility(R.id.ll_zninfo, View.GONE);//默认是滞纳金隐藏的

                        // The no-payment-needed state uses the same status icon as unprocessed
                        // rows, and the picture icon is hidden.
                        holder.setImageForView(R.id.status_icon, R.drawable.illegal_weichuli);

                        holder.setVisibility(R.id.picture_icon, View.GONE);

                    }
                }
            }
        };
    }


    /*
     * 数据请求
     */
    private void initData() {
        // A value such as "vehicle_illegal,0" gives typeTag "vehicle_illegal" and sjlx "0"; a
        // value without a comma makes index 1 throw ArrayIndexOutOfBoundsException.
        String keyGroup = key_bundle_flags;
        typeTag = keyGroup.split(",")[0];
        sjlx = keyGroup.split(",")[1];

        // Only the vehicle and licence kinds decode key_json, since their queries need plate or
        // licence fields; the pedestrian query takes its identity number from UserManager.
        if ("vehicle_illegal".equals(typeTag)) {//机动车违法
            carIiengsVoPst = new Gson().fromJson(key_json, CarIiengsVo_pst.class);
            queryVehVio();
        } else if ("driver_license_illegal".equals(typeTag)) {//驾驶证违法
            driverLicenseVo = new Gson().fromJson(key_json, DriverLicenseVo_pst.class);
            queryDrvVio();
        } else if ("pedestrian_illegal".equals(typeTag)) {//行人非机动车违法
            // An unrecognised typeTag starts no query, so the list and empty text stay in their
            // initial state.
            queryPdsVio();
        }
    }

    /**
     * true shows the list and hides the empty text; false does the reverse.
     */
    private void refreshUI(boolean isRight) {
        if (isRight) {
            emptyTv.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            emptyTv.setVisibility(View.VISIBLE);
        }
    }

    //结果处理
    private void handleResonseData(String response) {
        // Handles both first and later pages; pageNo tells them apart because it is set before the
        // request is sent.
        IllegalVo illegalVo = new Gson().fromJson(response, IllegalVo.class);
        if (illegalVo != null && illegalVo.getVios() != null && illegalVo.getVios().size() > 0) {
            // pagecount is refreshed on each non-empty page, so later pull-ups compare against the
            // server's latest total.
            pagecount = illegalVo.getPagecount();
            refreshUI(true);

            // Page 1 goes through addDatasTop and later pages are appended with addDatas.
            if (pageNo == 1) {
                commonListAdapter.addDatasTop(illegalVo.getVios());
            } else {
                commonListAdapter.addDatas(illegalVo.getVios());
            }
        } else {
            // An empty first page clears the shared list and shows the empty text; an empty later
            // page leaves the rows already loaded.
            if (pageNo == 1) {
                viosBeanList.clear();
                commonListAdapter.notifyDataSetChanged();
                refreshUI(false);
            }
        }
    }


    /*
     *  车辆违法信息查询
     */
    private void queryVehVio() {
        // Plate, plate type and engine-number fields come from the decoded key_json, and yzm is
        // passed on from it as well.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("yzm", carIiengsVoPst.getYzm());
        paramsMap.put("hphm", carIiengsVoPst.getHphm());
        paramsMap.put("hpzl", carIiengsVoPst.getHpzl());
        paramsMap.put("fdjh6", carIiengsVoPst.getFdjh6());
        paramsMap.put("sjlx", sjlx);
        paramsMap.put("pageNo", pageNo);

        // BaseCallCallback adapts the InterfaceCall to the Retrofit-style enqueue through its
        // callCallback field; success and failure receive the response body or error text.
        NetworkClient.getAPI().vehVio(NetworkClient.getBodyString(paramsMap)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String response) {
                // The refresh indicator is stopped 100 ms later, after handleResonseData has
                // already updated the list on this pass.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);
                handleResonseData(response);
            }

            @Override
            public void failure(String response) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);
                // On failure the error text is shown and the empty view replaces the list, even
                // when the failed request was for a later page.
                Utils.showToast(mContent, response);
                refreshUI(false);
            }
        }).callCallback);
    }


    /*
     * 驾驶证违法信息查询
     */
    private void queryDrvVio() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("jszh", driverLicenseVo.getJszh());
        paramsMap.put("dabh", driverLicenseVo.getDabh());
        paramsMap.put("sjlx", sjlx);
        paramsMap.put("pageNo", pageNo);

        // Same request and callback structure as queryVehVio, but keyed by the licence number and
        // archive number from the decoded DriverLicenseVo_pst.
        NetworkClient.getAPI().drvVio(NetworkClient.getBodyString(paramsMap)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String response) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);
                handleResonseData(response);
            }

            @Override
            public void failure(String response) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);
                Utils.showToast(mContent, response);
                refreshUI(false);
            }
        }).callCallback);
    }


    /*
     *  行人非机动车违法信息查询
     */
    private void queryPdsVio() {
        Map<String, Object> paramsMap = new HashMap<>();
        // The identity number of the logged-in user is the only key, so this query needs no
        // decoded request object.
        paramsMap.put("sfzh", UserManager.getInstance().getZjhm());
        paramsMap.put("sjlx", sjlx);
        paramsMap.put("pageNo", pageNo);

        NetworkClient.getAPI().xrfjVio(NetworkClient.getBodyString(paramsMap)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String response) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);

                // Responses share the IllegalVo format, so all three query kinds reuse one parser
                // and one paging rule.
                handleResonseData(response);
            }

            @Override
            public void failure(String response) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);

                Utils.showToast(mContent, response);
                refreshUI(false);
            }
        }).callCallback);
    }


    //点击查看图解 1.大弯小转(12091) 2.不礼让行人(13570) 3.黄线违停(13457) 4.左转不让直行(13131)
    private void clickDiagramGoToUrl(String wfxw) {
        String url = "";
        // Each case opens WebProgTitleActivity with a page title and the page for that violation
        // code; any other code matches no case and nothing happens.
        switch (wfxw) {
            case "12091":
                //大弯小转
                url = "http://sh.122.gov.cn/shjjappapi/page/dzz" + "/dwxz.html";
                WebProgTitleActivity.push(mContent, WebProgTitleActivity.class, "大弯小转", url);
                break;
            case "13570":
                //不礼让行人
                url = "http://sh.122.gov.cn/shjjappapi/page/dzz" + "/blr1.html";
                WebProgTitleActivity.push(mContent, WebProgTitleActivity.class, "不礼让行人", url);
                break;
            case "13457":
                //黄线违停
                url = "http://sh.122.gov.cn/shjjappapi/page/dzz" + "/hxwt.html";
                WebProgTitleActivity.push(mContent, WebProgTitleActivity.class, "黄线违停", url);
                break;
            case "13131":
                //左转不让
                url = "http://sh.122.gov.cn/shjjappapi/page/dzz" + "/zbrz.html";
                WebProgTitleActivity.push(mContent, WebProgTitleActivity.class, "左转不让直行", url);
                break;
        }
    }


    /*
     * 车辆违法信息 去处理
     */
    private void checkGoToIllegalHandle() {
        // Only verified users may start handling; others get the authentication dialog instead of
        // the server check.
        if (UserManager.getInstance().isVerifyUser()) {
            queryIllegalRecord();
        } else {
            Utils.showAuthenticateDialog(mContent);
        }
    }

    /**
     * Asks the server whether this vehicle can be handled by the current user, sending phone and
     * identity number with the vehicle fields and always page 1.
     */
    private void queryIllegalRecord() {
        // Paired with closeLoading at the start of both callbacks, so the loading view is
        // dismissed on success and on failure.
        showLoading(mContent);

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("sjhm", UserManager.getInstance().getPhone());
        paramsMap.put("sfzh", UserManager.getInstance().getZjhm());
        paramsMap.put("hphm", carIiengsVoPst.getHphm());
        paramsMap.put("hpzl", carIiengsVoPst.getHpzl());
        paramsMap.put("fdjh6", carIiengsVoPst.getFdjh6());
        paramsMap.put("isbd", BDLX);
        paramsMap.put("pageNo", 1);

        NetworkClient.getAPI().drvSur(NetworkClient.getBodyString(paramsMap)).
                enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String response) {
                        closeLoading();

                        // A null parse result shows the no-result message and stops; code 0 opens
                        // the confirmation dialog, and any other code shows the server message if
                        // there is one.
                        final VehIllegalPayVo vehIllegalVo = new Gson().fromJson(response, VehIllegalPayVo.class);
                        if (vehIllegalVo == null) {
                            Utils.showToast(mContent, getString(R.string.query_not_result));
                            return;
                        }

                        if (vehIllegalVo.getCode() == 0) {

                            // The server's msg is preferred as the dialog text, with the
                            // go_to_illegal_handle string used when msg is empty.
                            String showMsg = !TextUtils.isEmpty(vehIllegalVo.getMsg()) ? vehIllegalVo.getMsg() : getString(R.string.go_to_illegal_handle);
                            CommonDialog dialog = new CommonDialog(mContent, R.style.MyDialog);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setContent(showMsg)
                                    .setListener(new CommonDialog.OnClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            // With count 0 the confirm button only closes the
                                            // dialog; with a positive count, clrz 1 requires a
                                            // further identity check and any other clrz value
                                            // opens the handling screen directly.
                                            if (vehIllegalVo.getCount() > 0) {//该车有违法记录
                                                if (vehIllegalVo.getClrz() == 1) {//需要再认证
                                                    CommonDialog dialog2 = new CommonDialog(mContent, R.style.MyDialog);
                                                    // The second dialog cannot be cancelled and its
                                                    // cancel text is set to "", so confirming is the
                                                    // only way forward into the identity check.
                                                    dialog2.setCancelable(false);
                                                    dialog2.setContent(getString(R.string.other_car_wfcl_rz)).setCancel("").setListener(new CommonDialog.OnClickListener() {
                                                        @Override
                                                        public void onClick(Dialog dialog) {
                                                            // IdentifyUserManager is built with "1", and only
                                                            // its success callback continues to
                                                            // jumpToIllegalHandle; failure shows the error text.
                                                            IdentifyUserManager identifyUserManager = new IdentifyUserManager(mContent, "1");
                                                            identifyUserManager.setInterUpdate(new IdentifyUserManager.IdentifyResult() {
                                                                @Override
                                                                public void success(String response) {
                                                                    //认证成功
                                                                    jumpToIllegalHandle();
                                                                }

                                                                @Override
                                                                public void failure(String error) {
                                                                    Utils.showToast(mContent, error);
                                                                }
                                                            });
                                                            identifyUserManager.startIdentify();
                                                        }
                                                    }).show();
                                                } else {
                                                    jumpToIllegalHandle();
                                                }
                                            }
                                        }
                                    }).show();
                        } else {
                            if (!TextUtils.isEmpty(vehIllegalVo.getMsg())) {
                                Utils.showToast(mContent, vehIllegalVo.getMsg());
                            }
                        }
                    }

                    @Override
                    public void failure(String error) {
                        closeLoading();
                        Utils.showToast(mContent, error);
                    }

                }).callCallback);
    }

    //车辆跳到处理界面
    private void jumpToIllegalHandle() {
        // Packs the vehicle fields and BDLX into a map serialised with Gson, which NoticeActivity
        // receives as a JSON string under the vehicle_illegal_handle_from_query tag.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("hphm", carIiengsVoPst.getHphm());
        paramsMap.put("hpzlStr", carIiengsVoPst.getHpzlStr());
        paramsMap.put("hpzl", carIiengsVoPst.getHpzl());
        paramsMap.put("fdjh6", carIiengsVoPst.getFdjh6());
        paramsMap.put("bdlx", BDLX);
        NoticeActivity.push(mContent, NoticeActivity.class, "vehicle_illegal_handle_from_query", new Gson().toJson(paramsMap));
    }


    /*
     * 非机动车违法信息 去处理
     */
    private void checkGoToXrfjIllegalHandle() {
        // Verified users get a confirmation dialog that opens NoticeActivity with the
        // pedestrian_illegal_handle tag and an empty payload; others get the authentication
        // dialog.
        if (UserManager.getInstance().isVerifyUser()) {
            CommonDialog dialog = new CommonDialog(mContent, R.style.MyDialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContent(getString(R.string.go_to_xrfj_illegal_handle))
                    .setListener(new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            NoticeActivity.push(mContent, NoticeActivity.class, "pedestrian_illegal_handle", "");
                        }
                    }).show();
        } else {
            Utils.showAuthenticateDialog(mContent);
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting to 1 makes handleResonseData take the first-page path and refreshes pagecount
        // from the new response.
        pageNo = 1;
        if ("vehicle_illegal".equals(typeTag)) {//机动车违法
            queryVehVio();
        } else if ("driver_license_illegal".equals(typeTag)) {//驾驶证违法
            queryDrvVio();
        } else if ("pedestrian_illegal".equals(typeTag)) {//行人非机动车违法
            queryPdsVio();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // pageNo is raised before the check; with pagecount 3 and pageNo 3, the next pull gives 4
        // > 3, so no request is made and the no-more-data toast appears.
        pageNo += 1;
        if (pageNo <= pagecount) {
            if ("vehicle_illegal".equals(typeTag)) {// 机动车违法
                queryVehVio();
            } else if ("driver_license_illegal".equals(typeTag)) {// 驾驶证违法
                queryDrvVio();
            } else if ("pedestrian_illegal".equals(typeTag)) {//行人非机动车违法
                queryPdsVio();
            }
        } else {
            Utils.showToast(mContent, "已经没有更多数据");
            // No network callback will stop the indicator on this path, so it is stopped here
            // after 500 ms.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 500);
        }
    }

}
