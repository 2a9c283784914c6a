/*
 * Checks the editable app grid on NewMainActivity and in EditMyAppActivity for a user of its own.
 * setUp logs that user in afresh and tearDown logs out, so each test starts from the session
 * HomeScreens creates. The first test opens, deletes and refreshes entries on the home grid, then
 * follows the trailing entry to the editor. The second edits in the editor and expects the saved
 * order to come back to the home grid. The third pushes the editor to its limits of eleven apps
 * and one app. Entries are found by name through HomeScreens, and drag feeds raw touch events to a
 * RecyclerView, advancing the clock between them.
 */
package com.fentalix.shtp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.home.ElecLicenceHomeActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.vo.MenuDataVo;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The my-apps grid on the home screen, its long-press menu and the edit screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MyAppsTest {
    @After
    public void tearDown() {
        HomeScreens.logOut();
    }

    /** A user of its own: these tests save menus. */
    private static final String PHONE = "13510000000";
    /**
     * The home screen from setUp; the editor tests come back to it after saving to see its
     * reloaded grid.
     */
    private NewMainActivity home;

    @Before
    public void setUp() {
        home = HomeScreens.logIn(PHONE);
    }

    @Test
    public void homeGridOpensAnEntryDeletesOneAndLeadsToTheEditor() {
        RecyclerView grid = home.findViewById(R.id.rv_features);
        List<String> names = HomeScreens.names(grid);
        // The local entry that leads to the editor is expected last, after the server's entries.
        assertEquals("更多", names.get(names.size() - 1));
        assertTrue(names.contains("电子证照"));

        HomeScreens.item(grid, "电子证照").performClick();
        Intent open = HomeScreens.next();
        assertEquals(ElecLicenceHomeActivity.class.getName(), open.getComponent().getClassName());
        // The entry's name is passed to the opened screen under KEY_JSON.
        assertEquals("电子证照", open.getStringExtra(BaseActivity.KEY_JSON));

        String first = names.get(0);
        HomeScreens.item(grid, first).performLongClick();
        // The long press opens a popup window; Robolectric's application shadow keeps the latest
        // one, and its content view holds the menu texts.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        HomeScreens.click((ViewGroup) popup.getContentView(), "删除");
        assertTrue(Screens.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(HomeScreens.names(grid).contains(first));
        // The list is exactly one shorter, so no other entry was dropped along with the deleted
        // one.
        assertEquals(names.size() - 1, HomeScreens.names(grid).size());

        // onRefresh reloads the grid; the wait condition never holds, so the test waits a full 1.5
        // s for the reply before checking that the deleted entry did not return.
        home.onRefresh();
        Screens.waitFor(() -> false, 1500);
        assertFalse("the server kept the deletion", HomeScreens.names(grid).contains(first));

        HomeScreens.item(grid, "更多").performClick();
        Intent more = HomeScreens.next();
        assertEquals(EditMyAppActivity.class.getName(), more.getComponent().getClassName());
        // The default passed here is true, so the check fails both when the extra is true and when
        // it is missing.
        assertFalse(more.getBooleanExtra("isEditMode", true));
    }

    @Test
    public void editorReordersAddsDeletesAndSavesToTheHomeGrid() {
        HomeScreens.item(home.findViewById(R.id.rv_features), "更多").performClick();
        EditMyAppActivity editor = Screens.open(HomeScreens.next());
        RecyclerView mine = editor.findViewById(R.id.rv_myapp);
        RecyclerView all = editor.findViewById(R.id.rv_all);
        TextView edit = editor.findViewById(R.id.tv_edit);
        assertTrue(Screens.visibleTexts(editor).containsAll(List.of("更多应用", "我的应用", "违法类", "车驾类", "服务类")));
        List<String> before = HomeScreens.names(mine);

        edit.performClick();
        assertEquals("保存", edit.getText().toString());
        // Moving entry 0 onto entry 2 shifts the entries at 1 and 2 left. For example, A, B, C, D
        // becomes B, C, A, D, which the next two lines rebuild from before.
        drag(mine, 0, 2);
        List<String> expected = new ArrayList<>(before);
        expected.add(2, expected.remove(0));
        assertEquals(expected, HomeScreens.names(mine));

        // a tap right after the drag removes the entry tapped
        String removed = expected.remove(1);
        HomeScreens.item(mine, removed).performClick();
        assertEquals(expected, HomeScreens.names(mine));
        // In edit mode, a tap on the all-apps grid appends that app to the end of mine and takes
        // it out of the all-apps grid, while the removed entry goes back there.
        HomeScreens.item(all, "驾驶人照片").performClick();
        expected.add("驾驶人照片");
        assertEquals(expected, HomeScreens.names(mine));
        assertTrue(HomeScreens.names(all).contains(removed));
        assertFalse(HomeScreens.names(all).contains("驾驶人照片"));

        // Tapping the same button again saves: its text turns back and the save toast appears.
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        assertTrue(Screens.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // UpdateMyAppMenuEvent: the home screen reloads its grid from the server
        RecyclerView grid = home.findViewById(R.id.rv_features);
        expected.add("更多");
        // The reloaded home grid must match the editor's list exactly and in order, with the local
        // entry after it.
        assertTrue(Screens.waitFor(() -> expected.equals(HomeScreens.names(grid)), 5000));
    }

    @Test
    public void editorKeepsBetweenOneAndElevenApps() {
        HomeScreens.item(home.findViewById(R.id.rv_features), "更多").performClick();
        EditMyAppActivity editor = Screens.open(HomeScreens.next());
        RecyclerView mine = editor.findViewById(R.id.rv_myapp);
        RecyclerView all = editor.findViewById(R.id.rv_all);
        List<String> saved = HomeScreens.names(mine);

        // outside edit mode a tap opens the function instead of moving it
        HomeScreens.item(all, "驾驶人照片").performClick();
        // The started intent is taken off the queue so it can't be mistaken for a later one; the
        // tap leaves mine unchanged.
        assertTrue(Screens.waitFor(() -> Screens.nextStarted() != null, 5000));
        assertEquals(saved, HomeScreens.names(mine));

        editor.findViewById(R.id.tv_edit).performClick();
        while (HomeScreens.names(mine).size() < 11) {
            // apps returns only rows of the menu-entry view type, so the first name it returns is
            // a tappable app rather than a header.
            HomeScreens.item(all, HomeScreens.apps(all).get(0)).performClick();
        }
        String next = HomeScreens.apps(all).get(0);
        HomeScreens.item(all, next).performClick();
        // The twelfth add is refused with a toast: the count stays 11 and the app is still offered
        // in the all-apps grid.
        assertEquals("应用添加到达上限无法继续添加", ShadowToast.getTextOfLatestToast());
        assertEquals(11, HomeScreens.names(mine).size());
        assertTrue(HomeScreens.apps(all).contains(next));

        // Entries are removed from the front until one is left. Tapping that last entry does not
        // remove it: it stays alone in mine and is not offered in the all-apps grid.
        while (HomeScreens.names(mine).size() > 1) {
            HomeScreens.item(mine, HomeScreens.names(mine).get(0)).performClick();
        }
        String last = HomeScreens.names(mine).get(0);
        HomeScreens.item(mine, last).performClick();
        assertEquals(List.of(last), HomeScreens.names(mine));
        assertFalse(HomeScreens.apps(all).contains(last));
    }

    /** Long-presses the entry at from and drags it onto the entry at to, as a finger does. */
    private static void drag(RecyclerView grid, int from, int to) {
        View a = HomeScreens.holderView(grid, from);
        View b = HomeScreens.holderView(grid, to);
        // Touches start at the source entry's centre in the grid's own coordinates, because
        // getLeft and getTop are measured from the parent grid.
        float x = a.getLeft() + a.getWidth() / 2f;
        float y = a.getTop() + a.getHeight() / 2f;
        // a little past the target's centre, so the dragged entry's edge passes the target's edge
        float tx = b.getLeft() + b.getWidth() * 0.8f;
        float ty = b.getTop() + b.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still for 800 ms goes past the platform's long-press timeout, so the drag starts
        // before any move arrives.
        Screens.advance(800);
        int steps = 10;
        // Ten moves 50 ms apart carry the finger in equal steps; with i = 5 the point is halfway
        // between the source centre and the target point.
        for (int i = 1; i <= steps; i++) {
            long t = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE,
                    x + (tx - x) * i / steps, y + (ty - y) * i / steps, 0));
            Screens.advance(50);
        }
        long up = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, tx, ty, 0));
        // The pause after the release lets the drop finish before the caller reads the grid.
        Screens.advance(500);
    }
}
