/*
 * Shows the violation records of one vehicle or one driver's licence in four swipeable tabs: all,
 * untreated, unpaid and paid. key_bundle_flags picks the subject. Tag_1 or Tag_3 parse key_json as
 * CarIiengsVo_pst, and Tag_2 or Tag_4 parse it as DriverLicenseVo_pst. Each tab is an
 * IllegalResultFragment that gets its sjlx value and the parsed object. Two count requests, for
 * sjlx "2" and "3", fill the untreated and unpaid totals. Clicking a tab label moves the pager,
 * and each page change recolours the labels through selectedPage, so the label order, the flist
 * order and the pager indexes must stay in step.
 */
package com.fentalix.shtp.ui.query;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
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

public class IllegalResultActivity extends BaseActivity {

    private static final String TAG = "IllegalResultActivity";


    /**
     * 全部
     */
    private TextView resultAll;
    /**
     * 未处理
     */
    private TextView resultUntreated;
    /**
     * 未缴款
     */
    private TextView resultUnpaid;
    /**
     * 已缴款
     */
    private TextView resultPayok;


    /**
     * Fragments for pager positions 0 to 3, in the same order as the sjlx_1 to sjlx_4 filters.
     */
    private Fragment mFragment1;
    private Fragment mFragment2;
    private Fragment mFragment3;
    private Fragment mFragment4;

    /**
     * tv_wcl_num shows the sjlx "2" count and tv_yclwjk_num the sjlx "3" count, for both vehicles
     * and licences.
     */
    private TextView tv_wcl_num;
    private TextView tv_yclwjk_num;

    private TextView remarks;


    /**
     * 违法查询
     */
    public static final String Tag_1 = "QueryVehicleIllegalActivity";//车辆
    public static final String Tag_2 = "QueryDriverLicenseIllegalActivity";//驾驶证
    /**
     * 我的车驾
     */
    public static final String Tag_3 = "MyVehicleInfoActivity";//车辆
    public static final String Tag_4 = "MyDriverLicenseInfoActivity";//驾驶证


    /**
     * 案件状态筛选："全部"、"未处理"、"未缴款"和"已缴款"。
     * <p>
     * 1-"全部"（过字和已处理交款的），2- 过字，3- 录入，4- 已处理交款。
     */

    public static int sjlx_1 = 1;//"全部"
    /**
     * These are passed to the fragments through String.valueOf, so sjlx_2 and sjlx_3 become the
     * same strings "2" and "3" that the count constants hold.
     */
    public static int sjlx_2 = 2;// 过字  "未处理"
    public static int sjlx_3 = 3;// 录入  "未缴款"
    public static int sjlx_4 = 4;// 已处理交款  "已缴款"


    ArrayList<Fragment> flist = new ArrayList<>();
    MyViewPager info_pager;

    /**
     * The callbacks compare the sjlx they were given against these strings to decide which total
     * label to fill.
     */
    private final String WCL = "2";
    private final String YCLWJK = "3";

