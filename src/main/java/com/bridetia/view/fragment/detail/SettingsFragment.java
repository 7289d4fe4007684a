/*
 * Shows the top-level settings menu as a seven-row list and turns each row tap into an action:
 * pushing a sub-screen through navigator, clearing search history, clearing the cache in the
 * background, or starting InfoActivity. The privacy row is guarded by the pass-code lock. When the
 * UserSession reports the lock as enabled, PassCodeActivity is started with request code 666, and
 * onActivityResult opens PrivacySettingsFragment only on RESULT_OK. Cache clearing runs from
 * ClearCacheTask through clearCache to deleteRecursively, which walks the app's cache directory.
 */
package com.bridetia.view.fragment.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.bridetia.R;
import com.bridetia.app.App;
import com.bridetia.db.SearchHistoryModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.activity.auth.PassCodeActivity;
import com.bridetia.view.activity.other.InfoActivity;
import com.bridetia.view.fragment.BaseFragment;
import com.bridetia.view.fragment.EditProfileFragment;
import com.bridetia.view.fragment2.FavoriteFragment;

import java.io.File;

public class SettingsFragment extends BaseFragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    View rootView;
    RecyclerView recyclerView;

    UserSession settingsStore;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches only the code started from the privacy row. A cancelled or failed pass-code
        // entry leaves the menu showing.
        if (requestCode == 666) {
            if (resultCode == Activity.RESULT_OK) {
                navigator.pushFragment(PrivacySettingsFragment.newInstance());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName("SettingsFragment");
        ((App) getActivity().getApplication()).getAppComponent().inject(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_settings, container, false);


            recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_profile);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(new SettingsAdapter());

            rootView.findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });

        }
        return rootView;

    }

    /**
     * Position is the only link between a row's label, its icon and its action, so the order of
     * titles and icons must follow the case numbers in the holder's click switch.
     */
    private class SettingsAdapter extends RecyclerView.Adapter {
        String titles[] = {
                "ویرایش نمایه",
                "پیام‌ها و اعلانات",
                "حریم خصوصی و امنیت",
                "مطالب برگزیده",
                "حذف تاریخچه جستجو",
                "حذف حافظه موقت برنامه",
                "درباره"};
        String icons[] = {
                "{mdi-account-key}",
                "{md-notifications}",
                "{md-security}",
                "{typcn-star}",
                "{mdi-magnify}",
                "{mdi-content-save}",
                "{mdi-information}"};

        @Override
        public int getItemCount() {
            return titles.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((SettingsViewHolder) holder, position);
        }


        public void bind(SettingsViewHolder holder, int position) {
            holder.titleView.setText(titles[position]);
            holder.iconView.setText(icons[position]);


        }

        public SettingsViewHolder newViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_setting, parent, false);

            return new SettingsViewHolder(itemView);
        }

        class SettingsViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            IconTextView iconView;

            SettingsViewHolder(View view) {
                super(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition gives RecyclerView.NO_POSITION (-1) for a row being
                        // removed, which matches no case, so such a tap does nothing.
                        switch (getAdapterPosition()) {
                            case 0:
                                navigator.pushFragment(EditProfileFragment.newInstance());
                                break;
                            case 1:
                                navigator.pushFragment(NotificationSettingsFragment.newInstance());
                                break;
                            case 2:
                                // Trace: with the lock off, privacy opens directly; with it on,
                                // PassCodeActivity must return RESULT_OK for code 666 before
                                // onActivityResult pushes the same fragment.
                                if (!settingsStore.isPassCodeEnabled()) {
                                    navigator.pushFragment(PrivacySettingsFragment.newInstance());

                                } else {
                                    startActivityForResult(new Intent(getActivity(), PassCodeActivity.class), 666);
                                }
                                break;
                            case 3:
                                navigator.pushFragment(FavoriteFragment.newInstance());
                                break;
                            case 4:
                                try {
                                    // Deletes every SearchHistoryModel row on the main thread. If
                                    // it throws, the exception is only printed and no toast
                                    // appears.
                                    SearchHistoryModel.deleteAll(SearchHistoryModel.class);
                                    NasimHelper.showToast(getActivity(), "تاریخچه جستجو پاک شد");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // The cache is cleared off the main thread through ClearCacheTask;
                            // every tap starts a new task with its own progress dialog.
                            case 5:
                                //delete cache temp files
                                new ClearCacheTask().execute();

                                break;
                            case 6:
                                startActivity(new Intent(getActivity(), InfoActivity.class));

                                break;
                        }
                    }
                });
                titleView = (TextView) view.findViewById(R.id.tx_profile);
                iconView = (IconTextView) view.findViewById(R.id.profile_icon);

            }
        }
    }

    /**
     * AsyncTask order: onPreExecute shows the dialog on the main thread, doInBackground calls
     * clearCacheInBackground on a worker thread, and onPostExecute calls showResult on the main
     * thread, which shows a toast and dismisses that same dialog. The String result is always
     * null.
     */
    private class ClearCacheTask extends AsyncTask<String, Integer, String> {
        Dialog progressDialog;

        /**
         * getActivity is read on the worker thread. If the fragment has been detached, it is null,
         * and the resulting exception in clearCache is caught there.
         */
        protected String clearCacheInBackground(String... params) {
            clearCache(getActivity());
            return null;
        }

        protected void showResult(String result) {
            NasimHelper.showToast(getActivity(), "حافظه موقت برنامه پاک شد");
            progressDialog.dismiss();
        }

        protected void onPreExecute() {
            progressDialog = NasimHelper.showProgressDialog(getActivity(), "در حال پردازش");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return clearCacheInBackground(strings);

        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }
    }

    /**
     * Removes the cache directory's contents and the directory itself. The boolean from
     * deleteRecursively is dropped, so a partial deletion still ends in the completion toast.
     */
    public static void clearCache(Context context) {

        try {
            deleteRecursively(context.getCacheDir());

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Depth first: children are deleted before their directory, and the first child that fails
     * stops the walk and returns false, leaving later siblings in place. Example: a cache holding
     * a/x and b deletes x, then a, then b, then the cache directory itself, and returns true.
     * Null, or a path that is neither a file nor a directory, returns false. If list() returns
     * null, the loop throws, and clearCache catches it.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                if (!deleteRecursively(new File(file, children[i]))) {
                    return false;
                }
            }
            return file.delete();
        }
        if (file != null && file.isFile()) {
            return file.delete();
        }
        return false;
    }

}
