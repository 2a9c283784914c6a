/*
 * Reports a faulty traffic light through menu entry A21 and checks the report's refusals, then its
 * listing. The screen waits for the device address, refuses to report without a photo, takes a PNG
 * from the document picker, refuses an empty address, and with type, direction and fault set
 * uploads after a confirm. My repairs then counts one repair and shows it.
 */
package com.fentalix.shtp.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.my.MyRepairActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A faulty traffic light reported with a photo, its place, type and fault; it then shows in my repairs. */
@RunWith(RobolectricTestRunner.class)
public class TrafficLightsRepairTest {

    @Before
    public void setUp() {
        // Logs in before each test as REPORTER, so the repair list starts empty.
        VideoScreens.login(VideoScreens.REPORTER);
    }

    @Test
    public void repairNeedsPhotoAndAddressAndIsListed() throws Exception {
        TrafficLightsRepairActivity t = Screens.open(VideoScreens.menu(VideoScreens.host(), "A21", "交通信号灯报修", "1"));
        TextView address = t.findViewById(R.id.address_tv);
        // The address fills from the device position set at login.
        assertTrue(Screens.waitFor(() -> "普陀区武宁路曹杨路路口".equals(address.getText().toString()), 10000));
        t.findViewById(R.id.report_btn).performClick();
        // With no photo the report is refused first.
        assertEquals(t.getString(R.string.select_img), ShadowToast.getTextOfLatestToast());

        // a photo from the gallery
        File photo = new File(Environment.getExternalStorageDirectory(), "light.png");
        // A 200 × 150 red PNG written where the picker can return it.
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        t.findViewById(R.id.upload_img1).performClick();
        // The chooser's negative button takes the document picker, as the request below shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.advance(10);
        Intent request = shadowOf(t).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadowOf(t).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The returned file is decoded and set as a bitmap on the first photo slot.
        assertTrue(((ImageView) t.findViewById(R.id.upload_img1)).getDrawable() instanceof BitmapDrawable);

        address.setText("");
        t.findViewById(R.id.report_btn).performClick();
        // With a photo the address is checked next; an empty one is refused.
        assertEquals(t.getString(R.string.video_address_error), ShadowToast.getTextOfLatestToast());
        address.setText("普陀区武宁路曹杨路路口");
        t.findViewById(R.id.no_motor).performClick();
        t.findViewById(R.id.south).performClick();
        ((Spinner) t.findViewById(R.id.phenomena)).setSelection(2);
        // Lets the spinner callback run before the report is sent.
        Screens.advance(10);
        t.findViewById(R.id.report_btn).performClick();
        assertEquals(t.getString(R.string.is_report), VideoScreens.confirm());
        Screens.awaitToast(t.getString(R.string.upload_success));

        MyRepairActivity mine = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyRepairActivity.class));
        TextView count = mine.findViewById(R.id.all_num);
        // The count reaching 1 shows only this report is listed.
        assertTrue(Screens.waitFor(() -> "1".equals(count.getText().toString()), 10000));
        assertTrue(Screens.waitFor(() -> Screens.visibleTexts(mine).contains("非机动车信号灯：信号灯黄灯闪烁"), 5000));
        assertTrue(Screens.visibleTexts(mine).contains("普陀区武宁路曹杨路路口"));
    }
}
