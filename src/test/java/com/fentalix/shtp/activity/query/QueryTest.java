/*
 * Drives the native violation queries under Robolectric: by the user's own vehicle, by any plate,
 * by licence, and as a pedestrian. The tests reach each query through InfoQueryHomeActivity and
 * follow the started screens with DeepLinks.next. They read IllegalResultActivity through its tab
 * fragments. The helpers page, rows and row find a tab by the suffix of its flags argument and
 * read list rows past any header views. The plate and licence forms need the current captcha,
 * which the tests read from Screens.serverLog and which changes after each failed or reset
 * attempt. The spinner property is set before each test and cleared after, so other test classes
 * keep Robolectric's default.
 */
package com.fentalix.shtp.activity.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.illegalhandle.PedestrianIllegalImgShowActivity;
import com.fentalix.shtp.activity.login.Accounts;
import com.fentalix.shtp.activity.main.DeepLinks;
import com.fentalix.shtp.activity.pay.DecidePayActivity;
import com.fentalix.shtp.widget.MListView;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** The native violation query, by the user's own vehicle, by plate, by licence and as pedestrian. */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {

    @Before
    public void setUp() throws Exception {
        // A spinner reports a selection as Android does, after layout and only for an item it has
        // (Robolectric's default calls the listener at once, even for an empty list).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        DeepLinks.device();
    }

    @After
    public void tearDown() {
        // Cleared so that other test classes run with Robolectric's default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void ownVehicleShowsItsViolationsCountsAndPhotos() {
        InfoQueryHomeActivity home = DeepLinks.openQuery(DeepLinks.SUN);
        home.findViewById(R.id.img1).performClick();
        VehicleListActivity list = DeepLinks.next(VehicleListActivity.class);
        ListView cars = list.findViewById(R.id.vehicle_lv);
        assertTrue(Screens.waitFor(() -> cars.getAdapter().getCount() == 2, 10000));
        // Index 1 is the second vehicle. Clicking its bound view opens that vehicle's results.
        View car = cars.getAdapter().getView(1, null, cars);
        assertEquals("沪J80808", ((TextView) car.findViewById(R.id.vehicle_num)).getText().toString());
        car.performClick();

        IllegalResultActivity result = DeepLinks.next(IllegalResultActivity.class);
        // The two counters are separate totals for two kinds of records. They are different from
        // the five rows listed in the first tab.
        assertTrue(Screens.waitFor(() -> text(result, R.id.tv_yclwjk_num).equals("共4条"), 10000));
        assertEquals("共2条", text(result, R.id.tv_wcl_num));
        assertEquals("沪J80808(小型汽车)违法记录", text(result, R.id.tab_context));
        ListView rows = rows(result);
        assertTrue(Screens.waitFor(() -> rows.getAdapter().getCount() == 5, 10000));
        View first = row(rows, 0);
        assertEquals("淮海中路陕西南路", ((TextView) first.findViewById(R.id.illegal_location)).getText().toString());
        // The first row has a diagram, and its picture icon opens a gallery of three photos.
        assertTrue(first.findViewById(R.id.ll_diagram).getVisibility() == View.VISIBLE);
        first.findViewById(R.id.picture_icon).performClick();

        IllegalPicShowActivity photos = DeepLinks.next(IllegalPicShowActivity.class);
        ScrollGalleryView gallery = photos.findViewById(R.id.scroll_gallery_view);
        assertTrue(Screens.waitFor(() -> ((ViewPager) gallery.getChildAt(0)).getAdapter().getCount() == 3, 10000));

        // ListView positions include header views, so the third data row is at the header count +
        // 2.
        int unpaid = rows.getHeaderViewsCount() + 2;
        rows.performItemClick(rows.getAdapter().getView(unpaid, null, rows), unpaid, unpaid);
        // Confirming the dialog for an unpaid row opens the decision pay screen with that row's
        // number already entered and queried.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DecidePayActivity pay = DeepLinks.next(DecidePayActivity.class);
        ListView decisions = pay.findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> decisions.getAdapter().getCount() == 1, 10000));
        assertEquals("3101081000008033", text(pay, R.id.decide_content_edt));
    }

    @Test
    public void plateQueryNeedsItsFieldsAndTheCaptcha() {
        InfoQueryHomeActivity home = DeepLinks.openQuery(DeepLinks.SUN);
        home.findViewById(R.id.img1).performClick();
        VehicleListActivity list = DeepLinks.next(VehicleListActivity.class);
        list.findViewById(R.id.query_other_car).performClick();
        QueryVehicleIllegalActivity form = DeepLinks.next(QueryVehicleIllegalActivity.class);
        Spinner types = form.findViewById(R.id.plate_type);
        // Waits for both the plate types and the first captcha, because the form loads them
        // separately and the captcha is read next.
        assertTrue(Screens.waitFor(() -> types.getCount() > 2 && Screens.serverLog("captcha for " + DeepLinks.SUN + ": ") != null, 10000));
        // The default type is chosen without any tap.
        assertEquals("小型汽车", types.getSelectedItem());

        // The checks run in order: plate, then engine number, then captcha. Each tap reports only
        // the first empty field.
        form.findViewById(R.id.car_sure).performClick();
        assertEquals(form.getString(R.string.plate_cannot_empty), ShadowToast.getTextOfLatestToast());
        Accounts.type(form, R.id.province_edit, "K70707");
        form.findViewById(R.id.car_sure).performClick();
        assertEquals(form.getString(R.string.engine_cannot_empty), ShadowToast.getTextOfLatestToast());
        Accounts.type(form, R.id.engine_num, "070707");
        form.findViewById(R.id.car_sure).performClick();
        assertEquals(form.getString(R.string.code_cannot_empty), ShadowToast.getTextOfLatestToast());

        String captcha = Screens.serverLog("captcha for " + DeepLinks.SUN + ": ");
        // Picks whichever of "0000" and "1111" differs from the real captcha, so this entry is
        // wrong.
        Accounts.type(form, R.id.input_verification, captcha.equals("0000") ? "1111" : "0000");
        form.findViewById(R.id.car_sure).performClick();
        Screens.awaitToast("验证码错误");

        // With the real-spinner property set, the selection reaches the listener only after the
        // looper runs, so time is advanced before the check.
        types.setSelection(3);
        Screens.advance(10);
        assertEquals("小型新能源汽车", types.getSelectedItem());
        // A changed type, or the failed attempt, gets a new captcha. The test waits until the
        // logged value differs before typing it.
        assertTrue(Screens.waitFor(() -> !captcha.equals(Screens.serverLog("captcha for " + DeepLinks.SUN + ": ")), 10000));
        Accounts.type(form, R.id.input_verification, Screens.serverLog("captcha for " + DeepLinks.SUN + ": "));
        form.findViewById(R.id.car_sure).performClick();
        IllegalResultActivity result = DeepLinks.next(IllegalResultActivity.class);
        assertEquals("沪K70707(小型新能源汽车)违法记录", text(result, R.id.tab_context));
        assertTrue(Screens.waitFor(() -> text(result, R.id.tv_yclwjk_num).equals("共10条"), 10000));
    }

    @Test
    public void licenceQueryChecksItsNumbersAndCaptcha() {
        InfoQueryHomeActivity home = DeepLinks.openQuery(DeepLinks.SUN);
        home.findViewById(R.id.img2).performClick();
        QueryDriverLicenseIllegalActivity form = DeepLinks.next(QueryDriverLicenseIllegalActivity.class);
        // The user's own licence number is shown masked once the form has loaded.
        assertTrue(Screens.waitFor(() -> text(form, R.id.tv_myno).equals("310101199108******"), 10000));

        // Same order of checks as the plate form: licence empty, licence length, archive number,
        // then captcha.
        form.findViewById(R.id.query_btn).performClick();
        assertEquals(form.getString(R.string.driver_license_cannot_empty), ShadowToast.getTextOfLatestToast());
        Accounts.type(form, R.id.drive_num, "31010");
        form.findViewById(R.id.query_btn).performClick();
        assertEquals(form.getString(R.string.driver_license_length_error), ShadowToast.getTextOfLatestToast());
        Accounts.type(form, R.id.drive_num, "310101199108086782");
        form.findViewById(R.id.query_btn).performClick();
        assertEquals(form.getString(R.string.file_num_cannot_empty), ShadowToast.getTextOfLatestToast());
        Accounts.type(form, R.id.archives_num, "310000000000");
        form.findViewById(R.id.query_btn).performClick();
        assertEquals(form.getString(R.string.code_cannot_empty), ShadowToast.getTextOfLatestToast());

        String captcha = Screens.serverLog("captcha for " + DeepLinks.SUN + ": ");
        Accounts.type(form, R.id.code_edt, captcha.equals("0000") ? "1111" : "0000");
        form.findViewById(R.id.query_btn).performClick();
        Screens.awaitToast(form.getString(R.string.code_error));

        // The wrong captcha got a new one, so the old value would fail again.
        assertTrue(Screens.waitFor(() -> !captcha.equals(Screens.serverLog("captcha for " + DeepLinks.SUN + ": ")), 10000));
        Accounts.type(form, R.id.code_edt, Screens.serverLog("captcha for " + DeepLinks.SUN + ": "));
        form.findViewById(R.id.query_btn).performClick();
        // A correct captcha with non-matching numbers is rejected by the server's reply, so this
        // is awaited.
        Screens.awaitToast("驾驶证号或档案编号不正确");

        // The own-licence link skips the form and shows the user's records under the masked
        // number.
        form.findViewById(R.id.tv_query_my_illegl).performClick();
        IllegalResultActivity result = DeepLinks.next(IllegalResultActivity.class);
        assertEquals("驾驶证310101199108******违法信息", text(result, R.id.tab_context));
        assertTrue(Screens.waitFor(() -> text(result, R.id.tv_yclwjk_num).equals("共4条"), 10000));
        assertEquals("共0条", text(result, R.id.tv_wcl_num));
    }

    @Test
    public void pedestrianViolationsPageAndShowPhotos() {
        InfoQueryHomeActivity home = DeepLinks.openQuery(DeepLinks.SUN);
        home.findViewById(R.id.img3).performClick();
        IllegalResultActivity result = DeepLinks.next(IllegalResultActivity.class);
        assertTrue(Screens.waitFor(() -> text(result, R.id.tv_wcl_num).equals("共5条"), 10000));
        assertEquals("共1条", text(result, R.id.tv_yclwjk_num));
        ListView rows = rows(result);
        assertTrue(Screens.waitFor(() -> rows.getAdapter().getCount() == 5, 10000));

        IllegalResultFragment all = page(result, "1");
        MListView list = all.getView().findViewById(R.id.listView);
        // A pull-up loads the next page and adds two rows (5 to 7). A second pull-up finds nothing
        // and shows the no-more-data toast.
        all.onPullUpToRefresh(list);
        assertTrue(Screens.waitFor(() -> rows.getAdapter().getCount() == 7, 10000));
        all.onPullUpToRefresh(list);
        assertEquals("已经没有更多数据", ShadowToast.getTextOfLatestToast());
        // Pull-down reloads from the first page, so the list goes back to 5 rows.
        all.onPullDownToRefresh(list);
        assertTrue(Screens.waitFor(() -> rows.getAdapter().getCount() == 5, 10000));

        row(rows, 0).findViewById(R.id.picture_icon).performClick();
        PedestrianIllegalImgShowActivity photos = DeepLinks.next(PedestrianIllegalImgShowActivity.class);
        ScrollGalleryView gallery = photos.findViewById(R.id.scroll_gallery_view);
        assertTrue(Screens.waitFor(() -> ((ViewPager) gallery.getChildAt(0)).getAdapter().getCount() == 2, 10000));

        // The paid tab is a different fragment with its own list. Its one row is read through that
        // tab and not through rows().
        result.findViewById(R.id.result_payok).performClick();
        IllegalResultFragment paid = page(result, "4");
        assertTrue(Screens.waitFor(() -> ((ListView) ((MListView) paid.getView().findViewById(R.id.listView))
                .getRefreshableView()).getAdapter().getCount() == 1, 10000));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The result screen's tab for one kind (sjlx 1 全部 … 4 已缴款). */
    private static IllegalResultFragment page(IllegalResultActivity result, String sjlx) {
        // Lets pending fragment work run, so the tab fragments exist before they are searched.
        Screens.advance(10);
        for (Fragment f : result.getSupportFragmentManager().getFragments()) {
            // The tab's kind is the last comma-separated part of its flags argument. Matching on
            // the suffix ",1" picks tab 1 and not, say, tab 11.
            if (f.getArguments().getString(IllegalResultFragment.KEY_BUNDLE_FLAGS).endsWith("," + sjlx)) {
                return (IllegalResultFragment) f;
            }
        }
        // Fails the test if no tab of that kind exists, instead of returning null.
        throw new AssertionError("no tab " + sjlx);
    }

    /** The list of the result screen's first tab (全部). */
    private static ListView rows(IllegalResultActivity result) {
        MListView list = page(result, "1").getView().findViewById(R.id.listView);
        // The refreshable view is the inner ListView that holds the adapter and the header views.
        return list.getRefreshableView();
    }

    /** The view of a row as the list binds it. */
    private static View row(ListView rows, int index) {
        // Adds the header count, because the adapter a ListView reports counts headers in its
        // positions.
        return rows.getAdapter().getView(rows.getHeaderViewsCount() + index, null, rows);
    }
}
