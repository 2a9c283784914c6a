/*
 * Shows a person's traffic violation records, split into four tabbed pages, for one of three
 * subjects chosen by key_bundle_flags: a vehicle, a driving licence, or a
 * pedestrian/non-motor-vehicle user. initViews parses key_json into the matching value object and
 * sets the title and remark text. It then builds four IllegalResultFragment pages, each given the
 * subject tag and one record type, and wires the tab labels to the ViewPager. initData then
 * requests the counts of untreated and processed-but-unpaid records and writes them into two
 * labels. Tapping a tab moves the pager, and each page change recolours the tabs through
 * selectedPage.
 */
package com.fentalix.shtp.activity.query;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.vo.vo_pst.CarIiengsVo_pst;
import com.fentalix.shtp.vo.vo_pst.DriverLicenseVo_pst;
import com.fentalix.shtp.widget.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IllegalResultActivity extends BaseActivity {
    /**
     * 1-全部 2-未处理 3-已处理未缴款 4-已缴款
     */
    public static final String SJLX_ALL_1 = "1", SJLX_WCL_2 = "2", SJLX_YCL_3 = "3", SJLX_YJK_4 = "4";
    /**
     * Possible values of key_bundle_flags; each selects which value object key_json is parsed into
     * and which count request runs.
     */
    public static final String tag_jdc = "vehicle_illegal", tag_jsz = "driver_license_illegal", tag_xrfj = "pedestrian_illegal";
    /**
     * mWclNum shows the untreated count and mYclwjkNum the processed-unpaid count; the four result
     * labels act as tabs for pages 0–3.
     */
    private TextView mWclNum, mYclwjkNum, resultAll, resultUntreated, resultUnpaid, resultPayok, remarks;
    private MyViewPager mViewPager;
    private Fragment mFragment1;
    private Fragment mFragment2;
    private Fragment mFragment3;
    private Fragment mFragment4;
    private List<Fragment> flist = new ArrayList<>();
    private static final String TAG = "IllegalResultActivity";
    /**
     * Only one of these two is set, by initViews, depending on the subject tag; the pedestrian
     * case uses neither.
     */
    private CarIiengsVo_pst carIiengsVo;
    private DriverLicenseVo_pst driverLicenseVo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_illegal_result;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void initData(Bundle bundle) {
        // The value objects are assigned only in initViews, so these branches need initViews to
        // have run first; if it has not, no count is requested. Both counts are requested at once
        // and each response writes only its own label, so their arrival order does not matter.
        if (tag_jdc.equals(key_bundle_flags) && carIiengsVo != null) {
            vehVioCount(SJLX_WCL_2);
            vehVioCount(SJLX_YCL_3);
        } else if (tag_jsz.equals(key_bundle_flags) && driverLicenseVo != null) {
            drvVioCount(SJLX_WCL_2);
            drvVioCount(SJLX_YCL_3);
        } else if (tag_xrfj.equals(key_bundle_flags)) {
            xrfjVioCount();
        }
    }

    private void initViews() {
        mWclNum = (TextView) findViewById(R.id.tv_wcl_num);
        mYclwjkNum = (TextView) findViewById(R.id.tv_yclwjk_num);
        resultAll = (TextView) findViewById(R.id.result_all);
        resultAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);

            }
        });
        resultUntreated = (TextView) findViewById(R.id.result_untreated);
        resultUntreated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });
        resultUnpaid = (TextView) findViewById(R.id.result_unpaid);
        resultUnpaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(2);
            }
        });
        resultPayok = (TextView) findViewById(R.id.result_payok);
        resultPayok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(3);
            }
        });
        remarks = (TextView) findViewById(R.id.remarks);
        if (tag_jdc.equals(key_bundle_flags)) {
            carIiengsVo = new Gson().fromJson(key_json, CarIiengsVo_pst.class);
            setToobar_title(carIiengsVo.getHphm() + "(" + carIiengsVo.getHpzlStr() + ")" + "违法记录");
            remarks.setText(getResources().getText(R.string.remarks_vehicle));
        } else if (tag_jsz.equals(key_bundle_flags)) {
            driverLicenseVo = new Gson().fromJson(key_json, DriverLicenseVo_pst.class);
            String jszh = driverLicenseVo.getJszh();
            // Masks the last six characters, for example "110101199001011234" becomes
            // "110101199001******"; the licence number must be non-null with at least six
            // characters, or StringBuilder.replace throws.
            String temp = new StringBuilder(jszh).replace(jszh.length() - 6, jszh.length(), "******").toString();
            setToobar_title("驾驶证" + temp + "违法信息");
            remarks.setText(getResources().getText(R.string.remarks_careful));
        } else if (tag_xrfj.equals(key_bundle_flags)) {
            setToobar_title("行人/非机动车违法信息");
            remarks.setVisibility(View.GONE);
        }
        // Each page gets the tag "subject,type", for example "vehicle_illegal,2" for the untreated
        // vehicle list, plus the same key_json; page index plus one equals the record-type code.
        mFragment1 = IllegalResultFragment.push(new IllegalResultFragment(), key_bundle_flags + "," + SJLX_ALL_1, key_json);
        mFragment2 = IllegalResultFragment.push(new IllegalResultFragment(), key_bundle_flags + "," + SJLX_WCL_2, key_json);
        mFragment3 = IllegalResultFragment.push(new IllegalResultFragment(), key_bundle_flags + "," + SJLX_YCL_3, key_json);
        mFragment4 = IllegalResultFragment.push(new IllegalResultFragment(), key_bundle_flags + "," + SJLX_YJK_4, key_json);
        flist.add(mFragment1);
        flist.add(mFragment2);
        flist.add(mFragment3);
        flist.add(mFragment4);

        mViewPager = (MyViewPager) findViewById(R.id.info_pager);
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), flist);
        mViewPager.setAdapter(myFragmentPagerAdapter);
        // setOffscreenPageLimit(1) keeps only the pages next to the current one alive, so pages
        // further away may be rebuilt when revisited.
        mViewPager.setPagingEnabled(true);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so the first selection does not pass
        // through selectedPage.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Serves the prebuilt fragments from the list it is given, here flist itself, so the page
     * count is the number of fragments added in initViews (four).
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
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
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * The selected page index comes straight from the pager and is used as the tab index in
         * selectedPage.
         */
        @Override
        public void onPageSelected(int arg0) {
            selectedPage(arg0);
        }

    }

    /**
     * Counts one vehicle's records of type sjlx, keyed by plate number, plate type and the fdjh6
     * value from the parsed vehicle object; sjlx is final so the callback can pick which label to
     * fill.
     */
    private void vehVioCount(final String sjlx) {
        Map<String, Object> map = new HashMap<>();
        map.put("hphm", carIiengsVo.getHphm());
        map.put("hpzl", carIiengsVo.getHpzl());
        map.put("fdjh6", carIiengsVo.getFdjh6());
        map.put("sjlx", sjlx);
        NetworkClient.getAPI().vehVioCount(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // A missing "count" field throws JSONException, which is only printed, so the
                    // label keeps its previous text.
                    String count = jsonObject.getString("count");
                    // Only types 2 and 3 have a label; a response for any other type is read but
                    // not shown.
                    if (SJLX_WCL_2.equals(sjlx)) {
                        mWclNum.setText("共" + count + "条");
                    } else if (SJLX_YCL_3.equals(sjlx)) {
                        mYclwjkNum.setText("共" + count + "条");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A failed request is ignored here and the label keeps its layout text.
            @Override
            public void failure(String message) {
            }
        }).callCallback);
    }

    /**
     * Same flow as vehVioCount, but keyed by licence number and dabh from the parsed licence
     * object.
     */
    private void drvVioCount(final String sjlx) {
        Map<String, Object> map = new HashMap<>();
        map.put("jszh", driverLicenseVo.getJszh());
        map.put("dabh", driverLicenseVo.getDabh());
        map.put("sjlx", sjlx);
        NetworkClient.getAPI().drvVioCount(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String count = jsonObject.getString("count");
                    if (SJLX_WCL_2.equals(sjlx)) {
                        mWclNum.setText("共" + count + "条");
                    } else if (SJLX_YCL_3.equals(sjlx)) {
                        mYclwjkNum.setText("共" + count + "条");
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
     * Pedestrian records are looked up by the identity number of the signed-in user from
     * UserManager, not by key_json, and one response holds both counts.
     */
    private void xrfjVioCount() {
        Map<String, Object> map = new HashMap<>();
        map.put("sfzh", UserManager.getInstance().getZjhm());
        NetworkClient.getAPI().xrfjVioCount(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // Both fields are read before either label is set, so if either is missing
                    // neither label changes.
                    String wclCount = jsonObject.getString("wclCount");
                    String yclCount = jsonObject.getString("yclCount");
                    mWclNum.setText("共" + wclCount + "条");
                    mYclwjkNum.setText("共" + yclCount + "条");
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
     * Gives the tab at index item the highlight colour and turns the other three black, keeping
     * exactly one tab highlighted for pages 0–3.
     */
    private void selectedPage(int item) {
        switch (item) {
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
            // An index outside 0–3 leaves all tab colours unchanged.
            default:
                break;
        }
    }
}
