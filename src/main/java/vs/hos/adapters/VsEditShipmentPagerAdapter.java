/*
 * Backs a tabbed pager with a fixed list of fragments and a parallel list of string resource IDs
 * for tab titles, where both lists must be index-aligned. When the pager creates or restores a
 * page, the fragment it returns is written back into the list, so the list refers to the live
 * instances.
 */
package vs.hos.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class VsEditShipmentPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private final ArrayList<Integer> tabsTitles;
    private final ArrayList<Fragment> fragments;

    // Constructor
    public VsEditShipmentPagerAdapter(Context context, ArrayList<Integer> tabsTitles, ArrayList<Fragment> fragments, FragmentManager fm) {
        super(fm);

        this.mContext = context;
        this.tabsTitles = tabsTitles;
        this.fragments = fragments;
    }

    // Standard overrides
    @Override
    public int getCount() {
        // The page count comes from the titles list, so the fragments list needs at least as many
        // entries.
        return tabsTitles.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return mContext.getResources().getString(tabsTitles.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // After a state restore, FragmentPagerAdapter may return a fragment recreated by the
        // FragmentManager rather than the one in the list. Storing it keeps the list pointing at
        // the attached instance.
        fragments.set(position, fragment);
        return fragment;
    }
}
