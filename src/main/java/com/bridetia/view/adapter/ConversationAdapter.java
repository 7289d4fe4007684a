package com.bridetia.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bridetia.helper.CircleTransformation;
import com.bridetia.model.Chat;
import com.bridetia.view.feed.ConversationView;
import com.bridetia.view.fragment.BaseFragment.ItemClickListener;
import com.bridetia.view.chat.ChatFragment;
import com.bridetia.view.chat.ChatListFragment;

import java.util.ArrayList;

/**
 * List of chats, all with one row type. Long press is delegated to the ChatListFragment passed in.
 */
public class ConversationAdapter extends RecyclerView.Adapter {


    private ArrayList<Chat> conversations;
    private ItemClickListener callback;
    ChatListFragment listener;

    public ConversationAdapter(ChatListFragment listener, ItemClickListener callback, ArrayList<Chat> conversations) {
        this.listener = listener;
        this.callback = callback;
        this.conversations = conversations;
    }

    @Override
    public int getItemCount() {
        return conversations.size();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((ConversationHolder) viewHolder, i);
    }


    public void bindHolder(ConversationHolder holder, int position) {
        holder.conversationView.getLastMessage().setText(conversations.get(position).getLastMessage());
        holder.conversationView.getUserName().setText(conversations.get(position).getUserName());
        // The unread count is a String. Only exactly "0" hides the badge; any other value,
        // including an empty string, is shown as is. The value must not be null.
        if (conversations.get(position).getUnreadCount().equals("0"))
            holder.conversationView.getUnreadCount().setVisibility(View.GONE);
        else {
            holder.conversationView.getUnreadCount().setVisibility(View.VISIBLE);
            holder.conversationView.getUnreadCount().setText(conversations.get(position).getUnreadCount());
        }
        holder.conversationView.getDate().setText(conversations.get(position).getDate());

        // Glide is tied to the list fragment, so loads stop with that fragment's lifecycle.
        Glide.with(listener)
                .load(conversations.get(position).getAvatarUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .transform(new CircleTransformation(listener.getContext()))
                .crossFade().into(holder.conversationView.getUserAvatar());
    }

    /**
     * The view type is ignored because there is only one kind of row.
     */
    public ConversationHolder createHolder(ViewGroup parent, int type) {
        return new ConversationHolder(new ConversationView(parent.getContext()));
    }


    public class ConversationHolder extends RecyclerView.ViewHolder {
        ConversationView conversationView;

        ConversationHolder(View itemView) {
            super(itemView);
            conversationView= (ConversationView) itemView;

            conversationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The unread count is cleared in the model and the row rebound before the chat
                    // opens. This way the badge is already gone when the user comes back.
                    conversations.get(getAdapterPosition()).setUnreadCount("0");
                    ConversationAdapter.this.notifyItemChanged(getAdapterPosition());
                    // Every argument is read from the same row as the tapped conversation.
                    callback.showFragment(ChatFragment.newInstance(conversations.get(getAdapterPosition()).getUserId(), conversations.get(getAdapterPosition()).getUserName(),
                                conversations.get(getAdapterPosition()).getAvatarUrl(),conversations.get(getAdapterPosition()).isBlocked(),conversations.get(getAdapterPosition()).getChatId()));
                }
            });

            conversationView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.showChatOptions(conversations.get(getAdapterPosition()));
                    // Returning true consumes the long press, so the click listener does not also
                    // open the chat.
                    return true;
                }
            });

        }
    }

}
