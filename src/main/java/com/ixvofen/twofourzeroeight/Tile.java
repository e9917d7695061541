package com.ixvofen.twofourzeroeight;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixvofen.engine.GameActivity;
import com.ixvofen.engine.Icon;

import java.io.Serializable;

import skynet.fruitninja.R;

public class Tile implements Serializable {

    Paint fillPaint = new Paint();
    public Icon image;
    public Paint textPaint = new Paint();
    /**
     * Static and reset by every constructor to dpToPx(5). GameBoard also uses it for empty cells.
     */
    static int cornerRadius=5;
    public int level;
    public float height;
    public float width;
    GameActivity activity;
    boolean hasImage = false;
    public String label;
    /**
     * Starts at 0 so a new tile grows in at +0.2 per frame, reaching 1 after about five frames.
     * After a merge it starts at 1.2 and shrinks by 0.05 per frame.
     */
    float scale = 0;

    public Tile(int level, float height, float width, GameActivity gameActivity) {
        this.height = height;
        this.width = width;
        this.activity = gameActivity;
        setLevel(level);
        cornerRadius=gameActivity.dpToPx(5);
    }


    public void setLevel(int level) {
        // Levels not below the Card_text_or_image_name length are ignored, leaving level and
        // appearance unchanged.
        if (activity.getResources().getStringArray(R.array.Card_text_or_image_name).length > level) {
            this.level = level;

            Resources res = activity.getResources();
            TypedArray ta = res.obtainTypedArray(R.array.Card_color);

            // Card_color and image_type are indexed by level, so they need at least as many
            // entries.
            int bgColor = ta.getColor(level, 0);
            String imageName;

            ta.recycle();
            hasImage = true;
            imageName=activity.getResources().getStringArray(R.array.image_type)[level];



            fillPaint = new Paint();
            fillPaint.setColor(bgColor);
            fillPaint.setAntiAlias(true);



            //get image
            if(hasImage){

                Bitmap bitmap= BitmapFactory.decodeResource(res, res.getIdentifier(imageName, "drawable", activity.getPackageName()));
                // The image is drawn at 75% of the tile width.
                float newWidth=width*0.75f;
                image=new Icon(bitmap,newWidth);
            }





        }
    }


    public void draw(Canvas canvas, float x, float y) {

        //draw cell
        canvas.drawRoundRect(new RectF(x+(width/2)-(width*scale)/2, y+(height/2)-(height*scale)/2, x+(width/2)+(width*scale)/2, y+(height/2)+(height*scale)/2), cornerRadius, cornerRadius, fillPaint);

        //draw image or text label
        if (hasImage) {
            image.draw(canvas,(x+width/2-(image.getWidth()/2)),(y+height/2-(image.getHeight()/2)));
        } else {
            Rect bounds = new Rect();
            textPaint.getTextBounds(label, 0, label.length(), bounds);


            canvas.drawText(label,(x+width/2-(bounds.width()/2)),(y+height/2+(bounds.height()/2)),textPaint);
        }

        //after every frame, try to go back to scale of 1
        //snap scale to 1 when it is close enough
        if (Math.abs(scale - 1) < 0.0001f) {
            // Snaps to exactly 1, because repeated float additions land near 1 rather than on it.
            scale = 1;
        }

        //grow towards full size

        if (scale < 1) {
            scale = scale + 0.2f;
        }

        //smoothly make the scale go back
        if(scale>1){
            scale=scale-0.05f;
        }


    }

    /**
     *
     *
     * @return true if is already max tile
     */
    public boolean tryUpgrade(){
        // The check uses image_type while setLevel checks Card_text_or_image_name. The upgrade
        // only takes effect if both hold level + 1; else the tile is already the maximum.
        boolean isMaxTile=true;


        if(activity.getResources().getStringArray(R.array.image_type).length>level+1){

            setLevel(level+1);

            //get bigger
            scale=1.2f;

            isMaxTile=false;

        }


        return isMaxTile;
    }






}
