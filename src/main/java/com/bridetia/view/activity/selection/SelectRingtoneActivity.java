/*
 * Lets the user pick an audio file from external storage as a ringtone, with an in-list preview
 * player. A background task walks the storage tree, collects .mp3, .ogg and .m4a files with their
 * embedded cover and artist, sorts them newest first and swaps them into the shared ringtones list
 * that the adapter reads. Tapping a row's cover toggles a single MediaPlayer preview, tracked by
 * playingIndex and each Ringtone's state, while a Handler loop updates that row's progress wheel.
 * Tapping the row itself returns the chosen path to the caller, and leaving the screen stops any
 * preview.
 */
package com.bridetia.view.activity.selection;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.helper.CircleTransformation;
import com.bridetia.model.Ringtone;
import com.bridetia.view.activity.BaseActivity;
import com.bridetia.view.feed.SongItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectRingtoneActivity extends BaseActivity {

    RecyclerView ringtoneList;
    SwipeRefreshLayout refreshLayout;
    ArrayList<Ringtone> ringtones = new ArrayList<>();
    MediaPlayer mediaPlayer;
    /**
     * Index in ringtones of the row being previewed, or -1 when nothing plays; resetPlayback uses
     * it to find which row to restore.
     */
    int playingIndex = -1;
    /**
     * Handler of the current progress loop, kept so resetPlayback can remove the pending tick.
     */
    Handler handler;
    Runnable progressRunnable;
    /**
     * One retriever shared by every collectRingtones call, created in onCreate before the first
     * scan starts.
     */
    MediaMetadataRetriever metadataRetriever;

    private class LoadRingtonesTask extends AsyncTask<Void, Void, Void> {

        ArrayList<Ringtone> found; // filled in the background, handed to the adapter's list on the UI thread

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Scans from the root of external storage on the worker thread, so the recursive walk
            // and the metadata reads stay off the UI thread.
            found = collectRingtones(Environment.getExternalStorageDirectory().getAbsoluteFile());
            if (found != null && found.size() > 1)
                // newest files first
                Collections.sort(found, new Comparator<Ringtone>() {
                    @Override
                    public int compare(Ringtone lhs, Ringtone rhs) {
                        // Orders by last-modified time descending: a file changed at 2000 ms
                        // against one changed at 1000 ms gives -1, so the newer one comes first;
                        // equal times give 0.
                        return new File(lhs.getPath()).lastModified() > new File(rhs.getPath()).lastModified() ? -1 : (new File(lhs.getPath()).lastModified() < new File(rhs.getPath()).lastModified()) ? 1 : 0;
                    }
                });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Replaces the list contents rather than the list object, since the adapter reads the
            // ringtones field directly; a fresh adapter is then set so every row rebinds.
            ringtones.clear();
            ringtones.addAll(found);
            ringtoneList.setAdapter(new SelectRingtoneActivity.RingtoneAdapter());
            // Shows the empty-state view only when the scan found nothing.
            if (ringtones.size() > 0) {
                findViewById(R.id.no_media).setVisibility(View.GONE);
            } else
                findViewById(R.id.no_media).setVisibility(View.VISIBLE);
            // Stops the spinner that onCreate turned on or that a pull-to-refresh started.
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ringtone);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        metadataRetriever = new MediaMetadataRetriever();
        // The task's result is delivered on the UI thread only after onCreate returns, so
        // ringtoneList and refreshLayout, assigned below, are set by the time onPostExecute uses
        // them.
        new LoadRingtonesTask().execute();
        ringtoneList = (RecyclerView) findViewById(R.id.rv_ringtones);
        ringtoneList.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false));
        ringtoneList.setHasFixedSize(true);
        ringtoneList.setItemViewCacheSize(0);
        ringtoneList.setItemAnimator(null);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.baseColorBlue));
        // Shows the spinner for the first scan; each pull-to-refresh starts another full scan.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadRingtonesTask().execute();
            }
        });
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Recursively collects audio files under folder, depth first in listFiles order, and returns
     * an empty list, never null, for a null, missing, non-directory or unlistable folder. Hidden
     * files and hidden folders are skipped entirely.
     */
    public ArrayList<Ringtone> collectRingtones(File folder) {
        ArrayList<Ringtone> songs = new ArrayList<>();
        if (folder != null && folder.exists() && folder.isDirectory() && folder.listFiles() != null) {
            File[] files = folder.listFiles();
            for (File f : files) {
                if (!f.isHidden()) {
                    if (f.isDirectory()) {
                        // folders holding a .nomedia marker are skipped
                        boolean nomedia = false;
                        File[] children = f.listFiles();
                        if (children != null) {
                            for (File temp : children) {
                                // Only a direct child ending in .nomedia or .NOMEDIA counts; such
                                // a folder and everything below it are left out.
                                if (temp.getAbsolutePath().endsWith(".nomedia") || temp.getAbsolutePath().endsWith(".NOMEDIA")) {
                                    nomedia = true;
                                    break;
                                }
                            }
                        }
                        if (!nomedia)
                            songs.addAll(collectRingtones(f));
                    } else {
                        // Matches the exact suffix, so all-lowercase and all-uppercase extensions
                        // pass but a mixed-case name such as song.Mp3 does not.
                        if ((f.exists() && f.canRead() && f.getAbsolutePath().endsWith(".mp3"))
                                || f.getAbsolutePath().endsWith(".MP3") || f.getAbsolutePath().endsWith(".ogg")
                                || f.getAbsolutePath().endsWith(".OGG") || f.getAbsolutePath().endsWith(".M4A") || f.getAbsolutePath().endsWith(".m4a")) {
                            Ringtone audioFile = new Ringtone();
                            audioFile.setPath(f.getAbsolutePath());
                            // The display name is everything after the last slash, e.g.
                            // /storage/Music/tone.mp3 gives tone.mp3.
                            audioFile.setName(audioFile.getPath().substring(audioFile.getPath().lastIndexOf("/") + 1));
                            try {
                                metadataRetriever.setDataSource(audioFile.getPath());
                                audioFile.setCover(metadataRetriever.getEmbeddedPicture());
                                audioFile.setArtist(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
                            } catch (RuntimeException e) { // a file the retriever can't read is listed without cover and artist
                                e.printStackTrace();
                            }
                            songs.add(audioFile);
                        }
                    }
                }
            }
        }
        return songs;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any preview when the activity leaves the foreground, so audio does not keep
        // playing behind another screen.
        resetPlayback();
    }

    /**
     * Stops the current preview and restores its row: the pending progress tick is removed first
     * so it cannot fire after the player is gone, the row goes back to state 0, and
     * notifyItemChanged makes bindHolder redraw it with the play icon. Does nothing when
     * playingIndex is -1, so repeated calls are harmless.
     */
    public void resetPlayback() {
        if (playingIndex != -1) {
            if (handler != null)
                handler.removeCallbacks(progressRunnable);
            ringtones.get(playingIndex).setState(0);
            releasePlayer();
            ringtoneList.getAdapter().notifyItemChanged(playingIndex);
            playingIndex = -1;
        }
    }

    /**
     * Tears down the player and nulls the field; the progress runnables check for null, so they
     * stop reposting once this runs. A second call finds null and does nothing.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reads the activity's ringtones list directly, so rows reflect the latest scan whenever
     * setAdapter or a notify call triggers a rebind.
     */
    private class RingtoneAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return ringtones.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((SelectRingtoneActivity.RingtoneAdapter.RingtoneViewHolder) holder, position);
        }

        public void bindHolder(final SelectRingtoneActivity.RingtoneAdapter.RingtoneViewHolder holder, int i) {
            // Without an embedded picture, the pattern drawable is tinted by multiplying it with
            // column 4 of the palette row picked by the ringtone's color index.
            if (ringtones.get(i).getCover() != null) {
                Glide.with(SelectRingtoneActivity.this).load(ringtones.get(i).getCover()).centerCrop().centerCrop().transform(new CircleTransformation(SelectRingtoneActivity.this)).into(holder.ringtoneView.getRingtoneBackground());
                holder.ringtoneView.getRingtoneBackground().clearColorFilter();
            } else {
                Glide.with(SelectRingtoneActivity.this).load(R.drawable.pattern).centerCrop().centerCrop().transform(new CircleTransformation(SelectRingtoneActivity.this)).into(holder.ringtoneView.getRingtoneBackground());
                holder.ringtoneView.getRingtoneBackground().setColorFilter(Color.parseColor(NasimHelper.colorPalettes[ringtones.get(i).getColorIndex()][4]), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
            // Artist on the first line and file name on the second; trim removes surrounding
            // whitespace.
            holder.ringtoneView.getSongTitle().setText((ringtones.get(i).getArtist() + '\n' + ringtones.get(i).getName()).trim());
            // state: 0 stopped, 1 preparing, 2 playing
            if (ringtones.get(i).getState() == 0) {
                holder.ringtoneView.getPlayIcon().setText("{mdi-play}");
                holder.ringtoneView.getProgressWheel().setVisibility(View.GONE);
            } else if (ringtones.get(i).getState() == 1) {
                holder.ringtoneView.getPlayIcon().setText("{mdi-stop}");
                holder.ringtoneView.getProgressWheel().setVisibility(View.VISIBLE);
            } else if (ringtones.get(i).getState() == 2) {
                holder.ringtoneView.getPlayIcon().setText("{mdi-pause}");
                holder.ringtoneView.getProgressWheel().setVisibility(View.VISIBLE);
                // A row rebound while playing gets a new progress loop on this holder; progress is
                // position over duration as floats, e.g. 1500 of 3000 ms gives 0.5, and the loop
                // reposts every 50 ms until the player is released.
                final float duration = mediaPlayer.getDuration();
                handler = new Handler();
                progressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            float currentPosition = mediaPlayer.getCurrentPosition();
                            holder.ringtoneView.getProgressWheel().setProgress((currentPosition / duration));
                            handler.postDelayed(this, 50);
                        }
                    }
                };
                progressRunnable.run();
            }
        }

        /**
         * Every row is a fresh SongItemView; the view type is ignored since all rows look alike.
         */
        public SelectRingtoneActivity.RingtoneAdapter.RingtoneViewHolder createHolder(ViewGroup parent, int viewType) {
            return new SelectRingtoneActivity.RingtoneAdapter.RingtoneViewHolder(new SongItemView(parent.getContext()));
        }

        public class RingtoneViewHolder extends RecyclerView.ViewHolder {
            SongItemView ringtoneView;

            RingtoneViewHolder(View itemView) {
                super(itemView);
                ringtoneView = (SongItemView) itemView;
                // Tapping the row body ends the picker, returning the file's absolute path under
                // the "path" extra with RESULT_OK.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent result = new Intent();
                        result.putExtra("path", ringtones.get(RingtoneViewHolder.this.getAdapterPosition()).getPath());
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
                // Tapping the cover toggles this row's preview, using the row's state to choose
                // between starting and stopping.
                ringtoneView.getRingtoneBackground().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ringtones.get(RingtoneViewHolder.this.getAdapterPosition()).getState() == 0) {
                            // Stops whichever row was playing before, so only one preview runs at
                            // a time and that row's icon is restored.
                            resetPlayback();
                            playingIndex = RingtoneViewHolder.this.getAdapterPosition();
                            RingtoneViewHolder.this.ringtoneView.getProgressWheel().setProgress(0);
                            RingtoneViewHolder.this.ringtoneView.getPlayIcon().setText("{mdi-play}");
                            // State 1 marks the row as preparing until onPrepared fires.
                            ringtones.get(RingtoneViewHolder.this.getAdapterPosition()).setState(1);
                            mediaPlayer = new MediaPlayer();
                            try {
                                mediaPlayer.setDataSource(getBaseContext(), Uri.fromFile(new File(ringtones.get(RingtoneViewHolder.this.getAdapterPosition()).getPath())));
                                mediaPlayer.setLooping(false);
                                // Preparation runs asynchronously and playback starts only in
                                // onPrepared below; if setting the source throws, the error is
                                // logged and the listeners are still attached.
                                mediaPlayer.prepareAsync();
                            } catch (Exception e) {
                                Log.e("EEEE", e.toString());
                            }
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // Moves the row to state 2, swaps in the pause icon and starts
                                    // the 50 ms progress loop, the same way bindHolder does on a
                                    // rebind.
                                    mediaPlayer.start();
                                    ringtones.get(getAdapterPosition()).setState(2);
                                    RingtoneViewHolder.this.ringtoneView.getPlayIcon().setText("{mdi-pause}");
                                    RingtoneViewHolder.this.ringtoneView.getProgressWheel().setVisibility(View.VISIBLE);
                                    final float duration = mediaPlayer.getDuration();
                                    handler = new Handler();
                                    progressRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mediaPlayer != null) {
                                                float currentPosition = mediaPlayer.getCurrentPosition();
                                                ringtoneView.getProgressWheel().setProgress((currentPosition / duration));
                                                handler.postDelayed(this, 50);
                                            }
                                        }
                                    };
                                    progressRunnable.run();
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    // The releasePlayer call inside resetPlayback then finds the
                                    // field already null; resetPlayback clears playingIndex and
                                    // redraws the row, and the lines after set this holder's icon
                                    // and state directly.
                                    releasePlayer();
                                    resetPlayback();
                                    ringtoneView.getProgressWheel().setVisibility(View.GONE);
                                    ringtoneView.getPlayIcon().setText("{mdi-play}");
                                    ringtones.get(getAdapterPosition()).setState(0);
                                }
                            });
                        } else {
                            // A row in state 1 or 2 is stopped: its view is reset in place, then
                            // the player is released and resetPlayback clears playingIndex.
                            ringtoneView.getPlayIcon().setText("{mdi-play}");
                            ringtoneView.getProgressWheel().setVisibility(View.GONE);
                            ringtones.get(getAdapterPosition()).setState(0);
                            releasePlayer();
                            resetPlayback();
                        }
                    }
                });
            }
        }
    }
}
