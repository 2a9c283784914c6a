package com.fentalix.shtp.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.illegalhandle.Flows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Real-person verification by face: the face check (stand-in) does not pass; the result screen says so and returns. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoRZTest {

    @Test
    public void faceCheckNotPassedShowsTheFailedResultAndReturnsToTheProfile() {
        Flows.logIn(Flows.ZHAO);
        MyInfoRZiconActivity start = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyInfoRZiconActivity.class));
        start.findViewById(R.id.sfzh_renzheng).performClick();
        MyInfoRZResultActivity result = Flows.awaitOpen(MyInfoRZResultActivity.class);
        assertEquals("人脸识别未通过，认证失败", ((TextView) result.findViewById(R.id.rz_result_txt)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.rz_fail_btn).getVisibility());
        Screens.advance(500);
        assertTrue(((TextView) result.findViewById(R.id.rz_back_btn)).getText().toString().endsWith("秒后返回"));
        Screens.advance(3000);
        Flows.awaitStarted(MyInfoActivity.class);

        start.findViewById(R.id.other_renzheng).performClick();
        assertTrue(Flows.awaitStarted(MyOtherRZActivity.class) != null);
    }
}
