/*
 * Home screen with a two-tab pager (chat list at index 0, following feed at index 1), plus
 * notification, premium and lock buttons and an update banner. On first view creation it wires
 * these views and, when a network is available, checks for a newer app version. The version name
 * decides the channel: a suffix of "c" uses the bound Bazaar update-check service, otherwise the
 * Myket helper library is used. Either path only makes the banner visible, and tapping the banner
 * or its install button opens that same store's details page. The injector fills settings from
 * onCreate, which must happen before onCreateView and onResume read it.
 */
package com.bridetia.view.fragment.feed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.joanzapata.iconify.widget.IconTextView;
import com.bridetia.R;
import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.iab.IabLauncher;
import com.bridetia.view.fragment.BaseFragment;
import com.bridetia.view.chat.ChatListFragment;
import com.bridetia.view.fragment2.NotificationsFragment;
import com.bridetia.view.fragment2.PostsFragment;
import com.farsitel.bazaar.IUpdateCheckService;
import ir.myket.developerapi.util.MyketResult;
import ir.myket.developerapi.util.MyketSupportHelper;
import ir.myket.developerapi.util.Update;

public class MainFragment extends BaseFragment {
    View rootView, appBarView, bottomNavView, updateLayout;
    /**
     * Both pages are created with the fragment and kept for its lifetime, so the adapter hands out
     * these same instances every time.
     */
    ChatListFragment chatListFragment = ChatListFragment.newInstance();
    PostsFragment followingFragment = PostsFragment.newInstance("TYPE_FOLLOWING");
    IUpdateCheckService updateCheckService;
    /**
     * The page the pager opens on; selectFirstTab sets it to 0 so a pager built later starts on
     * the chat list.
     */
    int tabIndex = 1;
    IconTextView lockIcon;
    private ViewPager viewPager;

    UserSession settings;
    UpdateServiceConnection serviceConnection;
    private MyketSupportHelper updateManager;

