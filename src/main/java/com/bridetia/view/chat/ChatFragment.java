/*
 * Shows a one-to-one conversation with a single recipient. History pages are fetched from the API
 * newest first into a reversed RecyclerView. New incoming messages arrive through a local
 * broadcast, and outgoing ones are shown at once and removed again if the server does not confirm
 * them. Block state starts from the arguments and is then kept in step by a second broadcast that
 * swaps the message bar for an unblock bar. Both receivers are registered in onCreate and
 * unregistered in onDestroy, while onCreateView builds the view only once and reuses it
 * afterwards.
 */
package com.bridetia.view.chat;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bridetia.R;
import com.bridetia.model.BlockResult;
import com.bridetia.model.ChatMessage;
import com.bridetia.model.MessagesResponse;
import com.bridetia.model.SendResponse;
import com.bridetia.api.actions.ApiService;
import com.bridetia.api.actions.PostActions;
import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.helper.ChatNotificationHelper;
import com.bridetia.helper.CircleTransformation;
import com.bridetia.helper.EventBroadcaster;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.adapter.ChatAdapter;
import com.bridetia.view.fragment.BaseFragment;
import com.bridetia.view.fragment2.ProfileFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;
import com.ncapdevi.fragnav.FragNavController;
import io.reactivex.schedulers.Schedulers;

public class ChatFragment extends BaseFragment {

