/*
 * Shows a list of users as rows with a name, a circular avatar and a follow button, and lets the
 * user follow, unfollow or unblock from that button. The adapter gets its API service and session
 * from the app's dependency component when it is built, and passes them to PostActions when the
 * button is pressed. Tapping a row asks the listener to open that user's profile. Button text and
 * color come from each user's owner, blocked and followed flags at bind time, and the click
 * handler changes the button directly.
 */
package com.bridetia.view.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bridetia.R;
import com.bridetia.api.actions.ApiService;
import com.bridetia.api.actions.PostActions;
import com.bridetia.app.App;
import com.bridetia.db.UserModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.CircleTransformation;
import com.bridetia.view.feed.UserFollowView;
import com.bridetia.view.fragment.BaseFragment;
import com.bridetia.view.fragment2.ProfileFragment;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter {

    /**
     * Package-private so the generated members injector can assign it during the constructor's
     * inject call.
     */
    ApiService apiService;

    UserSession userSession;

    private BaseFragment.ItemClickListener listener;
    private ArrayList<UserModel> users = new ArrayList<>();
    Activity activity;


    public UserListAdapter(Activity activity, BaseFragment.ItemClickListener listener, ArrayList<UserModel> users) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // once the adapter is notified.
        this.users = users;
        this.activity = activity;
        this.listener = listener;

        ((App) activity.getApplication()).getAppComponent().inject(this);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ignores the view type, so every row uses the same UserFollowView layout.
        return makeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((ViewHolder) holder, position);
    }

    public void bind(final ViewHolder holder, int position) {
        // Every field of the holder is set again on each bind because RecyclerView reuses holders
        // that still show an earlier user's state.
        holder.userView.getUserName().setText(users.get(position).getUserDisplayName());

        // Loads the avatar through Glide with the activity's lifecycle, caches the source image on
        // disk and crops it into a circle.
        Glide
                .with(activity)
                .load(users.get(position).getAvatarUrl())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop()
                .bitmapTransform(new Transformation[]{new CircleTransformation(activity)})
                .crossFade()
                .into(holder.userView.getUserAvatar());

        // The owner's own row hides the button, since following oneself makes no sense.
        if (users.get(position).isOwner())
        {
            holder.userView.getBtnFollow().setVisibility(View.GONE);
        }
        else
        {
            // Visibility must be restored here, or a holder recycled from the owner's row would
            // keep the button hidden.
            holder.userView.getBtnFollow().setVisibility(View.VISIBLE);

            // Blocked takes priority over followed: a blocked user shows the gray blocked label
            // whatever the followed flag says.
            if (users.get(position).isBlocked()) {

                holder.userView.getBtnFollow().setText("مسدود شده");
                holder.userView.getBtnFollow().setBackgroundResource(R.drawable.button_background_gray);
            } else {

                if (users.get(position).isFollowed()) {
                    holder.userView.getBtnFollow().setText("دنبال\u200cشده");
                    holder.userView.getBtnFollow().setBackgroundResource(R.drawable.button_background_blue);
                } else {
                    holder.userView.getBtnFollow().setText("دنبال \u200cکردن");
                    holder.userView.getBtnFollow().setBackgroundResource(R.drawable.button_background_accent);
                }
            }
        }
    }

    public ViewHolder makeViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(new UserFollowView(viewGroup.getContext()));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        UserFollowView userView;

        ViewHolder(View view) {
            super(view);

            this.userView = (UserFollowView) view;

            // Listeners are attached once per holder, and getAdapterPosition is read at click
            // time, so they act on the user currently bound to this row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openFragment(ProfileFragment.newInstance(users.get(getAdapterPosition()).getUserID()));
                }
            });

            userView.getBtnFollow().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same priority as bind: blocked first, then followed, then not
                    // followed, and picks unblock, unfollow or follow accordingly.
                    if (users.get(getAdapterPosition()).isBlocked()) {
                        PostActions.unblockUser(activity, apiService, userSession, users.get(getAdapterPosition()).getUserID());

                        // The button is restyled at once, without waiting for the PostActions call
                        // to finish.
                        userView.getBtnFollow().setText("دنبال کردن");
                        userView.getBtnFollow().setBackgroundResource(R.drawable.button_background_accent);

                    } else if (users.get(getAdapterPosition()).isFollowed()) {
                        PostActions.unfollow(activity, apiService, userSession, users.get(getAdapterPosition()).getUserID());

                        userView.getBtnFollow().setText("دنبال \u200cکردن");
                        userView.getBtnFollow().setBackgroundResource(R.drawable.button_background_accent);

                    } else {
                        PostActions.follow(activity, apiService, userSession, users.get(getAdapterPosition()).getUserID());

                        userView.getBtnFollow().setText("دنبال\u200cشده");
                        userView.getBtnFollow().setBackgroundResource(R.drawable.button_background_blue);
                    }
                }
            });
        }
    }
}
