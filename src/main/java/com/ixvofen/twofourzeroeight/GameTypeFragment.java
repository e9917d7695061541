/*
 * Shows one page of the game-type picker. It reads the integer type from its arguments, shows the
 * matching picture, and starts the MainGame activity with that type when the button or picture is
 * tapped. The arrows ask the owning SettingPage to move its pager by one page, so setSettingPage
 * must be called before an arrow is tapped; SettingPageAdapter does this for every fragment it
 * creates.
 */
package com.ixvofen.twofourzeroeight;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import skynet.fruitninja.R;

public class GameTypeFragment extends Fragment implements View.OnClickListener {

    private ImageView imageView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private Button startButton;

    private SettingPage settingPage;

    private int gameType;

    /**
     * The type is passed under the key game_type. The new activity slides in from the right while
     * this one plays the nothing animation.
     */
    private void startGame(){

        //go to main game view with the type
        Intent intent=new Intent(getActivity(),MainGame.class);
        intent.putExtra("game_type",gameType);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_from_right,R.anim.nothing);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.pager_fragment,container,false);

        // SettingPageAdapter stores the page index plus 3 under this key, so the value is 3 to 8.
        gameType=getArguments().getInt("type");

        imageView=view.findViewById(R.id.image);
        leftArrow=view.findViewById(R.id.left_arrow);
        rightArrow=view.findViewById(R.id.right_arrow);
        startButton=view.findViewById(R.id.start_btn);

        //set font
        Typeface medium= Typeface.createFromAsset(getActivity().getAssets(),"ROBOTO-MEDIUM.TTF");
        startButton.setTypeface(medium);

        //set image size according to screen width
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // SettingPage.screenWidth is a static that SettingPage.onCreate fills from the display
        // metrics. The picture is a square at 80% of that width, for example 864 px on a 1080 px
        // screen.
        params.width=(int)(SettingPage.screenWidth*0.8);
        params.height=params.width;
        imageView.setLayoutParams(params);

        //set image
        if(gameType==3){
            imageView.setImageResource(R.drawable.three_image);
        }else if(gameType==4){
            imageView.setImageResource(R.drawable.four_image);
        }else if(gameType==5){
            imageView.setImageResource(R.drawable.five_image);
        }else if(gameType==6){
            imageView.setImageResource(R.drawable.six_image);
        }else if(gameType==7){
            imageView.setImageResource(R.drawable.seven_image);
        }else if(gameType==8){
            imageView.setImageResource(R.drawable.eight_image);
        }

        //add onClick listener
        startButton.setOnClickListener(this);
        imageView.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);



        return view;
    }

    public void setSettingPage(SettingPage settingPage) {
        this.settingPage = settingPage;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.start_btn:
                startGame();
                break;
            // Tapping the picture starts the game, just like the start button.
            case R.id.image:
                startGame();
                break;
            case R.id.left_arrow:
                settingPage.movePage(false);
                break;
            case R.id.right_arrow:
                settingPage.movePage(true);
                break;
        }

    }
}