    /**
     * Runs after Myket setup succeeds; it shows the banner only when the query succeeded and
     * reports an available update, and otherwise leaves the view as is.
     */
    private MyketSupportHelper.CheckAppUpdateListener updateListener = new MyketSupportHelper.CheckAppUpdateListener() {
        @Override
        public void onCheckAppUpdateFinished(MyketResult state, Update checkUpdateResult) {
            if (state.isSuccess() && checkUpdateResult.isUpdateAvailable()) {
                updateLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private void setupViews(View parentView) {
        final TabLayout tabLayout = (TabLayout) parentView.findViewById(R.id.tabs);

        viewPager = (ViewPager) parentView.findViewById(R.id.view_pager);
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(tabIndex);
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
                if (position == 1) {
                    chatListFragment.showBars();
                } else
                    followingFragment.showBars();
            }
        });
        NasimHelper.applyBoldTabFont(getActivity(), parentView);

    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    private void setupUpdateViews() {
        // Both the banner and its install button open the store; only the update callbacks make
        // the banner visible.
        updateLayout = rootView.findViewById(R.id.update_layout);
        rootView.findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStore();
            }
        });
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStore();
            }
        });
    }

    /**
     * Chooses the store by the same version-name suffix as checkForUpdate. The Bazaar intent is
     * pinned to the Bazaar package, while the Myket intent is resolved by its URI scheme. Any
     * failure, including no app able to handle the intent, is printed and ignored.
     */
    private void openStore() {
        try {
            String ver = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            // version names ending with "c" mark the Bazaar build
            if (ver.endsWith("c")) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse("bazaar://details?id=" + getActivity().getPackageName()));
                it.setPackage("com.farsitel.bazaar");
                startActivity(it);
            } else {
                String url = "myket://details?id=" + getActivity().getPackageName();
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setData(Uri.parse(url));
                startActivity(it);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called before the view exists: tabIndex carries the choice into setupViews, and an
     * already-built pager is moved at once.
     */
    public void selectFirstTab() {
        tabIndex = 0;
        if (viewPager != null)
            viewPager.setCurrentItem(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getActivity().getApplication()).getAppComponent().inject(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main, container, false);
            setupUpdateViews();
            appBarView = rootView.findViewById(R.id.app_bar);
            // Looked up in the host activity's layout, not in this fragment's inflated view.
            bottomNavView = getActivity().findViewById(R.id.bottom_navigation);
            setupViews(rootView);
            rootView.findViewById(R.id.ic_notifications).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigator.pushFragment(new NotificationsFragment());
                }
            });

            // Premium users have the button removed; everyone else gets a click handler that
            // launches the remove-ads purchase.
            if (settings.isPremium()) {
                rootView.findViewById(R.id.ic_premium).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.ic_premium).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IabLauncher.startRemoveAdActivity(getActivity());
                    }
                });
            }
            // The update check runs once per view creation, and only when a network is available.
            if (NasimHelper.isNetworkAvailable(getContext())) {
                checkForUpdate();
            }

            lockIcon = (IconTextView) rootView.findViewById(R.id.ic_lock);
            lockIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the glyph for the state it is about to switch to, then flips the stored
                    // flag; when currently unlocked, it shows the lock glyph and stores locked =
                    // true.
                    if (!settings.isLocked()) {
                        lockIcon.setText("{mdi-lock}");
                    } else {
                        lockIcon.setText("{mdi-lock-open}");
                    }
                    settings.setLocked(!settings.isLocked());
                }
            });
        }

        return rootView;
    }

    /**
     * A version name ending in "c" needs Bazaar installed to bind its service; any other version
     * name needs ir.mservices.market installed to start the Myket check. If the matching store is
     * missing, no check runs and the banner stays as laid out.
     */
    private void checkForUpdate() {
        try {
            String ver = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            if (ver.endsWith("c")) {
                if (NasimHelper.isAppInstalled(getContext(), "com.farsitel.bazaar")) {
                    bindBazaarService();
                }
            } else if (NasimHelper.isAppInstalled(getContext(), "ir.mservices.market")) {
                startMarketUpdate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Called from onServiceConnected after the version has been read, so the binding lasts only
     * for that one query.
     */
    private void unbindUpdateService() {
        getActivity().unbindService(serviceConnection);
        serviceConnection = null;
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed, and setPackage limits the action intent to
     * the Bazaar app; the result arrives in UpdateServiceConnection.onServiceConnected.
     */
    private void bindBazaarService() {
        serviceConnection = new UpdateServiceConnection();

        Intent serviceIntent =
                new Intent(
                        "com.farsitel.bazaar.service.UpdateCheckService.BIND");
        serviceIntent.setPackage("com.farsitel.bazaar");
        getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume so the icon reflects passcode and lock settings changed elsewhere;
        // with no passcode the icon is hidden entirely.
        if (!settings.isPassCodeEnabled()) {
            lockIcon.setVisibility(View.GONE);
        } else {
            lockIcon.setVisibility(View.VISIBLE);
            if (settings.isLocked()) {
                lockIcon.setText("{mdi-lock}");
            } else
                lockIcon.setText("{mdi-lock-open}");
        }

    }

    private void startMarketUpdate() {
        // A two-step asynchronous check: setup first, then, only if setup succeeds, the
        // update-state query reported to updateListener.
        updateManager = new MyketSupportHelper(getActivity());
        updateManager.startSetup( new MyketSupportHelper.OnMyketSetupFinishedListener() {
                @Override public void onMyketSetupFinished(MyketResult result) {
                    if (result.isSuccess())
                        updateManager.getAppUpdateStateAsync(updateListener);
                }
            });
    }

    private class UpdateServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Compares the store's version code for this package with the installed one; for
            // example, a store value of 42 against an installed 40 shows the banner. If any step
            // throws, the exception is printed and unbindUpdateService is not reached.
            updateCheckService = IUpdateCheckService.Stub.asInterface(service);
            try {
                int response =
                        updateCheckService.getVersionCode(getActivity().getPackageName());
                int versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;

                if (response > versionCode) {
                    updateLayout.setVisibility(View.VISIBLE);
                }
                unbindUpdateService();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            updateCheckService = null;
        }

    }

    private class MainPagerAdapter extends FragmentPagerAdapter {
        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Same effect as in the other pagers: every page counts as changed when the data set
         * changes.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Index 1 is the following feed; index 0 is the chat list.
            if (position == 1)
                return followingFragment;
            return chatListFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Index 1 keeps the first title; any other index gets the second.
            String title = "دنبال\u200cشده\u200cها";
            if (position != 1)
                title = "گفتگوها";
            return title;
        }
    }
}
