/*
 * Opens the driving-licence screen from the user centre and checks one holder's licence details,
 * point count and licence image. A second account without a licence is checked for the empty text
 * instead.
 */
package com.fentalix.shtp.activity.my;

import static com.fentalix.shtp.activity.main.UserCentreSupport.PASSWORD;
import static com.fentalix.shtp.activity.main.UserCentreSupport.await;
import static com.fentalix.shtp.activity.main.UserCentreSupport.logIn;
import static com.fentalix.shtp.activity.main.UserCentreSupport.open;
import static com.fentalix.shtp.activity.main.UserCentreSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.main.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My driving licence with its electronic image, and the empty state. */
@RunWith(RobolectricTestRunner.class)
public class MyDriverLicenseInfoTest {

    /**
     * Logs in, opens the user centre directly, taps the licence entry and waits for the licence
     * screen to start.
     */
    private MyDriverLicenseInfoActivity openLicence(String phone) {
        Intent home = logIn(phone, PASSWORD);
        UserCenterActivity centre = Screens.open(new Intent(home).setClassName(home.getComponent().getPackageName(),
                UserCenterActivity.class.getName()));
        centre.findViewById(R.id.my_licence).performClick();
        return open(MyDriverLicenseInfoActivity.class);
    }

    @Test
    public void licenceShowsMaskedNumberPointsAndImage() {
        MyDriverLicenseInfoActivity licence = openLicence("13800000000");
        ImageView image = licence.findViewById(R.id.iv_driver_licence_pic);
        // The fields are only read once a bitmap has been set on the image view, which happens
        // some time after the screen opens.
        await("licence image", () -> image.getDrawable() instanceof BitmapDrawable);
        // The number is shown with its last six characters replaced by asterisks.
        assertEquals("驾驶证号码:310101199001******", text(licence, R.id.driver_code_txt));
        assertEquals("正常", text(licence, R.id.card_status));
        assertEquals("2031-03-01", text(licence, R.id.expiry_data));
        assertEquals("2026-03-01", text(licence, R.id.clear_data));
        TextView points = licence.findViewById(R.id.tv_totalnum);
        assertEquals("3", points.getText().toString());
        // A point count of 3 is drawn in the green colour resource.
        assertEquals(licence.getResources().getColor(R.color.green), points.getCurrentTextColor());
        // The test needs a bitmap more than 100 pixels wide here, not just any drawable.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 100);
        assertFalse(licence.findViewById(R.id.empty_txt).isShown());
    }

    @Test
    public void noLicenceShowsTheEmptyState() {
        MyDriverLicenseInfoActivity licence = openLicence("15700000002");
        await("empty", () -> licence.findViewById(R.id.empty_txt).isShown());
        // The masked number expected for this account must not appear among the screen's visible
        // texts.
        assertFalse(Screens.visibleTexts(licence).contains("驾驶证号码:310101199304******"));
    }
}
