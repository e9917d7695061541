/*
 * Runs one game on a GameBoard of sliding tiles: swipes move the tiles, a state field picks which
 * screen or dialog is active, and onDraw paints the board, a score and time panel, and the current
 * overlay. onCreate reads the game type, prepares the ads and loads the stored record for that
 * type. onInit builds the paints, the board, the buttons and the sounds, then starts play through
 * resetGame. Each swipe snapshots the board for undo before sliding, and may end the game through
 * onGameOver, which saves the high score and counts game overs for the interstitial ads. onUpdate
 * copies the board's score and advances a Calendar used as an mm:ss clock, and touch, drawing and
 * saving all read these shared fields.
 */
package com.ixvofen.twofourzeroeight;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixvofen.engine.Button2;
import com.ixvofen.engine.GameActivity;
import com.ixvofen.engine.Icon;
import com.ixvofen.engine.RecordStore;
import com.ixvofen.engine.ScreenshotSharer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import skynet.fruitninja.R;

public class MainGame extends GameActivity {
    /**
     * Passed to requestPermissions in hasStoragePermission and matched again in
     * onRequestPermissionsResult, so a granted result can be tied back to a share request.
     */
    private final int PERMISSION_REQUEST_CODE = 125;
    /**
     * Created in onInit from gameType and read by every draw, touch and swipe path, so it must
     * exist before any of them run.
     */
    GameBoard board;
    /**
     * Top-left corner of the board in pixels, set once in onInit. With a screen 1080 wide, the
     * board is 918 wide and boardX is 81, which centres it.
     */
    float boardX, boardY;
    /**
     * Text buttons for the dialogs and menus. Their positions are fixed in onInit, and onTouch
     * tests each one only while the matching state is active.
     */
    Button2 yesButton, noButton, exitYesButton, exitNoButton, rateButton, howToPlayButton, continueButton, shareMenuButton, exitButton, restartGameOverButton, shareButton, restartContinueButton, undoGameOverButton;
    AdRequest adRequest;
    Paint titlePaint = new Paint();
    Paint labelPaint = new Paint();
    Paint linePaint = new Paint();
    Paint backgroundPaint = new Paint();
    Paint brownPaint = new Paint();

    Paint topPaint = new Paint();
    Paint bottomPaint = new Paint();
    Paint valuePaint = new Paint();
    Button2 soundToggleButton, musicToggleButton, menuIconButton, restartIconButton, undoIconButton, shuffleIconButton;
    Paint overlayPaint = new Paint();
    //constants
    final int STATE_PLAYING = 1;
    /**
     * The state values choose which overlay onDraw paints and which buttons onTouch and
     * onBackButton respond to. Only STATE_PLAYING accepts swipes, runs the clock and refreshes
     * score.
     */
    final int STATE_MENU = 2;
    final int STATE_GAME_OVER = 3;
    final int STATE_RESTART_CONFIRM = 4;
    final int STATE_HOW_TO_PLAY = 5;
    final int STATE_EXIT_CONFIRM = 6;
    //state
    int state = STATE_PLAYING;
    /**
     * Set after a slide returns -1 and cleared by resetGame. While it is set, the game over screen
     * shows the win title and the continue button.
     */
    boolean gameWon = false;
    //game variables
    int score = 0;
    /**
     * Score before the latest move, stored by prepareMove and handed to undoMove. Each move
     * overwrites it, so only the score from one move back is kept.
     */
    int undoScore = 0;
    /**
     * Board size chosen by the launching Intent, default 4. It also keys the high score record, so
     * each size keeps its own record.
     */
    private int gameType;

    /**
     * Bitmap the whole screen is redrawn into for sharing. A new one replaces it on each share.
     */
    Bitmap screenshot;
    /**
     * Stored best score and time for this gameType. onDraw reads times[0], so onCreate makes sure
     * times is filled.
     */
    RecordStore.Record highScoreRecord;
    SoundPool soundPool;
    MediaPlayer musicPlayer;
    /**
     * Sound IDs returned by SoundPool.load in onInit. Each play call is guarded by a test against
     * 0.
     */
    int clickSoundId, buttonSoundId, errorSoundId;
    Icon soundOnIcon, soundOffIcon, musicOnIcon, musicOffIcon, menuIcon, restartIcon, undoIcon, shuffleIcon;
    /**
     * Recomputed at the start of every onDraw. Ties count, so a score equal to the record is shown
     * as the new best.
     */
    boolean isNewHighScore;
    //ads
    private InterstitialAd interstitialAd;
    /**
     * Counts game overs between ads. onGameOver wraps it to 0 at a resource limit, and restarting
     * from game over shows an ad only when it is 0.
     */
    int gameOverCount = 0;
    /**
     * Used as an elapsed-time counter rather than a date. Reset to zero minutes and seconds by
     * resetGame, advanced one second at a time in onUpdate, and formatted as mm:ss.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Time of the last clock tick in elapsedRealtime milliseconds. It starts at 0, so the first
     * playing update already counts as more than a second.
     */
    private long lastTickTime;
    private long currentTime = SystemClock.elapsedRealtime();
    RecordStore recordStore = new RecordStore(this);
    /**
     * Mute flags loaded from preferences in onCreate and written back by toggleSound and
     * toggleMusic. Sound effects are checked against soundOff before each play.
     */
    boolean soundOff = false;
    boolean musicOff = false;
    /**
     * Set only when onPause silences music that was playing, so onResume restarts just that music
     * and leaves music the user turned off silent.
     */
    boolean pausedByApp = false;

