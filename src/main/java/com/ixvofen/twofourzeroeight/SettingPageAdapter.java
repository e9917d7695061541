/*
 * Supplies the six pages of the SettingPage pager by creating a new GameTypeFragment for page i
 * with type i + 3 and a reference back to the activity. The context passed in must be a
 * SettingPage, because the constructor casts it. destroyItem removes the fragment through its own
 * FragmentManager before the base class handles the page.
 */
package com.ixvofen.twofourzeroeight;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

public class SettingPageAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private SettingPage settingPage;

    public SettingPageAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context=context;
        settingPage=(SettingPage) context;
    }

    @Override
    public Fragment getItem(int i) {

        GameTypeFragment fragment=new GameTypeFragment();
        fragment.setSettingPage(settingPage);
        Bundle bundle=new Bundle();
        bundle.putInt("type",i+3);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int pos, Object object) {
        FragmentTransaction trans = ((Fragment) object).getFragmentManager().beginTransaction();
        trans.remove((Fragment) object);
        trans.commit();
        super.destroyItem(container, pos, object);


    }

    @Override
    public int getCount() {
        // Six pages give types 3 to 8, the range GameTypeFragment has pictures for.
        return 6;
    }



}
