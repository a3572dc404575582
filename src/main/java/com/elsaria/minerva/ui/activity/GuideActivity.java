package com.elsaria.minerva.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppContext;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.ui.base.BaseActivity;

import me.relex.circleindicator.CircleIndicator;

public class GuideActivity extends BaseActivity {
    protected static final String TAG = GuideActivity.class.getSimpleName();

    ViewPager viewPager;
    CircleIndicator indicator;
    GuideFragmentAdapter adapter;


    private final int[] pageImages = {R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        StatusBarUtil.setTranslucentFlag(this,true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.transparent));


        viewPager = (ViewPager) findViewById(R.id.pager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        adapter = new GuideFragmentAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);

    }

    public class GuideFragmentAdapter extends FragmentStatePagerAdapter {
        public GuideFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return GuideFragment.newInstance(pageImages[position], position == pageImages.length - 1);
        }

        @Override
        public int getCount() {
            return pageImages.length;
        }
    }


    public static class GuideFragment extends Fragment {

        int resId;
        boolean startVisible;

        public static GuideFragment newInstance(int resId, boolean startVisiable) {
            GuideFragment fragment = new GuideFragment();
            Bundle args = new Bundle();
            args.putInt("resId", resId);
            args.putBoolean("startVisiable", startVisiable);
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            this.resId = args.getInt("resId");
            this.startVisible = args.getBoolean("startVisiable");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_guide, container, false);
            ImageView imageView = ((ImageView) v.findViewById(R.id.imageView_guide));
            imageView.setImageResource(this.resId);

            final ImageButton startBtn = (ImageButton) v.findViewById(R.id.button_start);
            if(startVisible){
                startBtn.setVisibility(View.VISIBLE);
            }


            startBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();

                    markGuideSeen();
                }
            });

            return v;
        }

        /**
         * 在后台线程保存 cookie 并清除强制更新标记
         */
        public void markGuideSeen() {
            new Thread() {
                @Override
                public void run() {
                    AppPreferences.getInstance().saveCookie(AppContext.getInstance().getCookie());
                    AppPreferences.getInstance().setForceUpdate(false);
                }
            }.start();
        }
    }
}
