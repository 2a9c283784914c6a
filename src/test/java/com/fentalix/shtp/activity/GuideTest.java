/*
 * Robolectric tests that open GuideActivity with a shtplink deep link and check which activities
 * it starts. DeepLinks supplies the per-test setup, the login, the link intents and the lists of
 * started activities. Screens opens activities and taps through the guide banner. One test covers
 * a run where the guide pages are shown before routing. The other covers several link shapes
 * routed with a session and without one.
 */
package com.fentalix.shtp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.login.Accounts;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.activity.main.DeepLinks;
import com.fentalix.shtp.activity.main.MainActivity;
import com.fentalix.shtp.activity.query.InfoQueryHomeActivity;
import com.fentalix.shtp.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The deep-link entry: a deep link through GuideActivity and MagicWindow's router. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Before
    public void setUp() throws Exception {
        DeepLinks.device();
    }

    @Test
    public void illegalQueryLinkOpensTheQueryAfterTheGuide() {
        DeepLinks.logIn(DeepLinks.SUN);
        // With guide_key false, the test expects the guide to stay on screen, so nothing starts
        // until its last page is tapped.
        SharedPrefUtil.putBoolean("guide_key", false);
        GuideActivity guide = Screens.open(DeepLinks.link("shtplink://mlink/illegalQuery?from=sms"));
        assertEquals(Collections.emptyList(), DeepLinks.started());
        Screens.tapLastGuidePage(guide);
        List<Intent> started = DeepLinks.startedIntents();
        // Two starts are expected, MainActivity and InfoQueryHomeActivity, accepted in either
        // order by the loop.
        assertEquals(2, started.size());
        Intent query = null;
        for (Intent i : started) {
            if (InfoQueryHomeActivity.class.getName().equals(i.getComponent().getClassName())) query = i;
            else assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        }
        // The link's from=sms query parameter must reach the query screen as a string extra.
        assertEquals("sms", query.getStringExtra("from"));
        // Once it has routed, the guide must be finishing.
        assertTrue(guide.isFinishing());
        // Opening the routed intent checks that it builds a real screen showing 违法查询.
        assertTrue(Screens.visibleTexts(Screens.open(query)).contains("违法查询"));
    }

    @Test
    public void otherLinksOpenTheHomeAndNoSessionOpensLogin() {
        DeepLinks.logIn(DeepLinks.SUN);
        // A link with no path, with an unknown path key, or with a key parameter that matches
        // nothing is expected to start MainActivity twice.
        for (String uri : new String[]{"shtplink://mlink", "shtplink://mlink/unknownKey", "shtplink://mlink/?key=nothing"}) {
            Screens.open(DeepLinks.link(uri));
            assertEquals(uri, Arrays.asList(MainActivity.class.getName(), MainActivity.class.getName()), DeepLinks.started());
        }
        // The key can also come as a query parameter, and key=illegalQuery routes like the path
        // form.
        Screens.open(DeepLinks.link("shtplink://mlink/?key=illegalQuery"));
        assertEquals(Arrays.asList(MainActivity.class.getName(), InfoQueryHomeActivity.class.getName()), DeepLinks.started());

        // Without a session, the same link is expected to start only LoginActivity.
        Accounts.reset();
        Screens.open(DeepLinks.link("shtplink://mlink/illegalQuery"));
        assertEquals(Collections.singletonList(LoginActivity.class.getName()), DeepLinks.started());
    }
}
