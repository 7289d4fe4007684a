/*
 * Base class for fragments. On attach it casts the host context to ItemClickListener, so
 * subclasses can navigate through navigator. It also offers helpers that send an analytics screen
 * view through the application's Tracker and that hide the soft keyboard. Four empty hooks are
 * left for subclasses to override.
 */
package com.bridetia.view.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bridetia.app.App;

public class BaseFragment extends Fragment {

    // The host activity
    public ItemClickListener navigator;

    public interface ItemClickListener {
        void openFragment(Fragment fragment);

        void pushFragment(Fragment fragment);

        void showFragment(Fragment fragment);

        void navigateTo(Fragment fragment);

        Fragment getCurrentFragment();

        void resetFragments();

        void switchTab(int index);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement ItemClickListener, so
        // every activity that hosts these fragments must implement it.
        navigator = (ItemClickListener) context;
    }

    protected void setScreenName(String screenName) {
        trackScreen(screenName);
    }

    protected void trackScreen(String screenName) {
        // Needs an attached fragment, because getActivity() would be null here, and an application
        // context that is an App.
        Tracker tracker = ((App) getActivity().getApplicationContext()).getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected void hideKeyboard() {
        if (getActivity() == null) return;
        View focused = getActivity().getCurrentFocus();
        // Falls back to the fragment's root view when nothing has focus; either one supplies the
        // window token the keyboard is hidden from.
        View view = focused != null ? focused : getView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void bindViews(View rootView) {
    }

    protected void releaseResources() {
    }

    protected void prepareSearch() {
    }

    protected void prepareRefresh() {
    }
}
