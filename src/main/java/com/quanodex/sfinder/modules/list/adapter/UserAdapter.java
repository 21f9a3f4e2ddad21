/*
 * Supplies one UserRowFragment per UserData entry to a pager. Created fragments are kept in a
 * cache keyed by position, so repeated getItem calls for a page reuse one instance until the pager
 * destroys that page.
 */
package com.quanodex.sfinder.modules.list.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.quanodex.sfinder.modules.list.fragment.UserRowFragment;

import dw.user.model.UserData;

import java.util.List;

public class UserAdapter extends FragmentStatePagerAdapter {
    private final List<UserData> usersData;
    private final SparseArrayCompat<Fragment> fragmentList;

    public UserAdapter(FragmentManager fm, List<UserData> data) {
        super(fm);
        usersData = data;
        fragmentList = new SparseArrayCompat<>();
    }


    @Override
    public int getCount() {
        return usersData.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A cached fragment is returned unchanged. Otherwise newInstance stores the user in the
        // new fragment's arguments and returns that same object, so the cached fragment and the
        // returned one are identical.
        if (fragmentList.get(position) != null) {
            return fragmentList.get(position);
        } else {
            UserRowFragment userRowFragment = new UserRowFragment();
            fragmentList.put(position, userRowFragment.newInstance(usersData.get(position)));
            return userRowFragment;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container,position,object);
        // Removing the cache entry after the superclass tears the page down makes getItem build a
        // fresh fragment next time.
        fragmentList.remove(position);
    }
}
