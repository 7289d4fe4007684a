package com.bridetia.view.fragment.content;

import com.bridetia.view.fragment2.SearchUsersFragment;

// The users result page of feed/SearchFragment
public class UserSearchFragment extends SearchUsersFragment {

    /**
     * Hides the parent factory so callers get this subclass.
     */
    public static UserSearchFragment newInstance() {
        return new UserSearchFragment();
    }
}
