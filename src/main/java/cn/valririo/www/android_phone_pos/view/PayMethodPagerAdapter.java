package cn.valririo.www.android_phone_pos.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager that are given (framework) fragments, one page each. All pages stay
 * attached, so each fragment keeps its state while the user pages back and forth.
 */
public class PayMethodPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments;
    private FragmentTransaction transaction;
    private Fragment primary;

    public PayMethodPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (!fragment.isAdded()) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            transaction.add(container.getId(), fragment, "page:" + container.getId() + ":" + position);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are kept: the fragment stays added.
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The page shown gets the visible hint and the page left loses it, as with the framework's
        // FragmentPagerAdapter (a camera page starts and stops its camera on it).
        if (object != primary) {
            if (primary != null) {
                primary.setUserVisibleHint(false);
            }
            ((Fragment) object).setUserVisibleHint(true);
            primary = (Fragment) object;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
