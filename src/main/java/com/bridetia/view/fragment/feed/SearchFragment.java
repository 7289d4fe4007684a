/*
 * Search screen with a text field, a dropdown of recent searches, and a two-tab pager of results:
 * users at index 0 and posts at index 1. While the fragment is resumed, typing queries up to five
 * stored history entries that contain the text and fades the overlay and history list in or out.
 * Submitting saves the word to history, hides the dropdown and keyboard, and restarts both result
 * pages at page 1. The resultsShown and overlayHidden flags keep the fade animations from
 * re-running while the dropdown is already in the requested state.
 */
package com.bridetia.view.fragment.feed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.bridetia.R;
import com.bridetia.db.SearchHistoryModel;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.adapter.SearchHistoryAdapter;
import com.bridetia.view.fragment.BaseFragment;
import com.bridetia.view.fragment.content.PostSearchFragment;
import com.bridetia.view.fragment.content.UserSearchFragment;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment {
    View rootView, overlayView;
    RecyclerView historyList;
    TextView headerText;
    private IconTextView clearIcon, searchIcon;
    private EditText searchInput;
    /**
     * Index 0 is the user search and index 1 the post search; the casts in setupViews and
     * submitSearch depend on this order.
     */
    Fragment[] pages = new Fragment[2];
    boolean resultsShown = false, overlayHidden = false;
    ArrayList<SearchHistoryModel> historyModels = new ArrayList<>();

    private void setupViews(final View parentView) {
        final TabLayout tabLayout = (TabLayout) parentView.findViewById(R.id.tabs);

        ViewPager viewPager = (ViewPager) parentView.findViewById(R.id.view_pager);
        viewPager.setAdapter(new SearchPagerAdapter(getChildFragmentManager()));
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
                // On any page change both bars slide back into view and the bar and header flags
                // of both result pages are reset; selecting page 1 also clears that page's visible
                // hint.
                if (position == 1) {
                    pages[1].setUserVisibleHint(false);
                }
                getActivity().findViewById(R.id.bottom_navigation).animate().translationY(0).start();
                parentView.findViewById(R.id.app_bar).animate().translationY(0).start();
                ((PostSearchFragment) pages[1]).barsShown = false;
                ((PostSearchFragment) pages[1]).barsHidden = false;
                ((UserSearchFragment) pages[0]).headerVisible = false;
                ((UserSearchFragment) pages[0]).headerHidden = false;
            }
        });
        NasimHelper.applyBoldTabFont(getActivity(), parentView);
    }

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fades both views out over 100 ms and sets them GONE after the same delay so they stop taking
     * touches. overlayHidden makes repeat calls no-ops, and clearing resultsShown lets the next
     * suggestion update fade them back in.
     */
    private void hideResults() {
        if (!overlayHidden) {
            overlayView.animate().alpha(0).setDuration(100).start();
            historyList.animate().alpha(0).setDuration(100).start();
            overlayHidden = true;
            resultsShown = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    overlayView.setVisibility(View.GONE);
                    historyList.setVisibility(View.GONE);
                }
            }, 100);
        }
    }

    private void updateSuggestions() {
        try {
            historyModels.clear();
            // The trimmed text is wrapped in % on both sides, so typing "cat" matches any stored
            // word containing "cat"; results come newest first by ID, at most five. The list is
            // cleared and refilled in place because the history adapter holds this same list
            // object.
            historyModels.addAll(SearchHistoryModel.findWithQuery(SearchHistoryModel.class, "SELECT * FROM SEARCH_HISTORY_MODEL WHERE searched_Word LIKE ? ORDER BY ID DESC LIMIT 5", "%" + searchInput.getText().toString().trim() + "%"));
            if (historyModels == null) {
                hideResults();
            } else if (historyModels.size() == 0) {
                hideResults();
            } else {
                // Fades in only when the dropdown is not already showing; the adapter is refreshed
                // on every update either way.
                if (!resultsShown) {
                    overlayHidden = false;
                    resultsShown = true;
                    overlayView.setVisibility(View.VISIBLE);
                    overlayView.animate().alpha(1).setDuration(100).start();
                    historyList.setVisibility(View.VISIBLE);
                    historyList.animate().alpha(1).setDuration(100).start();
                }
                historyList.getAdapter().notifyDataSetChanged();
            }

        } catch (Exception e) {
            // A failed query is only printed; the dropdown keeps whatever state it had.
            e.printStackTrace();
        }

    }

    /**
     * A failure to save history is printed and does not stop the search. Both result pages are
     * reset to page 1 before their searches start.
     */
    private void submitSearch() {
        hideResults();
        try {
            SearchHistoryModel model = new SearchHistoryModel();
            model.setSearchedWord(searchInput.getText().toString().trim());
            model.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
        hideKeyboard();
        ((PostSearchFragment) pages[1]).page = 1; // a new search starts at its first page
        ((UserSearchFragment) pages[0]).page = 1;
        ((PostSearchFragment) pages[1]).searchPosts(searchInput.getText().toString().trim(), ((PostSearchFragment) pages[1]).page);
        ((UserSearchFragment) pages[0]).searchUsers(searchInput.getText().toString().trim(), ((UserSearchFragment) pages[0]).page);
    }

    private void showKeyboard() {
        try {
            searchInput.setFocusableInTouchMode(true);
            // Focus is requested before showSoftInput, since the input method attaches to the
            // focused view.
            searchInput.requestFocus();
            searchInput.requestFocusFromTouch();
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(searchInput, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the field, moves the cursor to the end, then submits. While resumed, setText fires the
     * watcher, which may reopen suggestions; submitSearch's hideResults closes them again.
     */
    public void searchFor(String word) {
        hideResults();
        searchInput.setText(word);
        searchInput.setSelection(searchInput.getText().length());
        submitSearch();
    }


    /**
     * Fills the field without searching; hideResults comes after setText so any dropdown the
     * watcher opened is closed.
     */
    public void setQueryText(String text) {
        searchInput.setText(text);
        searchInput.setSelection(searchInput.getText().length());
        hideResults();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_search, container, false);

            headerText = (TextView) rootView.findViewById(R.id.unit_header);

            searchInput = (EditText) rootView.findViewById(R.id.edit_search);
            searchIcon = (IconTextView) rootView.findViewById(R.id.ic_search);
            clearIcon = (IconTextView) rootView.findViewById(R.id.ic_clear);
            clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Emptying the field fires the watcher, which hides the dropdown because the
                    // trimmed text is empty.
                    searchInput.setText("");
                    showKeyboard();
                }
            });
            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (searchInput.getText().toString().trim().length() > 0)
                        submitSearch();
                    // The action is reported as handled even when the text is blank and nothing is
                    // submitted.
                    return true;
                }
            });

            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchInput.getText().toString().trim().length() > 0)
                        submitSearch();
                }
            });

            overlayView = rootView.findViewById(R.id.outside_touchable);
            overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideResults();

                    hideKeyboard();
                }
            });

            // Created before setupViews attaches the adapter, which reads them from this array.
            pages[1] = PostSearchFragment.newInstance();
            pages[0] = UserSearchFragment.newInstance();
            historyList = (RecyclerView) rootView.findViewById(R.id.rv_search_history);
            historyList.setLayoutManager(new LinearLayoutManager(getContext()));
            // The adapter receives this fragment and the shared historyModels list that
            // updateSuggestions refills.
            historyList.setAdapter(new SearchHistoryAdapter(this, historyModels));
            setupViews(rootView);
        }
        return rootView;
    }

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Whitespace-only text counts as empty and hides the dropdown.
            if (searchInput.getText().toString().trim().length() > 0)
                updateSuggestions();
            else
                hideResults();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // The watcher is attached only between onResume and onPause, so text set while paused does
        // not query the history.
        searchInput.removeTextChangedListener(searchWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        searchInput.addTextChangedListener(searchWatcher);

    }

    private class SearchPagerAdapter extends FragmentPagerAdapter {
        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions are 0 and 1 only, matching the two array slots filled in onCreateView.
            return pages[position];
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Index 1 gets the posts title; every other index keeps the users title.
            String title = " کاربران ";
            if (position == 1)
                title = " پست\u200cها ";
            return title;
        }
    }
}
