/*
 * Lists the user's notifications in pages fetched with the session token, refreshed by swipe, by a
 * local broadcast, or on first view creation. The callbacks share three pieces of state: the
 * notifications list (the same instance the adapter shows), the 1-based page and the loadingMore
 * guard. Page 1 replaces the list, higher pages append to it, and a downward scroll near the end
 * raises the page. A confirm dialog leads to clearHistory, which deletes on the server and empties
 * the list, and openPost fetches one post and pushes the preview for its type. onCreate injects
 * and registers the receiver before any view exists, and onDestroy undoes both.
 */
package com.bridetia.view.fragment2;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bridetia.R;
import com.bridetia.model.BlockResult;
import com.bridetia.model.NotificationsResponse;
import com.bridetia.model.PostListResponse;
import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.NotificationModel;
import com.bridetia.db.PostModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.helper.NotificationHelper;
import com.bridetia.view.adapter.NotificationAdapter;
import com.bridetia.view.fragment.BaseFragment;
import com.bridetia.view.fragment.detail.NotificationSettingsFragment;
import com.bridetia.view.preview.GifViewFragment;
import com.bridetia.view.preview.ViewMp4Fragment;
import com.bridetia.view.preview.ViewRingtoneFragment;
import com.bridetia.view.preview.ViewTextFragment;
import com.bridetia.view.preview.VideoViewFragment;
import com.bridetia.view.preview.WallpaperViewFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class NotificationsFragment extends BaseFragment {

    ApiService apiService;

    UserSession accountStore;

    RecyclerView notificationsList;
    View noNotificationView;
    SwipeRefreshLayout refreshLayout;
    View noConnectionView;
    ProgressWheel loadMoreProgress;
    /**
     * Shared with NotificationAdapter, so every change here must be followed by a notify call on
     * the adapter.
     */
    ArrayList<NotificationModel> notifications = new ArrayList<>();

    View rootView;
    /**
     * 1-based page to request next. It is set to 1 for every full refresh and raised by the scroll
     * listener.
     */
    int page = 1;
    /**
     * Blocks a second next-page request while one is running. It is cleared when a later page
     * succeeds or fails, and when page 1 returns results.
     */
    boolean loadingMore = false;
    int scrolledDistance = 0;
    View clearHistoryButton;

    /**
     * Receives the local "IN_NOTIFICATION_FRAG_EVENT" broadcast registered in onCreate and reloads
     * from page 1.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            page = 1;
            loadNotifications();
        }
    };

    /**
     * Cancel and touches outside only close the dialog. The clear button starts clearHistory first
     * and then closes this dialog, leaving clearHistory's own progress dialog on screen.
     */
    private void showClearDialog() {

        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_clear_notification_history);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.cancel();

            }
        });

        dialog.findViewById(R.id.clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
                dialog.cancel();
            }
        });

        dialog.show();
    }


    /**
     * Shows a blocking progress dialog and asks the server to delete all notifications for the
     * token. If the first result has status "delete", it empties the list and shows the empty
     * state; any other status leaves the list unchanged.
     */
    private void clearHistory() {

        final Dialog dialog = NasimHelper.createProgressDialog(getActivity(), "در حال پاک‌کردن تاریخچه...");
        dialog.show();

        apiService.deleteNotification(accountStore.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<BlockResult>>() {
                    @Override
                    public void accept(ArrayList<BlockResult> blockResults) throws Exception {

                        // An exception here, such as get(0) on an empty list, is routed by
                        // RxJava's lambda subscriber to the error consumer, which still dismisses
                        // the dialog.
                        BlockResult blockResult = blockResults.get(0);

                        if (blockResult.getStatus().equals("delete")) {


                            notifications.clear();
                            notificationsList.getAdapter().notifyDataSetChanged();

                            noNotificationView.setVisibility(View.VISIBLE);
                            clearHistoryButton.setVisibility(View.GONE);
                        }

                        dialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (getActivity() == null) return; // the screen was left
                        // observeOn already delivers errors on the main thread, so runOnUiThread
                        // runs the dismissal immediately.
                        NotificationsFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }

    private void loadNotifications() {

        // With no network, only the no-connection view is shown and page is left unchanged.
        if (NasimHelper.isNetworkAvailable(getActivity())) {
            noNotificationView.setVisibility(View.GONE);
            noConnectionView.setVisibility(View.GONE);

            // Page 1 uses the swipe spinner; later pages show the bottom progress wheel.
            if (page == 1)
                refreshLayout.setRefreshing(true);
            else loadMoreProgress.setVisibility(View.VISIBLE);

            apiService.getNotifications(accountStore.getToken(), String.valueOf(page))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<NotificationsResponse>() {
                        @Override
                        public void accept(NotificationsResponse response) throws Exception {

                            if (response.getNotifications().size() > 0) {
                                if (page == 1) {
                                    clearHistoryButton.setVisibility(View.VISIBLE);
                                    refreshLayout.setRefreshing(false);
                                    loadingMore = false;
                                    notifications.clear();
                                    notifications.addAll(response.getNotifications());
                                    notificationsList.getAdapter().notifyDataSetChanged();
                                } else {
                                    loadMoreProgress.setVisibility(View.GONE);
                                    loadingMore = false;
                                    notifications.addAll(response.getNotifications());
                                    // The inserted range starts at the adapter count after addAll
                                    // minus the new items. For example, 20 shown plus 10 received
                                    // gives 30 - 10 = 20.
                                    notificationsList.getAdapter().notifyItemRangeInserted(notificationsList.getAdapter().getItemCount() - response.getNotifications().size(), response.getNotifications().size());
                                }

                            } else if (page == 1) {
                                // An empty first page shows the empty state and hides the clear
                                // button. An empty later page only hides the wheel and leaves
                                // loadingMore set and page raised, so later scrolls request
                                // nothing more.
                                noNotificationView.setVisibility(View.VISIBLE);
                                clearHistoryButton.setVisibility(View.GONE);
                                refreshLayout.setRefreshing(false);
                            } else loadMoreProgress.setVisibility(View.GONE);

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failed first page only stops the spinner; the rows already shown
                            // stay.
                            if (page == 1)
                                refreshLayout.setRefreshing(false);
                            else {
                                loadMoreProgress.setVisibility(View.GONE);
                                loadingMore = false;
                                page--; // the same page is asked again on the next scroll
                            }

                        }
                    });

        } else {
            noConnectionView.setVisibility(View.VISIBLE);
            noNotificationView.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        }

    }

    /**
     * Cancels the status-bar notification posted with id 0 and no tag. It runs on every
     * onCreateView, including when the cached view is reused.
     */
    private void cancelNotification() {
        NotificationManager notifyMgr = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.cancel(0);
    }

    /**
     * Public; NotificationAdapter receives this fragment in its constructor. Fetches the post by
     * id and pushes a preview chosen by the first post's type. An unknown type pushes nothing, and
     * a failure or an empty post list ends in the not-found toast.
     */
    public void openPost(String postId) {
        apiService.getSinglePost(accountStore.getToken(), postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PostListResponse>() {
                    @Override
                    public void accept(PostListResponse response) throws Exception {
                        PostModel postModel = response.getPosts().get(0);

                        switch (postModel.getPostType()) {
                            case "wallpaper":
                                navigator.pushFragment(WallpaperViewFragment.newInstance(postModel));
                                break;

                            case "ringtone":
                                navigator.pushFragment(ViewRingtoneFragment.newInstance(postModel));
                                break;

                            case "gif":
                                // Only a URL ending in ".gif" or ".GIF" opens the GIF viewer. Any
                                // other ending, such as ".mp4" or ".Gif", goes to the MP4 viewer.
                                if (postModel.getGifUrl().endsWith(".gif") || postModel.getGifUrl().endsWith(".GIF"))
                                    navigator.pushFragment(GifViewFragment.newInstance(postModel));
                                else
                                    navigator.pushFragment(ViewMp4Fragment.newInstance(postModel));
                                break;

                            case "video":
                                navigator.pushFragment(VideoViewFragment.newInstance(postModel));
                                break;

                            case "text":
                                navigator.pushFragment(ViewTextFragment.newInstance(postModel));
                                break;

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (getActivity() == null) return; // the screen was left
                        NotificationsFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NasimHelper.showToast(getActivity(), "مطلب پیدا نشد!");
                            }
                        });


                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName("NotificationsFragment");
        ((App) getActivity().getApplication()).getAppComponent().inject(this);

        // The static App.notificationFragmentVisible flag and the receiver registered below both
        // stay active until onDestroy resets them, so broadcasts can trigger reloads while the
        // view is off screen.
        NotificationHelper.clearAll();
        App.notificationFragmentVisible = true;

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("IN_NOTIFICATION_FRAG_EVENT"));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        cancelNotification();

        if (rootView == null) {
            // Inflates with the container's context, so this fragment must be added into a
            // container view.
            rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_notifications, container, false);

            noNotificationView = rootView.findViewById(R.id.no_notification);
            noConnectionView = rootView.findViewById(R.id.no_connection);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
            refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.baseColorBlue));
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    page = 1;
                    loadNotifications();
                }
            });

            notificationsList = (RecyclerView) rootView.findViewById(R.id.rv_notifications);
            notificationsList.setLayoutManager(new LinearLayoutManager(getContext()));
            // Fixed size tells RecyclerView that the list's own dimensions do not depend on the
            // adapter's content.
            notificationsList.setHasFixedSize(true);
            notificationsList.setAdapter(new NotificationAdapter(this, notifications));
            loadMoreProgress = (ProgressWheel) rootView.findViewById(R.id.onLoad_more_post);

            notificationsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scrolledDistance += dy;

                    // Load the next page when scrolling down near the end of the list
                    if (dy > 0 && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() >= notifications.size() - 2) {


                        // The trigger point is the second-to-last row: with 20 rows, reaching
                        // index 18 while scrolling down fires it. Without network, a toast is
                        // shown on each such scroll event instead of loading.
                        if (!NasimHelper.isNetworkAvailable(getActivity()))
                            NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
                        else if (!loadingMore) {
                            // The guard is set before the request, so scroll events that arrive
                            // during the request do not raise page again.
                            loadingMore = true;
                            page++;
                            loadNotifications();
                        }
                    }
                }


            });


            clearHistoryButton = rootView.findViewById(R.id.ic_clear_history);
            clearHistoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showClearDialog();
                }
            });

            rootView.findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            rootView.findViewById(R.id.ic_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigator.pushFragment(NotificationSettingsFragment.newInstance());
                }
            });
            // The first load happens only when the view is first built.
            loadNotifications();
        }

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        App.notificationFragmentVisible = false;
        try {

            // Any exception from unregistering is caught and printed, so destruction carries on.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }


}
