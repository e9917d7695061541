/*
 * Holds a columns-by-rows grid of Tile objects for a sliding, merging tile game and draws it onto
 * a Canvas. slide pushes every tile toward one side in repeated one-cell passes and merges
 * equal-level neighbours through canMerge and mergeTile, which adds to score. After any change it
 * calls spawnTile to put a level 0 or 1 tile in a random empty cell. canMove reports whether any
 * direction could still change the board. saveSnapshot and restoreState copy tiles to and from
 * savedTiles, and hasSnapshot tells whether a copy is waiting; the caller supplies the score to
 * restore.
 */
package com.ixvofen.twofourzeroeight;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

import com.ixvofen.engine.GameActivity;

import skynet.fruitninja.R;

/**
 * This class handles objects managed in the game
 */
public class GameBoard {

    /**
     * Only width sets the gap and cell size; height is used just for the background rectangle in
     * draw.
     */
    public float width;
    public float height;
    public int rows;
    public int columns;
    /**
     * Set by saveSnapshot and cleared by restoreState, so a snapshot counts as pending only until
     * its first restore.
     */
    public boolean hasSnapshot;
    /**
     * Radius for the board background, 5 dp converted to pixels in the constructor.
     */
    int cornerRadius;

    //game objects
    Tile[][] tiles;

    //state
    Tile[][] savedTiles;


    /**
     * Space between cells; draw gives each cell half a gap of margin on every side.
     */
    float gap;
    float cellSize;
    GameActivity gameActivity;
    Paint backgroundPaint=new Paint();
    Paint cellPaint=new Paint();
    int score=0;

    /**
     * slide returns -1 when a merged tile's level plus one reaches winLevel; with 11, that is a
     * merge that produces a level 10 tile.
     */
    public int defaultWinLevel=11;
    public int winLevel= defaultWinLevel;

    Random random=new Random();

    /**
     * Draws from 0 to limit-1 and retries by recursion until the result differs from
     * exclusive_value; passing -1 never matches, so the first draw is returned. swapRandomTiles
     * calls it only with at least two indices, so a different value is always available.
     */
    private int randomExcluding(int limit, int exclusive_value) {
        int number = random.nextInt(limit);
        if (number == exclusive_value) {
            return randomExcluding(limit, exclusive_value);
        }
        return number;
    }

    /**
     * Constructor
     *
     * @param columns number of columns
     * @param rows number of rows
     * @param activity activity used for resources
     * @param width board width in pixels
     * @param height board height in pixels
     */
    public GameBoard(int columns, int rows, GameActivity activity, float width, float height) {
        // Both arrays are indexed [column][row], so tiles[x][y] has x across and y down.
        tiles = new Tile[columns][rows];
        savedTiles = new Tile[columns][rows];
        this.width = width;
        this.height = height;
        this.rows = rows;
        this.columns = columns;
        gameActivity = activity;

        cornerRadius=activity.dpToPx(5);


        backgroundPaint=new Paint();
        backgroundPaint.setColor(activity.getResources().getColor(R.color.brown));
        backgroundPaint.setAntiAlias(true);

        cellPaint=new Paint();
        cellPaint.setColor(activity.getResources().getColor(R.color.trans_white));
        cellPaint.setAntiAlias(true);

        // The gap is a tenth of one column's share of the width. For width 400 and 4 columns, gap
        // is 10 and cellSize is (400 - 40) / 4 = 90, so four cells and four gaps fill the width
        // exactly.
        gap=width/(columns*10);

        cellSize=(width-(gap*columns))/columns;
        // The board starts with a single tile.
        spawnTile(1);

    }


    /**
     * Tries random cells until it hits an empty one and places a tile there with a level from 0 to
     * newLevelsChance inclusive; with 1, levels 0 and 1 are equally likely. On a full grid the
     * loop does not run and nothing spawns.
     */
    public void spawnTile(int newLevelsChance) {
        while (hasEmptyCell()) {
            int x = random.nextInt(columns);
            int y = random.nextInt(rows);

            if (isEmpty(x, y)) {
                tiles[x][y] = new Tile(random.nextInt(newLevelsChance + 1), cellSize, cellSize, gameActivity);
                return;
            }
        }
    }

