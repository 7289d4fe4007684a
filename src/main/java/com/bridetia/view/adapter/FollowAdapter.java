/*
 * Shows a list of users, each with a follow button, and keeps the list in step with follow and
 * block changes announced through LocalBroadcastManager. The constructor injects ApiService and
 * UserSession through the app component, then registers two receivers that update matching entries
 * and refresh their rows; onDetachedFromRecyclerView unregisters them. Tapping a row opens the
 * user's profile. The follow button calls PostActions, changes its own label and, after a follow,
 * scrolls to the next user.
 */
package com.bridetia.view.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bridetia.api.actions.ApiService;
import com.bridetia.api.actions.PostActions;
import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.helper.CircleTransformation;
import com.bridetia.model.FollowUser;
import com.bridetia.view.feed.FollowUserView;
import com.bridetia.view.fragment.BaseFragment.ItemClickListener;
import com.bridetia.view.fragment2.ProfileFragment;

import java.util.ArrayList;

import javax.inject.Inject;

public class FollowAdapter extends RecyclerView.Adapter {


    private Activity activity;
    private ItemClickListener callback;
    /**
     * The initializer is replaced by the constructor argument, so the list is the caller's own.
     */
    private ArrayList<FollowUser> users = new ArrayList<>();
    @Inject
    ApiService apiService;
    @Inject
    UserSession userSession;

    /**
     * Used for scrolling after a follow and to reach the attached adapter when a broadcast
     * arrives.
     */
    private RecyclerView recyclerView;


    public FollowAdapter(RecyclerView recyclerView, Activity activity, ItemClickListener callback, ArrayList<FollowUser> users) {
        this.users = users;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.callback = callback;
        ((App) activity.getApplication()).getAppComponent().inject(this);
        // Each receiver is registered for its action only when its isOrderedBroadcast returns
        // false.
        if (!followReceiver.isOrderedBroadcast())
            LocalBroadcastManager.getInstance(activity).registerReceiver(followReceiver, new IntentFilter("FOLLOW_EVENT"));

        if (!blockReceiver.isOrderedBroadcast())
            LocalBroadcastManager.getInstance(activity).registerReceiver(blockReceiver, new IntentFilter("BLOCK_EVENT"));
    }

    // a list gets a new adapter each time its row is bound: the one it leaves stops listening
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Pairs with the constructor's registration, so a detached adapter no longer reacts to
        // follow or block events.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(followReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(blockReceiver);
    }



    private void scrollToNextItem(int currentPosition) {
        // With 5 users, a follow at position 3 scrolls to 4; at position 4, the last, nothing
        // moves.
        if (currentPosition < users.size() - 1)
            recyclerView.smoothScrollToPosition(currentPosition + 1);
    }


    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((FollowHolder) viewHolder, i);
    }


    public void bindHolder(FollowHolder holder, int position) {
        holder.userView.getUserName().setText(users.get(position).getUserName());
        // The followed-by name goes on a second line under a fixed label.
        holder.userView.getFromUser().setText("دنبال شده توسط\n" + users.get(position).getFollowedBy());
        Glide.with(activity)
                .load(users.get(position).getAvatarUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                .transform(new CircleTransformation(activity))
                .crossFade().into(holder.userView.getUserAvatar());
        // The label follows the model's followed flag, and both branches set it, so a recycled row
        // never keeps an old label.
        if (users.get(position).isFollowed())
            holder.userView.getBtnFollow().setText("دنبال\u200cشده");
        else
            holder.userView.getBtnFollow().setText("دنبال \u200cکردن");
    }

    public FollowHolder createHolder(ViewGroup parent, int type) {
        return new FollowHolder(new FollowUserView(parent.getContext()));
    }


    public class FollowHolder extends RecyclerView.ViewHolder {
        FollowUserView userView;

        FollowHolder(View itemView) {
            super(itemView);
            userView = (FollowUserView) itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showFragment(ProfileFragment.newInstance(users.get(getAdapterPosition()).getUserId()));
                }
            });
            userView.getBtnFollow().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the button text changes here; the entry's followed flag is left as it
                    // is, so a later bind shows the model's value unless a FOLLOW_EVENT updates it
                    // first.
                    if (users.get(getAdapterPosition()).isFollowed()) {
                        PostActions.unfollow(activity, apiService, userSession, users.get(getAdapterPosition()).getUserId());
                        userView.getBtnFollow().setText("دنبال \u200cکردن");
                    } else {
                        PostActions.follow(activity, apiService, userSession, users.get(getAdapterPosition()).getUserId());
                        userView.getBtnFollow().setText("دنبال\u200cشده");
                        // Scrolls only after a follow, moving the list on to the next user.
                        scrollToNextItem(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Scans every entry, so duplicate entries for the same user all get the new flag; a missing
     * isFollowed extra counts as false. The change is announced through whichever adapter the
     * RecyclerView currently holds.
     */
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).getUserId().equals(intent.getStringExtra("userId"))) {
                    users.get(i).setFollowed(intent.getBooleanExtra("isFollowed", false));
                    recyclerView.getAdapter().notifyItemChanged(i);
                }
            }
        }
    };

    /**
     * A block sets the blocked flag from the isBlocked extra, false if it is absent, and always
     * clears followed, whatever the extra says.
     */
    private BroadcastReceiver blockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).getUserId().equals(intent.getStringExtra("userId"))) {
                    users.get(i).setBlocked(intent.getBooleanExtra("isBlocked", false));
                    users.get(i).setFollowed(false);
                    recyclerView.getAdapter().notifyItemChanged(i);
                }
            }
        }
    };

}
