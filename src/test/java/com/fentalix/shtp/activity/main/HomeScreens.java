package com.fentalix.shtp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.login.Accounts;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.manager.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Test support for the home-screen tests: log in through the login screen to the home screen, and
 * find the entries of the my-apps grids. The tests that use it run on a tall screen
 * (@Config(qualifiers = "w360dp-h2400dp")), so every entry of a grid is laid out.
 */
public final class HomeScreens {
    public static final String PASSWORD = "abc12345";
    /** The home screen's lifecycle, to pause and resume it as leaving and coming back does. */
    public static ActivityController<NewMainActivity> home;
    /** MyAppsAdapter's view type of a menu entry */
    private static final int ITEM_FEATURE = 2;

    private HomeScreens() {
    }

    /** Starts the server, grants the app's permissions, logs in with the phone and opens the home screen. */
    public static NewMainActivity logIn(String phone) {
        Screens.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Screens.grantRequestedPermissions();
        LoginActivity login = Screens.open(new Intent(app, LoginActivity.class));
        Accounts.agree(login);
        Accounts.phoneLogin(login, phone, PASSWORD);
        Intent home = next();
        assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
        HomeScreens.home = Robolectric.buildActivity(NewMainActivity.class, home).setup();
        NewMainActivity main = HomeScreens.home.get();
        RecyclerView grid = main.findViewById(R.id.rv_features);
        assertTrue("menu", Screens.waitFor(() -> grid.getAdapter().getItemCount() > 1, 10000));
        return main;
    }

    /** Clears the session as the app's logout does, so later tests in this JVM start logged out. */
    public static void logOut() {
        UserManager.getInstance().clearUser();
        UserManager.getInstance().resumeKey();
    }

    /** Waits for the next activity the app starts and returns its intent (null after 5 s). */
    public static Intent next() {
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = Screens.nextStarted()) != null, 5000);
        return next[0];
    }

    /** Names of the entries of a my-apps grid, in order (headers and lines left out). */
    public static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            TextView name = holderView(grid, i).findViewById(R.id.tv_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Names of the menu entries of a grid (without local entries such as "更多"). */
    public static List<String> apps(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (grid.getAdapter().getItemViewType(i) == ITEM_FEATURE) {
                names.add(((TextView) holderView(grid, i).findViewById(R.id.tv_name)).getText().toString());
            }
        }
        return names;
    }

    /** The entry of a grid with this name. */
    public static View item(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            TextView text = holderView(grid, i).findViewById(R.id.tv_name);
            if (text != null && name.equals(text.getText().toString())) {
                return holderView(grid, i);
            }
        }
        throw new AssertionError(name + " not in " + names(grid));
    }

    /** The laid-out view at a position of a grid. */
    public static View holderView(RecyclerView grid, int position) {
        Screens.advance(20);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no view at " + position);
        }
        return holder.itemView;
    }

    /** Taps the child text of a popup's or dialog's view group that reads text. */
    public static void click(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError(text);
    }

    /** The showing CommonDialog whose content reads text, or null. */
    public static Dialog commonDialog(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = dialog.findViewById(R.id.widget_common_dialog_content);
            if (dialog.isShowing() && content != null && text.equals(content.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    /** The text of a dialog's text view. */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
