/*
 * Drives MainGame as a player would. Touches go through the window's decor view, so they pass the
 * engine's offset and hit tests and its swipe rule. frame() draws once, and that drawing also runs
 * the game's per-frame update, which is why tests call it before reading the panel score or the
 * clock. Assertions read the game's state fields and board, the SoundPool shadow, started intents
 * and the records in preferences. start() replaces game with a fresh activity that reads what the
 * previous one stored.
 */
package com.ixvofen.twofourzeroeight;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixvofen.engine.Button2;
import com.ixvofen.engine.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import skynet.fruitninja.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainGameTest extends GameFixture {

    /** One frame of the engine's view; gives the texts that it drew. */
    List<String> frame() {
        // Drawing the decor view reaches GameView.onDraw, which runs onUpdate before onDraw.
        View screen = game.getWindow().getDecorView();
        final List<String> texts = new ArrayList<>();
        // A screen-sized bitmap canvas whose drawText only records the string, so the test sees
        // every text of the frame, buttons and panels alike.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /**
     * True only when each given string resource appears among the drawn texts; with no arguments
     * it is true.
     */
    boolean shows(int... strings) {
        List<String> texts = frame();
        for (int string : strings) {
            if (!texts.contains(game.getString(string))) {
                return false;
            }
        }
        return true;
    }

    void touch(int action, float x, float y) {
        // Down time and event time are 0; the coordinates are screen pixels, the same space that
        // GameView and Button2.isTouched read.
        game.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void tap(Button2 button) {
        // Down and up at the button's centre, with no move in between, so the engine counts no
        // swipe.
        float x = button.x + button.getWidth() / 2, y = button.y + button.getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** A finger moving dx, dy across the board. */
    void swipe(float dx, float dy) {
        // Starts at the board's centre; GameView decides on the swipe only at ACTION_UP, from the
        // total move against dp(30).
        float x = game.boardX + game.board.width / 2, y = game.boardY + game.board.height / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    void back() {
        // Activity turns the back key's up event into onBackPressed, which GameActivity hands to
        // onBackButton.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    boolean played(int sound) {
        return shadowOf(game.soundPool).wasResourcePlayed(sound);
    }

    String clock() {
        // The game's calendar holds the play time; for example, 1.5 seconds of clock shows as
        // 00:01, since only whole seconds appear.
        return new java.text.SimpleDateFormat("mm:ss").format(game.calendar.getTime());
    }

    @Test
    public void gameScreenShowsBoardOfItsTypeWithOneTileAndCountsTime() {
        // Type 6 gives a 6 by 6 board; a type with no stored record still shows score 0 and time
        // 00:00.
        start(6);
        assertEquals(6, game.board.columns);
        assertEquals(6, game.board.rows);
        assertEquals(1, tileCount());
        assertEquals(game.getResources().getDisplayMetrics().widthPixels, game.screenWidth());
        assertEquals(0, game.highScoreRecord.score);
        assertEquals("00:00", game.highScoreRecord.times[0]);

        // The board's score is set directly; only a frame copies it into game.score.
        game.board.score = 12;
        assertTrue(shows(R.string.Title, R.string.this_game, R.string.high_score, R.string.Score, R.string.Time));
        assertEquals("each frame updates the panel's score", 12, game.score);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        frame();
        assertEquals("00:01", clock());
        // Opening the menu puts an overlay up, and the next 1.5 seconds add nothing to the clock.
        tap(game.menuIconButton);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        frame();
        assertEquals("the clock stops under an overlay", "00:01", clock());
    }

    @Test
    public void swipesMoveTilesTheWayTheFingerWent() {
        float far = game.board.width / 3;
        // Up, down, left and right; a tile at (1, 1) on the empty 4 by 4 board ends at the
        // matching edge in each case.
        float[][] moves = {{0, -far}, {0, far}, {-far, 0}, {far, 0}};
        int[][] ends = {{1, 0}, {1, 3}, {0, 1}, {3, 1}};
        for (int i = 0; i < 4; i++) {
            place(1, 1, 0);
            swipe(moves[i][0], moves[i][1]);
            assertEquals("move " + i, 0, level(ends[i][0], ends[i][1]));
        }
        place(1, 1, 0);
        // A move of dp(10) is under the dp(30) threshold, so the tile stays put.
        swipe(game.dp(10), 0);
        assertEquals("a short move is no swipe", 0, level(1, 1));
    }

    @Test
    public void swipeMergesScoresSpawnsAndClicks() {
        // Four level 0 tiles in row 0, swiped right: only the pair at the right edge merges, the
        // other two slide up behind it, and one new tile makes 4 tiles and a score of 4.
        place(0, 0, 0, 1, 0, 0, 2, 0, 0, 3, 0, 0);
        swipe(game.board.width / 3, 0);
        assertEquals(1, level(3, 0));
        assertEquals("one merge per line", 0, level(2, 0));
        assertEquals(0, level(1, 0));
        assertEquals(4, tileCount());
        frame();
        assertEquals(4, game.score);
        assertTrue(played(R.raw.click));
    }

    @Test
    public void winShowsWinScreenAndContinuePlaysOn() {
        // Two level 9 tiles merge into level 10, which wins and shows the win overlay with the
        // continue button.
        place(0, 0, 9, 1, 0, 9);
        swipe(-game.board.width / 3, 0);
        assertEquals(game.STATE_GAME_OVER, game.state);
        assertTrue(game.gameWon);
        assertEquals(10, level(0, 0));
        assertTrue(shows(R.string.Win, R.string.Restart_continue));

        // Continuing raises winLevel to 16, so a second merge to level 10 keeps the game going.
        tap(game.restartContinueButton);
        assertEquals(game.STATE_PLAYING, game.state);
        assertEquals(16, game.board.winLevel);
        place(0, 0, 9, 1, 0, 9);
        swipe(-game.board.width / 3, 0);
        assertEquals("no second win", game.STATE_PLAYING, game.state);

        place(0, 0, 9, 1, 0, 9);
        // 11 is the winLevel that a restart gives, so the same merge wins again; undo from the
        // overlay brings both level 9 tiles back.
        game.board.winLevel = 11;
        swipe(-game.board.width / 3, 0);
        tap(game.undoGameOverButton);
        assertEquals(game.STATE_PLAYING, game.state);
        assertEquals(9, level(0, 0));
        assertEquals(9, level(1, 0));

        swipe(-game.board.width / 3, 0);
        tap(game.restartGameOverButton);
        assertEquals(game.STATE_PLAYING, game.state);
        assertEquals(1, tileCount());
        assertEquals(11, game.board.winLevel);
    }

    /** A full 4x4 board with no move: levels alternate like a chessboard. */
    void fullBoard() {
        // With no cells, place only clears the board and the score.
        place();
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                game.board.tiles[x][y] = new Tile((x + y) % 2, game.board.cellSize, game.board.cellSize, game);
            }
        }
    }

    @Test
    public void fullBoardWithNoMoveEndsGameAndSavesBest() {
        fullBoard();
        // The frame carries the score of 300 into the panel before the game ends, so that score is
        // stored as the best for type 4.
        game.board.score = 300;
        frame();
        swipe(0, game.board.width / 3);
        assertEquals(game.STATE_GAME_OVER, game.state);
        assertFalse(game.gameWon);
        assertTrue(shows(R.string.game_over, R.string.Share, R.string.gameover_undo, R.string.Restart_gameover));
        assertTrue(played(R.raw.error));
        assertEquals(300, new RecordStore(game).getRecord(4).score);

        // Undo from the game-over overlay restores all 16 tiles.
        tap(game.undoGameOverButton);
        assertEquals(game.STATE_PLAYING, game.state);
        assertEquals(16, tileCount());

        swipe(0, game.board.width / 3);
        tap(game.restartGameOverButton);
        assertEquals(game.STATE_PLAYING, game.state);
        assertEquals(1, tileCount());
        assertEquals(0, game.board.getScore());

        final int[] adRequests = {0};
        ReflectionHelpers.setField(game, "interstitialAd", new InterstitialAd(game) {
            @Override
            public void loadAd(AdRequest request) {
                adRequests[0]++;
            }
        });
        // Three further game overs, each followed by a restart, must cause exactly one ad load.
        for (int i = 0; i < 3; i++) {
            fullBoard();
            swipe(0, game.board.width / 3);
            tap(game.restartGameOverButton);
        }
        assertEquals("an ad every third game over", 1, adRequests[0]);
    }

    @Test
    public void undoIconStepsBackOncePerMove() {
        place(0, 0, 0, 1, 0, 0);
        swipe(-game.board.width / 3, 0);
        // The frame moves the merge score of 4 into the panel, so undo can be seen taking it back
        // to 0.
        frame();
        assertEquals(4, game.score);
        tap(game.undoIconButton);
        frame();
        assertEquals(0, game.score);
        assertEquals(0, level(0, 0));
        assertEquals(0, level(1, 0));
        assertEquals(2, tileCount());

        // A tile placed after the undo stays, because the single snapshot has already been used.
        game.board.tiles[3][3] = new Tile(2, game.board.cellSize, game.board.cellSize, game);
        tap(game.undoIconButton);
        assertEquals("the snapshot is used up", 2, level(3, 3));
    }

    @Test
    public void shuffleIconSwapsTwoTiles() {
        // With only two tiles on the board, a shuffle must swap them.
        place(0, 0, 0, 3, 3, 1);
        tap(game.shuffleIconButton);
        assertEquals(1, level(0, 0));
        assertEquals(0, level(3, 3));
    }

    @Test
    public void restartIconAsksThenStartsAnew() {
        place(0, 0, 4, 1, 0, 4);
        game.board.score = 50;
        game.board.winLevel = 16;
        // The clock and score are made nonzero first, so that the restart visibly resets them.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        frame();
        tap(game.restartIconButton);
        assertEquals(game.STATE_RESTART_CONFIRM, game.state);
        // Declining the restart keeps both tiles.
        tap(game.noButton);
        assertEquals(game.STATE_PLAYING, game.state);
        assertEquals(2, tileCount());

        tap(game.restartIconButton);
        tap(game.yesButton);
        assertEquals(game.STATE_PLAYING, game.state);
        assertEquals(1, tileCount());
        assertEquals(0, game.board.getScore());
        assertEquals(11, game.board.winLevel);
        assertEquals("00:00", clock());
    }

    @Test
    public void menuContinuesRatesAndShowsHowToPlay() {
        tap(game.menuIconButton);
        assertEquals(game.STATE_MENU, game.state);
        tap(game.continueButton);
        assertEquals(game.STATE_PLAYING, game.state);

        tap(game.menuIconButton);
        tap(game.rateButton);
        Intent rate = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=skynet.fruitninja", rate.getDataString());
        // From here, starting an intent that no activity resolves throws, so the second tap takes
        // the failure path and shows a toast.
        shadowOf(game.getApplication()).checkActivities(true);
        tap(game.rateButton);
        assertEquals(game.getString(R.string.unable_to_reach_market), ShadowToast.getTextOfLatestToast());

        tap(game.howToPlayButton);
        assertEquals(game.STATE_HOW_TO_PLAY, game.state);
        assertTrue(shows(R.string.How_To_Play));
        // Back from the how-to-play overlay returns to play.
        back();
        assertEquals(game.STATE_PLAYING, game.state);
    }

    @Test
    public void shareAsksForStorageThenSendsScreenshot() {
        tap(game.menuIconButton);
        tap(game.shareMenuButton);
        // Robolectric records the permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(game).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is sent back with the request code that the game itself used; only then does
        // the game build the screenshot and the chooser.
        game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The screenshot is as wide as the screen.
        assertEquals(game.screenWidth(), game.screenshot.getWidth());

        fullBoard();
        // The menu is still open after sharing, so it is closed before the losing swipe; with the
        // permission now granted, the game-over share button goes straight to the chooser.
        tap(game.continueButton);
        swipe(0, game.board.width / 3);
        tap(game.shareButton);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void exitAsksThenSavesBestAndCloses() {
        game.board.score = 40;
        frame();
        tap(game.menuIconButton);
        tap(game.exitButton);
        assertEquals(game.STATE_EXIT_CONFIRM, game.state);
        tap(game.exitNoButton);
        assertEquals(game.STATE_PLAYING, game.state);

        tap(game.menuIconButton);
        tap(game.exitButton);
        // Confirming the exit finishes the activity and saves the score of 40, which an earlier
        // frame carried into the panel.
        tap(game.exitYesButton);
        assertTrue(game.isFinishing());
        assertEquals(40, new RecordStore(game).getRecord(4).score);
    }

    @Test
    public void soundAndMusicTogglesAreKeptAndMusicPausesWithTheGame() {
        // Kept so that after the resume the test can check that the old player was released, not
        // reused.
        MediaPlayer first = game.musicPlayer;
        assertTrue(first.isPlaying());
        controller.pause();
        assertFalse(game.musicPlayer.isPlaying());
        controller.resume();
        assertTrue(game.musicPlayer.isPlaying());
        assertEquals("a stopped player is released", ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // Both toggles turn off: their icons switch, the music stops, and a later slide plays no
        // click.
        tap(game.soundToggleButton);
        tap(game.musicToggleButton);
        assertSame(game.soundOffIcon, game.soundToggleButton.icon);
        assertSame(game.musicOffIcon, game.musicToggleButton.icon);
        assertFalse(game.musicPlayer.isPlaying());
        place(0, 0, 0);
        swipe(game.board.width / 3, 0);
        assertFalse(played(R.raw.click));

        // The new activity reads both switches back from preferences.
        start(4);
        assertTrue(game.soundOff);
        assertTrue(game.musicOff);
        assertSame(game.musicOffIcon, game.musicToggleButton.icon);
        tap(game.musicToggleButton);
        assertTrue(game.musicPlayer.isPlaying());
        // The stored music_state follows musicOff and reads false once music is back on.
        assertFalse(MyApplication.getInstance().getPreferences().getBoolean("music_state", true));
    }

    @Test
    public void backKeyLeavesEachOverlay() {
        // Back during play asks to exit, and back again cancels; back also closes the menu and the
        // restart question, and the game never finishes.
        back();
        assertEquals(game.STATE_EXIT_CONFIRM, game.state);
        back();
        assertEquals(game.STATE_PLAYING, game.state);
        tap(game.menuIconButton);
        back();
        assertEquals(game.STATE_PLAYING, game.state);
        tap(game.restartIconButton);
        back();
        assertEquals(game.STATE_PLAYING, game.state);
        assertFalse(game.isFinishing());

        fullBoard();
        // Back from the game-over overlay starts a new game with a single tile.
        swipe(0, game.board.width / 3);
        back();
        assertEquals(game.STATE_PLAYING, game.state);
        assertEquals(1, tileCount());
    }

    @Test
    public void bestResultShowsInPanelAndScoreDialog() {
        // Score 64 at 00:01 is saved by the exit, then read by a new game and by SettingPage's
        // score dialog.
        game.board.score = 64;
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        frame();
        back();
        tap(game.exitYesButton);

        start(4);
        assertEquals(64, game.highScoreRecord.score);
        assertEquals("00:01", game.highScoreRecord.times[0]);
        SettingPage page = Robolectric.buildActivity(SettingPage.class).setup().get();
        page.movePage(true);
        page.findViewById(R.id.score_btn).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("64", ((TextView) dialog.findViewById(R.id.score)).getText().toString());
        assertEquals("00:01", ((TextView) dialog.findViewById(R.id.time)).getText().toString());
    }
}