    /**
     * Overwrites the destination without checking it; slide calls this only after isEmpty holds
     * for the new cell.
     */
    public void moveTile(int oldX, int oldY, int newX, int newY) {
        tiles[newX][newY] = tiles[oldX][oldY];
        tiles[oldX][oldY] = null;
    }

    /**
     * (x, y) is the board's top-left corner. Cell i, j starts at x + gap/2 + i*(cellSize + gap);
     * with gap 10 and cellSize 90, column 3 spans x + 305 to x + 395.
     */
    public void draw(Canvas canvas, float x, float y) {
        //draw board
        canvas.drawRoundRect(new RectF(x, y, x + width, y + height), cornerRadius, cornerRadius, backgroundPaint);

        //draw grid
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                float cellX=x+gap/2+(i*(cellSize+gap));
                float cellY=y+gap/2+(j*(cellSize+gap));
                // Tile.cornerRadius is static and is set by every Tile constructor, which has
                // already run because the constructor spawns a tile.
                canvas.drawRoundRect(new RectF(cellX, cellY, cellX + cellSize, cellY + cellSize), Tile.cornerRadius, Tile.cornerRadius, cellPaint);

                //draw cell if not empty
                if (!isEmpty(i, j)) {

                    tiles[i][j].draw(canvas, cellX, cellY);
                }
            }
        }

    }

    /**
     * Returns at the first null cell found, scanning column by column.
     */
    public boolean hasEmptyCell() {
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                if (isEmpty(i, j)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isEmpty(int x, int y) {

        if (tiles[x][y] == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Play move for the give direction
     *
     * @param direction (0=left, 1=right, 2=up, 3=down)
     * @return 0 if unmovable, -1 if win
     */
    public int slide(int direction) {
        // Each pass moves any tile at most one cell, so passes repeat until one moves nothing.
        // mergedCells is indexed by row for left/right and by column for up/down. It lets each
        // line merge only once per slide, so it is sized by the larger of the two counts.
        int moved = 0;
        // Each one-cell shift and each merge adds one, so the result counts steps, not tiles.
        int total = 0;
        boolean canMoveAgain = true;
        boolean mergedCells[]=new boolean[Math.max(columns, rows)];
        for(int i=0;i<columns;i++){
            mergedCells[i]=false;
        }

        do {
            moved = 0;

            //left
            if(direction==0) {
                // Scanning from column 1 upward handles the tile nearest the left wall first, so a
                // tile that has just moved left is not visited again in the same pass.
                for (int i = 1; i < columns; i++) {
                    for (int j = 0; j < rows; j++) {
                        //if not empty
                        if (!isEmpty(i, j)) {
                            //if the cell on the left is empty, move it left
                            if (isEmpty(i - 1, j)) {
                                moveTile(i, j, i - 1, j);
                                moved++;
                            } else {
                                // Once row j has merged during this slide, later equal pairs in
                                // that row only close up against each other. For a row of four
                                // level 0 tiles sliding left, the first pass merges columns 0 and
                                // 1 into a level 1 tile and shifts the other two, leaving level 1,
                                // 0, 0 with no second merge.
                                if (canMerge(i, j, i - 1, j) && !mergedCells[j]) {
                                    mergeTile(i, j, i - 1, j);
                                    moved++;
                                    mergedCells[j]=true;

                                    // Checks the tile that was just upgraded at the destination.
                                    // Returning here skips the spawn and the step total.
                                    if (winLevel <= tiles[i - 1][j].level + 1) {
                                        //had won
                                        return -1;
                                    }

                                }

                            }
                        }
                    }
                }
            }

            //Right
            if(direction==1) {
                // Running from columns-2 down to 0 mirrors the left case by handling the tile
                // nearest the right wall first.
                for (int i = columns - 2; i >=0; i--) {
                    for (int j = 0; j < rows; j++) {
                        //if not empty
                        if (!isEmpty(i, j)) {
                            //if the cell on the right is empty, move it right
                            if (isEmpty(i + 1, j)) {
                                moveTile(i, j, i + 1, j);
                                moved++;
                            } else {
                                if (canMerge(i, j, i + 1, j)&& !mergedCells[j]) {
                                    mergeTile(i, j, i + 1, j);
                                    moved++;

                                    mergedCells[j]=true;

                                    if(winLevel<=tiles[i+1][j].level+1){
                                        //had won
                                        return -1;
                                    }

                                }

                            }
                        }
                    }
                }
            }

            //up
            if(direction==2) {
                for (int i = 0; i < columns; i++) {
                    for (int j = 1; j < rows; j++) {
                        //if not empty
                        if (!isEmpty(i, j)) {
                            //if the cell above is empty, move it up
                            if (isEmpty(i, j - 1)) {
                                moveTile(i, j, i, j - 1);
                                moved++;
                            } else {

                                // Up and down key mergedCells by column i, because each column is
                                // one line in these directions.
                                if (canMerge(i, j, i, j-1)&& !mergedCells[i]) {
                                    mergeTile(i, j, i, j-1);
                                    moved++;

                                    mergedCells[i]=true;
                                    if(winLevel<=tiles[i][j-1].level+1){
                                        //had won
                                        return -1;
                                    }

                                }

                            }
                        }
                    }
                }
            }

            //down
            if(direction==3) {
                for (int i = 0; i < columns; i++) {
                    // Running from rows-2 down to 0 handles the tile nearest the bottom first.
                    for (int j = rows-2; j>=0 ; j--) {
                        //if not empty
                        if (!isEmpty(i, j)) {
                            //if the cell below is empty, move it down
                            if (isEmpty(i, j + 1)) {
                                moveTile(i, j, i, j + 1);
                                moved++;
                            } else {
                                if (canMerge(i, j, i, j+1)&& !mergedCells[i]) {
                                    mergeTile(i, j, i, j+1);
                                    moved++;

                                    mergedCells[i]=true;
                                    if(winLevel<=tiles[i][j+1].level+1){
                                        //had won
                                        return -1;
                                    }

                                }

                            }
                        }
                    }
                }
            }


            // A pass that moves nothing ends the loop, because the board is then settled in this
            // direction.
            if (moved > 0) {
                canMoveAgain = true;
                total += moved;
            } else {
                canMoveAgain = false;
            }

        } while (canMoveAgain);


        //after moving, spawn a new tile
        if (total > 0) {
            spawnTile(1);
        }

        return total;

    }

    /**
     * Upgrades the destination tile in place and clears the source. The score gains 2 to the power
     * of the new level plus one, so two level 0 tiles become level 1 and add 2^2 = 4. When
     * tryUpgrade leaves the level unchanged, the score is computed from that unchanged level.
     */
    public void mergeTile(int oldX, int oldY, int newX, int newY) {
        tiles[newX][newY].tryUpgrade();
        tiles[oldX][oldY] = null;

        score += (int) Math.pow(2, (tiles[newX][newY].level + 1));
    }

    /**
     * Uses the same neighbour tests as slide in all four directions but ignores mergedCells.
     * Returns true if any tile has an empty or equal-level neighbour on any side. It keeps
     * scanning after the first hit, so it always walks the grid four times.
     */
    public boolean canMove() {
        boolean canMove = false;

        //check left
        for (int i = 1; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                //if not empty
                if (!isEmpty(i, j)) {
                    //if the cell on the left is empty, it can move left
                    if (isEmpty(i - 1, j)) {
                        canMove=true;
                    }else{
                        if (canMerge(i, j,i-1,j)) {
                            canMove=true;
                        }
                    }
                }
            }
        }

        //check right
        for (int i = columns - 2; i >=0; i--) {
            for (int j = 0; j < rows; j++) {
                //if not empty
                if (!isEmpty(i, j)) {
                    //if the cell on the right is empty, it can move right
                    if (isEmpty(i + 1, j)) {
                        canMove=true;
                    } else {
                        if (canMerge(i, j, i + 1, j)) {
                            canMove=true;
                        }

                    }
                }
            }
        }

        //check up
        for (int i = 0; i < columns; i++) {
            for (int j = 1; j < rows; j++) {
                //if not empty
                if (!isEmpty(i, j)) {
                    //if the cell above is empty, it can move up
                    if (isEmpty(i, j - 1)) {
                        canMove=true;
                    } else {

                        if (canMerge(i, j, i, j-1)) {
                            canMove=true;
                        }

                    }
                }
            }
        }

        //check down
        for (int i = 0; i < columns; i++) {
            for (int j = rows-2; j>=0 ; j--) {
                //if not empty
                if (!isEmpty(i, j)) {
                    //if the cell below is empty, it can move down
                    if (isEmpty(i, j + 1)) {
                        canMove=true;
                    } else {
                        if (canMerge(i, j, i, j+1)) {
                            canMove=true;
                        }

                    }
                }
            }
        }

        return canMove;
    }

    public int getScore() {
        return score;
    }

    /**
     * Rebuilds every cell from savedTiles as new Tile objects, copying level, size and label, so
     * later changes to tiles do not reach the snapshot. New tiles start at scale 0 and grow in as
     * they are drawn. The snapshot holds no score, so the caller passes the score to restore.
     */
    public synchronized void restoreState(int score) {

        for(int i=0;i<savedTiles.length;i++){
            for(int j=0;j<savedTiles[i].length;j++){
                if(savedTiles[i][j]!=null){
                    tiles[i][j] =new Tile(savedTiles[i][j].level,savedTiles[i][j].height,savedTiles[i][j].width,savedTiles[i][j].activity);
                    tiles[i][j].label=savedTiles[i][j].label;
                }else{
                    tiles[i][j] =null;
                }

            }
        }
        this.score=score;

        // Cleared so callers can tell that this snapshot has been used.
        hasSnapshot=false;


    }

    /**
     * False if either cell is empty; otherwise true exactly when the levels are equal. Adjacency
     * and direction come from the callers.
     */
    public boolean canMerge(int x,int y,int x2,int y2){
        if(tiles[x][y]!=null && tiles[x2][y2]!=null){
            if(tiles[x][y].level==tiles[x2][y2].level){
                return true;
            }
        }

        return false;
    }

    /**
     * savedTiles and hasSnapshot are left as they were.
     */
    public void reset() {
        score=0;

        for(int i=0;i<columns;i++){
            for(int j=0;j<rows;j++){
                tiles[i][j]=null;
            }
        }

        spawnTile(1);


    }

    /**
     * Exchanges the contents of two different occupied cells chosen at random and never touches
     * empty cells; with fewer than two tiles it does nothing.
     */
    public void swapRandomTiles(){

        //make a list of cells with tiles
        ArrayList<Integer>xValues=new ArrayList<>();
        ArrayList<Integer>yValues=new ArrayList<>();
        for(int i=0;i<tiles.length;i++){
            for(int j=0;j<tiles[i].length;j++){
                if(tiles[i][j]!=null){
                    xValues.add(i);
                    yValues.add(j);
                }

            }
        }

        if(xValues.size()>=2){

            int random1=randomExcluding(xValues.size(),-1);
            // Excluding random1 makes the second pick a different cell.
            int random2=randomExcluding(xValues.size(),random1);
            Log.e("testing829","Pos1 = "+random1+"    Pos2 = "+random2);
            // The first tile is copied before its cell is overwritten below. Both cells end up
            // with fresh Tile objects, so their scale restarts at 0.
            Tile cell1Copy=new Tile(tiles[xValues.get(random1)][yValues.get(random1)].level,tiles[xValues.get(random1)][yValues.get(random1)].height,tiles[xValues.get(random1)][yValues.get(random1)].width,tiles[xValues.get(random1)][yValues.get(random1)].activity);
            cell1Copy.label= tiles[xValues.get(random1)][yValues.get(random1)].label;


            Tile cell2=tiles[xValues.get(random2)][yValues.get(random2)];
            tiles[xValues.get(random1)][yValues.get(random1)]=new Tile(cell2.level,cell2.height,cell2.width,cell2.activity);
            tiles[xValues.get(random1)][yValues.get(random1)].label= cell2.label;

            tiles[xValues.get(random2)][yValues.get(random2)]=new Tile(cell1Copy.level,cell1Copy.height,cell1Copy.width,cell1Copy.activity);
            tiles[xValues.get(random2)][yValues.get(random2)].label= cell1Copy.label;


        }

    }



    /**
     * Copies each occupied cell into a new Tile with the same level, size and label and nulls the
     * empty ones, replacing any earlier snapshot. The score is not saved here.
     */
    public void saveSnapshot() {
        //save a copy of the game objects
        for(int i=0;i<tiles.length;i++){
            for(int j=0;j<tiles[i].length;j++){
                if(tiles[i][j]!=null){
                    savedTiles[i][j]=new Tile(tiles[i][j].level,tiles[i][j].height,tiles[i][j].width,tiles[i][j].activity);
                    savedTiles[i][j].label=tiles[i][j].label;
                }else{
                    savedTiles[i][j] =null;
                }

            }
        }

        hasSnapshot=true;


    }
}
