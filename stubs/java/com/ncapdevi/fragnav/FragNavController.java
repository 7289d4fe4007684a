// Stand-in for FragNavController (com.ncapdevi:frag-nav 2.0.x), which no registry here serves: only what the app calls
// (getCurrentStack) and what MainActivity needs for its tabs (push, pop, switch, clear, current fragment).
package com.ncapdevi.fragnav;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * One back stack of fragments per tab, shown in one container view. Only the top fragment of the current tab is
 * attached; the others are detached (they keep their state, lose their views) until they are on top again.
 * Transactions run at once ({@code commitNowAllowingStateLoss}); the stacks are not saved across recreation, so
 * fragments the FragmentManager restored into the container are removed when a controller is made.
 */
public class FragNavController {

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final List<Stack<Fragment>> stacks = new ArrayList<>();
    private int currentIndex;

    /** Tab i starts with {@code rootFragments.get(i)}; tab 0 is shown at once. */
    public FragNavController(FragmentManager fragmentManager, @IdRes int containerId, List<Fragment> rootFragments) {
        this(fragmentManager, containerId, rootFragments, 0);
    }

    /** As above, but tab {@code startingIndex} is shown at once (as FragNav's starting index); no other root is made yet. */
    public FragNavController(FragmentManager fragmentManager, @IdRes int containerId, List<Fragment> rootFragments, int startingIndex) {
        if (rootFragments == null || rootFragments.isEmpty()) {
            throw new IllegalArgumentException("at least one root fragment is needed");
        }
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        for (Fragment root : rootFragments) {
            Stack<Fragment> stack = new Stack<>();
            stack.push(root);
            stacks.add(stack);
        }
        currentIndex = startingIndex;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        List<Fragment> restored = fragmentManager.getFragments();
        if (restored != null) {
            for (Fragment f : restored) {
                if (f != null && f.getId() == containerId) {
                    ft.remove(f);
                }
            }
        }
        show(ft, getCurrentFrag());
        ft.commitNowAllowingStateLoss();
    }

    /** Shows the top fragment of tab {@code index}; the stack of the tab left is kept. */
    public void switchTab(int index) {
        if (index < 0 || index >= stacks.size()) {
            throw new IndexOutOfBoundsException("no tab " + index + " (tabs: " + stacks.size() + ")");
        }
        if (index == currentIndex) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.detach(getCurrentFrag());
        currentIndex = index;
        show(ft, getCurrentFrag());
        ft.commitNowAllowingStateLoss();
    }

    /** Puts {@code fragment} on top of the current tab and shows it. */
    public void pushFragment(Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.detach(getCurrentFrag());
        stacks.get(currentIndex).push(fragment);
        ft.add(containerId, fragment);
        ft.commitNowAllowingStateLoss();
    }

    /**
     * Removes the top fragment of the current tab and shows the one below.
     *
     * @return false (and nothing changes) when the tab is already at its root, e.g. to let Back leave the activity
     */
    public boolean popFragment() {
        Stack<Fragment> stack = stacks.get(currentIndex);
        if (stack.size() <= 1) {
            return false;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(stack.pop());
        show(ft, stack.peek());
        ft.commitNowAllowingStateLoss();
        return true;
    }

    /** Pops the current tab back to its root fragment. */
    public void clearStack() {
        Stack<Fragment> stack = stacks.get(currentIndex);
        if (stack.size() <= 1) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        while (stack.size() > 1) {
            ft.remove(stack.pop());
        }
        show(ft, stack.peek());
        ft.commitNowAllowingStateLoss();
    }

    /** A copy of the current tab's stack, root first, shown fragment last. */
    public Stack<Fragment> getCurrentStack() {
        Stack<Fragment> copy = new Stack<>();
        copy.addAll(stacks.get(currentIndex));
        return copy;
    }

    /** The fragment shown now (top of the current tab). */
    public Fragment getCurrentFrag() {
        return stacks.get(currentIndex).peek();
    }

    public int getCurrentStackIndex() {
        return currentIndex;
    }

    private void show(FragmentTransaction ft, Fragment fragment) {
        if (fragment.isDetached()) {
            ft.attach(fragment);
        } else {
            ft.add(containerId, fragment);
        }
    }
}
