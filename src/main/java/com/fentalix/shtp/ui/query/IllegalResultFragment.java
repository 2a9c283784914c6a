/*
 * Shows a paged, pull-to-refresh list of violation records for either a vehicle or a driver's
 * license, and the runtime type of key_parcelable picks which one. onStart loads page 1 once while
 * the list is empty. Pulling down resets pageNo to 1 and reloads; pulling up advances pageNo while
 * it stays within pagecount. queryVehVio and queryDrvVio post the same paging fields and share one
 * success path: it parses LlegalVo, records pagecount and isCar, and feeds the adapter.
 * fillItemData picks the status icon, fine row and photo marker from each record's clbj and jkbj
 * strings, and item clicks open photos only for vehicle results.
 */
package com.fentalix.shtp.ui.query;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.LlegalVo;
import com.fentalix.shtp.vo.vo_pst.CarIiengsVo_pst;
import com.fentalix.shtp.vo.vo_pst.DriverLicenseVo_pst;
import com.fentalix.shtp.widget.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class IllegalResultFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2{


    /**
     * Page to request next. It starts at 1, pull-up increments it before querying, and a failed
     * request rolls it back by one but never below 1.
     */
    private int pageNo=1;
    /**
     * Total pages from the last successful response. It stays 0 until one arrives, so a pull-up
     * before that takes pageNo from 1 to 2, fails the bound check and shows the no-more-data
     * toast.
     */
    private int pagecount;
    private MListView listView;
    private CommonListAdapter<LlegalVo.ViosBean> commonListAdapter;
    /**
     * List handed to the adapter at construction. onStart treats a non-empty list as already
     * loaded, and an empty first page clears it.
     */
    private List<LlegalVo.ViosBean> viosBeanList = new ArrayList<>();
    private CarIiengsVo_pst carIiengsVoPst;
    private DriverLicenseVo_pst driverLicenseVo;

    /**
     * Set true after a vehicle query succeeds and false after a license query succeeds. It gates
     * both the photo marker in each row and opening the photo screen on click.
     */
    private boolean isCar = false;

    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        mViewRoot = inflater.inflate(R.layout.fragment_mlistview, null);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs here, before onStart starts a query, so listView and commonListAdapter
        // exist by the time the first response arrives.
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skip reloading when records are already shown, so restarting the fragment keeps the
        // current pages and paging position.
        if (!viosBeanList.isEmpty()) {
            return;
        }

        // The parcelable's runtime type selects the query. Any other type leaves the list empty
        // and sends no request.
        if (key_parcelable instanceof CarIiengsVo_pst) {
            carIiengsVoPst = (CarIiengsVo_pst) key_parcelable;
            queryVehVio();
        } else if(key_parcelable instanceof DriverLicenseVo_pst){
            driverLicenseVo = (DriverLicenseVo_pst) key_parcelable;
            queryDrvVio();
        }
    }

    private void initViews(){
        listView = (MListView) findViewById(R.id.listView);
        initListAdapter();
        listView.setAdapter(commonListAdapter);
        listView.setOnRefreshListener(this);
        // Mode BOTH enables pull-down, handled in onPullDownToRefresh, and pull-up, handled in
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                LlegalVo.ViosBean viosBean = (LlegalVo.ViosBean) parent.getAdapter().getItem(position);
                // Photos open only for a vehicle result whose clbj is "未处理" and whose xh is
                // non-empty. The xh value is passed to IllegalPicShowActivity along with the
                // screen title.
                if(viosBean!=null&&viosBean.getClbj().equals("未处理")&&isCar){
                    String xh=viosBean.getXh();
                    if(!TextUtils.isEmpty(xh)) {
                        IllegalPicShowActivity.push(mContent, IllegalPicShowActivity.class, "违法照片", xh);
                    }
                }

            }
        });
    }


    private void initListAdapter(){

        commonListAdapter = new CommonListAdapter<LlegalVo.ViosBean>(mContent, R.layout.item_illegal_query,viosBeanList) {
            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position, LlegalVo.ViosBean item) {

                viewHolder.setTextForTextView(R.id.illegal_time,item.getWfsj());
                viewHolder.setTextForTextView(R.id.illegal_location,item.getWfdz());
                viewHolder.setTextForTextView(R.id.illegal_action,item.getWfms());


                // When key_bundle_flags is "3", the decision row is shown and its number blanked
                // here; only the unpaid branch below writes a jdsbh into it.
                if("3".equals(key_bundle_flags)){
                    viewHolder.setVisibility(R.id.decide_layout,View.VISIBLE);
                    viewHolder.setTextForTextView(R.id.decide_num,"");
                }else{
                    viewHolder.setVisibility(R.id.decide_layout,View.GONE);
                }

                String clbj = item.getClbj();
                String jkdk = item.getJkbj();
                ImageView imageView = (ImageView) viewHolder
                        .getContentView().findViewById(R.id.status_icon);
                // "未处理" sets its icon, hides the fine row and, for vehicles, shows the photo
                // marker. "已处理" branches further on jkbj. Any other clbj value leaves the icon and
                // visibilities as they were on the row.
                if(clbj.equals("未处理")){
                    imageView.setImageResource(R.drawable.illegal_weichuli);
                    viewHolder.setVisibility(R.id.fakuan_layout,View.GONE);
                    if(isCar){
                        viewHolder.setVisibility(R.id.picture_icon,View.VISIBLE);
                    }
                }else if(clbj.equals("已处理")){

                    if(jkdk.equals("未缴款")){
                        imageView.setImageResource(R.drawable.illegal_weijiaokuan);
                        viewHolder.setVisibility(R.id.fakuan_layout,View.VISIBLE);
                        viewHolder.setVisibility(R.id.picture_icon,View.GONE);

                        String fkej;

                        // An empty or null fkje shows as "0元"; otherwise the raw amount gets the
                        // suffix, so "200" becomes "200元".
                        if(TextUtils.isEmpty(item.getFkje())){
                            fkej = "0" + "元";
                        }else{
                            fkej = item.getFkje() + "元";
                        }

                        viewHolder.setTextForTextView(R.id.bli_txt,fkej);

                        // The decision number is filled only under the same "3" flag that made its
                        // row visible above.
                        if("3".equals(key_bundle_flags)){
                            viewHolder.setTextForTextView(R.id.decide_num,item.getJdsbh());
                        }

                    }else if(jkdk.equals("已缴款")){
                        imageView.setImageResource(R.drawable.illegal_yijiaokuan);
                        viewHolder.setVisibility(R.id.fakuan_layout,View.GONE);
                        viewHolder.setVisibility(R.id.picture_icon,View.GONE);
                    }else if(jkdk.equals("无需缴款")){
                        imageView.setImageResource(R.drawable.illegal_weichuli);
                        viewHolder.setVisibility(R.id.fakuan_layout,View.GONE);
                        viewHolder.setVisibility(R.id.picture_icon,View.GONE);
                    }
                }
            }
        };
    }


    /**
     * Posts the vehicle fields, key_bundle_flags as sjlx and the current pageNo to vehVio, then
     * handles the reply in the InterfaceCall given to BaseCallCallback.
     */
    private void queryVehVio() {
        Map<String,Object> map = new HashMap<>();
        map.put("yzm",carIiengsVoPst.getYzm());
        map.put("hphm",carIiengsVoPst.getHphm());
        map.put("hpzl",carIiengsVoPst.getHpzl());
        map.put("fdjh6",carIiengsVoPst.getFdjh6());
        map.put("sjlx",key_bundle_flags);
        map.put("pageNo",pageNo);

        Call<ResponseBody> call = NetworkClient.getAPI().vehVio(NetworkClient.getBodyString(map));

        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {

            @Override
            public void success(String message) {
                // The refresh indicator is stopped 100 ms later on the list's message queue, on
                // success and on failure alike.
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);
                // If parsing yields null, pagecount, isCar and the list all stay unchanged.
                LlegalVo llegalVo = new Gson().fromJson(message, LlegalVo.class);
                if(llegalVo!=null) {
                    pagecount = llegalVo.getPagecount();
                    isCar=true;
                    if (llegalVo.getVios() != null && llegalVo.getVios().size() > 0) {
                        // Page 1 and later pages go through different adapter calls. An empty page
                        // 1 instead clears viosBeanList and redraws, while an empty later page
                        // changes nothing.
                        if (pageNo == 1) {
                            commonListAdapter.addDatasTop(llegalVo.getVios());
                        } else {
                            commonListAdapter.addDatas(llegalVo.getVios());
                        }
                    } else {
                        if (pageNo == 1) {
                            viosBeanList.clear();
                            commonListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void failure(String message) {
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);

                // Undo the pull-up increment so the next pull-up asks for the same page again; for
                // example, a failure on page 3 leaves pageNo at 2.
                if (pageNo > 1) {
                    pageNo--;
                }
                Utils.showToast(mContent,message);
            }
        }).callCallback);
    }

    /**
     * Same flow as queryVehVio, but posts jszh and dabh to drvVio and sets isCar false on success.
     */
    private void queryDrvVio() {

        Map<String,Object> map = new HashMap<>();
        map.put("jszh", driverLicenseVo.getJszh());
        map.put("dabh",driverLicenseVo.getDabh());
        map.put("sjlx",key_bundle_flags);
        map.put("pageNo",pageNo);

        Call<ResponseBody> call = NetworkClient.getAPI().drvVio(NetworkClient.getBodyString(map));

        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {

            @Override
            public void success(String message) {
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);

                LlegalVo llegalVo = new Gson().fromJson(message, LlegalVo.class);
                if(llegalVo!=null) {
                    pagecount = llegalVo.getPagecount();
                    isCar=false;
                    if (llegalVo.getVios() != null && llegalVo.getVios().size() > 0) {

                        if (pageNo == 1) {
                            commonListAdapter.addDatasTop(llegalVo.getVios());
                        } else {
                            commonListAdapter.addDatas(llegalVo.getVios());
                        }

                    } else {
                        if (pageNo == 1) {
                            viosBeanList.clear();
                            commonListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void failure(String message) {
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 100);

                if (pageNo > 1) {
                    pageNo--;
                }
                Utils.showToast(mContent, message);
            }
        }).callCallback);


    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down always restarts at page 1, for whichever query type key_parcelable selects.
        pageNo=1;
        if (key_parcelable instanceof CarIiengsVo_pst) {
            queryVehVio();
        } else if(key_parcelable instanceof DriverLicenseVo_pst){
            queryDrvVio();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (key_parcelable instanceof CarIiengsVo_pst) {

            // pageNo advances before the bound check. With pagecount 3 and pageNo 3 it becomes 4
            // and fails the check, so only the no-more-data toast and a 500 ms delayed stop of the
            // indicator follow.
            pageNo++;
            if (pageNo <= pagecount) {
                queryVehVio();
            } else {
                Utils.showToast(mContent, "已经没有更多数据");
                listView.postDelayed(new Runnable() {

                    @Override
                        public void run() {
                        listView.onRefreshComplete();

                        }
                    }, 500);
            }
        } else if(key_parcelable instanceof DriverLicenseVo_pst){
            // Same paging rule as above, applied to license results.
            pageNo++;
            if (pageNo <= pagecount) {
                queryDrvVio();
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