    /**
     * Returns true when write access to external storage is already granted. Otherwise it starts
     * the system request and returns false, and sharing then continues from
     * onRequestPermissionsResult.
     */
    private boolean hasStoragePermission() {
        List<String> permissionsNeeded = new ArrayList<String>();
        //add permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }


        //ask permission
        if (permissionsNeeded.size() > 0) {
            // The list can only hold the one storage permission, which is why the result handler
            // checks only grantResults[0].
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    PERMISSION_REQUEST_CODE);
            // Returning false tells shareGame not to share yet, because the user's answer arrives
            // later through onRequestPermissionsResult.
            return false;

        }
        return true;
    }

    /**
     * Uses a press and release pattern. ACTION_DOWN highlights whichever button lies under the
     * finger, and ACTION_UP clears every highlight and then acts on the button under the release
     * point. The icon row is handled first, then the controls of the current state. The state
     * branches read state as it stands after the icon row, so a tap that opens a dialog is also
     * tested against that dialog's buttons in the same event.
     */
    @Override
    public synchronized void onTouch(float x, float y, MotionEvent e) {
        //toggle and icon buttons
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // The sound and music toggles highlight in every state, but their action on release
            // runs only while playing.
            if (soundToggleButton.isTouched(e)) {
                soundToggleButton.highlight(getResources().getColor(R.color.red));
            }
            if (musicToggleButton.isTouched(e)) {
                musicToggleButton.highlight(getResources().getColor(R.color.red));
            }
            if (state == STATE_PLAYING) {
                if (menuIconButton.isTouched(e)) {
                    menuIconButton.highlight(getResources().getColor(R.color.red));
                }
                if (restartIconButton.isTouched(e)) {
                    restartIconButton.highlight(getResources().getColor(R.color.red));
                }
                if (undoIconButton.isTouched(e)) {
                    undoIconButton.highlight(getResources().getColor(R.color.red));
                }
                if (shuffleIconButton.isTouched(e)) {
                    shuffleIconButton.highlight(getResources().getColor(R.color.red));
                }
            }
        }
        if (e.getAction() == MotionEvent.ACTION_UP) {
            // Each highlight is cleared on every release, even when the finger moved off the
            // button, so no button stays red.
            musicToggleButton.release();
            soundToggleButton.release();
            menuIconButton.release();
            restartIconButton.release();
            undoIconButton.release();
            shuffleIconButton.release();
            // The icon actions are limited to play, so the icons under an overlay cannot be
            // triggered through it.
            if (state == STATE_PLAYING) {
                if (soundToggleButton.isTouched(e)) {
                    toggleSound();
                }
                if (musicToggleButton.isTouched(e)) {
                    toggleMusic();
                }
                if (menuIconButton.isTouched(e)) {
                    state = STATE_MENU;
                    if (buttonSoundId != 0 && !soundOff) {
                        soundPool.play(buttonSoundId, 1, 1, 0, 0, 1);
                    }
                }
                if (restartIconButton.isTouched(e)) {
                    state = STATE_RESTART_CONFIRM;
                    if (buttonSoundId != 0 && !soundOff) {
                        soundPool.play(buttonSoundId, 1, 1, 0, 0, 1);
                    }
                }
                if (undoIconButton.isTouched(e)) {
                    // Undo works only after at least one move since the last reset, because
                    // resetGame clears hasSnapshot. The sound plays either way.
                    if (board.hasSnapshot) {
                        undoMove(undoScore);
                    }
                    if (buttonSoundId != 0 && !soundOff) {
                        soundPool.play(buttonSoundId, 1, 1, 0, 0, 1);
                    }
                }
                if (shuffleIconButton.isTouched(e)) {
                    // Shuffles tiles on the board without taking a snapshot or changing the score,
                    // so undo afterwards restores the board saved before the last swipe.
                    board.swapRandomTiles();
                    if (buttonSoundId != 0 && !soundOff) {
                        soundPool.play(buttonSoundId, 1, 1, 0, 0, 1);
                    }
                }
            }

        }

        // Only one of these dialog branches runs per event. STATE_HOW_TO_PLAY has no branch here,
        // so its screen is left only through onBackButton.
        if (state == STATE_MENU) {
            //button pressed
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                if (rateButton.isTouched(e)) {
                    rateButton.highlight(getResources().getColor(R.color.red));
                }
                if (howToPlayButton.isTouched(e)) {
                    howToPlayButton.highlight(getResources().getColor(R.color.red));
                }
                if (shareMenuButton.isTouched(e)) {
                    shareMenuButton.highlight(getResources().getColor(R.color.red));
                }
                if (exitButton.isTouched(e)) {
                    exitButton.highlight(getResources().getColor(R.color.red));
                }
                if (continueButton.isTouched(e)) {
                    continueButton.highlight(getResources().getColor(R.color.red));
                }
            }


            //button released
            if (e.getAction() == MotionEvent.ACTION_UP) {
                // Menu highlights are cleared before the hit tests, for the same reason as the
                // icon row.
                rateButton.release();
                howToPlayButton.release();
                shareMenuButton.release();
                exitButton.release();
                continueButton.release();
                if (continueButton.isTouched(e)) {
                    state = STATE_PLAYING;
                    if (buttonSoundId != 0 && !soundOff) {
                        soundPool.play(buttonSoundId, 1, 1, 0, 0, 1);
                    }
                }
                if (rateButton.isTouched(e)) {
                    if (buttonSoundId != 0 && !soundOff) {
                        soundPool.play(buttonSoundId, 1, 1, 0, 0, 1);
                    }
                    // Leaves the state at STATE_MENU, so the menu is still open when the user
                    // returns from the store.
                    rateApp();
                }
                if (howToPlayButton.isTouched(e)) {
                    state = STATE_HOW_TO_PLAY;
                    if (buttonSoundId != 0 && !soundOff) {
                        soundPool.play(buttonSoundId, 1, 1, 0, 0, 1);
                    }
                }
                if (shareMenuButton.isTouched(e)) {
                    // On newer Android this may only start a permission request, and the share
                    // then happens after the user answers.
                    shareGame();
                    if (buttonSoundId != 0 && !soundOff) {
                        soundPool.play(buttonSoundId, 1, 1, 0, 0, 1);
                    }
                }
                if (exitButton.isTouched(e)) {
                    // Only asks for confirmation. The exit itself happens from the
                    // STATE_EXIT_CONFIRM branch.
                    state = STATE_EXIT_CONFIRM;
                }

            }
        } else

        if (state == STATE_RESTART_CONFIRM) {
            //button pressed
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                // Restart dialog: No goes back to the running game, Yes shows an ad and starts a
                // new game.
                if (noButton.isTouched(e)) {
                    noButton.highlight(getResources().getColor(R.color.red));
                }
                if (yesButton.isTouched(e)) {
                    yesButton.highlight(getResources().getColor(R.color.red));
                }
            }

            //button released
            if (e.getAction() == MotionEvent.ACTION_UP) {
                noButton.release();
                yesButton.release();
                if (noButton.isTouched(e)) {
                    state = STATE_PLAYING;
                    if (buttonSoundId != 0 && !soundOff) {
                        soundPool.play(buttonSoundId, 1, 1, 0, 0, 1);
                    }
                }
                if (yesButton.isTouched(e)) {
                    // The ad is posted to the UI thread, while resetGame runs here at once, so the
                    // new board is ready behind the ad.
                    showInterstitialAd();
                    resetGame();
                    if (buttonSoundId != 0 && !soundOff) {
                        soundPool.play(buttonSoundId, 1, 1, 0, 0, 1);
                    }
                }
            }
        } else if (state == STATE_EXIT_CONFIRM) {
            //button pressed
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                // Exit dialog with the same button layout as the restart dialog, but with its own
                // button texts.
                if (exitNoButton.isTouched(e)) {
                    exitNoButton.highlight(getResources().getColor(R.color.red));
                }
                if (exitYesButton.isTouched(e)) {
                    exitYesButton.highlight(getResources().getColor(R.color.red));
                }
            }

            //button released
            if (e.getAction() == MotionEvent.ACTION_UP) {
                exitNoButton.release();
                exitYesButton.release();
                if (exitNoButton.isTouched(e)) {
                    state = STATE_PLAYING;
                    if (buttonSoundId != 0 && !soundOff) {
                        soundPool.play(buttonSoundId, 1, 1, 0, 0, 1);
                    }
                }
                if (exitYesButton.isTouched(e)) {
                    // The score is saved first, so quitting mid-game can still set a new high
                    // score.
                    saveHighScore();
                    exitGame();
                }
            }
        } else if (state == STATE_GAME_OVER) {
            // Game over screen: share, undo the final move, restart, and continue after a win.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                if (restartGameOverButton.isTouched(e)) {
                    restartGameOverButton.highlight(getResources().getColor(R.color.red));
                }
                if (shareButton.isTouched(e)) {
                    shareButton.highlight(getResources().getColor(R.color.red));
                }
                if (undoGameOverButton.isTouched(e)) {
                    undoGameOverButton.highlight(getResources().getColor(R.color.red));
                }
                if (restartContinueButton.isTouched(e)) {
                    restartContinueButton.highlight(getResources().getColor(R.color.red));
                }
            }

            //button released
            if (e.getAction() == MotionEvent.ACTION_UP) {
                shareButton.release();
                restartGameOverButton.release();
                undoGameOverButton.release();
                restartContinueButton.release();
                if (shareButton.isTouched(e)) {
                    shareGame();
                    if (buttonSoundId != 0 && !soundOff) {
                        soundPool.play(buttonSoundId, 1, 1, 0, 0, 1);
                    }
                }
                if (undoGameOverButton.isTouched(e)) {
                    // Restores the board from before the move that ended the game and returns to
                    // play. undoScore is the score from before that move.
                    undoMove(undoScore);
                    state = STATE_PLAYING;
                    if (buttonSoundId != 0 && !soundOff) {
                        soundPool.play(buttonSoundId, 1, 1, 0, 0, 1);
                    }
                }
                if (restartGameOverButton.isTouched(e)) {
                    // Shows an ad only on the game over counts that onGameOver has wrapped to 0,
                    // so ads appear once per cycle of game overs.
                    if (gameOverCount == 0)
                        showInterstitialAd();
                    resetGame();
                    if (buttonSoundId != 0 && !soundOff) {
                        soundPool.play(buttonSoundId, 1, 1, 0, 0, 1);
                    }
                }
                // The continue button is drawn only when gameWon is set, and this check keeps its
                // hidden area from reacting after a loss. resetGame later restores winLevel to
                // board.defaultWinLevel.
                if (gameWon && restartContinueButton.isTouched(e)) {
                    state = STATE_PLAYING;
                    board.winLevel = 16;
                    if (buttonSoundId != 0 && !soundOff) {
                        soundPool.play(buttonSoundId, 1, 1, 0, 0, 1);
                    }
                }
            }
        }
    }

    /**
     * Draws a full frame, back to front: background, title, icon buttons, board, the two-row score
     * and time panel, then the overlay of the current state. shareScreenshot also calls it on its
     * own canvas, with state set to STATE_PLAYING so no overlay is drawn.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Compared on every frame against the stored record, so the panel switches to the live
        // score as soon as score catches up with the record.
        if (score >= this.highScoreRecord.score) {
            isNewHighScore = true;
        } else {
            isNewHighScore = false;
        }
        // Height of the two-row panel. Each row is half of it, 55 px each when dp(55) is 110 px.
        float boardUIheight = dp(55);
        float boardUIx = boardX;
        // The left edge of a column one boardUIheight wide at the right end of the panel. With
        // boardX 81, board.width 918 and dp(55) at 110 px, it is 81 + 918 - 110 = 889, and the
        // time is centred near 889 + 55 = 944.
        float timeColumnX = boardX + board.width - boardUIheight;
        // boardX is 0.075 of the screen width, so this equals boardX + board.width: the panel
        // spans exactly the board's width. With 1080 px it runs from 81 to 999.
        float boardUIright = board.width + screenWidth() * 0.075f;
        // With a screen 1920 high, the panel starts at 537.6 and spans 537.6 to 647.6 with a 110
        // px height, above the board at 768.
        float scoreBoardY = screenHeight() * 0.28f;
        //background
        canvas.drawRect(0, 0, screenWidth(), screenHeight(), backgroundPaint);
        //draw title
        canvas.drawText(getResources().getString(R.string.Title), 30, screenHeight() * 0.08f, titlePaint);
        // One Rect is reused as scratch space by each getTextBounds call below. Every measurement
        // overwrites it before use.
        Rect bounds = new Rect();
        titlePaint.getTextBounds(getResources().getString(R.string.Title), 0, getResources().getString(R.string.Title).length(), bounds);
        //draw on buttons
        soundToggleButton.draw(canvas);
        musicToggleButton.draw(canvas);
        menuIconButton.draw(canvas);
        restartIconButton.draw(canvas);
        undoIconButton.draw(canvas);
        shuffleIconButton.draw(canvas);

        board.draw(canvas, boardX, boardY);
        // Top row behind the current game's values and bottom row behind the best values. The
        // corner radii of 0 give square corners.
        canvas.drawRoundRect(new RectF(boardUIx, scoreBoardY, boardUIright, scoreBoardY + boardUIheight / 2), dp(0), dp(0), topPaint);
        canvas.drawRoundRect(new RectF(boardUIx, scoreBoardY + (boardUIheight / 2), boardUIright, scoreBoardY + boardUIheight), dp(0), dp(0), bottomPaint);
        //draw lines
        linePaint.setStrokeWidth(2);

        // Outlines the panel: three horizontal lines at the top, middle and bottom, then the left
        // and right edges.
        canvas.drawLine(boardUIx, scoreBoardY, boardUIright, scoreBoardY, linePaint);
        canvas.drawLine(boardUIx, scoreBoardY + (boardUIheight / 2), boardUIright, scoreBoardY + (boardUIheight / 2), linePaint);

        canvas.drawLine(boardUIx, scoreBoardY + (boardUIheight), boardUIright, scoreBoardY + (boardUIheight), linePaint);

        canvas.drawLine(boardUIx, scoreBoardY, boardUIx, scoreBoardY + boardUIheight, linePaint);

        canvas.drawLine(boardUIright, scoreBoardY, boardUIright, scoreBoardY + boardUIheight, linePaint);

        //draw labels
        labelPaint.getTextBounds(getResources().getString(R.string.this_game), 0, getResources().getString(R.string.this_game).length(), bounds);
        // The baseline is the row's centre plus half the text height, which centres the text
        // vertically. In the 1920-high example, the top row centre is 537.6 + 27.5 = 565.1.
        canvas.drawText(getResources().getString(R.string.this_game), (boardUIheight / 8) + boardUIx, scoreBoardY + (boardUIheight * 0.25f) + bounds.height() / 2, valuePaint);

        labelPaint.getTextBounds(getResources().getString(R.string.high_score), 0, getResources().getString(R.string.high_score).length(), bounds);
        // The bottom row baseline uses 0.35 of the panel height plus twice the text height instead
        // of the centring formula, so its position depends on the text size.
        canvas.drawText(getResources().getString(R.string.high_score), (boardUIheight / 8) + boardUIx, scoreBoardY + (boardUIheight * 0.35f) + bounds.height() * 2, valuePaint);
        //draw this game values
        valuePaint.getTextBounds("" + score, 0, ("" + score).length(), bounds);
        // Text is drawn from screenWidth()/2 with Paint's default left alignment, so numbers start
        // at the centre line rather than being centred on it.
        canvas.drawText("" + score, screenWidth() / 2, scoreBoardY + (boardUIheight * 0.25f) + bounds.height() / 2, valuePaint);

        labelPaint.getTextBounds(getResources().getString(R.string.Time), 0, getResources().getString(R.string.Time).length(), bounds);
        // Labels sit just above the panel, 0.05 of its height over the top line, and are centred
        // on the time column by subtracting half their width.
        canvas.drawText(getResources().getString(R.string.Time), (boardUIheight / 2) + timeColumnX - bounds.width() / 2, scoreBoardY - (boardUIheight * 0.05f), labelPaint);

        // mm is minute within the hour, so after one hour the clock starts again. 3725 seconds
        // shows as 02:05.
        final String time = new SimpleDateFormat("mm:ss").format(calendar.getTime());
        valuePaint.getTextBounds(time, 0, time.length(), bounds);
        // Short text is centred on the time column. Longer text is shifted left by 0.7 of its
        // width so it does not run past the panel's right edge.
        if (time.length() <= 5) {
            canvas.drawText(time, (boardUIheight / 2) + timeColumnX - bounds.width() / 2, scoreBoardY + (boardUIheight * 0.25f) + bounds.height() / 2, valuePaint);
        } else {
            canvas.drawText(time, (boardUIheight / 2) + timeColumnX - (bounds.width() * 0.7f), scoreBoardY + (boardUIheight * 0.25f) + bounds.height() / 2, valuePaint);
        }

        labelPaint.getTextBounds(getResources().getString(R.string.Score), 0, getResources().getString(R.string.Score).length(), bounds);
        canvas.drawText(getResources().getString(R.string.Score), (screenWidth() / 2), scoreBoardY - (boardUIheight * 0.05f), labelPaint);

        //draw high scores values
        if (isNewHighScore) {
            // While the current game leads, the best row shows its live score and time instead of
            // the stored record.
            valuePaint.getTextBounds("" + score, 0, ("" + score).length(), bounds);

            canvas.drawText("" + score, screenWidth() / 2, scoreBoardY + (boardUIheight * 0.35f) + bounds.height() * 2, valuePaint);

            valuePaint.getTextBounds(time, 0, time.length(), bounds);
            if (time.length() <= 5) {
                canvas.drawText(time, (boardUIheight / 2) + timeColumnX - bounds.width() / 2, scoreBoardY + (boardUIheight * 0.35f) + bounds.height() * 2, valuePaint);
            } else {
                canvas.drawText(time, (boardUIheight / 2) + timeColumnX - (bounds.width() * 0.7f), scoreBoardY + (boardUIheight * 0.35f) + bounds.height() * 2, valuePaint);
            }
        } else {
            // Otherwise the stored record is shown. Its time can be any stored string, so the same
            // short and long placement applies.
            valuePaint.getTextBounds("" + highScoreRecord.score, 0, ("" + highScoreRecord.score).length(), bounds);

            canvas.drawText("" + highScoreRecord.score, screenWidth() / 2, scoreBoardY + (boardUIheight * 0.35f) + bounds.height() * 2, valuePaint);
            valuePaint.getTextBounds(highScoreRecord.times[0], 0, highScoreRecord.times[0].length(), bounds);
            if (highScoreRecord.times[0].length() <= 5) {
                canvas.drawText(highScoreRecord.times[0], (boardUIheight / 2) + timeColumnX - bounds.width() / 2, scoreBoardY + (boardUIheight * 0.35f) + bounds.height() * 2, valuePaint);
            } else {
                canvas.drawText(highScoreRecord.times[0], (boardUIheight / 2) + timeColumnX - (bounds.width() * 0.7f), scoreBoardY + (boardUIheight * 0.35f) + bounds.height() * 2, valuePaint);
            }
        }
        // Every overlay first covers the whole frame with overlayPaint, then draws a title centred
        // at 0.35 of the height. A title 300 px wide on a 1080 px screen starts at 540 - 150 =
        // 390.
        if (state == STATE_MENU) {
            canvas.drawRect(0, 0, screenWidth(), screenHeight(), overlayPaint);
            canvas.drawText(getResources().getString(R.string.Menu), ((screenWidth() / 2) - titlePaint.measureText(getResources().getString(R.string.Menu)) / 2), screenHeight() * 0.35f, titlePaint);
            rateButton.draw(canvas);
            howToPlayButton.draw(canvas);
            shareMenuButton.draw(canvas);
            exitButton.draw(canvas);
            continueButton.draw(canvas);
        } else if (state == STATE_RESTART_CONFIRM) {
            canvas.drawRect(0, 0, screenWidth(), screenHeight(), overlayPaint);
            canvas.drawText(getResources().getString(R.string.Restart_question), ((screenWidth() / 2) - titlePaint.measureText(getResources().getString(R.string.Restart_question)) / 2), screenHeight() * 0.35f, titlePaint);
            noButton.draw(canvas);
            yesButton.draw(canvas);
        } else if (state == STATE_EXIT_CONFIRM) {
            canvas.drawRect(0, 0, screenWidth(), screenHeight(), overlayPaint);
            canvas.drawText(getResources().getString(R.string.exit_question), ((screenWidth() / 2) - titlePaint.measureText(getResources().getString(R.string.exit_question)) / 2), screenHeight() * 0.35f, titlePaint);
            exitYesButton.draw(canvas);
            exitNoButton.draw(canvas);
        } else if (state == STATE_GAME_OVER) {
            canvas.drawRect(0, 0, screenWidth(), screenHeight(), overlayPaint);
            if (gameWon) {
                canvas.drawText(getResources().getString(R.string.Win), ((screenWidth() / 2) - titlePaint.measureText(getResources().getString(R.string.Win)) / 2), screenHeight() * 0.35f, titlePaint);
                restartContinueButton.draw(canvas);
            } else {
                canvas.drawText(getResources().getString(R.string.game_over), ((screenWidth() / 2) - titlePaint.measureText(getResources().getString(R.string.game_over)) / 2), screenHeight() * 0.35f, titlePaint);
            }
            shareButton.draw(canvas);
            restartGameOverButton.draw(canvas);
            undoGameOverButton.draw(canvas);
        } else if (state == STATE_HOW_TO_PLAY) {
            canvas.drawRect(0, 0, screenWidth(), screenHeight(), overlayPaint);
            canvas.drawText(getResources().getString(R.string.How_To_Play), ((screenWidth() / 2) - titlePaint.measureText(getResources().getString(R.string.How_To_Play)) / 2), screenHeight() * 0.35f, titlePaint);
            // Wraps the help text to the board's width with 1.3 line spacing. It is rebuilt on
            // every frame while this screen is shown.
            final StaticLayout helpLayout = new StaticLayout(getResources().getString(R.string.help), new TextPaint(valuePaint), (int) board.width, Layout.Alignment.ALIGN_NORMAL, 1.3f, 0.0f, false);

            // select text position and draw
            canvas.translate(boardX, screenHeight() * 0.45f);
            helpLayout.draw(canvas);
            // Undoes the translate so anything drawn afterwards, including the base class drawing
            // below, uses the normal origin.
            canvas.translate(-boardX, -(screenHeight() * 0.45f));
        }
        super.onDraw(canvas);
    }

    @Override
    public synchronized void onTouchPoint(PointF point) {

    }

    /**
     * Must run before every slide: it records the score to undo back to and has the board save its
     * snapshot. The boolean argument has no effect here.
     */
    public void prepareMove(boolean desc, int scoreBeforeMove) {
        undoScore = scoreBeforeMove;
        board.saveSnapshot();
    }

    /**
     * Builds everything that depends on screen size and resources: paints, board, buttons, icons
     * and sounds. It ends with resetGame, so the first game starts with a cleared board and clock.
     */
    @Override
    public void onInit() {
        super.onInit();
        // Loads both fonts from the app's assets. createFromAsset throws if a file is missing,
        // which would stop initialisation here.
        Typeface robotoMediumFont = Typeface.createFromAsset(getAssets(), "ROBOTO-MEDIUM.TTF");
        Typeface robotoBoldFont = Typeface.createFromAsset(getAssets(), "ROBOTO-BOLD.TTF");
        // Text sizes go through dp, so titles, labels and values keep their proportions across
        // screen densities.
        titlePaint.setTextSize(dp(45));
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(getResources().getColor(R.color.black));
        titlePaint.setTypeface(robotoBoldFont);

        labelPaint.setTextSize(dp(15));
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(getResources().getColor(R.color.black));
        labelPaint.setTypeface(robotoMediumFont);

        linePaint.setColor(getResources().getColor(R.color.black));
        linePaint.setStrokeWidth(5);

        valuePaint.setTextSize(dp(20));
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(getResources().getColor(R.color.black));
        valuePaint.setTypeface(robotoMediumFont);

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(getResources().getColor(R.color.background_color));

        // These paints are replaced rather than reused, so every setting made to the earlier Paint
        // objects is lost.
        brownPaint = new Paint();
        brownPaint.setColor(getResources().getColor(R.color.brown));
        brownPaint.setAntiAlias(true);

        topPaint = new Paint();
        topPaint.setColor(getResources().getColor(R.color.top_color));
        topPaint.setAntiAlias(true);
        bottomPaint = new Paint();
        bottomPaint.setColor(getResources().getColor(R.color.bottom_color));
        bottomPaint.setAntiAlias(true);
        overlayPaint = new Paint();
        overlayPaint.setColor(getResources().getColor(R.color.trans_white_background));
        overlayPaint.setAntiAlias(true);
        setScreenMode(1);
        // The board is square at 0.85 of the screen width, with equal margins on both sides and
        // its top at 0.4 of the height.
        float boardDimensions = 0.85f * screenWidth();
        boardX = (screenWidth() - boardDimensions) / 2;
        boardY = screenHeight() * 0.4f;
        // gameType must be 3 to 8 here. Any other value leaves board null, and the code below
        // reads board.width.
        if (gameType == 3) {
            //create square
            board = new GameBoard(getResources().getInteger(R.integer.Board_width_3), getResources().getInteger(R.integer.Board_width_3), this, boardDimensions, boardDimensions);
        } else if (gameType == 4) {
            //create square
            board = new GameBoard(getResources().getInteger(R.integer.Board_width_4), getResources().getInteger(R.integer.Board_width_4), this, boardDimensions, boardDimensions);
        } else if (gameType == 5) {
            //create square
            board = new GameBoard(getResources().getInteger(R.integer.Board_width_5), getResources().getInteger(R.integer.Board_width_5), this, boardDimensions, boardDimensions);
        } else if (gameType == 6) {
            //create square
            board = new GameBoard(getResources().getInteger(R.integer.Board_width_6), getResources().getInteger(R.integer.Board_width_6), this, boardDimensions, boardDimensions);
        } else if (gameType == 7) {
            //create square
            board = new GameBoard(getResources().getInteger(R.integer.Board_width_7), getResources().getInteger(R.integer.Board_width_7), this, boardDimensions, boardDimensions);
        } else if (gameType == 8) {
            //create square
            board = new GameBoard(getResources().getInteger(R.integer.Board_width_8), getResources().getInteger(R.integer.Board_width_8), this, boardDimensions, boardDimensions);
        }

        // A button's width is known only after construction, so Yes is built at a placeholder
        // position and then moved left of centre with a dp(20) gap. No starts dp(20) right of
        // centre.
        yesButton = new Button2(getResources().getString(R.string.Yes), 25, robotoMediumFont, getResources().getColor(R.color.black), boardX, boardY, this, false);
        yesButton.y = screenHeight() / 2;
        yesButton.x = screenWidth() / 2 - yesButton.getWidth() - dp(20);

        noButton = new Button2(getResources().getString(R.string.No), 25, robotoMediumFont, getResources().getColor(R.color.black), screenWidth() / 2 + dp(20), screenHeight() / 2, this, false);

        exitYesButton = new Button2(getResources().getString(R.string.exit_Yes), 25, robotoMediumFont, getResources().getColor(R.color.black), boardX, boardY, this, false);
        exitYesButton.y = screenHeight() / 2;
        exitYesButton.x = screenWidth() / 2 - exitYesButton.getWidth() - dp(20);

        exitNoButton = new Button2(getResources().getString(R.string.exit_No), 25, robotoMediumFont, getResources().getColor(R.color.black), screenWidth() / 2 + dp(20), screenHeight() / 2, this, false);

        // The menu buttons form a centred column from 0.4 of the height. Each one starts its
        // height plus dp(20) below the one before, and is centred once its width is known.
        continueButton = new Button2(getResources().getString(R.string.Continue), 25, robotoMediumFont, getResources().getColor(R.color.black), 0, screenHeight() * 0.4f, this, false);
        continueButton.x = screenWidth() / 2 - continueButton.getWidth() / 2;

        rateButton = new Button2(getResources().getString(R.string.Rate), 25, robotoMediumFont, getResources().getColor(R.color.black), 0, continueButton.y + continueButton.getHeight() + dp(20), this, false);
        rateButton.x = screenWidth() / 2 - rateButton.getWidth() / 2;

        howToPlayButton = new Button2(getResources().getString(R.string.How_To_Play), 25, robotoMediumFont, getResources().getColor(R.color.black), 0, rateButton.y + rateButton.getHeight() + dp(20), this, false);
        howToPlayButton.x = screenWidth() / 2 - howToPlayButton.getWidth() / 2;

        shareMenuButton = new Button2(getResources().getString(R.string.Share_menu), 25, robotoMediumFont, getResources().getColor(R.color.black), 0, howToPlayButton.y + howToPlayButton.getHeight() + dp(20), this, false);
        shareMenuButton.x = screenWidth() / 2 - shareMenuButton.getWidth() / 2;

        exitButton = new Button2(getResources().getString(R.string.Exit), 25, robotoMediumFont, getResources().getColor(R.color.black), 0, shareMenuButton.y + shareMenuButton.getHeight() + dp(20), this, false);
        exitButton.x = screenWidth() / 2 - exitButton.getWidth() / 2;

        // The game over column starts at half the screen height and uses the same spacing.
        // Continue comes last because it is drawn only after a win.
        shareButton = new Button2(getResources().getString(R.string.Share), 25, robotoMediumFont, getResources().getColor(R.color.black), 0, screenHeight() * 0.5f, this, false);
        shareButton.x = screenWidth() / 2 - shareButton.getWidth() / 2;
        undoGameOverButton = new Button2(getResources().getString(R.string.gameover_undo), 25, robotoMediumFont, getResources().getColor(R.color.black), 0, shareButton.y + shareButton.getHeight() + dp(20), this, false);
        undoGameOverButton.x = screenWidth() / 2 - undoGameOverButton.getWidth() / 2;

        restartGameOverButton = new Button2(getResources().getString(R.string.Restart_gameover), 25, robotoMediumFont, getResources().getColor(R.color.black), 0, undoGameOverButton.y + undoGameOverButton.getHeight() + dp(20), this, false);
        restartGameOverButton.x = screenWidth() / 2 - restartGameOverButton.getWidth() / 2;
        restartContinueButton = new Button2(getResources().getString(R.string.Restart_continue), 25, robotoMediumFont, getResources().getColor(R.color.black), 0, restartGameOverButton.y + restartGameOverButton.getHeight() + dp(20), this, false);
        restartContinueButton.x = screenWidth() / 2 - restartContinueButton.getWidth() / 2;

        // Every icon receives 0.1 of the screen width, so the icon buttons share one size.
        musicOnIcon = new Icon(BitmapFactory.decodeResource(getResources(), R.drawable.music_on), screenWidth() * 0.1f);
        musicOffIcon = new Icon(BitmapFactory.decodeResource(getResources(), R.drawable.music_off), screenWidth() * 0.1f);
        soundOffIcon = new Icon(BitmapFactory.decodeResource(getResources(), R.drawable.sound_off), screenWidth() * 0.1f);
        soundOnIcon = new Icon(BitmapFactory.decodeResource(getResources(), R.drawable.sound_on), screenWidth() * 0.1f);
        menuIcon = new Icon(BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon), screenWidth() * 0.1f);
        restartIcon = new Icon(BitmapFactory.decodeResource(getResources(), R.drawable.restart_icon), screenWidth() * 0.1f);
        undoIcon = new Icon(BitmapFactory.decodeResource(getResources(), R.drawable.undo_icon), screenWidth() * 0.1f);
        shuffleIcon = new Icon(BitmapFactory.decodeResource(getResources(), R.drawable.suffle_icon), screenWidth() * 0.1f);

        // The starting icon follows musicOff. toggleMusic, onPause and onResume swap it later.
        if (musicOff) {
            musicToggleButton = new Button2(musicOffIcon, 0, screenHeight() * 0.02f, this, false);
        } else {
            musicToggleButton = new Button2(musicOnIcon, 0, screenHeight() * 0.02f, this, false);
        }
        // The music toggle sits at the right edge, 1.2 icon widths in, and the sound toggle 2.5
        // icon widths in, which leaves a gap between them.
        musicToggleButton.x = screenWidth() - musicToggleButton.getWidth() * 1.2f;

        if (soundOff) {
            soundToggleButton = new Button2(soundOffIcon, screenWidth() - musicToggleButton.getWidth() * 2.5f, screenHeight() * 0.02f, this, false);
        } else {
            soundToggleButton = new Button2(soundOnIcon, screenWidth() - musicToggleButton.getWidth() * 2.5f, screenHeight() * 0.02f, this, false);
        }

        // Menu and restart icons are stacked at x = board.width, undo sits at the board's left
        // edge, and shuffle is centred, all near the top of the screen.
        menuIconButton = new Button2(menuIcon, board.width, screenHeight() * 0.1f, this, false);
        restartIconButton = new Button2(restartIcon, board.width, screenHeight() * 0.17f, this, false);
        undoIconButton = new Button2(undoIcon, boardX, screenHeight() * 0.17f, this, false);
        shuffleIconButton = new Button2(shuffleIcon, 0, screenHeight() * 0.17f, this, false);
        shuffleIconButton.x = screenWidth() / 2 - shuffleIconButton.getWidth() / 2;

        //set the game to respect the volume controls
        context.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Up to 5 effects can play at once on the music stream, the same stream the volume keys
        // now control.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        // This first player is released by startMusic, which creates a new one, whenever music is
        // not muted.
        musicPlayer = MediaPlayer.create(context, R.raw.music);
        // load runs asynchronously, so a sound requested before loading finishes may not play.
        buttonSoundId = soundPool.load(context, R.raw.button, 1);
        clickSoundId = soundPool.load(context, R.raw.click, 1);
        errorSoundId = soundPool.load(context, R.raw.error, 1);

        startMusic();
        resetGame();
    }

    //restore the board from the saved snapshot
    public synchronized void undoMove(int scoreBeforeMove) {
        // Synchronized like onTouch and onUpdate, so the board is not restored while an update or
        // touch is being handled.
        board.restoreState(scoreBeforeMove);
    }

    /**
     * Runs each frame through the base class. While playing, it refreshes score from the board and
     * ticks the clock. Other states leave both unchanged, which pauses the timer behind menus and
     * dialogs.
     */
    @Override
    public synchronized void onUpdate() {
        super.onUpdate();
        if (state == STATE_PLAYING) {
            score = board.getScore();
            currentTime = SystemClock.elapsedRealtime();
            // Adds exactly one second whenever more than 1000 ms have passed since the last tick,
            // then restarts the interval from now.
            if (currentTime - lastTickTime > 1000) {
                lastTickTime = SystemClock.elapsedRealtime();
                calendar.add(Calendar.SECOND, 1);
            }
        }
    }

    /**
     * Back never closes the activity directly. While playing it opens the exit dialog, on game
     * over it starts a new game, and every other state returns to play.
     */
    @Override
    public void onBackButton() {
        if (state == STATE_PLAYING) {//option to exit app while playing
            state = STATE_EXIT_CONFIRM;
        } else if (state == STATE_RESTART_CONFIRM) {//cancel restart
            state = STATE_PLAYING;
        } else if (state == STATE_HOW_TO_PLAY) {//get back to game from how to play
            state = STATE_PLAYING;
        } else if (state == STATE_MENU) {//close menu
            state = STATE_PLAYING;
        } else if (state == STATE_GAME_OVER) {//start a new game
            // Same ad rule as the restart button on the game over screen.
            if (gameOverCount == 0)
                showInterstitialAd();
            resetGame();
        } else if (state == STATE_EXIT_CONFIRM) {//cancel exit
            state = STATE_PLAYING;
        }
    }

    /**
     * Shared pattern for all four swipes: snapshot, slide, then check for a win, then check for a
     * board with no move left, then play a click for a successful move. A move that both wins and
     * leaves no move runs onGameOver twice, so it counts as two game overs.
     */
    @Override
    public void onSwipeUp() {
        if (state == STATE_PLAYING) {
            //save the board for undo
            prepareMove(false, score);
            // The snapshot and pre-move score must be taken before slide changes the board. score
            // still holds the value copied in the last onUpdate, so it is the score before this
            // move. Direction 2 is used for up.
            int result = board.slide(2);
            // A result of -1 means a win. onGameOver runs first and gameWon is set after it, so
            // the game over screen draws in its win form.
            if (result == -1) {
                onGameOver();
                gameWon = true;
            }
            // A full board with no possible merge ends the game with the error sound. It is
            // checked after every slide, including one that did not change the board.
            if (!board.hasEmptyCell() && !board.canMove()) {
                if (clickSoundId != 0 && !soundOff) {
                    soundPool.play(errorSoundId, 1, 1, 0, 0, 1);
                }
                onGameOver();
            }
            // The click plays only for a positive result and only if the game did not just end.
            if (state != STATE_GAME_OVER) {
                if (result > 0) {
                    if (clickSoundId != 0 && !soundOff) {
                        soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
                    }
                }
            }
        }
    }

    /**
     * Swipe down, following the onSwipeUp sequence.
     */
    @Override
    public void onSwipeDown() {
        if (state == STATE_PLAYING) {
            //save the board for undo
            prepareMove(false, score);
            // Same sequence as onSwipeUp, with direction 3 for down.
            int result = board.slide(3);
            if (result == -1) {
                onGameOver();
                gameWon = true;
            }
            if (!board.hasEmptyCell() && !board.canMove()) {
                if (clickSoundId != 0 && !soundOff) {
                    soundPool.play(errorSoundId, 1, 1, 0, 0, 1);
                }
                onGameOver();
            }
            if (state != STATE_GAME_OVER) {
                if (result > 0) {
                    if (clickSoundId != 0 && !soundOff) {
                        soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
                    }
                }
            }
        }
    }

    /**
     * Swipe left, following the onSwipeUp sequence.
     */
    @Override
    public void onSwipeLeft() {
        if (state == STATE_PLAYING) {
            //save the board for undo
            prepareMove(false, score);
            // Same sequence as onSwipeUp, with direction 0 for left.
            int result = board.slide(0);
            if (result == -1) {
                onGameOver();
                gameWon = true;
            }
            if (!board.hasEmptyCell() && !board.canMove()) {
                if (clickSoundId != 0 && !soundOff) {
                    soundPool.play(errorSoundId, 1, 1, 0, 0, 1);
                }
                onGameOver();
            }
            if (state != STATE_GAME_OVER) {
                if (result > 0) {
                    if (clickSoundId != 0 && !soundOff) {
                        soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
                    }
                }
            }
        }
    }

    /**
     * Swipe right, following the onSwipeUp sequence.
     */
    @Override
    public void onSwipeRight() {
        if (state == STATE_PLAYING) {
            //save the board for undo
            prepareMove(false, score);
            // Same sequence as onSwipeUp, with direction 1 for right.
            int result = board.slide(1);
            if (result == -1) {
                onGameOver();
                gameWon = true;
            }
            if (!board.hasEmptyCell() && !board.canMove()) {
                if (clickSoundId != 0 && !soundOff) {
                    soundPool.play(errorSoundId, 1, 1, 0, 0, 1);
                }
                onGameOver();
            }
            if (state != STATE_GAME_OVER) {
                if (result > 0) {
                    if (clickSoundId != 0 && !soundOff) {
                        soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets up what does not need screen size: orientation, game type, ads, the zeroed clock, the
     * stored record and the mute preferences.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so the layout in onInit, based on width and height fractions, is
        // never recomputed for rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Intent extra selecting the board size. Without it, the 4 board is used.
        gameType = getIntent().getIntExtra("game_type", 4);

        // The interstitial is created only when its ad unit id resource is not empty.
        // showInterstitialAd checks the same condition before touching interstitialAd, which keeps
        // it from being used null.
        if (getResources().getString(R.string.InterstitialAd_unit_id).length() > 0) {
            // Prepare an interstitial ad
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.InterstitialAd_unit_id));
            // Create ad request.
            adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

        bannerAdUnitId = getResources().getString(R.string.BannerAd_unit_id);
        setupBannerAd();

        // Zeroes the clock. Only minutes and seconds are ever displayed, so the other calendar
        // fields do not matter.
        calendar.set(0, 0, 0, 0, 0, 0);

        // Loads the record for this board size. saveHighScore is called only when the record has
        // no times yet, so the panel can always read times[0].
        highScoreRecord = recordStore.getRecord(gameType);
        // A record without times is replaced by one holding the current score and time, so onDraw
        // can read times[0]. score is still 0 at this point.
        if (highScoreRecord.times == null) {
            saveHighScore();
        }
        // Stored true means muted, and both default to playing.
        soundOff = MyApplication.getInstance().getPreferences().getBoolean("sound_state", false);
        musicOff = MyApplication.getInstance().getPreferences().getBoolean("music_state", false);
    }

    /**
     * Stops and releases both players. The null checks cover a destroy before onInit created them.
     */
    @Override
    public void onDestroy() {
        stopMusic();
        if (musicPlayer != null)
            musicPlayer.release();
        if (soundPool != null)
            soundPool.release();

        super.onDestroy();
    }

    /**
     * Silences music while the activity is hidden without writing the preference, so the user's
     * saved choice survives. pausedByApp marks that this mute was automatic.
     */
    @Override
    public void onPause() {
        if (!musicOff) {
            musicOff = true;
            musicToggleButton.icon = musicOffIcon;
            stopMusic();
            pausedByApp = true;
        }
        super.onPause();
    }

    /**
     * Shares only when this app's request was granted. A denial does nothing, and the user can tap
     * share again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareScreenshot();
                }
            }
        }
    }

    /**
     * Undoes only the automatic mute from onPause. Music the user turned off stays off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pausedByApp) {
            musicOff = false;
            musicToggleButton.icon = musicOnIcon;
            startMusic();
            pausedByApp = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Ad calls are posted to the UI thread. An ad is shown only when one has finished loading, and
     * a new request is always started so a later call has one ready.
     */
    public void showInterstitialAd() {
        if (getResources().getString(R.string.InterstitialAd_unit_id).length() > 0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
            });
        }
    }

    /**
     * Starts a new game without rebuilding the board: scores, the clock and the win flag are
     * zeroed, undo is disabled until the next move, and the win target returns to its default
     * after a continued win.
     */
    public void resetGame() {
        score = 0;
        undoScore = 0;
        offsetX = 0;
        offsetY = 0;

        board.reset();
        state = STATE_PLAYING;
        calendar.set(0, 0, 0, 0, 0, 0);
        gameWon = false;

        board.hasSnapshot = false;
        board.winLevel = board.defaultWinLevel;
    }

    /**
     * Saves the high score before switching to STATE_GAME_OVER, so the stored record already
     * includes this game when the game over screen appears.
     */
    public synchronized void onGameOver() {

        saveHighScore();
        gameOverCount++;
        // The counter wraps to 0 when it reaches the resource value. With a value of 3, it counts
        // 1, 2, then returns to 0. A restart from the game over screen shows an ad only at 0.
        if (gameOverCount >= getResources().getInteger(R.integer.ad_shows_every_X_gameovers)) {
            gameOverCount = 0;
        }
        state = STATE_GAME_OVER;
    }

    /**
     * Opens the store page for this package. Without a handler for market links, startActivity
     * throws ActivityNotFoundException, and a toast is shown instead.
     */
    public void rateApp() {
        final Uri uri = Uri.parse("market://details?id=" + getPackageName());
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(rateAppIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.unable_to_reach_market), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Redraws the screen into an off-screen bitmap of screen size. state is switched to
     * STATE_PLAYING only during that draw, so the picture shows the board and panel without the
     * menu or game over overlay, and is then restored.
     */
    public void shareScreenshot() {
        ScreenshotSharer sharer = new ScreenshotSharer();
        screenshot = Bitmap.createBitmap(screenWidth(), screenHeight(), Bitmap.Config.ARGB_8888);
        Canvas screenshotCanvas = new Canvas();
        screenshotCanvas.setBitmap(screenshot);
        int lastState = state;
        state = STATE_PLAYING;
        onDraw(screenshotCanvas);
        state = lastState;
        sharer.share(this, screenshot);
    }

    //checks permission for share
    public void shareGame() {
        // From Android M, storage access is asked for at runtime. On older versions it was granted
        // at install, so sharing proceeds directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasStoragePermission()) {
                shareScreenshot();
            }
        } else {
            shareScreenshot();
        }

    }

    //Save the new high score
    public void saveHighScore() {
        // Reads the stored record again, then replaces it when score is at least as high. A tie
        // also replaces it, with the current time: 1200 at 03:10 stored and 1200 reached at 02:40
        // now saves 02:40.
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        highScoreRecord = recordStore.getRecord(gameType);
        if (score >= this.highScoreRecord.score) {
            RecordStore.Record newHighScoreRecord = new RecordStore.Record();
            newHighScoreRecord.score = score;
            newHighScoreRecord.times = new String[1];
            newHighScoreRecord.times[0] = dateFormat.format(calendar.getTime());
            recordStore.saveRecord(newHighScoreRecord, gameType);
            // Reads the record back from the store, so onDraw shows exactly what was saved.
            highScoreRecord = recordStore.getRecord(gameType);
        }
    }

    public void startMusic() {
        if (!musicOff) {
            // A fresh player is created on each start, because a MediaPlayer cannot start again
            // after stop() without being prepared first. It plays at half volume on both channels
            // and loops. The player it replaces is released first.
            if (musicPlayer != null)
                musicPlayer.release();
            musicPlayer = MediaPlayer.create(context, R.raw.music);
            musicPlayer.start();
            musicPlayer.setVolume(.5f, .5f);
            musicPlayer.setLooping(true);
        }
    }

    /**
     * Stops without releasing. startMusic builds a new player each time, so a stopped one is never
     * restarted.
     */
    public void stopMusic() {
        if (musicPlayer != null)
            musicPlayer.stop();
    }

    /**
     * Flips the music setting, swaps the icon and saves the new value, with true meaning muted, so
     * the choice is kept across launches.
     */
    public void toggleMusic() {
        if (musicOff) {
            musicOff = false;
            musicToggleButton.icon = musicOnIcon;
            MyApplication.getInstance().getEditor().putBoolean("music_state", false).commit();
            startMusic();
        } else {
            musicOff = true;
            musicToggleButton.icon = musicOffIcon;
            MyApplication.getInstance().getEditor().putBoolean("music_state", true).commit();
            stopMusic();
        }
    }

    /**
     * Same as toggleMusic for sound effects. No sound is playing continuously, so only the flag,
     * the icon and the preference change.
     */
    public void toggleSound() {
        if (soundOff) {
            soundOff = false;
            soundToggleButton.icon = soundOnIcon;
            MyApplication.getInstance().getEditor().putBoolean("sound_state", false).commit();
        } else {
            soundOff = true;
            soundToggleButton.icon = soundOffIcon;
            MyApplication.getInstance().getEditor().putBoolean("sound_state", true).commit();
        }
    }

}
