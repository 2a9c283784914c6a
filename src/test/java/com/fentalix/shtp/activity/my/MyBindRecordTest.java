/*
 * Opens the binding-application list from the user centre and checks that its rows read plate,
 * application time and review status, newest first. An account with no applications sees the
 * no-data view instead of the list.
 */
package com.fentalix.shtp.activity.my;

import static com.fentalix.shtp.activity.main.UserCentreSupport.PASSWORD;
import static com.fentalix.shtp.activity.main.UserCentreSupport.await;
import static com.fentalix.shtp.activity.main.UserCentreSupport.logIn;
import static com.fentalix.shtp.activity.main.UserCentreSupport.open;
import static com.fentalix.shtp.activity.main.UserCentreSupport.register;
import static com.fentalix.shtp.activity.main.UserCentreSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.main.UserCenterActivity;
import com.fentalix.shtp.widget.MListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** My vehicle-binding applications and their review results. */
@RunWith(RobolectricTestRunner.class)
public class MyBindRecordTest {

    /**
     * Logs in, opens the user centre straight from the home intent's package and taps the record
     * entry; open then waits for the records screen and checks that it is the one started.
     */
    private MyBindRecordActivity openRecords(String phone) {
        Intent home = logIn(phone, PASSWORD);
        UserCenterActivity centre = Screens.open(new Intent(home).setClassName(home.getComponent().getPackageName(),
                UserCenterActivity.class.getName()));
        centre.findViewById(R.id.my_bind_record).performClick();
        return open(MyBindRecordActivity.class);
    }

    /**
     * Plate, time and status of one row, in that order, so a whole expected record can be compared
     * at once.
     */
    private static List<String> record(View row) {
        return Arrays.asList(((TextView) row.findViewById(R.id.bind_plate)).getText().toString(),
                ((TextView) row.findViewById(R.id.bind_time)).getText().toString(),
                ((TextView) row.findViewById(R.id.bind_status)).getText().toString());
    }

    @Test
    public void applicationsAreListedNewestFirstWithTheRefusalReason() {
        MyBindRecordActivity records = openRecords("15700000001");
        // The rows sit in the ListView that the MListView wraps, not in the MListView itself.
        ListView list = ((MListView) records.findViewById(R.id.mListView)).getRefreshableView();
        await("records", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals(Arrays.asList("沪F77889", "2024-05-01 14:00", "审核中"), record(rows(list).get(0)));
        // A refused application shows its reason in parentheses after the status.
        assertEquals(Arrays.asList("沪E55667", "2024-04-10 09:00", "审核未通过（原因：行驶证照片不清晰）"), record(rows(list).get(1)));
        assertEquals(Arrays.asList("沪C24680", "2021-05-02 10:00", "审核通过"), record(rows(list).get(4)));
        assertFalse(records.findViewById(R.id.no_data).isShown());
    }

    @Test
    public void noApplicationsShowTheNoDataText() {
        // A freshly registered account has no applications, so the list never fills.
        MyBindRecordActivity records = openRecords(register());
        await("no data", () -> records.findViewById(R.id.no_data).isShown());
        assertFalse(records.findViewById(R.id.mListView).isShown());
    }
}
