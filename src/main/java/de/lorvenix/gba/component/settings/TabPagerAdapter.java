/*
 * Shows two fixed pages, a help fragment and a notification settings fragment, as tabs in a
 * PagerAdapter backed by the platform FragmentManager. instantiateItem adds each page to one
 * shared pending transaction, which finishUpdate commits and runs at once. setPrimaryItem then
 * gives the options menu and the user-visible hint to the page being shown, and takes them from
 * the other.
 */
package de.lorvenix.gba.component.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import de.lorvenix.R;
import de.lorvenix.gba.component.HelpFragment;

public class TabPagerAdapter extends PagerAdapter {
    private FragmentManager fragmentManager;
    /**
     * Shared by every instantiateItem call in one update pass; it is created on first use and set
     * back to null by finishUpdate.
     */
    private FragmentTransaction mCurTransaction = null;
    private Activity activity;
    HelpFragment supportTab;
    NotificationSettings settingsTab;

    public TabPagerAdapter(Activity activity, HelpFragment supportTab, NotificationSettings settingsTab) {
        this.activity = activity;
        this.fragmentManager = activity.getFragmentManager();
        this.supportTab = supportTab;
        this.settingsTab = settingsTab;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction();
        }
        // The tag joins container id and position with no separator, so container id 7 and
        // position 1 give "tab:71".
        String name = "tab:" + container.getId() + position;
        Fragment fragment = getItem(position);
        mCurTransaction.add(container.getId(), fragment, name);
        // Only page 0 starts visible. Later pages hide their options menu and user-visible hint
        // until setPrimaryItem shows them.
        if (position > 0) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;

    }

    /**
     * Hands out the fragment instances passed to the constructor, so repeated calls for one
     * position return the same object; any position other than 0 or 1 yields null.
     */
    private Fragment getItem(int position) {
        switch (position) {
            case 0:
                return supportTab;
            case 1:
                return settingsTab;
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return activity.getString(R.string.helpsetting_support_label);
            case 1:
                return activity.getString(R.string.helpsetting_notification_label);
        }
        return null;
    }

    /**
     * Only the page shown shows its options menu and has the user-visible hint.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Every page is visited, so with two pages and position 1 the settings tab gets true and
        // the help tab false.
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setMenuVisibility(i == position);
            getItem(i).setUserVisibleHint(i == position);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // commitAllowingStateLoss does not throw if the activity has already saved its state;
            // executePendingTransactions then runs the add at once, so the fragments' views exist
            // when isViewFromObject compares them.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object fragment) {
        // Before the transaction has run, getView returns null and no page view matches.
        return ((Fragment) fragment).getView() == view;
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases in getItem and getPageTitle.
        return 2;
    }
}
