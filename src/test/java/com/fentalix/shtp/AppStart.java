package com.fentalix.shtp;


import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): boots the app from its launcher against stubs/server, lets the clock run
 * through splash, guide and advert, prints the screen it ends on and writes target/start-screen.png.
 * Not a test of its own (surefire's default names leave it out): run it with mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Screens.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // the user allows what the app asks for
        Screens.grantRequestedPermissions();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Screens.open(launch);
        for (int step = 0; step < 10; step++) {
            Intent next = null;
            for (int waited = 0; waited < 10000 && next == null; waited += 100) {
                Screens.advance(100);
                next = Screens.nextStarted();
                if (next == null && screen.getClass().getSimpleName().equals("WelcomeGuideActivity")) {
                    Screens.tapLastGuidePage(screen);
                }
            }
            if (next == null) {
                break;
            }
            System.out.println("[app] " + screen.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            screen = Screens.open(next);
        }
        System.out.println("[app] screen: " + screen.getClass().getName());
        for (String text : Screens.visibleTexts(screen)) {
            System.out.println("[app]   " + text);
        }
        File png = new File("target/start-screen.png");
        Screens.screenshot(screen, png);
        System.out.println("[app] screenshot: " + png.getAbsolutePath());
    }
}
