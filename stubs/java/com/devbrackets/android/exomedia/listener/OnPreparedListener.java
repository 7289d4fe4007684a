// Stand-in for ExoMedia 4.0 (com.devbrackets.android:exomedia), which no registry here serves: only what the app calls.
package com.devbrackets.android.exomedia.listener;

/** Told when the video set on a {@link com.devbrackets.android.exomedia.ui.widget.VideoView} is ready to play. */
public interface OnPreparedListener {
    void onPrepared();
}
