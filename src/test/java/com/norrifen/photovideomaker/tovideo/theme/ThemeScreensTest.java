/*
 * Checks the theme picker screens (ThemeTabActivity, ThemeActivity, GiftThemeListActivity) against
 * the theme files that building MainActivity leaves in the Themes folder. Each test taps cards and
 * then checks the static MediaSelection fields, the activity result and whether the screen
 * finishes. The last test drives the screens with local broadcasts and checks that, once
 * destroyed, they no longer receive them. The main looper is idled after building screens so that
 * posted work runs before the lists are read.
 */
package com.norrifen.photovideomaker.tovideo.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.TestHost;
import com.norrifen.photovideomaker.tovideo.activity.GiftThemeListActivity;
import com.norrifen.photovideomaker.tovideo.activity.ThemeTabActivity;
import com.norrifen.photovideomaker.tovideo.imagealbumselection.MainActivity;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The three theme screens, over the themes that the home screen copies into <app>/Themes. */
@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {
    File themes;

    @Before
    public void setUp() {
        TestHost.install();
        // Both selection fields are static; clearing them keeps a theme chosen in an earlier test
        // from showing as selected.
        MediaSelection.themePath = null;
        MediaSelection.selectedThumbPath = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        themes = new File(TestHost.appFolder(), "Themes");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void themeTabTapSelectsFullThemeAndTapOnSelectedClearsIt() throws Exception {
        ThemeTabActivity tab = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        idle();
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // One card per n_thumb_ file in the Themes folder.
        assertEquals(themes.list((d, n) -> n.startsWith("n_thumb_")).length, list.getChildCount());
        View card = list.getChildAt(0);
        card.findViewById(R.id.ivCard).performClick();
        assertTrue(tab.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tab).getResultCode());
        String path = MediaSelection.themePath;
        assertTrue(path, path.startsWith("file://" + themes) && !path.contains("thumb"));
        assertTrue(new File(path.substring(7)).exists());
        assertTrue(path.endsWith("n_" + MediaSelection.selectedThemeTitle.toLowerCase()));

        // The static selection is still set, so a new screen marks the first card as selected, and
        // tapping it clears the choice without closing the screen.
        tab = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        idle();
        card = ((RecyclerView) tab.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.ivSelection).getVisibility());
        card.findViewById(R.id.ivCard).performClick();
        assertNull(MediaSelection.themePath);
        assertFalse(tab.isFinishing());
    }

    @Test
    public void squarePageListsOnlyNThemesAndNextAppliesTheTappedOne() throws Exception {
        // A p_ thumb: the square page still lists only its three n_ themes, while the next page
        // gains this one row.
        TestHost.jpeg(new File(themes, "p_thumb_city_1.png"), 8, 8, Color.RED);
        ThemeActivity screen = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        idle();
        ViewPager pager = screen.findViewById(R.id.vpThemes);
        RecyclerView square = (RecyclerView) pager.getChildAt(0);
        assertEquals(3, square.getChildCount());
        assertEquals(1, ((RecyclerView) pager.getChildAt(1)).getChildCount());
        square.getChildAt(1).findViewById(R.id.ivCard).performClick();
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals("file://" + themes + "/n_love_1.png", MediaSelection.themePath);
        assertEquals(themes + "/n_thumb_love_1.png", MediaSelection.selectedThumbPath);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void giftInstallCopiesMissingThemeAndItsRowBecomesSelectable() throws Exception {
        // Removing both files turns Love 1 back into a theme that has to be installed.
        assertTrue(new File(themes, "n_love_1.png").delete());
        assertTrue(new File(themes, "n_thumb_love_1.png").delete());
        GiftThemeListActivity gift = Robolectric.buildActivity(GiftThemeListActivity.class).setup().get();
        idle();
        RecyclerView list = gift.findViewById(R.id.rvAlubmPhotos);
        rowTitled(list, "Love 1").findViewById(R.id.ivBtnCard).performClick();
        idle();
        assertTrue(new File(themes, "n_love_1.png").exists());
        assertTrue(new File(themes, "n_thumb_love_1.png").exists());
        View row = rowTitled(list, "Love 1");
        // Once installed, the row's install button area is hidden, and tapping the card selects
        // the theme.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.llBtnCard).getVisibility());
        row.findViewById(R.id.ivCard).performClick();
        assertEquals("file://" + themes + "/n_love_1.png", MediaSelection.themePath);
        assertEquals(Activity.RESULT_OK, shadowOf(gift).getResultCode());
    }

    @Test
    public void refreshAtListEndKeepsListsAndClosedScreensGetNoRefresh() throws Exception {
        ActivityController<GiftThemeListActivity> gift = Robolectric.buildActivity(GiftThemeListActivity.class).setup();
        ActivityController<ThemeActivity> screen = Robolectric.buildActivity(ThemeActivity.class).setup();
        idle();
        ViewPager pager = screen.get().findViewById(R.id.vpThemes);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(screen.get());
        // Each pos equals that list's child count, one past its last row; the broadcasts run on
        // idle and must not crash either screen.
        broadcasts.sendBroadcast(new Intent("refreshadapter").putExtra("pos", ((RecyclerView) gift.get().findViewById(R.id.rvAlubmPhotos)).getChildCount()));
        broadcasts.sendBroadcast(new Intent("nrefreshadapter").putExtra("pos", ((RecyclerView) pager.getChildAt(0)).getChildCount()));
        broadcasts.sendBroadcast(new Intent("prefreshadapter"));
        idle();
        pager.setCurrentItem(2);
        gift.destroy();
        screen.destroy();
        // After both screens are destroyed no receiver should match, so sendBroadcast returns
        // false for every refresh action, including lrefreshadapter.
        for (String action : new String[]{"refreshadapter", "nrefreshadapter", "prefreshadapter", "lrefreshadapter"})
            assertFalse(action, broadcasts.sendBroadcast(new Intent(action)));
    }

    private static View rowTitled(RecyclerView list, String title) {
        // Only rows with a visible llCard count; a title missing from them fails the test with an
        // AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.llCard).getVisibility() == View.VISIBLE
                    && title.equals(((TextView) row.findViewById(R.id.tvCard)).getText().toString()))
                return row;
        }
        throw new AssertionError("no row " + title);
    }
}
