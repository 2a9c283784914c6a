/*
 * Robolectric tests that reach native screens through the home menu and check what each one shows.
 * Each test logs in with a phone number. openFromMenu then taps "更多" in the home feature grid,
 * opens the editor screen from the intent HomeScreens.next() returns, taps the named entry and
 * opens the screen that tap starts. Later taps are followed the same way, with HomeScreens.next()
 * read once after each tap that starts a screen. Checks read visible texts, image drawables,
 * intent extras, toasts and shown dialogs, polling with Screens.waitFor where content arrives
 * later.
 */
package com.fentalix.shtp.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.home.AddressInfoActivity;
import com.fentalix.shtp.activity.home.DriverPhotoActivity;
import com.fentalix.shtp.activity.home.ElecDriverLicenseActivity;
import com.fentalix.shtp.activity.home.ElecDrivingLicenseActivity;
import com.fentalix.shtp.activity.home.ElecLicenceHomeActivity;
import com.fentalix.shtp.activity.main.HomeScreens;
import com.fentalix.shtp.activity.main.NewMainActivity;
import com.fentalix.shtp.activity.my.MyElectronicDrivingLicenseActivity;
import com.fentalix.shtp.activity.setup.OperationGuideActivity;
import com.fentalix.shtp.activity.web.WebProgTitleActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The native screens the menu opens (electronic licences, driver photo, guides, addresses; menu entry A24). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MenuScreensTest {
    /**
     * Each test logs in again on its own, so the session from one test must not carry into the
     * next.
     */
    @After
    public void tearDown() {
        HomeScreens.logOut();
    }


    /**
     * The taps must come in this order, because each Screens.open(HomeScreens.next()) opens the
     * screen started by the tap just before it. If the opened screen is not the class of the
     * caller's variable, the cast the compiler inserts at the call fails there with
     * ClassCastException.
     */
    private static <T extends BaseActivity> T openFromMenu(NewMainActivity home, String name) {
        HomeScreens.item(home.findViewById(R.id.rv_features), "更多").performClick();
        BaseActivity editor = Screens.open(HomeScreens.next());
        RecyclerView mine = editor.findViewById(R.id.rv_myapp);
        // The entry is looked for first among the user's own apps (rv_myapp) and in the full grid
        // (rv_all) only when it is not listed there, so the helper works whichever list holds it.
        RecyclerView grid = HomeScreens.names(mine).contains(name) ? mine : editor.findViewById(R.id.rv_all);
        HomeScreens.item(grid, name).performClick();
        T screen = Screens.open(HomeScreens.next());
        // The condition () -> false never holds, so this waits the full 1000 ms and gives the new
        // screen that long before the caller reads it.
        Screens.waitFor(() -> false, 1000);
        return screen;
    }

    @Test
    public void electronicLicences() {
        // This account has licence and photo data; driverPhotoAndItsEmptyState uses 13510000000
        // for an account without.
        NewMainActivity home = HomeScreens.logIn("13800000000");
        ElecLicenceHomeActivity licences = openFromMenu(home, "电子证照");
        assertTrue(Screens.visibleTexts(licences).contains("电子证照"));

        // img1, img2 and img3 are tapped on licences, which stays open, and each opens its own
        // screen.
        licences.findViewById(R.id.img1).performClick();
        ElecDriverLicenseActivity driver = Screens.open(HomeScreens.next());
        ImageView card = driver.findViewById(R.id.iv_driver_licence_pic);
        // The licence picture arrives later, so the test polls for up to 5 s until the ImageView
        // holds a BitmapDrawable.
        assertTrue(Screens.waitFor(() -> card.getDrawable() instanceof BitmapDrawable, 5000));
        // The licence number is shown with its last six digits masked.
        assertTrue(Screens.visibleTexts(driver).contains("驾驶证号码:310101199001******"));

        licences.findViewById(R.id.img2).performClick();
        ElecDrivingLicenseActivity vehicles = Screens.open(HomeScreens.next());
        // This wait's result is not asserted: it only holds the test for up to 5 s until the plate
        // appears, and the plate is checked again on the next screen.
        Screens.waitFor(() -> Screens.visibleTexts(vehicles).contains("沪A12345"), 5000);
        assertTrue(Screens.visibleTexts(vehicles).contains("电子行驶证"));
        // The show button passes the plate to the next screen in the "drivingcode" extra.
        vehicles.findViewById(R.id.show_driving_license_btn).performClick();
        Intent shown = HomeScreens.next();
        assertEquals("沪A12345", shown.getStringExtra("drivingcode"));
        MyElectronicDrivingLicenseActivity mine = Screens.open(shown);
        assertTrue(Screens.visibleTexts(mine).contains("号牌号码：沪A12345"));
        assertNotNull(((BitmapDrawable) ((ImageView) mine.findViewById(R.id.iv_driving_licence_pic)).getDrawable()).getBitmap());

        // img3 opens the same ElecDrivingLicenseActivity class as img2, here showing the "电子保单"
        // page.
        licences.findViewById(R.id.img3).performClick();
        ElecDrivingLicenseActivity policies = Screens.open(HomeScreens.next());
        Screens.waitFor(() -> Screens.visibleTexts(policies).contains("沪A12345"), 5000);
        assertTrue(Screens.visibleTexts(policies).contains("电子保单"));
        // Each of the three buttons must open a dialog with a loaded picture, checked one after
        // another on the same screen.
        for (int button : new int[]{R.id.show_elec_policy_btn, R.id.show_elec_sali_btn, R.id.download_elec_policy_btn}) {
            policies.findViewById(button).performClick();
            // A one-slot array is used because the lambda below may only capture effectively final
            // locals; it stores the found dialog there for use after the wait.
            AlertDialog[] dialog = new AlertDialog[1];
            assertTrue(Screens.waitFor(() -> (dialog[0] = imageDialog()) != null, 5000));
            PhotoView image = dialog[0].findViewById(R.id.iv_image);
            assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
            // The dialog is dismissed so that imageDialog, which skips dialogs no longer showing,
            // cannot return this one for the next button.
            dialog[0].dismiss();
        }
    }

    /** The showing dialog with a picture. */
    private static AlertDialog imageDialog() {
        // Scans every dialog Robolectric recorded as shown and returns the first AlertDialog still
        // showing with an iv_image view, or null if there is none; electronicLicences polls it as
        // a condition.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(R.id.iv_image) != null) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void driverPhotoAndItsEmptyState() {
        NewMainActivity home = HomeScreens.logIn("13800000000");
        DriverPhotoActivity photo = openFromMenu(home, "驾驶人照片");
        List<String> texts = Screens.visibleTexts(photo);
        // texts.toString() is the failure message, so a failing check prints every visible text.
        assertTrue(texts.toString(), texts.containsAll(List.of("张三", "310101199001011234", "310000123456", "2023-08-15 10:30")));
        assertTrue(((ImageView) photo.findViewById(R.id.iv_driver_licence_photo)).getDrawable() instanceof BitmapDrawable);
        photo.findViewById(R.id.btn_save).performClick();
        // Saving reports through a toast, and only the message's prefix is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));

        // no licence, no photo
        home = HomeScreens.logIn("13510000000");
        // This logs in as a second account with no logOut in between and opens the menu from the
        // new home screen.
        DriverPhotoActivity none = openFromMenu(home, "驾驶人照片");
        // The empty state shows both as a toast and as on-screen text, and the first account's
        // name must not remain.
        assertEquals("未查询到驾驶人照片", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.visibleTexts(none).contains("未查询到驾驶人照片"));
        assertFalse(Screens.visibleTexts(none).contains("张三"));
    }

    @Test
    public void operationGuidesOpenTheirPdfs() {
        NewMainActivity home = HomeScreens.logIn("13800000000");
        OperationGuideActivity guide = openFromMenu(home, "业务操作指南");
        // rows, titles and pdfs are parallel arrays in which entry i of each belongs to the same
        // guide row; the loop runs over rows.length, so all three must keep the same length and
        // order.
        int[] rows = {R.id.illegal_handling, R.id.illegal_payment, R.id.video_report, R.id.electronic_certificate,
                R.id.electric_police_captured_E_notification};
        String[] titles = {"违法处理指南", "违法缴款指南", "视频举报指南", "电子证照指南", "电警抓拍E告知指南"};
        String[] pdfs = {"guide_illegal_handling.pdf", "guide_illegal_payment.pdf", "guide_video_report.pdf",
                "guide_electronic_certificate.pdf", "guide_police_captured_notice.pdf"};
        for (int i = 0; i < rows.length; i++) {
            guide.findViewById(rows[i]).performClick();
            Intent pdf = HomeScreens.next();
            // Each row opens WebProgTitleActivity, with the title in KEY_BUNDLE_FLAGS and the PDF
            // file name in KEY_JSON.
            assertEquals(WebProgTitleActivity.class.getName(), pdf.getComponent().getClassName());
            assertEquals(titles[i], pdf.getStringExtra(BaseActivity.KEY_BUNDLE_FLAGS));
            assertEquals(pdfs[i], pdf.getStringExtra(BaseActivity.KEY_JSON));
        }
    }

    @Test
    public void commonAddressesNearby() {
        NewMainActivity home = HomeScreens.logIn("13800000000");
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and a fix is simulated before the address screen opens, so the position
        // is already set when it starts.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        shadowOf(location).simulateLocation(here);

        AddressInfoActivity addresses = openFromMenu(home, "常用地址信息");
        ListView list = addresses.findViewById(R.id.listView);
        // Polls for up to 5 s for a row title, which shows that the list has loaded.
        assertTrue(Screens.waitFor(() -> Screens.visibleTexts(addresses).contains("交通违法申诉受理地址"), 5000));
        List<String> texts = Screens.visibleTexts(addresses);
        // One address must be shown in full, and a distance of "0m" must appear for the simulated
        // position.
        assertTrue(texts.toString(), texts.containsAll(List.of("常用地址信息", "交警总队办公地址", "上海市示例区示例路100号",
                "021-00000100", "周一至周五 9:00-17:00", "0m")));
        // This entry must not appear in the list.
        assertFalse(texts.contains("黄浦机动车检验站"));
        // Adding the header count to the getChildAt index skips the header views and gives the
        // first address row. Its position_img must be INVISIBLE rather than GONE, so the icon
        // still keeps its space in the layout.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.position_img).getVisibility());
    }
}
