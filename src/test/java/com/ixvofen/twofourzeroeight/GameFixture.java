package com.ixvofen.twofourzeroeight;

import android.content.Intent;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A game of type 4 started as SettingPage starts it, with helpers to set and read its board. */
abstract class GameFixture {

    ActivityController<MainGame> controller;
    MainGame game;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        start(4);
    }

    /** Starts MainGame as SettingPage does: an intent with game_type. */
    void start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainGame.class).putExtra("game_type", type);
        controller = Robolectric.buildActivity(MainGame.class, intent).setup();
        game = controller.get();
    }

    /** Clears the board and score and puts a tile of level cells[i + 2] at (cells[i], cells[i + 1]). */
    void place(int... cells) {
        game.board.reset();
        game.board.tiles = new Tile[game.board.columns][game.board.rows];
        for (int i = 0; i < cells.length; i += 3) {
            game.board.tiles[cells[i]][cells[i + 1]] = new Tile(cells[i + 2], game.board.cellSize, game.board.cellSize, game);
        }
    }

    int level(int x, int y) {
        return game.board.tiles[x][y] == null ? -1 : game.board.tiles[x][y].level;
    }

    int tileCount() {
        int count = 0;
        for (Tile[] column : game.board.tiles) {
            for (Tile tile : column) {
                count += tile == null ? 0 : 1;
            }
        }
        return count;
    }
}
