/*
 * Follows a fresh install from the launcher to the login screen, and checks the two agreement
 * links on that screen. setUp clears any user left in memory by another test and grants
 * permissions, so the start-up path begins clean. The expected path is splash, then guide; the
 * last guide page stores guide_key and returns to splash; splash goes to the advert, and after
 * 4500 ms the advert goes to login.
 */
package com.fentalix.shtp.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start from the launcher to the login screen, and the agreements it links. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        // a fresh install: no session left in memory by another test
        UserManager.getInstance().clearUser();
        UserManager.getInstance().resumeKey();
        SplashActivity.isShowPerm = true;
        app = RuntimeEnvironment.getApplication();
        Screens.grantRequestedPermissions();
    }

    /**
     * Moves the clock 100 ms so that posted starts run, then returns the next started intent, or
     * null when there is none.
     */
    private Intent next() {
        Screens.advance(100);
        return Screens.nextStarted();
    }

    @Test
    public void freshInstallReachesLoginThroughGuideAndAdvert() {
        Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent guide = next();
        assertEquals(WelcomeGuideActivity.class.getName(), guide.getComponent().getClassName());

        WelcomeGuideActivity guideScreen = Screens.open(guide);
        // Null shows that the guide waits for the user's taps rather than moving on by itself.
        assertEquals(null, next());
        Screens.tapLastGuidePage(guideScreen);
        // The flag is stored before the guide returns to splash, so the second pass through splash
        // skips the guide.
        assertTrue(SharedPrefUtil.getBoolean("guide_key", false));
        Intent back = Screens.nextStarted();
        assertEquals(SplashActivity.class.getName(), back.getComponent().getClassName());

        Screens.open(back);
        Intent adv = next();
        assertEquals(AdvActivity.class.getName(), adv.getComponent().getClassName());
        Screens.open(adv);
        // Nothing is started at 3000 ms and login is started by 4500 ms, so the advert's wait ends
        // between the two.
        Screens.advance(3000);
        assertEquals(null, Screens.nextStarted());
        Screens.advance(1500);
        Intent login = Screens.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(Screens.open(login).findViewById(R.id.cb_rule).isShown());
    }

    @Test
    public void agreementLinksOpenTheirTexts() {
        LoginActivity login = Screens.open(new Intent(app, LoginActivity.class));
        CheckBox rule = login.findViewById(R.id.cb_rule);
        // The clickable spans of the checkbox label are the links; titles are matched to them in
        // the order getSpans returns them.
        ClickableSpan[] links = ((Spanned) rule.getText()).getSpans(0, rule.getText().length(), ClickableSpan.class);
        String[] titles = {app.getString(R.string.service_agreement_title), app.getString(R.string.privacy_clause_title)};
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(rule);
            NoticeActivity notice = Screens.open(Screens.nextStarted());
            assertEquals(titles[i], ((TextView) notice.findViewById(R.id.notice_title)).getText().toString());
            assertTrue(((TextView) notice.findViewById(R.id.notice_content)).getText().length() > 20);
        }
        // Checked after the loop: with fewer than two links the loop alone would pass.
        assertEquals(2, links.length);
    }
}
