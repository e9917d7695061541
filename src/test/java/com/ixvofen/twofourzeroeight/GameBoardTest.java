/*
 * Checks board rules by calling GameBoard and Tile directly on the fixture's game, with no touches
 * or frames. Directions are 0 left, 1 right, 2 up and 3 down. The scores asserted fit a tile of
 * level n being worth 2 to the power n + 1: two level 0 tiles merge for 4, two level 9 tiles for
 * 2048.
 */
package com.ixvofen.twofourzeroeight;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameBoardTest extends GameFixture {

    /** The cell k steps from the edge that direction d (0 left, 1 right, 2 up, 3 down) moves to. */
    static int[] cell(int d, int k) {
        // Right and down count from index 3, so direction 1 with k = 0 gives (3, 1), and direction
        // 2 with k = 1 gives (1, 1).
        int along = d % 2 == 0 ? k : 3 - k;
        return d < 2 ? new int[]{along, 1} : new int[]{1, along};
    }

    @Test
    public void slideInEachDirectionMergesOncePerLine() {
        for (int d = 0; d < 4; d++) {
            int[] c1 = cell(d, 1), c2 = cell(d, 2), c3 = cell(d, 3);
            // Going away from the edge the levels are 0, 0, 1: the pair merges into level 1 at the
            // edge, and the level 1 tile stops beside it without merging again in the same slide.
            place(c1[0], c1[1], 0, c2[0], c2[1], 0, c3[0], c3[1], 1);
            assertTrue(game.board.slide(d) > 0);
            assertEquals("direction " + d, 1, level(cell(d, 0)[0], cell(d, 0)[1]));
            assertEquals("direction " + d, 1, level(cell(d, 1)[0], cell(d, 1)[1]));
            assertEquals(4, game.board.getScore());
            assertEquals("two tiles and a new one", 3, tileCount());
        }
    }

    @Test
    public void newTileOnlyAfterABoardChange() {
        place(0, 0, 0);
        // A slide that moves nothing returns 0 and adds no tile.
        assertEquals(0, game.board.slide(0));
        assertEquals(1, tileCount());
        game.board.slide(1);
        assertEquals(2, tileCount());
    }

    @Test
    public void mergeTo2048WinsUntilPlayContinues() {
        place(0, 0, 9, 1, 0, 9);
        // With the default winLevel the merge to level 10 returns -1; with winLevel 16 the same
        // merge returns a positive result.
        assertEquals(-1, game.board.slide(0));
        place(0, 0, 9, 1, 0, 9);
        game.board.winLevel = 16;
        assertTrue(game.board.slide(0) > 0);
        assertEquals(10, level(0, 0));
        assertEquals(2048, game.board.getScore());

        Tile top = new Tile(15, 100, 100, game);
        assertTrue("the last level is the maximum tile", top.tryUpgrade());
        assertEquals(15, top.level);
    }

    @Test
    public void noMoveOnlyOnAFullBoardWithoutEqualNeighbours() {
        place();
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                game.board.tiles[x][y] = new Tile((x + y) % 2, game.board.cellSize, game.board.cellSize, game);
            }
        }
        // Levels follow (x + y) % 2, so no two neighbours match. Setting (3, 3) to 1 matches its
        // neighbours (2, 3) and (3, 2).
        assertFalse(game.board.canMove());
        game.board.tiles[3][3].setLevel(1);
        assertTrue("equal neighbours", game.board.canMove());
        game.board.tiles[3][3] = null;
        assertTrue("an empty cell", game.board.canMove());
    }

    @Test
    public void undoRestoresBoardAndScoreOnce() {
        place(0, 0, 0, 1, 0, 0, 3, 3, 2);
        game.board.saveSnapshot();
        game.board.slide(1);
        // Undo drops the merge and the spawned tile, resets the score and uses up the snapshot.
        game.board.restoreState(0);
        assertEquals(0, level(0, 0));
        assertEquals(0, level(1, 0));
        assertEquals(2, level(3, 3));
        assertEquals(3, tileCount());
        assertEquals(0, game.board.getScore());
        assertFalse(game.board.hasSnapshot);
    }

    @Test
    public void shuffleSwapsTwoTilesAndKeepsTheRest() {
        place(0, 0, 0, 2, 1, 1, 3, 3, 2);
        game.board.swapRandomTiles();
        int[] levels = {level(0, 0), level(2, 1), level(3, 3)};
        // With three distinct levels, a swap changes exactly two cells, and the sum 0 + 1 + 2 = 3
        // stays.
        int changed = (levels[0] != 0 ? 1 : 0) + (levels[1] != 1 ? 1 : 0) + (levels[2] != 2 ? 1 : 0);
        assertEquals(2, changed);
        assertEquals(3, levels[0] + levels[1] + levels[2]);
        assertEquals(3, tileCount());
    }

    @Test
    public void boardWithMoreRowsThanColumnsSlidesUndoesAndShuffles() {
        // The grid is indexed [column][row], so row 3 exists only because there are more rows than
        // columns.
        GameBoard board = new GameBoard(3, 4, game, 300, 400);
        board.tiles = new Tile[3][4];
        board.tiles[1][3] = new Tile(0, 10, 10, game);
        board.tiles[2][3] = new Tile(0, 10, 10, game);
        board.saveSnapshot();
        assertTrue(board.slide(0) > 0);
        assertEquals(1, board.tiles[0][3].level);
        board.restoreState(0);
        assertEquals(null, board.tiles[0][3]);
        assertEquals(0, board.tiles[1][3].level);
        assertEquals(0, board.tiles[2][3].level);

        board.tiles[1][3].setLevel(2);
        // With only two tiles, the swap must exchange them.
        board.swapRandomTiles();
        assertEquals(0, board.tiles[1][3].level);
        assertEquals(2, board.tiles[2][3].level);
    }

    @Test
    public void tileBackgroundStaysCentredWhileItsScaleChanges() {
        final List<RectF> drawn = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                // A copy, so that later changes to the passed object cannot alter what was
                // recorded.
                drawn.add(new RectF(rect));
            }
        };
        Tile tile = new Tile(0, 100, 100, game);
        for (float scale : new float[]{0.4f, 1.2f}) {
            tile.scale = scale;
            tile.draw(canvas, 10, 20);
            RectF rect = drawn.get(drawn.size() - 1);
            // A 100 by 100 tile drawn at (10, 20) has its centre at (60, 70); at scale 0.4 the
            // background spans 40 to 80 across.
            assertEquals(60, rect.centerX(), 0.01);
            assertEquals(70, rect.centerY(), 0.01);
            assertEquals(100 * scale, rect.width(), 0.01);
        }
    }
}
