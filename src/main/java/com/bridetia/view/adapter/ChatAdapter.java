/*
 * Shows a chat thread as a list of message bubbles, drawing each message as outgoing or incoming
 * by comparing its sender id with the current user's id. getItemViewType makes that choice,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder repeats the test so it can
 * cast the holder to that type. Each holder attaches its click listeners once, when it is created,
 * and looks up its message through getAdapterPosition at tap time, so the listeners follow the row
 * as it is recycled. The messages list is the caller's own, so changes to it show only after the
 * caller notifies the adapter.
 */
package com.bridetia.view.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ncapdevi.fragnav.FragNavController;
import com.bridetia.app.App;
import com.bridetia.helper.CircleTransformation;
import com.bridetia.helper.NasimHelper;
import com.bridetia.model.ChatMessage;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.feed.IncomingMessageView;
import com.bridetia.view.feed.OutgoingMessageView;
import com.bridetia.view.fragment.BaseFragment.ItemClickListener;
import com.bridetia.view.chat.ChatFragment;
import com.bridetia.view.fragment2.ProfileFragment;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter {


    ArrayList<ChatMessage> messages;
    /**
     * Compared with each message's user id; a message whose id equals it is drawn as outgoing.
     */
    String currentUserId;
    private ItemClickListener callback;
    Activity activity;
    /**
     * One avatar for the whole adapter: every incoming bubble loads this same URL, whoever sent
     * the message.
     */
    private String avatarUrl;

    /**
     * The two view-type codes returned by getItemViewType and tested in onCreateViewHolder and
     * onBindViewHolder; any code other than outgoingViewType creates an incoming holder.
     */
    private int outgoingViewType = 1;
    private int incomingViewType = 0;


    public ChatAdapter(Activity activity, ItemClickListener callback, ArrayList<ChatMessage> messages, String currentId, String avatar) {
        this.activity = activity;
        this.callback = callback;
        this.messages = messages;
        this.currentUserId = currentId;
        this.avatarUrl = avatar;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // equals is called on the message's user id, so that id must be non-null; a null
        // currentUserId makes every message incoming.
        return messages.get(position).getUserId().equals(currentUserId) ? outgoingViewType : incomingViewType;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == outgoingViewType)
            return new OutgoingHolder(new OutgoingMessageView(viewGroup.getContext()));

        else
            return new IncomingHolder(new IncomingMessageView(viewGroup.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Recomputes the type for position i, and RecyclerView only hands back holders created for
        // that same type, so the cast below matches.
        if (getItemViewType(i) == outgoingViewType)
            bindOutgoingHolder((OutgoingHolder) viewHolder);
        else
            bindIncomingHolder((IncomingHolder) viewHolder);
    }

    /**
     * Reads the message at the holder's adapter position, which is the bind position during a
     * normal bind; the text goes through the auto-link setter prepared in the holder's
     * constructor.
     */
    private void bindIncomingHolder(IncomingHolder holder) {
        holder.messageView.getMessageTx().setAutoLinkText(messages.get(holder.getAdapterPosition()).getMessage());
        holder.messageView.getInfoTx().setText(messages.get(holder.getAdapterPosition()).getInfo());
    }

    private void bindOutgoingHolder(OutgoingHolder holder) {
        holder.messageView.getMessageTx().setAutoLinkText(messages.get(holder.getAdapterPosition()).getMessage());
        holder.messageView.getInfoTx().setText(messages.get(holder.getAdapterPosition()).getInfo());
    }




    public class IncomingHolder extends RecyclerView.ViewHolder {
        IncomingMessageView messageView;

        IncomingHolder(View itemView) {
            super(itemView);
            messageView = (IncomingMessageView) itemView;
            // Link handling is set up once per holder, before any text is bound.
            NasimHelper.setupLinkableText(activity, callback, messageView.getMessageTx());

            // Loaded once when the holder is created, not on each bind, so a reused holder keeps
            // the same avatar.
            Glide.with(activity)
                    .load(avatarUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .transform(new CircleTransformation(activity))
                    .crossFade()
                    .into(messageView.getUserAvatar());

            messageView.getUserAvatar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts the host to MainActivity to reach its fragment stack; the entry just
                    // below the top is the screen the user came from.
                    FragNavController fragmentStack = ((MainActivity) activity).fragmentNavigator;
                    // With a stack of [Feed, Profile(u1), Chat], size 3 gives index 1, the profile
                    // of u1; tapping u1's avatar then pops back to it instead of stacking a second
                    // copy.
                    Fragment previousFragment = fragmentStack.getCurrentStack().get(fragmentStack.getCurrentStack().size() - 2);
                    String userId = messages.get(getAdapterPosition()).getUserId();
                    // go back instead of opening the same profile again
                    if (previousFragment instanceof ProfileFragment && (((ProfileFragment) previousFragment).user.getUserID().equals(userId)))
                        activity.onBackPressed();
                    else
                        callback.showFragment(ProfileFragment.newInstance(userId));
                }
            });

            // A tap anywhere on the bubble opens the options for its message even while
            // App.chatDisabled is set; only the text tap below checks that flag. The current
            // fragment must be a ChatFragment for the cast.
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChatFragment) callback.getCurrentFragment()).showMessageOptions(messages.get(getAdapterPosition()));
                }
            });
            messageView.getMessageTx().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!App.chatDisabled)
                        ((ChatFragment) callback.getCurrentFragment()).showMessageOptions(messages.get(getAdapterPosition()));
                }
            });
        }


    }

    public class OutgoingHolder extends RecyclerView.ViewHolder {
        OutgoingMessageView messageView;

        /**
         * Outgoing bubbles load no avatar and have no avatar tap; otherwise they wire the same two
         * option listeners as incoming ones.
         */
        OutgoingHolder(View itemView) {
            super(itemView);
            messageView = (OutgoingMessageView) itemView;
            NasimHelper.setupLinkableText(activity, callback, messageView.getMessageTx());
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChatFragment) callback.getCurrentFragment()).showMessageOptions(messages.get(getAdapterPosition()));
                }
            });

            messageView.getMessageTx().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!App.chatDisabled)
                        ((ChatFragment) callback.getCurrentFragment()).showMessageOptions(messages.get(getAdapterPosition()));
                }
            });
        }

    }

}
