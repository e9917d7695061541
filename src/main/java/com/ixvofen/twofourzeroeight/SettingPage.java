/*
 * Full-screen start screen that pages through six game types with a ViewPager fed by
 * SettingPageAdapter, where page index i stands for type i + 3. The score button opens a dialog
 * with the stored record for the current page's type. onCreate stores the screen width in the
 * static screenWidth, which GameTypeFragment reads to size its picture, and starts loading a
 * banner ad. onResume prepares an interstitial ad, which is shown after a back press if it has
 * loaded.
 */
package com.ixvofen.twofourzeroeight;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixvofen.engine.RecordStore;

import skynet.fruitninja.R;

public class SettingPage extends AppCompatActivity implements View.OnClickListener {

    private AdView adView;
    private InterstitialAd interstitialAd;

    private TextView titleView;
    private ImageView scoreButton;
    private ViewPager viewPager;
    private SettingPageAdapter pagerAdapter;

    /**
     * Screen width in pixels, set in onCreate and zero until then.
     */
    public static int screenWidth;

    public static int widthDp;
    public static int marginDp;

    /**
     * Moves one page forward or back with animation and does nothing at the first or last page.
     */
    public void movePage(boolean nextPage) {

        if (nextPage) {
            int currentPos = viewPager.getCurrentItem();
            if (currentPos < pagerAdapter.getCount() - 1) {
                viewPager.setCurrentItem(currentPos + 1, true);
            }
        } else {
            int currentPos = viewPager.getCurrentItem();
            if (currentPos > 0) {
                viewPager.setCurrentItem(currentPos - 1, true);
            }
        }
    }

    /**
     * type uses the same 3-based numbering as the pager. The time stays 00:00 unless a nonzero
     * score is stored; then it is the first entry of the record's times.
     */
    public void showScoreDialog(int type){
        String time="00:00";
        int score=0;
        RecordStore recordStore=new RecordStore();
        RecordStore.Record record=recordStore.getRecord(type);
        score=record.score;
        if(score!=0){
            time=record.times[0];
        }
        final Dialog dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.score_dialog_layout);
        // The dialog is 90% of the screen width and as tall as its content.
        dialog.getWindow().setLayout((int) (screenWidth*0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        TextView scoreView = dialog.findViewById(R.id.score);
        TextView timeView = dialog.findViewById(R.id.time);


        Typeface medium = Typeface.createFromAsset(getAssets(), "ROBOTO-MEDIUM.TTF");
        scoreView.setTypeface(medium);
        timeView.setTypeface(medium);


        scoreView.setText(score+"");
        timeView.setText(time);




    }

    @Override
    public void onBackPressed() {

        // super runs first, so the activity is already finishing when the interstitial is shown
        // over it.
        super.onBackPressed();

        //show interstitial ad
        if(interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }





    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.score_btn:
                int index=viewPager.getCurrentItem();
                // Page index 0 is type 3, which matches SettingPageAdapter.
                int type=index+3;
                showScoreDialog(type);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //make the window full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.setting_page);

        getSupportActionBar().hide();

        titleView=findViewById(R.id.title);
        scoreButton=findViewById(R.id.score_btn);
        viewPager=findViewById(R.id.view_pager);
        adView=findViewById(R.id.ad_view);

        //set font
        Typeface bold=Typeface.createFromAsset(getAssets(),"ROBOTO-BOLD.TTF");
        titleView.setTypeface(bold);

        pagerAdapter=new SettingPageAdapter(getSupportFragmentManager(),this);

        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;

        final float scale = getResources().getDisplayMetrics().density;
        // The results are truncated to ints; e.g. 1080 px at density 2.625 gives widthDp 411 and
        // marginDp 7.
        widthDp=(int) (screenWidth/scale);
        // marginDp is 20 px expressed in dp.
        marginDp=(int) (20/scale);

        scoreButton.setOnClickListener(this);

        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // An empty ad unit string turns the interstitial off. Otherwise a new one is created and
        // starts loading on every resume.
        if(getResources().getString(R.string.InterstitialAd_unit_id).length()>0){
            interstitialAd =new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.InterstitialAd_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

    }
}
