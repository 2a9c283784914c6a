/*
 * Shows one page of violation rows in a pull-to-refresh MListView and loads them from the server
 * one page at a time. onActivityCreated reads the query object from key_valueBundle and sends the
 * first request; vehicle objects go to vehVio and licence objects to drvVio, each with
 * key_bundle_flags as sjlx. pageNo tracks the page last asked for and pagecount the total the
 * server last reported. Pull-down restarts at Constant.pageNo, and pull-up asks for the next page
 * until pagecount is passed. A failed request steps pageNo back so the same page is asked for
 * again.
 */
package com.fentalix.shtp.ui.infoquery.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.TextStringUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.IllegalVo;
import com.fentalix.shtp.vo.vo_pst.CarIiengsVo_pst;
import com.fentalix.shtp.vo.vo_pst.DriverLicenseVo_pst;
import com.fentalix.shtp.widget.MListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class PagerFragment extends UiBaseFragment
        implements PullToRefreshBase.OnRefreshListener2 {


    private MListView listView;

    /**
     * pageNo starts at 1 but is reset to Constant.pageNo before the first request; pagecount stays
     * 0 until a reply arrives, so a pull-up before any reply finds no further page.
     */
    private int pageNo = 1;
    private int pagecount;

    private DriverLicenseVo_pst driverLicenseVo;
    private CarIiengsVo_pst carIiengsVoPst;


    private CommonListAdapter<IllegalVo.ViosBean> commonListAdapter;


    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflating with a null parent means the root of mlistview gets no layout parameters from
        // a parent.
        mViewRoot = inflater.inflate(R.layout.mlistview, null);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (MListView) findViewById(R.id.listView);


        listView.setOnRefreshListener(this);
        // BOTH lets a pull-down reload from Constant.pageNo and a pull-up fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // Both the first load and pull-down start from Constant.pageNo, so the rollback in failure
        // never goes below this value.
        pageNo = Constant.pageNo;

        // Only a CarIiengsVo_pst or a DriverLicenseVo_pst starts a load; with any other
        // key_valueBundle the list stays empty.
        if (key_valueBundle instanceof CarIiengsVo_pst) {
            carIiengsVoPst = (CarIiengsVo_pst) key_valueBundle;
            initviewsVehVio(pageNo);

        } else if (key_valueBundle instanceof DriverLicenseVo_pst) {
            driverLicenseVo = (DriverLicenseVo_pst) key_valueBundle;
            initviewsDrvVio(pageNo);
        }

    }

    private void initviewsVehVio(final int page) {
        //违法信息
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("hphm", carIiengsVoPst.getHphm());
        map.put("hpzl", carIiengsVoPst.getHpzl());
        map.put("fdjh6", carIiengsVoPst.getFdjh6());
        // key_bundle_flags is sent as sjlx, so the four pages built for one query differ only in
        // this value and in the page number.
        map.put("sjlx", key_bundle_flags);
        map.put("pageNo", page);

        Call<ResponseBody> call = NetworkClient.getAPI().vehVio(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {

                IllegalVo llegalVo = new Gson().fromJson(message, IllegalVo.class);
                if (llegalVo != null) {
                    // pagecount is overwritten by every parsed reply, including an empty one, and
                    // it bounds the next pull-up.
                    pagecount = llegalVo.getPagecount();
                    List<IllegalVo.ViosBean> viosBeanList = llegalVo.getVios();
                    // An empty or missing list leaves the adapter and its rows untouched; the
                    // refresh indicator is still closed below.
                    if (viosBeanList != null && viosBeanList.size() > 0) {
                        // This tests the field pageNo, not the page argument. A first-page reply
                        // rebuilds the adapter, and any later page is appended.
                        if (pageNo == 1) {
                            if (commonListAdapter == null) {
                                initListView(viosBeanList);
                            } else {
                                initListView(viosBeanList);
                            }
                        } else {
                            commonListAdapter.addDatas(viosBeanList);
                        }
                    }
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void failure(String message) {
                Log.d(getSimpleName(), "message:" + message);
                // Undoes the increment from onPullUpToRefresh: if page 3 fails, pageNo goes back
                // to 2, so the next pull-up asks for page 3 again. A failed first load stays at
                // Constant.pageNo.
                if (pageNo > Constant.pageNo) {
                    pageNo--;
                }
                listView.onRefreshComplete();
            }
        }).callCallback);

    }

    /**
     * Mirrors initviewsVehVio for a DriverLicenseVo_pst: it is keyed by the getJszh() and
     * getDabh() values, sent to drvVio, and uses the same paging and rollback, but it does not log
     * failures.
     */
    private void initviewsDrvVio(int page) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("jszh", driverLicenseVo.getJszh());
        map.put("dabh", driverLicenseVo.getDabh());
        map.put("sjlx", key_bundle_flags);
        map.put("pageNo", page);

        Call<ResponseBody> call = NetworkClient.getAPI().drvVio(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                IllegalVo llegalVo = new Gson().fromJson(message, IllegalVo.class);
                if (llegalVo != null) {
                    pagecount = llegalVo.getPagecount();
                    List<IllegalVo.ViosBean> viosBeanList = llegalVo.getVios();
                    if (viosBeanList != null && viosBeanList.size() > 0) {
                        if (pageNo == 1) {
                            if (commonListAdapter == null) {
                                initListView(viosBeanList);
                            } else {
                                initListView(viosBeanList);
                            }
                        } else {
                            commonListAdapter.addDatas(viosBeanList);
                        }
                    }
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void failure(String message) {
                if (pageNo > Constant.pageNo) {
                    pageNo--;
                }
                listView.onRefreshComplete();
            }
        }).callCallback);

    }

    /**
     * The adapter is rebuilt on every non-empty first-page reply; later pages only add rows to it.
     */
    private void initListView(List<IllegalVo.ViosBean> viosBeanList) {

        // Each row shows the time, place and description fields, then picks the status icon from
        // getClbj() and, when that is 已处理, from getJkbj().
        commonListAdapter = new CommonListAdapter<IllegalVo.ViosBean>(mContent, R.layout.illegal_itme2, viosBeanList) {
            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position, IllegalVo.ViosBean item) {
                viewHolder.setTextForTextView(R.id.illegal_tiem, "违法时间：" + item.getWfsj());
                viewHolder.setTextForTextView(R.id.illegal_location, item.getWfdz());
                viewHolder.setTextForTextView(R.id.illegal_action, item.getWfms());
                String clbj = item.getClbj();//处理标记
                String jkdk = item.getJkbj();//缴款标识
                ImageView imageView = (ImageView) viewHolder.getContentView().findViewById(R.id.status_icon);
                // 未处理 shows the illegal_weichuli icon and hides the fine line; a clbj value other
                // than the two handled ones changes neither the icon nor the fine line.
                if (clbj.equals("未处理")) {
                    imageView.setImageResource(R.drawable.illegal_weichuli);
                    viewHolder.setVisibility(R.id.bli_txt, View.GONE);

                } else if (clbj.equals("已处理")) {

                    if (jkdk.equals("未缴款")) {
                        imageView.setImageResource(R.drawable.illegal_weijiaokuan);

                        viewHolder.setVisibility(R.id.bli_txt, View.VISIBLE);
                        String ss;
                        // A null or empty amount is shown as 0, so the line always ends in 元.
                        if (TextUtils.isEmpty(item.getFkje())) {
                            ss = "罚款：0元";
                        } else {
                            ss = "罚款：" + item.getFkje() + "元";
                        }
                        // The range passed starts at index 3, just past the three-character prefix
                        // 罚款：, and ends at the string length; for an amount of 200 the text
                        // 罚款：200元 gives the range 3 to 7, which covers 200元, with the orangered_ed
                        // colour.
                        CharSequence charSequence = TextStringUtil.setAtContent(ss, 3, ss.length(), mContent.getResources().getColor(R.color.orangered_ed));
                        viewHolder.setTextForTextView(R.id.bli_txt, charSequence);
                    } else if (jkdk.equals("已缴款")) {
                        imageView.setImageResource(R.drawable.illegal_yijiaokuan);

                        viewHolder.setVisibility(R.id.bli_txt, View.VISIBLE);
                        String ss;
                        if (TextUtils.isEmpty(item.getFkje())) {
                            ss = "罚款：0元";
                        } else {
                            ss = "罚款：" + item.getFkje() + "元";
                        }
                        CharSequence charSequence = TextStringUtil.setAtContent(ss, 3, ss.length(), mContent.getResources().getColor(R.color.orangered_ed));
                        viewHolder.setTextForTextView(R.id.bli_txt, charSequence);


                    } else if (jkdk.equals("无需缴款")) {
                        // 无需缴款 reuses the illegal_weichuli icon and hides the fine line, as in the
                        // 未处理 case.
                        imageView.setImageResource(R.drawable.illegal_weichuli);
                        viewHolder.setVisibility(R.id.bli_txt, View.GONE);


                    }


                }


            }
        };
        // Setting a new adapter replaces every row shown, which is how a first-page reply clears
        // the rows of earlier pages.
        listView.setAdapter(commonListAdapter);
    }

    /**
     * Starts again from Constant.pageNo, so the first-page reply goes through the branch that rebuilds
     * the list.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (key_valueBundle instanceof CarIiengsVo_pst) {
            pageNo = Constant.pageNo;
            initviewsVehVio(pageNo);
        } else if (key_valueBundle instanceof DriverLicenseVo_pst) {
            pageNo = Constant.pageNo;
            initviewsDrvVio(pageNo);
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        if (key_valueBundle instanceof CarIiengsVo_pst) {
            // pageNo is raised before the check. With pagecount 3 and pageNo 2, pageNo becomes 3
            // and page 3 is requested; the next pull-up makes it 4, which is above pagecount, so
            // no request is sent and the toast shows.
            pageNo++;

            if (pageNo <= pagecount) {
                initviewsVehVio(pageNo);
            } else {
                Utils.showToast(mContent, "已经没有更多数据");
                // onRefreshComplete is posted 500 ms later instead of being called inside this
                // refresh callback, so the indicator closes after a short delay when there is
                // nothing to load.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500);
            }

        } else if (key_valueBundle instanceof DriverLicenseVo_pst) {
            pageNo++;

            if (pageNo <= pagecount) {
                initviewsDrvVio(pageNo);
            } else {
                Utils.showToast(mContent, "已经没有更多数据 ");
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500);
            }
        }
    }
}
