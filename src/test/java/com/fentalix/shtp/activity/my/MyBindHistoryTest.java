/*
 * Checks the bind-history screen from both sides. The owner of a vehicle sees who is bound to it,
 * split into a current and a past section, and can unbind a person after a confirmation dialog. A
 * bound user sees the vehicles they are bound to now and were bound to before. Each list row is
 * flattened to its visible text, so section headers, people or vehicles, and the empty placeholder
 * are told apart by their position.
 */
package com.fentalix.shtp.activity.my;

import static com.fentalix.shtp.activity.main.UserCentreSupport.PASSWORD;
import static com.fentalix.shtp.activity.main.UserCentreSupport.await;
import static com.fentalix.shtp.activity.main.UserCentreSupport.dialog;
import static com.fentalix.shtp.activity.main.UserCentreSupport.logIn;
import static com.fentalix.shtp.activity.main.UserCentreSupport.open;
import static com.fentalix.shtp.activity.main.UserCentreSupport.rows;
import static com.fentalix.shtp.activity.main.UserCentreSupport.texts;
import static com.fentalix.shtp.activity.main.UserCentreSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.main.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Who is bound to my vehicle (the owner unbinds one), and the vehicles I have bound. */
@RunWith(RobolectricTestRunner.class)
public class MyBindHistoryTest {

    /**
     * Joins each row's visible, non-empty texts with spaces, so a header or placeholder row
     * becomes just its own text and can be compared by index.
     */
    private static List<String> lines(ListView list) {
        List<String> lines = new ArrayList<>();
        for (View row : rows(list)) {
            lines.add(String.join(" ", texts(row)));
        }
        return lines;
    }

    @Test
    public void ownerUnbindsAPersonAfterConfirmation() {
        Intent home = logIn("15700000001", PASSWORD);
        // The vehicle screen is opened directly with the home intent's package, without going
        // through the home screen.
        MyVehicleInfoActivity vehicles = Screens.open(new Intent(home).setClassName(home.getComponent().getPackageName(),
                MyVehicleInfoActivity.class.getName()));
        ListView cars = vehicles.findViewById(R.id.vehicle_lv);
        await("vehicles", () -> cars.getAdapter().getCount() > 2);
        // The second vehicle row is the one with two people bound, and its second visible text is
        // that bound count.
        View local = rows(cars).get(1);
        assertEquals("已绑定2人", texts(local).get(1));
        local.findViewById(R.id.vehicle_unbind_btn).performClick();
        MyBindHistoryActivity history = open(MyBindHistoryActivity.class);
        assertEquals("沪C24680绑定记录", ((android.widget.TextView) history.findViewById(R.id.tab_context)).getText().toString());
        ListView list = history.findViewById(R.id.data_lv);
        // Five rows: the current header, the two bound people, the past header and the no-record
        // placeholder.
        await("binders", () -> list.getAdapter().getCount() == 5);
        List<String> before = lines(list);
        assertEquals("当前绑定人", before.get(0));
        assertTrue(before.get(1), before.get(1).contains("陈二") && before.get(1).contains("2023-05-10"));
        assertTrue(before.get(2), before.get(2).contains("冯一"));
        assertEquals("历史绑定人", before.get(3));
        assertEquals("暂无绑定记录", before.get(4));

        View chen = rows(list).get(1);
        chen.findViewById(R.id.unbind_user_btn).performClick();
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals("确定解除陈二与车辆沪C24680的绑定吗？解除后将以短信通知对方。", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling must change nothing, so after half a second the rows have to read exactly as
        // they did before.
        Screens.advance(500);
        assertEquals(before, lines(list));

        // rows builds fresh views from the adapter on each call, so the row is fetched again
        // instead of reusing the earlier view.
        rows(list).get(1).findViewById(R.id.unbind_user_btn).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("解除绑定成功");
        // Once the past header has moved up to index 2, only one person is still bound and the
        // reload has landed; the unbound person then sits under that header with an unbind time
        // shown.
        await("reloaded", () -> lines(list).get(2).equals("历史绑定人"));
        assertTrue(lines(list).get(1).contains("冯一"));
        assertTrue(lines(list).get(3).contains("陈二"));
        assertEquals(View.VISIBLE, rows(list).get(3).findViewById(R.id.unbind_time_layout).getVisibility());
    }

    @Test
    public void userCentreListsTheVehiclesIBoundNowAndBefore() {
        Intent home = logIn("15700000002", PASSWORD);
        UserCenterActivity centre = Screens.open(new Intent(home).setClassName(home.getComponent().getPackageName(),
                UserCenterActivity.class.getName()));
        centre.findViewById(R.id.my_bind_vehicle).performClick();
        MyBindHistoryActivity history = open(MyBindHistoryActivity.class);
        assertEquals("我的绑定车辆", ((android.widget.TextView) history.findViewById(R.id.tab_context)).getText().toString());
        ListView list = history.findViewById(R.id.data_lv);
        await("vehicles", () -> list.getAdapter().getCount() >= 4);
        List<String> lines = lines(list);
        assertEquals("当前绑定车辆", lines.get(0));
        assertTrue(lines.contains("历史绑定车辆"));
        String last = lines.get(lines.size() - 1);
        assertTrue(last, last.contains("浙A13579") && last.contains("2021-09-01") && last.contains("2022-09-01"));
        // The last row is a past vehicle, so its unbind controls are GONE, which removes them from
        // the layout rather than only hiding them.
        assertEquals(View.GONE, rows(list).get(lines.size() - 1).findViewById(R.id.unbind_user_layout).getVisibility());
    }
}
