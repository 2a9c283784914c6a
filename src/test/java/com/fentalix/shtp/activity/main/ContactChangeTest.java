/*
 * Checks the contact-change entry of the home grid for the seed user SUN, on a device prepared by
 * DeepLinks.device. Function "19" opens the change screen. Its first image leads to the list of
 * the user's vehicles, and confirming goes to the notice with the chosen vehicle as JSON. Its
 * second image goes straight to the notice with the licence record.
 */
package com.fentalix.shtp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.home.ChangeContactActivity;
import com.fentalix.shtp.activity.home.ChangeContactVehListActivity;
import com.fentalix.shtp.activity.login.NoticeActivity;
import com.fentalix.shtp.widget.XlistView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Picking the vehicle or the licence whose contact details change; the notice comes next. */
@RunWith(RobolectricTestRunner.class)
public class ContactChangeTest {

    @Before
    public void setUp() throws Exception {
        DeepLinks.device();
    }

    @Test
    public void ownVehicleOrLicenceLeadsToTheChangeNotice() throws Exception {
        // openMain logs SUN in and pauses the frames; tapFunction waits until the grid holds 14
        // functions.
        MainActivity main = DeepLinks.openMain(DeepLinks.SUN);
        DeepLinks.tapFunction(main, "19");
        ChangeContactActivity change = DeepLinks.next(ChangeContactActivity.class);
        change.findViewById(R.id.img1).performClick();
        ChangeContactVehListActivity vehicles = DeepLinks.next(ChangeContactVehListActivity.class);
        XlistView list = vehicles.findViewById(R.id.xListView);
        // The seed gives SUN exactly one vehicle; the row is built from the adapter to read its
        // texts.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("沪J80808", ((TextView) row.findViewById(R.id.vehicle_num)).getText().toString());
        assertEquals("小型汽车", ((TextView) row.findViewById(R.id.hpzl_name)).getText().toString());
        vehicles.findViewById(R.id.confirm_btn).performClick();
        Intent notice = DeepLinks.awaitStarted(NoticeActivity.class);
        // The notice learns which change it serves from the flag extra, and the record from the
        // JSON extra; sjhm equals SUN's phone.
        assertEquals("change_contact_vehicle", notice.getStringExtra("key_bundle_flags"));
        JSONObject vehicle = new JSONObject(notice.getStringExtra("key_json"));
        assertEquals("沪J80808", vehicle.getString("hphm"));
        assertEquals("13300000081", vehicle.getString("sjhm"));

        // The change screen is still alive, and its second image skips the list and goes to the
        // notice for the licence.
        change.findViewById(R.id.img2).performClick();
        notice = DeepLinks.awaitStarted(NoticeActivity.class);
        assertEquals("change_contact_driver", notice.getStringExtra("key_bundle_flags"));
        assertEquals("310000808081", new JSONObject(notice.getStringExtra("key_json")).getString("dabh"));
        // A hidden no_data view confirms the list was filled.
        assertTrue(vehicles.findViewById(R.id.no_data).getVisibility() != View.VISIBLE);
    }
}
