/*
 * Shows one content category as a two-tab pager of post feeds. On first view creation the category
 * key from the arguments selects a header label and two PostsFragment pages: popular at index 0
 * and timeline at index 1. The pager adapter serves those pages from the shared pages array. The
 * pager opens on the second tab, and each page change calls showBars on the selected page and
 * flips user-visible hints so that only the selected page is marked visible. The root view is
 * cached, so later view re-creation reuses the same inflated layout, pages and listeners.
 */
package com.bridetia.view.fragment.feed;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.fragment.BaseFragment;
import com.bridetia.view.fragment2.PostsFragment;

public class CategoryFragment extends BaseFragment {

    View rootView;
    TextView headerText;
    /**
     * Filled in onCreateView before setupViews attaches the adapter; index 0 holds the popular
     * feed and index 1 the timeline feed, and getItem and onPageSelected both read from it.
     */
    Fragment[] pages = new Fragment[2];

    private void setupViews(final View parentView) {
        final TabLayout tabLayout = (TabLayout) parentView.findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) parentView.findViewById(R.id.view_pager);
        viewPager.setAdapter(new CategoryPagerAdapter(getChildFragmentManager()));
        // Starts on index 1, the timeline page; setupWithViewPager then builds the tabs from
        // getPageTitle.
        viewPager.setCurrentItem(1);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // With getCount fixed at 2, the pager only reports positions 0 or 1 here.
                if (position == 0 || position == 1) {
                    ((PostsFragment) pages[position]).showBars();
                    // Picks the other index (0 gives 1, 1 gives 0) so the previous page is marked
                    // hidden before the selected one is marked visible.
                    pages[(position == 0) ? 1 : 0].setUserVisibleHint(false);
                    pages[position].setUserVisibleHint(true);
                } else {
                    getActivity().findViewById(R.id.bottom_navigation).animate().translationY(0).start();
                    parentView.findViewById(R.id.app_bar).animate().translationY(0).start();
                }
            }
        });
        NasimHelper.applyBoldTabFont(getActivity(), parentView);

    }

    /**
     * The category key is stored under "TYPE"; onCreateView switches on it and handles video,
     * wallpaper, ringtone, text and gif.
     */
    public static CategoryFragment newInstance(String cat) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString("TYPE", cat);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept for the fragment's lifetime, so the header, pages and
        // listeners are built once per instance, not on every onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_category, container, false);

            headerText = (TextView) rootView.findViewById(R.id.unit_header);
            // Each case sets a header label and a pair of feed type strings; for example "gif"
            // yields TYPE_POPULAR_GIF at index 0 and TYPE_TIMELINE_GIF at index 1.
            switch (getArguments().getString("TYPE")) {
                case "video": {
                    headerText.setText(" ویدیو ");
                    pages[0] = PostsFragment.newInstance("TYPE_POPULAR_VIDEO");
                    pages[1] = PostsFragment.newInstance("TYPE_TIMELINE_VIDEO");
                    break;
                }
                case "wallpaper": {
                    headerText.setText(" تصاویر ");
                    pages[0] = PostsFragment.newInstance("TYPE_POPULAR_WALLPAPER");
                    pages[1] = PostsFragment.newInstance("TYPE_TIMELINE_WALLPAPER");
                    break;
                }

                case "ringtone": {
                    headerText.setText("موسیقی");
                    pages[0] = PostsFragment.newInstance("TYPE_POPULAR_RINGTONE");
                    pages[1] = PostsFragment.newInstance("TYPE_TIMELINE_RINGTONE");
                    break;
                }

                case "text": {
                    headerText.setText("پیامک"); pages[0] = PostsFragment.newInstance("TYPE_POPULAR_TEXT");
                    pages[1] = PostsFragment.newInstance("TYPE_TIMELINE_TEXT");
                    break;
                }
                case "gif": {
                    headerText.setText("عکس\u200cگیف");
                    pages[0] = PostsFragment.newInstance("TYPE_POPULAR_GIF");
                    pages[1] = PostsFragment.newInstance("TYPE_TIMELINE_GIF");

                    break;
                }
            }
            rootView.findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });

            // Runs after the switch so the adapter and page listener find the pages array already
            // filled.
            setupViews(rootView);
        }
        return rootView;
    }

    private class CategoryPagerAdapter extends FragmentPagerAdapter {
        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions come only from 0 to getCount minus one, so the two array slots cover every
            // request.
            return pages[position];
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Index 0 keeps the first title; any other index gets the second.
            String title = " پرطرفدار ";
            if (position != 0)
                title = "تازه\u200cها";

            return title;
        }
    }
}
