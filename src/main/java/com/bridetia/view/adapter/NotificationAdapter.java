/*
 * Turns a list of notification models into rows, choosing a custom row view from each model's type
 * string. Each bind method loads the sender's avatar as a circle through Glide and fills name,
 * date and, for some types, a fixed description and comment preview. Mention and reply
 * notifications share one holder and row view and differ only in the description text they set.
 * Taps on a row open either the related post or the sender's profile by casting the hosting
 * fragment to NotificationsFragment. Type strings that match none of the known values get a blank
 * view and are never bound.
 */
package com.bridetia.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bridetia.db.NotificationModel;
import com.bridetia.helper.CircleTransformation;
import com.bridetia.view.feed.CommentNotificationView;
import com.bridetia.view.feed.LikeNotificationView;
import com.bridetia.view.feed.MentionNotificationView;
import com.bridetia.view.feed.FollowNotificationView;
import com.bridetia.view.fragment2.NotificationsFragment;
import com.bridetia.view.fragment2.ProfileFragment;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter {


    /**
     * The type codes are nonzero so that 0 can stand for any unrecognised type string in
     * getItemViewType.
     */
    private final int TYPE_LIKE = 1;
    private final int TYPE_COMMENT = 2;
    private final int TYPE_FOLLOW = 3;
    private final int TYPE_MENTION = 4;
    private final int TYPE_REPLY = 5;

    /**
     * Read by position on every bind and every click. The adapter keeps the caller's reference, so
     * changes to the list must be followed by the usual notify calls.
     */
    private ArrayList<NotificationModel> notifications;
    /**
     * Serves as the Glide lifecycle scope and supplies the context for the circle transform. It is
     * cast to NotificationsFragment in every click handler, so clicks only work when it is that
     * type.
     */
    private Fragment fragment;

    public NotificationAdapter(Fragment fragment, ArrayList<NotificationModel> notifications) {
        this.notifications = notifications;
        this.fragment = fragment;
    }

    /**
     * Looks the model up through holder.getAdapterPosition() instead of a passed position. SOURCE
     * disk caching keeps the downloaded original image, so the same avatar in other rows is served
     * from disk. This method also sets a fixed description and the comment text as preview.
     */
    private void bindCommentHolder(CommentHolder holder) {

        Glide.with(fragment)
                .load(notifications.get(holder.getAdapterPosition()).getUserAvatar())
                .centerCrop()
                .bitmapTransform(new Transformation[]{new CircleTransformation(fragment.getActivity())})
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(holder.row.getUserAvatar());

        holder.row.getUserName().setText(notifications.get(holder.getAdapterPosition()).getUserDisplayName());
        holder.row.getDescription().setText("دیدگاهی برای شما ارسال کرد");
        holder.row.getDate().setText(notifications.get(holder.getAdapterPosition()).getDate());
        holder.row.getCommentPreview().setText(notifications.get(holder.getAdapterPosition()).getCommentText());

    }

    /**
     * Follow rows get only the avatar, date and name. No description or preview is set here.
     */
    private void bindFollowHolder(FollowHolder holder) {

        Glide.with(fragment)
                .load(notifications.get(holder.getAdapterPosition()).getUserAvatar())
                .centerCrop()
                .bitmapTransform(new Transformation[]{new CircleTransformation(fragment.getActivity())})
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(holder.row.getUserAvatar());

        holder.row.getDate().setText(notifications.get(holder.getAdapterPosition()).getDate());
        holder.row.getUserName().setText(notifications.get(holder.getAdapterPosition()).getUserDisplayName());

    }

    /**
     * Uses the same avatar pipeline as the other types. The builder calls come in a different
     * order here, but they configure the same request.
     */
    private void bindLikeHolder(LikeHolder holder) {
        Glide.with(fragment)
                .load(notifications.get(holder.getAdapterPosition()).getUserAvatar())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .bitmapTransform(new Transformation[]{new CircleTransformation(fragment.getActivity())})
                .crossFade()
                .into(holder.row.getUserAvatar());

        holder.row.getDate().setText(notifications.get(holder.getAdapterPosition()).getDate());
        holder.row.getUserName().setText(notifications.get(holder.getAdapterPosition()).getUserDisplayName());
    }

    /**
     * Sets a fixed description and shows the model's comment text in the mention preview field.
     */
    private void bindMentionHolder(MentionHolder holder) {

        Glide.with(fragment)
                .load(notifications.get(holder.getAdapterPosition()).getUserAvatar())
                .centerCrop()
                .bitmapTransform(new Transformation[]{new CircleTransformation(fragment.getActivity())})
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(holder.row.getUserAvatar());

        holder.row.getUserName().setText(notifications.get(holder.getAdapterPosition()).getUserDisplayName());
        holder.row.getDescription().setText("در دیدگاهش به شما اشاره کرد");
        holder.row.getDate().setText(notifications.get(holder.getAdapterPosition()).getDate());
        holder.row.getMentionPreview().setText(notifications.get(holder.getAdapterPosition()).getCommentText());

    }

    /**
     * Reuses MentionHolder and its mention preview field for replies. Only the fixed description
     * string differs from bindMentionHolder.
     */
    private void bindReplyHolder(MentionHolder holder) {

        Glide.with(fragment)
                .load(notifications.get(holder.getAdapterPosition()).getUserAvatar())
                .centerCrop()
                .bitmapTransform(new Transformation[]{new CircleTransformation(fragment.getActivity())})
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(holder.row.getUserAvatar());

        holder.row.getUserName().setText(notifications.get(holder.getAdapterPosition()).getUserDisplayName());
        holder.row.getDate().setText(notifications.get(holder.getAdapterPosition()).getDate());
        holder.row.getDescription().setText("به دیدگاه شما پاسخ داد");
        holder.row.getMentionPreview().setText(notifications.get(holder.getAdapterPosition()).getCommentText());


    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * The type string is compared against each known value in turn. For example, "reply_comment"
     * fails the first four checks and yields TYPE_REPLY (5), while any other string, such as
     * "share", yields 0.
     */
    @Override
    public int getItemViewType(int position) {
        return notifications.get(position).getNotificationType().equals("like") ? TYPE_LIKE :
                notifications.get(position).getNotificationType().equals("follow") ? TYPE_FOLLOW :
                        notifications.get(position).getNotificationType().equals("comment") ? TYPE_COMMENT :
                                notifications.get(position).getNotificationType().equals("mention") ? TYPE_MENTION :
                                        notifications.get(position).getNotificationType().equals("reply_comment") ? TYPE_REPLY : 0;
    }

    /**
     * TYPE_MENTION and TYPE_REPLY both map to MentionHolder, because both show a user, a date, a
     * description and a comment preview.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_LIKE ? new LikeHolder(new LikeNotificationView(parent.getContext())) :
                viewType == TYPE_FOLLOW ? new FollowHolder(new FollowNotificationView(parent.getContext())) :
                        viewType == TYPE_COMMENT ? new CommentHolder(new CommentNotificationView(parent.getContext())) :
                                viewType == TYPE_MENTION || viewType == TYPE_REPLY ? new MentionHolder(new MentionNotificationView(parent.getContext())) :
                                        new RecyclerView.ViewHolder(new View(parent.getContext())) {}; // a type this version doesn't know: an empty row
    }

    /**
     * The type is recomputed from the same model in each branch, so each cast matches the holder
     * class onCreateViewHolder built for that type. Type 0 matches no branch, which leaves the
     * blank row untouched.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == TYPE_LIKE) {
            bindLikeHolder((LikeHolder) holder);
        } else if (getItemViewType(position) == TYPE_FOLLOW) {
            bindFollowHolder((FollowHolder) holder);
        } else if (getItemViewType(position) == TYPE_COMMENT) {
            bindCommentHolder((CommentHolder) holder);
        } else if (getItemViewType(position) == TYPE_MENTION) {
            bindMentionHolder((MentionHolder) holder);
        } else if (getItemViewType(position) == TYPE_REPLY) {
            bindReplyHolder((MentionHolder) holder);
        }

    }

    /**
     * A tap on the row opens the liked post, while a tap on the avatar or name opens the sender's
     * profile. Each listener reads getAdapterPosition() at click time, so it acts on whatever item
     * the recycled row currently shows.
     */
    public class LikeHolder extends RecyclerView.ViewHolder {
        LikeNotificationView row;

        LikeHolder(View view) {
            super(view);
            row = (LikeNotificationView) view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NotificationsFragment) fragment).openPost(notifications.get(getAdapterPosition()).getPostID());
                }
            });

            row.getUserAvatar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NotificationsFragment) fragment).navigator.openFragment(ProfileFragment.newInstance(notifications.get(getAdapterPosition()).getUserID()));
                }
            });

            row.getUserName().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NotificationsFragment) fragment).navigator.openFragment(ProfileFragment.newInstance(notifications.get(getAdapterPosition()).getUserID()));
                }
            });
        }
    }

    /**
     * Follow notifications carry no post to open, so a tap anywhere on the row opens the
     * follower's profile.
     */
    public class FollowHolder extends RecyclerView.ViewHolder {
        FollowNotificationView row;

        FollowHolder(View view) {
            super(view);
            row = (FollowNotificationView) view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NotificationsFragment) fragment).navigator.openFragment(ProfileFragment.newInstance(notifications.get(getAdapterPosition()).getUserID()));
                }
            });
        }
    }

    /**
     * Wired like LikeHolder: the row opens the post, and the avatar and name open the sender's
     * profile.
     */
    public class CommentHolder extends RecyclerView.ViewHolder {

        CommentNotificationView row;

        CommentHolder(View view) {
            super(view);
            row = (CommentNotificationView) view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NotificationsFragment) fragment).openPost(notifications.get(getAdapterPosition()).getPostID());

                }
            });

            row.getUserAvatar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NotificationsFragment) fragment).navigator.openFragment(ProfileFragment.newInstance(notifications.get(getAdapterPosition()).getUserID()));

                }
            });

            row.getUserName().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NotificationsFragment) fragment).navigator.openFragment(ProfileFragment.newInstance(notifications.get(getAdapterPosition()).getUserID()));
                }
            });
        }
    }

    /**
     * Serves both mention and reply rows, so its handlers use the same post and profile targets
     * for both types.
     */
    public class MentionHolder extends RecyclerView.ViewHolder {

        MentionNotificationView row;

        MentionHolder(View view) {
            super(view);
            row = (MentionNotificationView) view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NotificationsFragment) fragment).openPost(notifications.get(getAdapterPosition()).getPostID());

                }
            });

            row.getUserAvatar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NotificationsFragment) fragment).navigator.openFragment(ProfileFragment.newInstance(notifications.get(getAdapterPosition()).getUserID()));

                }
            });

            row.getUserName().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NotificationsFragment) fragment).navigator.openFragment(ProfileFragment.newInstance(notifications.get(getAdapterPosition()).getUserID()));
                }
            });
        }
    }
}
