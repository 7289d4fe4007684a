package com.bridetia.view.fragment.content;

import com.bridetia.view.fragment2.SearchFragment2;

// The users result page of feed/SearchFragment
public class UserSearchFragment extends SearchFragment2 {

    public static UserSearchFragment newInstance() {
        return new UserSearchFragment();
    }
}
