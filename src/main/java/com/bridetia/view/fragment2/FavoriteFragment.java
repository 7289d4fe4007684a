/*
 * Shows the user's favorites as a one-page ViewPager whose only page is a PostsFragment created
 * with "TYPE_FAV". The layout is inflated once and reused; the header text is set and the back
 * icon hands off to the activity's back handling. When the fragment is destroyed, it moves the
 * activity's bottom navigation back to translation 0.
 */
package com.bridetia.view.fragment2;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetia.R;
import com.bridetia.view.fragment.BaseFragment;
import android.support.v4.app.Fragment;

public class FavoriteFragment extends BaseFragment {
    View rootView;

    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName("FavoriteFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sub_category, container, false);
            ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
            // The child fragment manager makes the pager's page a child of this fragment, so the
            // page is saved and destroyed together with it.
            FavoritePagerAdapter pagerAdapter = new FavoritePagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);

            TextView header = (TextView) rootView.findViewById(R.id.tx_header);
            header.setText("برگزیده‌ها");

            rootView.findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs on every destroy. It needs the activity to still be attached and to contain a view
        // with id bottom_navigation.
        getActivity().findViewById(R.id.bottom_navigation).animate().translationY(0).start();
    }

    private class FavoritePagerAdapter extends FragmentPagerAdapter {


        FavoritePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        /**
         * Every call returns a new favorites PostsFragment. Because getCount is 1, only position 0
         * is ever requested.
         */
        @Override
        public Fragment getItem(int position) {

            return PostsFragment.newInstance("TYPE_FAV");
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: always recreate the page
            return POSITION_NONE;
        }
    }
}
