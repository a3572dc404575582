/*
 * Hosts two news pages in a ViewPager under a SmartTabLayout strip: position 0 is the 24-hour list
 * from Jx24Fragment and position 1 comes from Yw24Fragment. onCreateView binds the views, then
 * initViewPager inflates the tab strip into the tab container and links it to the pager through
 * NewsPagerAdapter. The adapter creates the pages on this fragment's child fragment manager.
 * Analytics page start and end are sent as the fragment is shown or hidden.
 */
package com.elsaria.minerva.ui.fragment.fast;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.analytics.MobclickAgent;
import com.elsaria.minerva.R;

public class News24Fragment extends Fragment {
    @Bind(R.id.viewpager)
    ViewPager mViewPager;
    @Bind(R.id.tab)
    LinearLayout tab;

    NewsPagerAdapter pagerAdapter;
    SmartTabLayout tabLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_kuaixun, container, false);
        ButterKnife.bind(this, rootView);
        initViewPager(rootView);
        return rootView;
    }


    private void initViewPager(View rootView) {
        // With only two pages, a limit of one keeps the page that is not showing alive as well.
        mViewPager.setOffscreenPageLimit(1);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        SmartTabLayout smartTabLayout = (SmartTabLayout) inflater.inflate(R.layout.main_24tab_indicator, tab, false);
        tab.addView(smartTabLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabLayout = (SmartTabLayout) tab.findViewById(R.id.viewpagertab);
        // Pages are added to this fragment's child fragment manager, not the activity's.
        pagerAdapter = new NewsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(mViewPager);
        pagerAdapter.notifyDataSetChanged();
        tabLayout.setViewPager(mViewPager);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Fixed two-page adapter; titles and pages both switch on position 0 versus any other
     * position.
     */
    private class NewsPagerAdapter extends FragmentStatePagerAdapter {

        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.title_fragment_24) :
                    getString(R.string.title_fragment_yw);
        }


        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call returns a fresh instance; FragmentStatePagerAdapter calls this only when
            // it has no live fragment for the position.
            return position == 0 ? Jx24Fragment.newInstance() :
                    Yw24Fragment.newInstance();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE marks every page as changed, so each notifyDataSetChanged
            // makes the pager drop and rebuild its pages.
            return POSITION_NONE;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Page tracking is reported only while attached.
        if (isAdded()) {
            if (hidden) {
                MobclickAgent.onPageEnd("GET-24");
            } else {
                MobclickAgent.onPageStart("GET-24");
            }
        }
    }
}
