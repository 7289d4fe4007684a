/*
 * Lists a post's comments, drawing the current user's comments with one view and everyone else's
 * with another, each showing avatar, name, date, an optional reply line and linkified text.
 * getItemViewType returns 1 or 0 from the user id test, onCreateViewHolder picks the holder for
 * that code, and onBindViewHolder repeats the test to cast the holder. Holders attach their
 * listeners once and resolve the comment by adapter position when tapped. Profile taps go through
 * the ItemClickListener, while option and reply taps call the hosting fragment, which must be a
 * PostDetailFragment.
 */
package com.bridetia.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bridetia.helper.CircleTransformation;
import com.bridetia.helper.NasimHelper;
import com.bridetia.model.Comment;
import com.bridetia.view.feed.CommentBubbleView;
import com.bridetia.view.feed.OwnCommentView;
import com.bridetia.view.fragment.BaseFragment.ItemClickListener;
import com.bridetia.view.preview.PostDetailFragment;
import com.bridetia.view.fragment2.ProfileFragment;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Held as passed in; positions index straight into it, so add or remove entries only together
     * with a notify call.
     */
    private ArrayList<Comment> comments;
    private ItemClickListener callback;
    /**
     * Used as the Glide owner, so image loads follow this fragment's lifecycle, and as the target
     * of option and reply calls.
     */
    private Fragment fragment;
    /**
     * equals is called on this field for every row, so it must be non-null.
     */
    private String currentUserId;

    public CommentAdapter(Fragment fragment, ItemClickListener callback, ArrayList<Comment> comments, String currentUserId) {
        this.comments = comments;
        this.callback = callback;
        this.fragment = fragment;
        this.currentUserId = currentUserId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Code 1 gives the own-comment view; every other code, including 0, gives the bubble view.
        return viewType == 1 ? new OwnCommentHolder(new OwnCommentView(parent.getContext())) :
                new CommentHolder(new CommentBubbleView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Same test as getItemViewType, so the cast always meets a holder made for this row's
        // code.
        if (currentUserId.equals(comments.get(position).getUserId()))
            bindOwnComment((OwnCommentHolder) holder);
        else
            bindComment((CommentHolder) holder);
    }

    /**
     * The avatar is loaded on every bind because each row shows its own author;
     * DiskCacheStrategy.SOURCE keeps the downloaded original on disk.
     */
    private void bindOwnComment(OwnCommentHolder holder) {
        Glide.with(fragment)
                .load(comments.get(holder.getAdapterPosition()).getAvatarUrl())
                .centerCrop().transform(new CircleTransformation(fragment.getActivity()))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(holder.commentView.getUserAvatar());
        holder.commentView.getUserName().setText(comments.get(holder.getAdapterPosition()).getUserName());
        holder.commentView.getDate().setText(comments.get(holder.getAdapterPosition()).getDate());
        // A non-null reply-to name shows the reply line as a fixed prefix followed by that name;
        // null hides it with GONE so it takes no space. Both branches set visibility, which a
        // recycled row needs because it may have shown a reply line before.
        if (comments.get(holder.getAdapterPosition()).getReplyToName() != null) {
            holder.commentView.getReplyText().setText("در پاسخ به " + comments.get(holder.getAdapterPosition()).getReplyToName());
            holder.commentView.getReplyText().setVisibility(View.VISIBLE);
        } else
            holder.commentView.getReplyText().setVisibility(View.GONE);

        // The text goes through the auto-link setter prepared by NasimHelper in the holder's
        // constructor.
        holder.commentView.getCommentText().setAutoLinkText(comments.get(holder.getAdapterPosition()).getText());

    }

    /**
     * Same steps as bindOwnComment, applied to the bubble view used for other users' comments.
     */
    private void bindComment(CommentHolder holder) {
        Glide.with(fragment)
                .load(comments.get(holder.getAdapterPosition()).getAvatarUrl())
                .centerCrop().transform(new CircleTransformation(fragment.getActivity()))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(holder.commentView.getUserAvatar());
        holder.commentView.getUserName().setText(comments.get(holder.getAdapterPosition()).getUserName());
        holder.commentView.getDate().setText(comments.get(holder.getAdapterPosition()).getDate());
        if (comments.get(holder.getAdapterPosition()).getReplyToName() != null) {
            holder.commentView.getReplyText().setText("در پاسخ به " + comments.get(holder.getAdapterPosition()).getReplyToName());
            holder.commentView.getReplyText().setVisibility(View.VISIBLE);
        } else
            holder.commentView.getReplyText().setVisibility(View.GONE);

        holder.commentView.getCommentText().setAutoLinkText(comments.get(holder.getAdapterPosition()).getText());
    }

    // the user's own comments (1) and the others' (0) have their own holders
    public int getItemViewType(int position) {
        return currentUserId.equals(comments.get(position).getUserId()) ? 1 : 0;
    }


    @Override
    public int getItemCount() {
        return comments.size();
    }


    public class CommentHolder extends RecyclerView.ViewHolder {

        CommentBubbleView commentView;

        CommentHolder(View itemView) {
            super(itemView);

            commentView = (CommentBubbleView) itemView;

            // Link handling is prepared once per holder, before any comment text is bound.
            NasimHelper.setupLinkableText(fragment.getActivity(), callback, commentView.getCommentText());

            // Name and avatar taps both open the author's profile, read from the comment at the
            // current adapter position.
            commentView.getUserName().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showFragment(ProfileFragment.newInstance(comments.get(getAdapterPosition()).getUserId()));

                }
            });

            // The more icon asks the host fragment, cast to PostDetailFragment, to show options
            // for this comment.
            commentView.getIcMore().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PostDetailFragment) fragment).showCommentOptions(comments.get(getAdapterPosition()));
                }
            });

            commentView.getUserAvatar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showFragment(ProfileFragment.newInstance(comments.get(getAdapterPosition()).getUserId()));

                }
            });

            // Passes the comment id, author name and author id so the host can address a reply to
            // this comment.
            commentView.getReply().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PostDetailFragment) fragment).replyToComment(comments.get(getAdapterPosition()).getCommentID(),
                            comments.get(getAdapterPosition()).getUserName(), comments.get(getAdapterPosition()).getUserId());
                }
            });

            // The reply line opens the profile of the user being replied to, not the comment's
            // author; it is visible only when a reply-to name was bound.
            commentView.getReplyText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showFragment(ProfileFragment.newInstance(comments.get(getAdapterPosition()).getReplyToUserId()));
                }
            });
        }
    }

    public class OwnCommentHolder extends RecyclerView.ViewHolder {

        OwnCommentView commentView;

        /**
         * Wires exactly the same listeners as CommentHolder, but over the own-comment view.
         */
        OwnCommentHolder(View itemView) {
            super(itemView);

            commentView = (OwnCommentView) itemView;

            NasimHelper.setupLinkableText(fragment.getActivity(), callback, commentView.getCommentText());

            commentView.getUserName().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showFragment(ProfileFragment.newInstance(comments.get(getAdapterPosition()).getUserId()));

                }
            });
            commentView.getIcMore().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PostDetailFragment) fragment).showCommentOptions(comments.get(getAdapterPosition()));
                }
            });
            commentView.getUserAvatar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showFragment(ProfileFragment.newInstance(comments.get(getAdapterPosition()).getUserId()));

                }
            });
            commentView.getReply().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PostDetailFragment) fragment).replyToComment(comments.get(getAdapterPosition()).getCommentID(),
                            comments.get(getAdapterPosition()).getUserName(), comments.get(getAdapterPosition()).getUserId());
                }
            });

            commentView.getReplyText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showFragment(ProfileFragment.newInstance(comments.get(getAdapterPosition()).getReplyToUserId()));
                }
            });
        }
    }

}
