/*
 * Shows the results of one query, for either a CarIiengsVo_pst or a DriverLicenseVo_pst parsed
 * from key_json, on four PagerFragment pages in a MyViewPager with four tab TextViews above it.
 * key_bundle_flags decides which object is built; the same object goes to all four fragments, each
 * with a different sjlx string, and two count requests fill tv_wcl_num and tv_yclwjk_num. Tapping
 * a tab moves the pager through onClick, and every page change, by tap or swipe, recolours the
 * tabs through selectedPage. resultAll, resultUntreated, resultUnpaid and resultPayok map to pages
 * 0 to 3, in the same order as flist.
 */
package com.fentalix.shtp.ui.infoquery.search;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.vo.vo_pst.CarIiengsVo_pst;
import com.fentalix.shtp.vo.vo_pst.DriverLicenseVo_pst;
import com.fentalix.shtp.widget.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class LlegalResultActivity extends UiBaseActivity {

    /**
     * These four values are compared with key_bundle_flags in onAfterCreate: Tag_1 and Tag_3 take
     * the CarIiengsVo_pst path, and Tag_2 and Tag_4 take the DriverLicenseVo_pst path.
     */
    public static final String Tag_1 = "CarLlegalQueryActivity_";
    public static final String Tag_2 = "PeopleLlegalQueryActivity";
    public static final String Tag_3 = "VehicleActivity";
    public static final String Tag_4 = "DriverLicenseActivity";

    @Bind(R.id.result_all)
    TextView resultAll;

    @Bind(R.id.result_untreated)
    TextView resultUntreated;

    @Bind(R.id.result_unpaid)
    TextView resultUnpaid;

    @Bind(R.id.result_payok)
    TextView resultPayok;

    @Bind(R.id.remarks)
    TextView remarks;

    @Bind(R.id.tv_wcl_num)
    TextView tv_wcl_num;

    @Bind(R.id.tv_yclwjk_num)
    TextView tv_yclwjk_num;


    /**
     * Holds the four page fragments in tab order; Madpter keeps a reference to this same list, not
     * a copy.
     */
    ArrayList<Fragment> flist = new ArrayList<>();
    /**
     * WCL and YCLWJK are the sjlx values for the two count requests, and their replies are routed
     * by comparing sjlx with them, so "2" fills tv_wcl_num and "3" fills tv_yclwjk_num.
     */
    private final  String WCL = "2";
    private final  String YCLWJK = "3";
    private final  String WCJ = "2";
    private final  String WJK = "3";


    CarIiengsVo_pst carIiengsVo;
    DriverLicenseVo_pst driverLicenseVo;
    MyViewPager info_pager;

    private Fragment mFragment1, mFragment2, mFragment3, mFragment4;


    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_llegal_result);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());

        // Each branch builds the toolbar title, the four fragments and the two count requests from
        // the object it parses.
        if (key_bundle_flags.equals(Tag_1) || key_bundle_flags.equals(Tag_3)) {
            carIiengsVo = new Gson().fromJson(key_json, CarIiengsVo_pst.class);
            String hphm = carIiengsVo.getHphm();
            String hpzl = carIiengsVo.getHpzlStr();
            // For example, a getHphm() of A123 and a getHpzlStr() of B give the title A123(B)
            // followed by the fixed suffix.
            setToobar_title(hphm + "(" + hpzl + ")" + "违法记录");

            mFragment1 = PagerFragment.push(new PagerFragment(),
                    String.valueOf(Constant.sjlx_1), carIiengsVo);
            mFragment2 = PagerFragment.push(new PagerFragment(),
                    String.valueOf(Constant.sjlx_2), carIiengsVo);
            mFragment3 = PagerFragment.push(new PagerFragment(),
                    String.valueOf(Constant.sjlx_3), carIiengsVo);
            mFragment4 = PagerFragment.push(new PagerFragment(),
                    String.valueOf(Constant.sjlx_4), carIiengsVo);

            vehVioCount(carIiengsVo, WCL);
            vehVioCount(carIiengsVo, YCLWJK);
        } else if (key_bundle_flags.equals(Tag_2) || key_bundle_flags.equals(Tag_4)) {

            driverLicenseVo = new Gson().fromJson(
                    key_json, DriverLicenseVo_pst.class);
            String drverCode = driverLicenseVo.getJszh();

            // Masks the last six characters: for an 18-character value, positions 12 to 17 become
            // ******. The value needs at least six characters, because a negative start index
            // makes StringBuilder.replace throw.
            StringBuilder sb = new StringBuilder(drverCode);
            String type = sb.replace(drverCode.length() - 6, drverCode.length(), "******").toString();

            setToobar_title("驾驶证" + type + "违法信息");

            mFragment1 = PagerFragment.push(new PagerFragment(),
                    String.valueOf(Constant.sjlx_1), driverLicenseVo);
            mFragment2 = PagerFragment.push(new PagerFragment(),
                    String.valueOf(Constant.sjlx_2), driverLicenseVo);
            mFragment3 = PagerFragment.push(new PagerFragment(),
                    String.valueOf(Constant.sjlx_3), driverLicenseVo);
            mFragment4 = PagerFragment.push(new PagerFragment(),
                    String.valueOf(Constant.sjlx_4), driverLicenseVo);
            drvVioCount(driverLicenseVo, WCL);
            drvVioCount(driverLicenseVo, YCLWJK);

            // Only the licence path relabels the last two tabs and sets the remarks text; the
            // vehicle path leaves them as they were.
            resultUnpaid.setText("未缴款");
            resultPayok.setText("已缴款");
            remarks.setText(getResources().getText(R.string.remarks_careful));
        }
        // Adding the fragments in this order makes flist indices 0 to 3 match the pager indices
        // used by onClick and selectedPage.
        flist.add(mFragment1);
        flist.add(mFragment2);
        flist.add(mFragment3);
        flist.add(mFragment4);
        info_pager = (MyViewPager) findViewById(R.id.info_pager);
        info_pager.setPagingEnabled(true);
        info_pager.setAdapter(new Madpter(getSupportFragmentManager(), flist));
        // With a limit of 1 the ViewPager keeps the page on each side of the current one created,
        // so neighbouring fragments start their own requests before they are shown.
        info_pager.setOffscreenPageLimit(1);
        // The tabs are recoloured here rather than in onClick, so swipes update them too.
        info_pager.setOnPageChangeListener(new MyOnPageChangeListener());


    }

    @Override
    @OnClick({R.id.result_all, R.id.result_untreated, R.id.result_unpaid, R.id.result_payok})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.result_all:
                info_pager.setCurrentItem(0);
                break;
            case R.id.result_untreated:
                info_pager.setCurrentItem(1);
                break;
            case R.id.result_unpaid:
                info_pager.setCurrentItem(2);
                break;
            case R.id.result_payok:
                info_pager.setCurrentItem(3);
                break;
        }

    }

    /**
     * Serves the prebuilt fragments by position; FragmentPagerAdapter calls getItem only for a
     * position whose fragment it does not already hold, and getCount is the list size, which is
     * four here.
     */
    class Madpter extends FragmentPagerAdapter {
        ArrayList<Fragment> list;

        public Madpter(FragmentManager fm, ArrayList<Fragment> mlist) {
            super(fm);
            this.list = mlist;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            LlegalResultActivity.this.selectedPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Gives the tab at position the result_text colour and the other three black; a position
     * outside 0 to 3 changes nothing.
     */
    private void selectedPage(int position) {
        switch (position) {
            case 0:
                resultAll.setTextColor(getResources().getColor(R.color.result_text));
                resultUntreated.setTextColor(getResources().getColor(R.color.black));
                resultUnpaid.setTextColor(getResources().getColor(R.color.black));
                resultPayok.setTextColor(getResources().getColor(R.color.black));
                break;
            case 1:
                resultAll.setTextColor(getResources().getColor(R.color.black));
                resultUntreated.setTextColor(getResources().getColor(R.color.result_text));
                resultUnpaid.setTextColor(getResources().getColor(R.color.black));
                resultPayok.setTextColor(getResources().getColor(R.color.black));
                break;
            case 2:
                resultAll.setTextColor(getResources().getColor(R.color.black));
                resultUntreated.setTextColor(getResources().getColor(R.color.black));
                resultUnpaid.setTextColor(getResources().getColor(R.color.result_text));
                resultPayok.setTextColor(getResources().getColor(R.color.black));
                break;
            case 3:
                resultAll.setTextColor(getResources().getColor(R.color.black));
                resultUntreated.setTextColor(getResources().getColor(R.color.black));
                resultUnpaid.setTextColor(getResources().getColor(R.color.black));
                resultPayok.setTextColor(getResources().getColor(R.color.result_text));
                break;
        }
    }

    /**
     * Posts one count request for the vehicle with the given sjlx and writes the reply's count
     * field into the matching label; a failure is ignored and leaves the label unchanged.
     */
    private void vehVioCount(CarIiengsVo_pst carIiengsVo, final String sjlx) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("hphm", carIiengsVo.getHphm());
        map.put("hpzl", carIiengsVo.getHpzl());
        map.put("fdjh6", carIiengsVo.getFdjh6());
        map.put("sjlx", sjlx);
        // The request runs asynchronously, so the two calls from onAfterCreate may answer in
        // either order; each callback picks its label from its own captured sjlx.
        Call<ResponseBody> call = NetworkClient.getAPI().vehVioCount(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // getString throws JSONException when count is missing; that is caught below
                    // and the label keeps its old text. A count of 5 gives 共5条.
                    String count = jsonObject.getString("count");
                    if (sjlx.equals(WCL)) {
                        tv_wcl_num.setText("共" + count + "条");
                    } else if (sjlx.equals(YCLWJK)) {
                        tv_yclwjk_num.setText("共" + count + "条");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(String message) {
            }

        }).callCallback);

    }

    /**
     * Works like vehVioCount but is keyed by the getJszh() and getDabh() values and sent to
     * drvVioCount; the reply is handled the same way.
     */
    private void drvVioCount(DriverLicenseVo_pst driverLicenseVo, final String sjlx) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("jszh", driverLicenseVo.getJszh());
        map.put("dabh", driverLicenseVo.getDabh());
        map.put("sjlx", sjlx);
        Call<ResponseBody> call = NetworkClient.getAPI().drvVioCount(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String count = jsonObject.getString("count");
                    if (sjlx.equals(WCL)) {
                        tv_wcl_num.setText("共" + count + "条");
                    } else if (sjlx.equals(YCLWJK)) {
                        tv_yclwjk_num.setText("共" + count + "条");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(String message) {
            }

        }).callCallback);
    }
}