    /**
     * They hold the same values as WCL and YCLWJK, so licence totals land in the same two labels
     * as vehicle totals.
     */
    private final String WCJ = "2";
    private final String WJK = "3";


    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_illegal_result);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        initViews();
    }


    private void initViews() {
        tv_wcl_num = (TextView) findViewById(R.id.tv_wcl_num);
        tv_yclwjk_num = (TextView) findViewById(R.id.tv_yclwjk_num);

        resultAll = (TextView) findViewById(R.id.result_all);
        resultAll.setOnClickListener(this);
        resultUntreated = (TextView) findViewById(R.id.result_untreated);
        resultUntreated.setOnClickListener(this);
        resultUnpaid = (TextView) findViewById(R.id.result_unpaid);
        resultUnpaid.setOnClickListener(this);
        resultPayok = (TextView) findViewById(R.id.result_payok);
        resultPayok.setOnClickListener(this);

        remarks = (TextView) findViewById(R.id.remarks);

        // equals is called on key_bundle_flags, so it must be non-null here.
        if (key_bundle_flags.equals(Tag_1) || key_bundle_flags.equals(Tag_3)) {//车辆

            CarIiengsVo_pst carIiengsVo = new Gson().fromJson(key_json, CarIiengsVo_pst.class);
            // For example, a plate hphm "A12345" with type text "小型汽车" gives the title
            // "A12345(小型汽车)违法记录".
            setToobar_title(carIiengsVo.getHphm() + "(" + carIiengsVo.getHpzlStr() + ")" + "违法记录");

            mFragment1 = IllegalResultFragment.push(new IllegalResultFragment(), String.valueOf(sjlx_1), carIiengsVo);
            mFragment2 = IllegalResultFragment.push(new IllegalResultFragment(), String.valueOf(sjlx_2), carIiengsVo);
            mFragment3 = IllegalResultFragment.push(new IllegalResultFragment(), String.valueOf(sjlx_3), carIiengsVo);
            mFragment4 = IllegalResultFragment.push(new IllegalResultFragment(), String.valueOf(sjlx_4), carIiengsVo);

            // The two requests run independently, and each callback fills only its own label, so
            // they may finish in either order.
            vehVioCount(carIiengsVo, WCL);
            vehVioCount(carIiengsVo, YCLWJK);

        } else if (key_bundle_flags.equals(Tag_2) || key_bundle_flags.equals(Tag_4)) {//驾驶证

            DriverLicenseVo_pst driverLicenseVo = new Gson().fromJson(key_json, DriverLicenseVo_pst.class);


            String drverCode = driverLicenseVo.getJszh();
            StringBuilder sb = new StringBuilder(drverCode);
            // Replaces the last six characters with asterisks; an 18-character number keeps its
            // first 12. A number shorter than six characters makes the start index negative, and
            // replace then throws StringIndexOutOfBoundsException.
            String type = sb.replace(drverCode.length() - 6, drverCode.length(), "******").toString();
            setToobar_title("驾驶证" + type + "违法信息");


            mFragment1 = IllegalResultFragment.push(new IllegalResultFragment(), String.valueOf(sjlx_1), driverLicenseVo);
            mFragment2 = IllegalResultFragment.push(new IllegalResultFragment(), String.valueOf(sjlx_2), driverLicenseVo);
            mFragment3 = IllegalResultFragment.push(new IllegalResultFragment(), String.valueOf(sjlx_3), driverLicenseVo);
            mFragment4 = IllegalResultFragment.push(new IllegalResultFragment(), String.valueOf(sjlx_4), driverLicenseVo);

            drvVioCount(driverLicenseVo, WCJ);
            drvVioCount(driverLicenseVo, WJK);
            // The remark text is set only in the licence branch.
            remarks.setText(getResources().getText(R.string.remarks_careful));
        }

        // The order of insertion fixes each fragment's page index, and onClick and selectedPage
        // use the same indexes.
        flist.add(mFragment1);
        flist.add(mFragment2);
        flist.add(mFragment3);
        flist.add(mFragment4);

        info_pager = (MyViewPager) findViewById(R.id.info_pager);
        // 允许滑动
        info_pager.setPagingEnabled(true);
        // 绑定适配器
        info_pager.setAdapter(new Madpter(getSupportFragmentManager(), flist));

        // Keeps one page on each side of the current one alive, so adjacent tabs stay attached
        // while the user swipes.
        info_pager.setOffscreenPageLimit(1);
        // 监听
        info_pager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The label ids map to pages 0 to 3, matching the order of flist.
        switch (view.getId()) {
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
     * Serves fragments from the list built in initViews and creates none itself, so getCount is
     * always the list's size.
     */
    class Madpter extends FragmentPagerAdapter {

        ArrayList<Fragment> list;

        public Madpter(FragmentManager fm, ArrayList<Fragment> mlist) {
            super(fm);
            list = mlist;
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

    /**
     * Only onPageSelected acts; both swiping and the setCurrentItem calls in onClick trigger it.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            selectedPage(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    /**
     * The label at the given position turns result_text and the other three turn black; positions
     * outside 0 to 3 leave all colours unchanged.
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
     * 统计指定条件的车辆相关讯息个数
     */
    private void vehVioCount(CarIiengsVo_pst carIiengsVo, final String sjlx) {

        Map<String, Object> map = new HashMap();

        map.put("hphm", carIiengsVo.getHphm());//号牌号码
        map.put("hpzl", carIiengsVo.getHpzl());//号牌种类
        map.put("fdjh6", carIiengsVo.getFdjh6());//发动机后6位
        // sjlx arrives as "2" or "3" from initViews.
        map.put("sjlx", sjlx);//数据类型 2- 过字（未处理）， 3- 录入（未缴款）

        Call<ResponseBody> call = NetworkClient.getAPI().vehVioCount(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {

            @Override
            public void success(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // getString throws JSONException when "count" is absent; the catch leaves the
                    // label unchanged.
                    String count = jsonObject.getString("count");

                    // For example, sjlx "3" with count "5" sets tv_yclwjk_num to "共5条".
                    if (sjlx.equals(WCL)) {
                        tv_wcl_num.setText("共" + count + "条");
                    } else if (sjlx.equals(YCLWJK)) {
                        tv_yclwjk_num.setText("共" + count + "条");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A failed count request changes no label and shows no message.
            @Override
            public void failure(String message) {
            }
        }).callCallback);
    }

    /**
     * 统计指定条件的驾驶证相关讯息个数
     */
    private void drvVioCount(DriverLicenseVo_pst driverLicenseVo, final String sjlx) {

        Map<String, Object> map = new HashMap();

        // Licence counts use the licence number and file number instead of the plate fields.
        map.put("jszh", driverLicenseVo.getJszh());//驾驶证号码
        map.put("dabh", driverLicenseVo.getDabh());//档案编号
        map.put("sjlx", sjlx);//数据类型 2- 过字（未处理）， 3- 录入（未缴款）

        Call<ResponseBody> call = NetworkClient.getAPI().drvVioCount(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {

            @Override
            public void success(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String count = jsonObject.getString("count");
                    // WCJ and WJK equal WCL and YCLWJK, so these totals update the same two views
                    // as in vehVioCount.
                    if (sjlx.equals(WCJ)) {
                        tv_wcl_num.setText("共" + count + "条");
                    } else if (sjlx.equals(WJK)) {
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
