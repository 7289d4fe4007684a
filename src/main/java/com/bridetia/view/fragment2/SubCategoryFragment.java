/*
 * Hosts a single page holding a UsersListFragment for one list type, such as followers, likers or
 * blocked users, and passes it a user ID or a post ID. newInstance stores the ID under "userID"
 * for the followers and followings types and under "postID" for every other type, and onCreate
 * reads it back by the same rule. onCreateView builds the pager and sets a header text for each
 * type, and onDestroy moves the host's bottom navigation back into place.
 */
package com.bridetia.view.fragment2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetia.R;
import com.bridetia.view.fragment.BaseFragment;

public class SubCategoryFragment extends BaseFragment {

    String listType;
    String postId;
    /**
     * Default kept when no user ID is read. For "TYPE_RANDOM" the ID is stored as postID, but
     * getItem passes userId, so that list receives "-1".
     */
    String userId = "-1";
    View rootView;

    public static SubCategoryFragment newInstance(String listType,String id){
        SubCategoryFragment f = new SubCategoryFragment();
        Bundle b = new Bundle();
        b.putString("listType",listType);
        if(listType.equals("TYPE_FOLLOWERS") || listType.equals("TYPE_FOLLOWINGS")){
            b.putString("userID", id);
        }else {
            b.putString("postID", id);
        }
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listType = getArguments().getString("listType");
        if(listType.equals("TYPE_FOLLOWERS") || listType.equals("TYPE_FOLLOWINGS")){
            userId = getArguments().getString("userID");
        }else {
            postId = getArguments().getString("postID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_sub_category, container, false);
            ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
            viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
            // The adapter has only one page, so the pager clamps this index to page 0.
            viewPager.setCurrentItem(1);

            TextView header = (TextView) rootView.findViewById(R.id.tx_header);
            // A type with no case here keeps the header text from the layout.
            switch (listType) {
                case "TYPE_FOLLOWERS":
                    header.setText("دنبال\u200cکنندگان");
                    break;
                case "TYPE_FOLLOWINGS":
                    header.setText("دنبال\u200cشده\u200cها");
                    break;
                case "TYPE_LIKERS":
                    header.setText("پسندکنندگان پست");
                    break;
                case "TYPE_VIEWERS":
                    header.setText("مشاهده\u200cکنندگان پست");
                    break;
                case "TYPE_BLOCKED":
                    header.setText("کاربران مسدود شده");
                    break;
                case "TYPE_RANDOM":
                    header.setText("دنبال کن");
                    break;
            }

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
        // Sets the bottom navigation's translation back to zero, so it returns to its normal
        // position whatever offset it was left at.
        getActivity().findViewById(R.id.bottom_navigation).animate().translationY(0).start();
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate its page whenever the adapter
            // reports a data set change.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Follower, following and random lists get userId. Liker, viewer, blocked and any
            // other lists get postId.
            if(listType.equals("TYPE_FOLLOWERS") || listType.equals("TYPE_FOLLOWINGS") || listType.equals("TYPE_RANDOM")) {
                return UsersListFragment.newInstance(listType, userId);
            }else {
                return UsersListFragment.newInstance(listType, postId);
            }
        }

        @Override
        public int getCount() {
            // With exactly one page, getItem is only called with position 0.
            return 1;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
