/*
 * Checks NoticeActivity for each flag it can be opened with. For each flag it checks the title
 * resource, a long content text, the visible bottom bar, and which activity and flag extra the
 * confirm button passes on. confirm builds the extras the way the flows pass them: a flag,
 * optional JSON and an optional parcelable. It then taps confirm and returns the next started
 * intent, and assertLeadsTo compares that intent's component and flag. A null flag passed to
 * assertLeadsTo means the next screen must get no flag extra. The query-bind case checks that a
 * CarIiengsVo_pst parcelable is turned into JSON fields.
 */
package com.fentalix.shtp.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.home.ChangeContactCheckActivity;
import com.fentalix.shtp.activity.home.SmsMoveCarActivity;
import com.fentalix.shtp.activity.illegalhandle.NonVehicleillegalPayActivity;
import com.fentalix.shtp.activity.illegalhandle.PedestrianIllegalPayActivity;
import com.fentalix.shtp.activity.illegalhandle.VehicleillegalHandleActivity;
import com.fentalix.shtp.activity.illegalhandle.VehicleillegalPayActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.vo.vo_pst.CarIiengsVo_pst;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NoticeActivity's flows: each flag's notice, and where its confirm button leads. */
@RunWith(RobolectricTestRunner.class)
public class NoticeFlowTest {
    /**
     * Vehicle JSON as the query flow passes it; the pay screen must receive it unchanged.
     */
    private static final String CAR = "{\"hphm\":\"沪D13579\",\"hpzlStr\":\"小型汽车\",\"hpzl\":\"02\",\"fdjh6\":\"013579\",\"bdlx\":\"3\"}";
    /**
     * Contact JSON for the vehicle change; ChangeContactCheckActivity must receive it unchanged.
     */
    private static final String VEH_CONTACT = "{\"xh\":\"1\",\"hphm\":\"沪D13579\",\"hpzl\":\"02\",\"hpzlms\":\"小型汽车\"}";
    /**
     * Contact JSON for the driver change, which is also passed on unchanged.
     */
    private static final String DRI_CONTACT = "{\"xm\":\"赵六\",\"sfzh\":\"310101198803035678\",\"dabh\":\"310000901901\"}";

    /** Opens the notice for the flag with the extras its callers pass, checks its text, taps confirm; the next screen's intent. */
    private Intent confirm(String flag, String json, Parcelable car, int title) {
        // A null json or car is left out of the extras entirely, so the notice sees it as absent
        // rather than as an empty value.
        Bundle extras = new Bundle();
        extras.putString(BaseActivity.KEY_BUNDLE_FLAGS, flag);
        if (json != null) extras.putString(BaseActivity.KEY_JSON, json);
        if (car != null) extras.putParcelable(BaseActivity.KEY_PARCELABLE, car);
        NoticeActivity notice = Screens.open(new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class).putExtras(extras));
        assertEquals(RuntimeEnvironment.getApplication().getString(title), ((TextView) notice.findViewById(R.id.notice_title)).getText().toString());
        // More than 100 characters shows the flag's notice text was loaded, not an empty view.
        assertTrue(((TextView) notice.findViewById(R.id.notice_content)).getText().length() > 100);
        assertEquals(View.VISIBLE, notice.findViewById(R.id.bottom_layout).getVisibility());
        notice.findViewById(R.id.comfirm_btn).performClick();
        // Confirming must close the notice; the returned intent is the next one that Screens
        // recorded.
        assertTrue(notice.isFinishing());
        return Screens.nextStarted();
    }

    private static void assertLeadsTo(Class<?> screen, String flag, Intent next) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(flag, next.getStringExtra(BaseActivity.KEY_BUNDLE_FLAGS));
    }

    @Test
    public void eachFlagShowsItsNoticeAndOpensTheScreenItsFlowExpects() throws Exception {
        // The four plain flows pass no flag onward, so a null flag extra is expected. The
        // non-vehicle and pedestrian flags share one title.
        assertLeadsTo(VehicleillegalHandleActivity.class, null, confirm("vehicle_illegal_handle", null, null, R.string.vehicle_handle_notice_title));
        assertLeadsTo(NonVehicleillegalPayActivity.class, null, confirm("no_vehicle_illegal_handle", null, null, R.string.pedestrian_handle_notice_title));
        assertLeadsTo(PedestrianIllegalPayActivity.class, null, confirm("pedestrian_illegal_handle", null, null, R.string.pedestrian_handle_notice_title));
        assertLeadsTo(SmsMoveCarActivity.class, null, confirm("move_car", null, null, R.string.move_car_notice_title));

        // From the query, the pay screen gets its own tag_from_query as the flag and the car JSON
        // exactly as given.
        Intent pay = confirm("vehicle_illegal_handle_from_query", CAR, null, R.string.vehicle_handle_notice_title);
        assertLeadsTo(VehicleillegalPayActivity.class, VehicleillegalPayActivity.tag_from_query, pay);
        assertEquals(CAR, pay.getStringExtra(BaseActivity.KEY_JSON));

        // after binding from the query, the bound vehicle comes as a parcelable; the pay screen reads JSON
        Intent bound = confirm("vehicle_illegal_handle_from_query_bind", null,
                new CarIiengsVo_pst("沪D13579", "02", "小型汽车", "013579", ""), R.string.vehicle_handle_notice_title);
        // The pay screen gets JSON built from the parcelable. The plate, type name and engine
        // digits given to its constructor appear under hphm, hpzlStr and fdjh6, and bdlx comes out
        // as 3, the same value CAR carries.
        assertLeadsTo(VehicleillegalPayActivity.class, VehicleillegalPayActivity.tag_from_query, bound);
        JSONObject car = new JSONObject(bound.getStringExtra(BaseActivity.KEY_JSON));
        assertEquals("沪D13579", car.getString("hphm"));
        assertEquals("小型汽车", car.getString("hpzlStr"));
        assertEquals("013579", car.getString("fdjh6"));
        assertEquals("3", car.getString("bdlx"));

        // Vehicle and driver contact changes both open ChangeContactCheckActivity. They are told
        // apart by tag_1 and tag_2, and each JSON is passed on unchanged.
        Intent vehicle = confirm("change_contact_vehicle", VEH_CONTACT, null, R.string.change_contact_notice_title);
        assertLeadsTo(ChangeContactCheckActivity.class, ChangeContactCheckActivity.tag_1, vehicle);
        assertEquals(VEH_CONTACT, vehicle.getStringExtra(BaseActivity.KEY_JSON));
        Intent driver = confirm("change_contact_driver", DRI_CONTACT, null, R.string.change_contact_notice_title);
        assertLeadsTo(ChangeContactCheckActivity.class, ChangeContactCheckActivity.tag_2, driver);
        assertEquals(DRI_CONTACT, driver.getStringExtra(BaseActivity.KEY_JSON));
    }
}
