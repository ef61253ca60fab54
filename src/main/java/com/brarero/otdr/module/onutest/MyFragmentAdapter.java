/*
 * Feeds a FragmentPagerAdapter from a list of maps, one map per page, each holding the page title
 * and the Fragment under keys read from string resources. setData and setContext must both be
 * called before the pager asks for pages, because every override reads fragmentList and two of
 * them resolve their keys through context.
 */
package com.brarero.otdr.module.onutest;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brarero.otdr.R;

import java.util.List;
import java.util.Map;

public class MyFragmentAdapter extends FragmentPagerAdapter {
    private List<Map<String, Object>> fragmentList;
    private Context context;

    public MyFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<Map<String, Object>> list) {
        this.fragmentList=list;
    }
    public void setContext(Context con){

        this.context=con;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // The key is the text of R.string.title, not a fixed literal, so whoever builds the maps
        // must use that same resource text.
        return (CharSequence) fragmentList.get(position).get(context.getResources().getString(R.string.title));
    }

    @Override
    public Fragment getItem(int i) {

        return (Fragment) fragmentList.get(i).get(context.getResources().getString(R.string.fragment));
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

}
