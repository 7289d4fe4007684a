/*
 * Shows the signed-in user's private conversations in a paged list, loading pages from the chat
 * API and reacting to local broadcasts. onCreateView waits for the app bar to be measured before
 * it creates the adapter and starts the first load. After that, scrolling requests later pages
 * through the shared page and loadingMore fields, and loadChats reads page to decide whether to
 * replace the rows or append to them. Receivers registered in onCreate update a row's block state,
 * reload the list, or change a row's last message, and onDestroy unregisters them. The scroll
 * listener also slides the activity's app bar and bottom navigation out of view and back.
 */
package com.bridetia.view.chat;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bridetia.R;
import com.bridetia.model.BlockResult;
import com.bridetia.model.ChatListResponse;
import com.bridetia.model.Chat;
import com.bridetia.api.actions.ApiService;
import com.bridetia.api.actions.PostActions;
import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.adapter.ConversationAdapter;
import com.bridetia.view.fragment.BaseFragment;
import com.pnikosis.materialishprogress.ProgressWheel;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

/**
 * database and chatApi must be filled by the injection in onCreate before any load, delete or
 * block action runs.
 */
public class ChatListFragment extends BaseFragment {

    View rootView;
    UserSession database;
    ApiService chatApi;
    RecyclerView recyclerView;
    /**
     * barsHidden and barsShown start both false and are then set as opposite pairs, so the first
     * upward scroll runs the show animation even when the bars are already visible.
     */
    public boolean barsHidden = false;
    public boolean barsShown = false;
    /**
     * Only ever increased by dy, so it is the net scroll since the view was built; with a 56 px
     * app bar, scrolling 120 down and 30 up gives 90, which is past the hide threshold.
     */
    int scrollDistance = 0;
    View appBar;
    View bottomNavigation;
    /**
     * Rows from every page loaded so far, in the order the server sent them; a page-1 result
     * replaces them and later pages append.
     */
    ArrayList<Chat> chats = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    /**
     * One-based page number sent with the next request; a scroll load increments it before the
     * call and a failed later page steps it back by one.
     */
    int page = 1;
    /**
     * Takes the userID and massage extras of an UPDATE_CHAT_LIST_EVENT broadcast.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNewMessage(intent.getStringExtra("userID"), intent.getStringExtra("massage"));
        }
    };

    /**
     * Reloads with whatever page currently holds, so it does not force a return to page 1.
     */
    BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChats();
        }
    };
    private ProgressWheel loadMoreProgress;
    /**
     * Set before page++ so that overlapping next-page requests are not sent. It is cleared when a
     * later page returns rows or fails, but an empty later page leaves it set, so scrolling
     * requests no further pages.
     */
    private boolean loadingMore = false;
    private View noChatView;

    /**
     * Every row whose user id matches the userId extra gets the isBlocked extra, which is false
     * when absent, and is redrawn on its own.
     */
    private BroadcastReceiver blockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < chats.size(); i++)
                if (chats.get(i).getUserId().equals(intent.getStringExtra("userId"))) {
                    chats.get(i).setBlocked(intent.getBooleanExtra("isBlocked", false));
                    recyclerView.getAdapter().notifyItemChanged(i);
                }
        }
    };

    // Falls back to the first position when no chat matches the user id.
    private int findChatIndex(String userId) {
        for (int i = 0; i < chats.size(); i++) {
            if (chats.get(i).getUserId().equals(userId))
                return i;
        }
        return 0;
    }

    public ChatListFragment() {

    }

    public static ChatListFragment newInstance() {
        ChatListFragment fragment = new ChatListFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread. A first
     * BlockResult status other than "delete" is thrown so that the error consumer shows a toast.
     * The row is found again by user id because positions may shift while the request is in
     * flight.
     */
    private void deleteChat(Chat chat) {
        chatApi.deleteGroupChat(database.getToken(), chat.getChatId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<BlockResult>>() {
                    @Override
                    public void accept(final ArrayList<BlockResult> blockResults) throws Exception {
                        if (!blockResults.get(0).getStatus().equals("delete"))
                            throw new Exception(blockResults.get(0).getStatus());
                        int pos = findChatIndex(chat.getUserId());
                        chats.remove(pos);
                        recyclerView.getAdapter().notifyItemRemoved(pos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Posts the toast through runOnUiThread before showing it.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NasimHelper.showToast(getActivity() , "خطا در حذف گفتگو");
                            }
                        });
                    }
                });
    }

    /**
     * page selects the mode. Page 1 shows the pull-to-refresh spinner and replaces the rows; a
     * later page shows the bottom progress wheel and appends. Without a network, no request is
     * made: the spinner stops and the no-connection view appears.
     */
    private void loadChats() {
        noChatView.setVisibility(View.GONE);

        if (NasimHelper.isNetworkAvailable(getActivity()))
        {
            rootView.findViewById(R.id.no_connection).setVisibility(View.GONE);
            if (page == 1)
                refreshLayout.setRefreshing(true);
            else
                loadMoreProgress.setVisibility(View.VISIBLE);

            chatApi.getPrivateMessages(database.getToken(), String.valueOf(page))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ChatListResponse>() {
                        @Override
                        public void accept(ChatListResponse chatListResponse) throws Exception {
                            if (chatListResponse.getChats().size() > 0) {
                                if (page == 1) {
                                    refreshLayout.setRefreshing(false);
                                    chats.clear();
                                    chats.addAll(chatListResponse.getChats());
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                } else {
                                    loadingMore = false;
                                    loadMoreProgress.setVisibility(View.GONE);
                                    chats.addAll(chatListResponse.getChats());
                                    // The inserted range begins at the new item count minus the
                                    // page size. For example, 20 old rows plus 10 new gives a
                                    // count of 30, so the insert covers positions 20 to 29.
                                    recyclerView.getAdapter().notifyItemRangeInserted(recyclerView.getAdapter().getItemCount() - chatListResponse.getChats().size(),
                                            chatListResponse.getChats().size());
                                }
                            } else if (page == 1)
                            {
                                noChatView.setVisibility(View.VISIBLE);
                                refreshLayout.setRefreshing(false);
                            }
                            else
                            {
                                loadMoreProgress.setVisibility(View.GONE);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Both indicators are cleared because only one of them was shown,
                            // whatever the mode.
                            refreshLayout.setRefreshing(false);
                            loadMoreProgress.setVisibility(View.GONE);
                            if (page > 1) { // the page asked for is asked again on the next scroll
                                page--;
                                loadingMore = false;
                            }
                            if (getActivity() != null) // the screen may be gone
                                NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
                        }
                    });
        }
        else
        {
            refreshLayout.setRefreshing(false);
            rootView.findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds a cancelable dialog without a title whose block label and action follow the chat's
     * current blocked flag. Blocking and unblocking go through PostActions. The dialog does not
     * change the row itself; blockReceiver does that when a BLOCK_EVENT arrives.
     */
    public void showChatOptions(final Chat chat) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chat_list_options);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView blockTX = (TextView) dialog.findViewById(R.id.blockTX);

        if (chat.isBlocked())
            blockTX.setText("رفع مسدودیت کاربر");
        else
            blockTX.setText("مسدود کردن کاربر");

        dialog.findViewById(R.id.block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chat.isBlocked())
                    PostActions.unblockUser(getActivity(), chatApi, database, chat.getUserId());
                else
                    PostActions.blockUser(getActivity(), chatApi, database, chat.getUserId());
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.delete_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteChat(chat);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * A matched row gets the new last message and an unread count of "0", and then the whole list
     * is redrawn.
     */
    public void onNewMessage(String userId, String message) {
        // the first conversation (started from a profile) is not in the list yet
        if (chats.isEmpty()) {
            loadChats();
            return;
        }
        // findChatIndex returns 0 when nothing matches, so the id at pos is checked again below to
        // tell a real match from that fallback.
        int pos = findChatIndex(userId);
        // nor is a new conversation in a list that has others
        if (!chats.get(pos).getUserId().equals(userId)) {
            // Resetting to page 1 makes the reload replace the rows, so the new conversation
            // appears in server order.
            page = 1;
            loadChats();
            return;
        }
        chats.get(pos).setLastMessage(message);
        chats.get(pos).setUnreadCount("0");
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Sets the flags the same way an upward scroll does and slides both bars back to rest. Each
     * bar is null-checked because it is looked up in the activity.
     */
    public void showBars() {
        barsShown = true;
        barsHidden = false;
        if (appBar != null) {
            // Cancelling first stops a running hide animation from finishing after this one.
            appBar.animate().cancel();
            appBar.animate().
                    translationY(0).setStartDelay(0).start();
        }
        if (bottomNavigation != null) {
            bottomNavigation.animate().cancel();
            bottomNavigation.animate().
                    translationY(0).setStartDelay(0).start();
        }
    }

    /**
     * Injection must come before any use of database or chatApi. The receivers are registered
     * here, so they stay active from creation until onDestroy, even while the view is torn down.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getActivity().getApplication()).getAppComponent()
                .inject(this);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(blockReceiver
                , new IntentFilter("BLOCK_EVENT"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                resetReceiver, new IntentFilter("RESET_CHAT_LIST_EVENT"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                updateReceiver, new IntentFilter("UPDATE_CHAT_LIST_EVENT"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused when the view is created again, so the setup, listeners and first
        // load run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chats_list, container, false);

            loadMoreProgress = (ProgressWheel) rootView.findViewById(R.id.onLoad_more_post);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_chats);
            appBar = getActivity().findViewById(R.id.app_bar);
            bottomNavigation = getActivity().findViewById(R.id.bottom_navigation);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
            refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.baseColorBlue));

            noChatView = rootView.findViewById(R.id.no_chat_list);
            recyclerView.setItemAnimator(null);
            // Posted to appBar so that its height is known by then. The top padding keeps the
            // first row 4 dp below the bar, and the 50 dp bottom padding keeps the last row clear
            // of the navigation bar.
            appBar.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setClipToPadding(false);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setPadding(0, appBar.getHeight() + NasimHelper.dpToPx(4),
                            0, NasimHelper.dpToPx(50));
                    recyclerView.setAdapter(new ConversationAdapter(ChatListFragment.this,
                            navigator, chats));
                    loadChats();
                }
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scrollDistance += dy;
                    if (dy > 0) {
                        // The bars hide once the net scroll passes the app bar height. Each bar
                        // moves by its own height, the app bar off the top and the navigation bar
                        // off the bottom.
                        if (!barsHidden && scrollDistance > appBar.getHeight()) {
                            barsHidden = true;
                            barsShown = false;
                            appBar.animate().
                                    cancel();
                            appBar.animate().
                                    translationY(-appBar.getHeight()).setStartDelay(0).start();
                            bottomNavigation.animate().cancel();
                            bottomNavigation.animate().
                                    translationY(bottomNavigation.getHeight()).setStartDelay(0).start();

                        }
                        // Request the next page when close to the end of the list.
                        int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        // Asks for the next page when the last visible row is within the final
                        // five; with 20 rows, that is position 15 or later.
                        if (lastVisibleItemPosition >= chats.size() - 5) {
                            if (!NasimHelper.isNetworkAvailable(getActivity()))
                                NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
                            else if (!loadingMore) {
                                loadingMore = true;
                                page++;
                                loadChats();
                            }
                        }
                    }
                    // Any upward movement shows the bars again, whatever scrollDistance holds.
                    if (dy < 0 && !barsShown) {
                        barsShown = true;
                        barsHidden = false;
                        appBar.animate().
                                cancel();
                        appBar.animate().
                                translationY(0).setStartDelay(0).start();

                        bottomNavigation.animate().cancel();
                        bottomNavigation.animate().
                                translationY(0).setStartDelay(0).start();
                    }
                }
            });

            // A pull resets page to 1 so that the fresh result replaces the list.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (NasimHelper.isNetworkAvailable(getContext())) {
                        page = 1;
                        loadChats();
                    } else {
                        refreshLayout.setRefreshing(false);
                        NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is printed instead of rethrown.
        try
        {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(blockReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resetReceiver);
        }catch (Exception ex){ex.printStackTrace();}
    }
}
