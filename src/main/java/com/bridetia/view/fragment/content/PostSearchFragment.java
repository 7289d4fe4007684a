package com.bridetia.view.fragment.content;

import com.bridetia.view.fragment2.SearchFragment;

// The posts result page of feed/SearchFragment
public class PostSearchFragment extends SearchFragment {

    public static PostSearchFragment newInstance() {
        return new PostSearchFragment();
    }
}
