package com.fentalix.shtp.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.illegalhandle.Flows;
import com.fentalix.shtp.activity.setup.MyInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The fine payment entry: decision-number payment for anyone, licence payment only for verified users. */
@RunWith(RobolectricTestRunner.class)
public class IllegalPayQueryTest {

    @Test
    public void licencePaymentNeedsAVerifiedUser() {
        Flows.logIn(Flows.NEW); // an account not verified yet
        IllegalPayQueryActivity query = Screens.open(new Intent(RuntimeEnvironment.getApplication(), IllegalPayQueryActivity.class));
        query.findViewById(R.id.img_query_to).performClick();
        Flows.awaitStarted(DecidePayActivity.class);
        query.findViewById(R.id.img_query_bo).performClick();
        assertNull(Screens.nextStarted());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("我的驾驶证已处理违法缴款功能需要进行实人认证，是否继续？", Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flows.awaitStarted(MyInfoActivity.class);

        Flows.logIn(Flows.ZHAO);
        query = Screens.open(new Intent(RuntimeEnvironment.getApplication(), IllegalPayQueryActivity.class));
        query.findViewById(R.id.img_query_bo).performClick();
        Flows.awaitStarted(DriverLicensePayActivity.class);
    }
}
