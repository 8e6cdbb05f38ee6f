/*
 * Supplies the two pages of the login screen's ViewPager. Position 0 is AccountLoginFragment and
 * position 1 is AccountRegisterFragment, and the tab titles are read from string resources once,
 * in the constructor.
 */
package com.fenranix.auth.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenranix.auth.R;
import com.fenranix.auth.fragment.AccountLoginFragment;
import com.fenranix.auth.fragment.AccountRegisterFragment;

import java.util.ArrayList;

public class WecanLogInPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> titles;

    public WecanLogInPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        titles = new ArrayList<>();
        titles.add(context.getString(R.string.account_login_bar));
        titles.add(context.getString(R.string.account_resigster_bar));
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AccountLoginFragment();
            case 1:
                return new AccountRegisterFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // The page count comes from the titles list, so it stays at 2 and the pager only ever asks
        // getItem for positions 0 and 1.
        return titles.size();
    }

    @Override
    public String getPageTitle(int position) {
        return titles.get(position);
    }

}
