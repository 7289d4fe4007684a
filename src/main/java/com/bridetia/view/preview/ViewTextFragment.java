/*
 * Shows a text post with a button to copy its description to the clipboard and a star that toggles
 * the post as a favourite. onCreateView inflates and wires the layout once, caches it in rootView,
 * and then delegates to the parent's onCreateView and bindPost.
 */
package com.bridetia.view.preview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.joanzapata.iconify.widget.IconTextView;
import com.bridetia.R;
import com.bridetia.db.PostModel;
import com.bridetia.helper.EventBroadcaster;
import com.bridetia.helper.NasimHelper;

public class ViewTextFragment extends PostDetailFragment {
    // Post shown by this fragment; set in newInstance
    PostModel currentPost;
    View rootView;

    public ViewTextFragment() {
    }

    public static ViewTextFragment newInstance(PostModel post) {
        ViewTextFragment fragment=new ViewTextFragment();
        fragment.currentPost = post;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackScreen("ViewTextFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call builds the view; later calls return the cached rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_view_text, container, false);

            bindViews(rootView);
            rootView.findViewById(R.id.ic_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The description is copied as plain text under an empty label.
                    ClipData clip = ClipData.newPlainText("", currentPost.getDescription());
                    clipboard.setPrimaryClip(clip);
                    NasimHelper.showToast(getActivity(), " کپی شد ");
                }
            });
            final IconTextView favoriteIcon = (IconTextView) rootView.findViewById(R.id.ic_favorite);
            // The filled star is set only for saved posts; otherwise the layout's own icon is
            // kept.
            if (isPostSaved(currentPost)) {
                favoriteIcon.setText("{typcn-star}");
            }
            favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The saved state is rechecked on every tap, and the star is switched before
                    // the stored post is deleted or saved, so icon and storage change together.
                    if (isPostSaved(currentPost)) {
                        favoriteIcon.setText("{typcn-star-outline}");
                        currentPost.setUnFavorite();
                        currentPost.delete();
                        NasimHelper.showToast(getActivity(), "حذف شد");
                    } else {
                        favoriteIcon.setText("{typcn-star}");
                        currentPost.setFavorite();
                        currentPost.save();
                        NasimHelper.showToast(getActivity(), "ذخیره شد");
                    }
                    // Broadcast after either branch so other screens can refresh their favourite
                    // state.
                    EventBroadcaster.broadcastFavoriteEvent(getActivity());
                }
            });

            // Called after the copy and favourite handlers are wired; its return value is ignored
            // in favour of rootView.
            super.onCreateView(inflater, container, savedInstanceState);

            bindPost(currentPost);
        }
        return rootView;
    }

}
