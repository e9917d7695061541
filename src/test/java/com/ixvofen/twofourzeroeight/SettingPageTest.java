/*
 * Robolectric tests that drive the SettingPage activity through its ViewPager of game types. setUp
 * builds the activity and finds the pager. onPage maps the pager's current item to its fragment.
 * click and scoreDialog press views and let the page react. Each test then checks layout, paging,
 * the best-score dialog, the started game or finishing on back.
 */
package com.ixvofen.twofourzeroeight;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ixvofen.engine.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import skynet.fruitninja.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingPageTest {

    SettingPage page;
    ViewPager pager;

    @Before
    public void setUp() {
        // setup() runs the activity through its start-up callbacks, so the pager's fragments exist
        // before any test reads them.
        page = Robolectric.buildActivity(SettingPage.class).setup().get();
        pager = page.findViewById(R.id.view_pager);
    }

    /** The view with this id on the page that the pager shows. */
    <T> T onPage(int id) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            // A page's "type" argument is its index plus 3: item 0 is type 3 (three_image) and
            // item 4 is type 7 (seven_image).
            if (fragment.getArguments().getInt("type") == pager.getCurrentItem() + 3) {
                return (T) fragment.getView().findViewById(id);
            }
        }
        // Fails the test when no attached fragment carries the current item's type.
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    void click(int id) {
        this.<android.view.View>onPage(id).performClick();
        // Idling the main looper runs the work posted by the click, such as the page change,
        // before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    String[] scoreDialog() {
        page.findViewById(R.id.score_btn).performClick();
        // Both fields are read from the most recently shown dialog, so each call sees the dialog
        // its own click opened.
        android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        return new String[]{((TextView) dialog.findViewById(R.id.score)).getText().toString(),
                ((TextView) dialog.findViewById(R.id.time)).getText().toString()};
    }

    @Test
    public void startsWithTitleBannerAndSixGameTypes() {
        assertNotNull(((TextView) page.findViewById(R.id.title)).getTypeface());
        assertTrue(page.findViewById(R.id.ad_view) instanceof AdView);
        assertEquals(6, pager.getAdapter().getCount());
        ImageView picture = onPage(R.id.image);
        assertEquals(shadowOf(picture.getDrawable()).getCreatedFromResId(), R.drawable.three_image);
        assertEquals((int) (SettingPage.screenWidth * 0.8), picture.getLayoutParams().width);
        assertNotNull(onPage(R.id.left_arrow));
        assertNotNull(onPage(R.id.start_btn));
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void startsOnALowDensityScreen() {
        assertEquals(0.75f, page.getResources().getDisplayMetrics().density, 0.001);
        // widthDp is the pixel width divided by density, here 0.75 on an ldpi screen.
        assertEquals((int) (SettingPage.screenWidth / 0.75f), SettingPage.widthDp);
        assertEquals(26, SettingPage.marginDp);
    }

    @Test
    public void arrowsMoveOnePageAndStopAtTheEnds() {
        click(R.id.left_arrow);
        assertEquals(0, pager.getCurrentItem());
        for (int i = 1; i <= 6; i++) {
            click(R.id.right_arrow);
            // With 6 pages (indices 0 to 5), clicks 1 to 5 land on pages 1 to 5, and the sixth
            // leaves the pager on 5.
            assertEquals(Math.min(i, 5), pager.getCurrentItem());
        }
        click(R.id.left_arrow);
        assertEquals(4, pager.getCurrentItem());
        assertEquals(shadowOf(this.<ImageView>onPage(R.id.image).getDrawable()).getCreatedFromResId(), R.drawable.seven_image);
    }

    @Test
    public void scoreButtonShowsBestOfShownType() {
        assertEquals("0 00:00", String.join(" ", scoreDialog()));
        RecordStore.Record record = new RecordStore.Record();
        record.score = 128;
        record.times = new String[]{"01:05"};
        new RecordStore().saveRecord(record, 4);
        // The record is saved for type 4, but page 0 shows type 3, so the dialog still reads zero.
        assertEquals("0 00:00", String.join(" ", scoreDialog()));
        click(R.id.right_arrow);
        // Page 1 is type 4, so its dialog shows the saved score and first time.
        assertEquals("128 01:05", String.join(" ", scoreDialog()));
    }

    @Test
    public void startButtonAndPictureStartTheShownType() {
        click(R.id.right_arrow);
        click(R.id.right_arrow);
        // Two right moves reach item 2, which is type 5, the game_type expected below.
        click(R.id.start_btn);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(MainGame.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra("game_type", 0));
        assertEquals(R.anim.slide_from_right, shadowOf(page).getPendingTransitionEnterAnimationResourceId());
        click(R.id.image);
        assertEquals(5, shadowOf(page).getNextStartedActivity().getIntExtra("game_type", 0));
    }

    @Test
    public void backClosesThePage() {
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