    /**
     * Static, so it is shared by every instance: set in onCreate and onResume, and cleared by
     * whichever instance is destroyed.
     */
    public static boolean inChatScreen = false;
    /**
     * Both flags record the last scroll direction so the go-down button animation starts once per
     * direction change, not on every scroll event; negative dy sets scrollingDown.
     */
    public boolean scrollingDown = false;
    public boolean scrollingUp = false;
    // id of the user on the other side of the open chat
    public static String toUserId;
    // id of the user on the other side of this chat (a chat opened over it changes toUserId)
    private String recipientId;
    /**
     * Filled in onCreate before any use; gives the token and the current user's id and avatar.
     */
    @Inject
    UserSession database;
    @Inject
    ApiService apiService;
    /**
     * Laid out in reverse, so position 0, the newest message, sits at the bottom.
     */
    RecyclerView chatList;
    ProgressWheel firstLoading;
    ProgressWheel moreLoading;
    /**
     * Newest first, and handed to ChatAdapter by reference, so every change here must be followed
     * by a matching notify call on the adapter.
     */
    ArrayList<ChatMessage> messages = new ArrayList<>();
    /**
     * One-based page of history; raised by scrolling toward older messages and lowered again when
     * that request fails.
     */
    int page = 1;
    TextView userNameView;
    View rootView;
    View goDownButton;
    /**
     * Adds only messages sent by this chat's recipient; broadcasts about other conversations are
     * ignored.
     */
    BroadcastReceiver inChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (recipientId.equals(intent.getStringExtra("fromUserID")))
                addMessage(intent.getStringExtra("message"), intent.getStringExtra("fromUserID"), intent.getStringExtra("toUserID"));
        }
    };
    String groupId;
    int scrollOffset = 0;
    View blockBar;
    View messageBar;
    private String avatarUrl;
    /**
     * Acts only on events for this recipient; a missing isBlocked extra counts as unblocked, which
     * restores the message bar and block icon.
     */
    private BroadcastReceiver blockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (recipientId.equals(intent.getStringExtra("userId")))
                if (intent.getBooleanExtra("isBlocked", false)) {
                    blockBar.setVisibility(View.VISIBLE);
                    messageBar.setVisibility(View.GONE);
                    blocked = true;
                    blockIcon.setVisibility(View.GONE);
                }
                else {
                    blockBar.setVisibility(View.GONE);
                    messageBar.setVisibility(View.VISIBLE);
                    blocked = false;
                    blockIcon.setVisibility(View.VISIBLE);
                }
        }
    };
    private EditText commentEdit;
    private View sendButton;
    // keeps the send button animation from being restarted on every keystroke
    private boolean sendCooldown;
    private ImageView ownerAvatar;
    /**
     * Stops overlapping page requests; set before page is raised and cleared when a later page
     * returns messages or fails.
     */
    private boolean loadingMore = false;
    private View blockIcon;
    private View noChatView;
    /**
     * Starts from the isBlocked argument, is updated by blockReceiver, and decides in onCreateView
     * which bar is shown.
     */
    private boolean blocked;

    /**
     * All values go into the arguments bundle and are read back in onCreate; avatar is the
     * recipient's and is passed to the adapter.
     */
    public static ChatFragment newInstance(String toUserID, String userName, String avatar, boolean isBlocked, String groupID) {
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("toUserID", toUserID);
        bundle.putString("userName", userName);
        bundle.putBoolean("isBlocked", isBlocked);
        bundle.putString("avatar", avatar);
        bundle.putString("groupID", groupID);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Builds a local message with id "-1" because no server id exists yet, stamps it with the
     * device's current time, inserts it as newest and scrolls to it. The sound depends on who sent
     * it, and the chat list is told the new last text.
     */
    private void addMessage(String message, String fromUserID, String toUserID) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setId("-1");
        chatMessage.setMessage(message);
        chatMessage.setToUserId(toUserID);
        chatMessage.setFromUserId(fromUserID);
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        String time = "";

        // Zero-pads to HH:mm, for example 9 hours and 5 minutes gives "09" then ":" then "05",
        // that is "09:05".
        if (hour < 10)
            time = "0" + hour;
        else
            time = "" + hour;

        time += ":";
        if (minute < 10)
            time += "0" + minute;
        else
            time += "" + minute;

        chatMessage.setTime(time);
        // Index 0 is the newest entry and the bottom row of the reversed list.
        messages.add(0, chatMessage);
        chatList.getAdapter().notifyItemInserted(0);
        chatList.scrollToPosition(0);
        noChatView.setVisibility(View.GONE);
        // Messages from the current user play the sent sound; everything else plays the received
        // sound.
        if (fromUserID.equals(database.getUserId()))
            playSentSound();
        else
            playReceivedSound();

        EventBroadcaster.broadcastUpdateChatList(getActivity(), recipientId, messages.get(0).getMessage());
    }


    /**
     * Page 1 shows the large spinner and replaces the list; later pages show the small spinner and
     * append older messages at the end.
     */
    private void loadMessages() {
        if (page == 1)
            firstLoading.setVisibility(View.VISIBLE);
        else
            moreLoading.setVisibility(View.VISIBLE);
        noChatView.setVisibility(View.GONE);
        // The request runs on an IO thread and both callbacks run on the main thread, so they can
        // touch views directly.
        apiService.getMessages(database.getToken(), recipientId, groupId, String.valueOf(page)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MessagesResponse>() {
            @Override
            public void accept(MessagesResponse t) throws Exception {
                firstLoading.setVisibility(View.GONE);
                moreLoading.setVisibility(View.GONE);

                // An empty page only matters for page 1, where it shows the no-chat view; an empty
                // later page leaves the list as it is.
                if (t.getMessages().size() > 0)
                    if (page == 1) {
                        // Drops anything already listed, including messages that addMessage put in
                        // before the first page arrived.
                        messages.clear();
                        messages.addAll(t.getMessages());
                        chatList.getAdapter().notifyDataSetChanged();
                    } else {
                        loadingMore = false;
                        messages.addAll(t.getMessages());
                        // The range start counts after addAll, for example 20 existing plus 20 new
                        // gives a count of 40, so the range starts at 40 minus 20, which is 20,
                        // and spans 20 items.
                        chatList.getAdapter().notifyItemRangeInserted(chatList.getAdapter().getItemCount() - t.getMessages().size(), t.getMessages().size());
                    }
                else if (page == 1)
                    noChatView.setVisibility(View.VISIBLE);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.toString();
                firstLoading.setVisibility(View.GONE);
                moreLoading.setVisibility(View.GONE);
                if (page > 1) { // the page asked for is asked again on the next scroll
                    page--;
                    loadingMore = false;
                }
                if (getActivity() != null) // the screen may be gone
                    NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
            }
        });
    }

    /**
     * Deletes on the server first and removes the row only when the first result's status is
     * "delete"; any other status is thrown, which RxJava routes to the error consumer and its
     * toast.
     */
    private void deleteMessage(final ChatMessage message) {
        apiService.deleteSingleChat(database.getToken(), message.getId()).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<ArrayList<BlockResult>>() {
                    @Override
                    public void accept(ArrayList<BlockResult> result) throws Exception {

                        if (result.get(0).getStatus().equals("delete")) {
                            // Looked up by id when the reply arrives, since inserts since the
                            // request may have shifted the row.
                            int index = indexOfMessage(message);
                            messages.remove(index);
                            chatList.getAdapter().notifyItemRemoved(index);
                        } else
                            throw new Exception(result.get(0).getStatus());
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NasimHelper.showToast(getActivity(), "خطا در حذف پیام");
                            }
                        });
                    }
                });
    }

    /**
     * Shows the message immediately through addMessage, then sends it; a first result other than
     * "send", or a failed request, removes the shown entry again.
     */
    private void sendMessage(final String message) {
        addMessage(message, database.getUserId(), recipientId);
        apiService.sendPrivateMessage(database.getToken(), recipientId, message).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<SendResponse>>() {
            @Override
            public void accept(ArrayList<SendResponse> result) throws Exception {


                if (!result.get(0).getResult().equals("send")) {
                    NasimHelper.showToast(getActivity(), "پیام ارسال نشد!");

                    // Removes position 0, where addMessage placed the message.
                    messages.remove(0);
                    chatList.getAdapter().notifyItemRemoved(0);
                }
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (getActivity() != null) // the screen may be gone
                    NasimHelper.showToast(getActivity(), "پیام ارسال نشد!");

                messages.remove(0);
                chatList.getAdapter().notifyItemRemoved(0);
            }
        });
    }

    /**
     * Matches by id rather than by reference, returning -1 when no entry has that id.
     */
    private int indexOfMessage(ChatMessage message) {
        for (int i = 0; i < messages.size(); i++)
            if (messages.get(i).getId().equals(message.getId()))
                return i;

        return -1;
    }


    /**
     * Plays the bundled raw sound through RingtoneManager; any failure is only printed, so a
     * missing sound never stops a message from showing.
     */
    private void playSentSound() {

        try {
            // raw sound resource played for an outgoing message
            Uri notification = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.message_sent);
            Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void playReceivedSound() {

        try {
            // raw sound resource played for an incoming message
            Uri notification = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.message_received);
            Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels the notification posted with id 1.
     */
    private void cancelNotification() {
        NotificationManager nMgr = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(1);

    }

    /**
     * Opens a cancelable dialog offering copy, share, delete and cancel for one message; each
     * action closes the dialog after running.
     */
    public void showMessageOptions(final ChatMessage message) {
        final Dialog dialog = new Dialog(getContext(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chat_options);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.copy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Plain-text clip with an empty label holding only the message body.
                ClipData cd = ClipData.newPlainText("", message.getMessage());
                cb.setPrimaryClip(cd);
                NasimHelper.showToast(getActivity(), " کپی شد ");

                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NasimHelper.shareText(getActivity(), message.getMessage());
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion runs asynchronously, so the dialog closes before the server replies.
                deleteMessage(message);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }


    /**
     * Reads the arguments, injects dependencies, clears pending chat notifications, marks the chat
     * as open and registers both receivers; all of these must precede any receiver callback,
     * because both receivers read recipientId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toUserId = getArguments().getString("toUserID");
        // recipientId keeps this chat's id even if another chat later overwrites the static
        // toUserId; onResume copies it back.
        recipientId = toUserId;
        blocked = getArguments().getBoolean("isBlocked");
        avatarUrl = getArguments().getString("avatar");
        groupId = getArguments().getString("groupID");
        ((App) getActivity().getApplication()).getAppComponent().inject(this);
        // Runs once per fragment instance, not on every return to the screen.
        cancelNotification();
        ChatNotificationHelper.clearAll();
        inChatScreen = true;
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(inChatReceiver, new IntentFilter("IN_CHAT_EVENT"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(blockReceiver, new IntentFilter("BLOCK_EVENT"));
    }


    /**
     * Builds the view only on the first call; later calls return the kept rootView, so coming back
     * from the back stack keeps the list and its position and does not reload page 1.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chat, container, false);
            chatList = (RecyclerView) rootView.findViewById(R.id.rv_chats);
            // The third argument reverses the layout, putting item 0 at the bottom.
            chatList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));
            chatList.setAdapter(new ChatAdapter(getActivity(), navigator, messages, database.getUserId(), avatarUrl));
            chatList.setItemAnimator(null);
            chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);


                    scrollOffset += dy;
                    if (dy < 0) {
                        // Starts the next page when the last visible item is within five of the
                        // end, for example index 35 of 40 messages.
                        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() >= messages.size() - 5) {
                            // Offline, the toast repeats on each qualifying scroll event and no
                            // page is requested.
                            if (!NasimHelper.isNetworkAvailable(getActivity()))
                                NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
                            else if (!loadingMore) {
                                loadingMore = true;
                                page++;
                                loadMessages();
                            }
                        }

                        if (!scrollingDown) {
                            scrollingDown = true;
                            scrollingUp = false;

                            goDownButton.animate().cancel();
                            // Hides the button by sliding it 120 dp down.
                            goDownButton.animate().translationY(NasimHelper.dpToPx(120)).setStartDelay(0).start();
                        }
                    }

                    if (dy > 0) {
                        if (!scrollingUp) {
                            scrollingUp = true;
                            scrollingDown = false;
                            // Shows the button only when the newest message is off screen.
                            if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() != 0) {
                                goDownButton.animate().cancel();
                                goDownButton.animate().translationY(0).setStartDelay(0).start();
                            }
                        }


                        // At the newest message the button is hidden at once, without animating.
                        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                            goDownButton.setTranslationY(NasimHelper.dpToPx(120));
                        }
                    }
                }
            });
            firstLoading = (ProgressWheel) rootView.findViewById(R.id.first_loading);
            moreLoading = (ProgressWheel) rootView.findViewById(R.id.more_loading);
            goDownButton = rootView.findViewById(R.id.go_down);
            goDownButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the state as moving toward the newest message, so the scroll that
                    // follows does not show the button again.
                    scrollOffset = 0;
                    scrollingUp = true;
                    scrollingDown = false;
                    chatList.scrollToPosition(0);
                    goDownButton.setTranslationY(NasimHelper.dpToPx(120));
                }
            });

            blockBar = rootView.findViewById(R.id.layout_block_bar);
            blockBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks PostActions to unblock this recipient.
                    PostActions.unblockUser(getActivity(), apiService, database, recipientId);
                }
            });
            messageBar = rootView.findViewById(R.id.message_bar);
            userNameView = (TextView) rootView.findViewById(R.id.userName);
            ownerAvatar = (ImageView) rootView.findViewById(R.id.owner_avatar);
            commentEdit = (EditText) rootView.findViewById(R.id.edit_comment);
            sendButton = rootView.findViewById(R.id.send_comment);
            // Shows the current user's own avatar as a circle, caching the source image on disk.
            Glide.with(this).load(database.getAvatarUrl()).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).transform(new CircleTransformation(getContext())).
                    into(ownerAvatar);
            userNameView.setText(getArguments().getString("userName"));
            userNameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragNavController fragmentNavigator = ((MainActivity) getActivity()).fragmentNavigator;
                    // The second-to-last entry of the current stack is the screen under this chat;
                    // if it is this recipient's profile, going back avoids stacking a second copy.
                    Fragment prevFragment = fragmentNavigator.getCurrentStack().get(fragmentNavigator.getCurrentStack().size() - 2);
                    if (prevFragment instanceof ProfileFragment && ((ProfileFragment) prevFragment).user.getUserID().equals(recipientId))
                        getActivity().onBackPressed();
                    else
                        navigator.showFragment(ProfileFragment.newInstance(recipientId));
                }
            });
            commentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Trimmed, so text of only whitespace counts as empty and hides the send
                    // button.
                    if (commentEdit.getText().toString().trim().length() > 0) {
                        // While the cooldown lasts, further keystrokes skip restarting the show
                        // animation.
                        if (!sendCooldown) {
                            sendCooldown = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendCooldown = false;
                                }
                            }, 200);
                            ownerAvatar.animate().alpha(0).scaleY(0).scaleX(0).setDuration(100).start();
                            sendButton.animate().scaleX(1).scaleY(1).alpha(1).setDuration(100).start();
                            sendButton.setClickable(true);
                        }
                    } else {
                        // The send button becomes unclickable while it fades out.
                        sendButton.setClickable(false);
                        sendButton.animate().alpha(0).scaleY(0).scaleX(0).setDuration(100).start();
                        ownerAvatar.animate().scaleX(1).scaleY(1).alpha(1).setDuration(100).start();

                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            sendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the trimmed text; the button is only clickable while that text is
                    // non-empty.
                    sendMessage(commentEdit.getText().toString().trim());
                    // Clearing the field fires onTextChanged, which hides the send button again.
                    commentEdit.setText("");
                }
            });
            // Starts unclickable until some text is typed.
            sendButton.setClickable(false);

            rootView.findViewById(R.id.ic_back).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });

            blockIcon = rootView.findViewById(R.id.ic_block);
            blockIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostActions.confirmBlock(getActivity(), apiService, database, recipientId);
                }
            });

            noChatView = rootView.findViewById(R.id.no_chat);
            // A blocked chat shows only the unblock bar and hides the message bar and block icon.
            if (blocked) {
                blockIcon.setVisibility(View.GONE);
                blockBar.setVisibility(View.VISIBLE);
                messageBar.setVisibility(View.GONE);
            }
            // Only page 1 is loaded here; later pages come from scrolling.
            loadMessages();
        }
        return rootView;
    }



    /**
     * Tells the chat list the latest message text, shows the bottom navigation again, clears the
     * open-chat flag and unregisters both receivers; an unregister failure is only printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
        // Skipped when the list is empty, since there is no last message to report.
        if (messages.size() > 0)
            EventBroadcaster.broadcastUpdateChatList(getActivity(), recipientId, messages.get(0).getMessage());
        getActivity().findViewById(R.id.bottom_navigation).setVisibility(View.VISIBLE);
        inChatScreen = false;
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(inChatReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(blockReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        toUserId = recipientId; // this chat is the open one again
        inChatScreen = true;
        // The bottom navigation stays hidden while the chat is shown and returns in onDestroy.
        getActivity().findViewById(R.id.bottom_navigation).setVisibility(View.GONE);
    }

}
