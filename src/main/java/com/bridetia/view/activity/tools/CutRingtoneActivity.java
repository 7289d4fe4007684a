/*
 * Lets the user pick a time span of the audio file named by the "path" intent extra, preview it,
 * and write it to a new file. onCreate reads the duration and MIME type, restores or defaults the
 * start and end times, and wires up the markers and the play and save buttons. Every marker move
 * goes through moveMarker, which clamps the times and redraws through updateViews. Save runs
 * CutTask off the UI thread: MP3 is cut by byte range and other formats by copying samples into an
 * MPEG-4 file. The span of the last cut is remembered so that showSaveOptions can reuse the file.
 */
package com.bridetia.view.activity.tools;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.activity.BaseActivity;
import com.bridetia.view.activity.other.DoneActivity;
import com.bridetia.view.customView.MarkerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Ringtone maker: the audio file of the extra "path" with a start and an end marker; the selection can be played and
 * is written to a new file under "/Nasim/Nasim Ringtone/", then set as ringtone / notification sound or only saved.
 */
public class CutRingtoneActivity extends BaseActivity implements MarkerView.MarkerListener {

    // milliseconds a marker moves per arrow key step
    private static final int KEY_STEP_MS = 250;

    String path;
    boolean isMp3;
    /**
     * Stays at its default 0 when the metadata can't be read or parsed, and onCreate treats that
     * as an unreadable file.
     */
    int durationMs;
    /**
     * moveMarker keeps 0 <= startMs, endMs <= durationMs and endMs - startMs >= minLengthMs; the
     * values restored in onCreate are taken as saved, without clamping.
     */
    int startMs;
    int endMs;
    /**
     * One second, or the whole file if it is shorter; for a 600 ms file it is 600, so the markers
     * stay at 0 and 600.
     */
    int minLengthMs;

    View timeline;
    View selection;
    MarkerView startMarker;
    MarkerView endMarker;
    TextView startTime;
    TextView endTime;
    TextView lengthTime;
    TextView playIcon;

    // where the marker being dragged was pressed
    float touchX;
    /**
     * Time of the marker at press; a drag moves the marker relative to this, so pressing off its
     * centre makes no jump.
     */
    int touchMs;

    /**
     * Not null exactly while a preview plays; the play button and the Enter key both toggle on
     * this.
     */
    MediaPlayer player;
    Handler handler = new Handler();
    /**
     * Polls every 50 ms, so with endMs 30000 the preview may overrun the end marker by up to about
     * one poll interval before stopping.
     */
    Runnable playbackCheck = new Runnable() {
        @Override
        public void run() {
            if (player == null)
                return;
            if (player.getCurrentPosition() >= endMs)
                stopPlayback();
            else
                handler.postDelayed(this, 50);
        }
    };

    // the last cut, kept so that a second try (e.g. after granting WRITE_SETTINGS) does not cut again
    String cutPath;
    /**
     * Compared with the current markers on save; if they match, the finished file is offered again
     * instead of being cut a second time.
     */
    int cutStartMs;
    int cutEndMs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_ringtone);

        trackScreen("CutRingtoneActivity");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle("");

        path = getIntent().getStringExtra("path");
        String mime = null;
        // Any failure here only prints the stack trace, leaving durationMs at 0 and mime at null
        // for the checks below.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            durationMs = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (durationMs <= 0) {
            NasimHelper.showToast(this, "این فایل صوتی قابل خواندن نیست!");
            // The return is needed because finish() does not stop onCreate; the code below would
            // otherwise divide by a zero duration.
            finish();
            return;
        }
        // Either the MIME type or the extension marks MP3, which chooses the byte-range cutter
        // over the muxer.
        isMp3 = "audio/mpeg".equals(mime) || path.toLowerCase(Locale.US).endsWith(".mp3");

        minLengthMs = Math.min(1000, durationMs);
        if (savedInstanceState != null) {
            startMs = savedInstanceState.getInt("start");
            endMs = savedInstanceState.getInt("end");
        } else {
            startMs = 0;
            // Defaults to the first 30 seconds; a 12 s file gets endMs 12000.
            endMs = Math.min(durationMs, 30000);
        }

        ((TextView) findViewById(R.id.file_name)).setText(new File(path).getName());
        timeline = findViewById(R.id.timeline);
        selection = findViewById(R.id.selection);
        startMarker = (MarkerView) findViewById(R.id.start_marker);
        endMarker = (MarkerView) findViewById(R.id.end_marker);
        startTime = (TextView) findViewById(R.id.start_time);
        endTime = (TextView) findViewById(R.id.end_time);
        lengthTime = (TextView) findViewById(R.id.length_time);
        playIcon = (TextView) findViewById(R.id.play);

        startMarker.setListener(this);
        endMarker.setListener(this);
        // marker positions depend on the width of the timeline
        timeline.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateViews();
            }
        });
        updateViews();

        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null)
                    startPlayback();
                else
                    stopPlayback();
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback();
                // Playback is stopped first so the player is released before the file is read
                // again.
                if (cutPath != null && cutStartMs == startMs && cutEndMs == endMs)
                    showSaveOptions();
                else if (!isMp3 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                    NasimHelper.showToast(CutRingtoneActivity.this, "روی این گوشی فقط فایل\u200cهای mp3 برش می\u200cخورند");
                else
                    new CutTask().execute();
            }
        });

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The span is kept across activity recreation; onCreate reads these keys back.
        outState.putInt("start", startMs);
        outState.putInt("end", endMs);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player so the preview does not keep playing in the background.
        stopPlayback();
    }

    private void updateViews() {
        startTime.setText("شروع " + NasimHelper.formatTimeMillis(startMs));
        endTime.setText("پایان " + NasimHelper.formatTimeMillis(endMs));
        lengthTime.setText("مدت " + NasimHelper.formatTimeMillis(endMs - startMs));

        // the centre of a marker is over the bar point of its time; the selection bar starts at the start marker
        int range = timeline.getWidth() - startMarker.getWidth();
        if (range <= 0)
            return;
        float startX = (float) range * startMs / durationMs;
        float endX = (float) range * endMs / durationMs;
        startMarker.setTranslationX(startX);
        endMarker.setTranslationX(endX);
        // Pivot 0 keeps the left edge at startX while scaling; the scale is a fraction of range,
        // so it covers the marker span when the selection view is range pixels wide.
        selection.setPivotX(0);
        selection.setTranslationX(startX);
        selection.setScaleX((endX - startX) / range);
    }

    private void moveMarker(MarkerView marker, int ms) {
        // Example: with endMs 10000 and minLengthMs 1000, a request for 9500 gives startMs 9000,
        // and a negative request gives 0.
        if (marker == startMarker)
            startMs = Math.max(0, Math.min(ms, endMs - minLengthMs));
        else
            endMs = Math.min(durationMs, Math.max(ms, startMs + minLengthMs));
        updateViews();
    }

    private int markerMs(MarkerView marker) {
        return marker == startMarker ? startMs : endMs;
    }

    /****
     * MarkerView.MarkerListener
     ****/
    @Override
    public void onPressed(MarkerView mv, float x) {
        touchX = x;
        touchMs = markerMs(mv);
    }

    @Override
    public void onDragged(MarkerView mv, float x) {
        // Converts pixels to time on the same scale as updateViews: with range 960 and a 60000 ms
        // file, a 48 px drag moves the marker 3000 ms.
        int range = timeline.getWidth() - mv.getWidth();
        if (range > 0)
            moveMarker(mv, touchMs + Math.round((x - touchX) * durationMs / range));
    }

    @Override
    public void onReleased(MarkerView mv) {
    }

    @Override
    public void onKeyLeft(MarkerView mv, int step) {
        // Each key step is 250 ms; moveMarker clamps the result as for a drag.
        moveMarker(mv, markerMs(mv) - step * KEY_STEP_MS);
    }

    @Override
    public void onKeyRight(MarkerView mv, int step) {
        moveMarker(mv, markerMs(mv) + step * KEY_STEP_MS);
    }

    @Override
    public void onEnter(MarkerView mv) {
        if (player == null)
            startPlayback();
        else
            stopPlayback();
    }

    @Override
    public void onFocused(MarkerView mv) {
    }

    @Override
    public void onRedraw() {
    }

    @Override
    public void onKeyReleased() {
    }

    /****
     * Playback of the selection
     ****/
    private void startPlayback() {
        try {
            player = new MediaPlayer();
            // prepare() runs synchronously on the UI thread before the seek to the start marker.
            player.setDataSource(path);
            player.prepare();
            // Covers the end of the file, since playbackCheck alone would keep rescheduling if
            // endMs equals the duration and the position never reaches it.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayback();
                }
            });
            player.seekTo(startMs);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a partly set up player so that player is null again and the next tap
            // retries.
            stopPlayback();
            NasimHelper.showToast(this, "پخش انجام نشد!");
            return;
        }
        playIcon.setText("{md-stop}");
        handler.post(playbackCheck);
    }

    private void stopPlayback() {
        // Removes the poll first so it cannot run against a released player.
        handler.removeCallbacks(playbackCheck);
        if (player != null) {
            try {
                // stop() may throw in some player states; the player is released either way.
                player.stop();
            } catch (Exception ignored) {
            }
            player.release();
            player = null;
        }
        playIcon.setText("{md-play-arrow}");
    }

    /****
     * After the cut
     ****/
    private void showSaveOptions() {
        new AlertDialog.Builder(this)
                .setTitle("برش انجام شد")
                .setItems(new String[]{"تنظیم به عنوان زنگ تماس", "تنظیم به عنوان صدای اعلان", "فقط ذخیره"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item indexes follow the array: 0 ringtone, 1 notification sound,
                                // 2 save only; only saving registers the file with
                                // insertMediaFile.
                                if (which == 2) {
                                    NasimHelper.insertMediaFile(getContentResolver(),
                                            cutPath.endsWith(".mp3") ? "audio/mpeg" : "audio/mp4", new File(cutPath));
                                    startDoneActivity("با موفقیت ذخیره شد :)");
                                    return;
                                }
                                // which == 1 selects the notification sound; which == 0 selects
                                // the ringtone.
                                NasimHelper.setAsRingtone(CutRingtoneActivity.this, which == 1, cutPath);
                                // without WRITE_SETTINGS setAsRingtone opened that settings screen instead: stay here
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                        || Settings.System.canWrite(CutRingtoneActivity.this))
                                    startDoneActivity("با موفقیت تنظیم شد :)");
                            }
                        })
                .show();
    }

    private void startDoneActivity(String title) {
        Intent intent = new Intent(this, DoneActivity.class);
        intent.putExtra("type", "ringtone");
        intent.putExtra("path", cutPath);
        intent.putExtra("title", title);
        startActivity(intent);
        // Finishing this activity means back navigation from the done screen skips the editor.
        finish();
    }

    private class CutTask extends AsyncTask<Void, Void, String> {

        ProgressDialog progressDialog;
        /**
         * The span is copied when the task is created on the UI thread, so moving the markers
         * during the cut changes neither the output nor the recorded cutStartMs/cutEndMs.
         */
        final int fromMs = startMs;
        final int toMs = endMs;

        @Override
        protected void onPreExecute() {
            progressDialog = NasimHelper.showProgressDialog(CutRingtoneActivity.this, "در حال برش...");
        }

        @Override
        protected String doInBackground(Void... params) {
            String name = new File(path).getName();
            // The extension is removed only when the dot is not the first character, so a name
            // such as ".tone" is kept whole.
            if (name.lastIndexOf('.') > 0)
                name = name.substring(0, name.lastIndexOf('.'));
            // The millisecond timestamp keeps repeated cuts of one file from overwriting each
            // other.
            File out = new File(NasimHelper.getOrCreateAppDir("/Nasim/Nasim Ringtone/"),
                    name + "_" + System.currentTimeMillis() + (isMp3 ? ".mp3" : ".m4a"));
            try {
                if (isMp3)
                    cutMp3(new File(path), out, fromMs, toMs, durationMs);
                else
                    cutWithMuxer(path, out, fromMs, toMs);
                return out.getPath();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed cut deletes any partly written output, and null signals failure to
                // onPostExecute.
                out.delete();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the fields and dialogs can be used directly here.
            progressDialog.dismiss();
            if (result == null) {
                NasimHelper.showToast(CutRingtoneActivity.this, "برش این فایل انجام نشد!");
                return;
            }
            cutPath = result;
            cutStartMs = fromMs;
            cutEndMs = toMs;
            showSaveOptions();
        }
    }

    /****
     * Cutting
     ****/

    /**
     * MP3: copies the whole frames between the byte offsets of the two times. The offsets are proportional to the
     * size of the audio data (without the ID3v2 tag at the start and the ID3v1 tag at the end), each moved on to the
     * next frame header.
     */
    private static void cutMp3(File in, File out, int fromMs, int toMs, int durationMs) throws IOException {
        RandomAccessFile file = new RandomAccessFile(in, "r");
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            long audioStart = 0;
            long audioEnd = file.length();
            byte[] tag = new byte[10];
            // A file shorter than 10 bytes throws EOFException here, which the task reports as a
            // failed cut.
            file.readFully(tag);
            if (tag[0] == 'I' && tag[1] == 'D' && tag[2] == '3') {
                // ID3v2: 10 byte header + syncsafe size (+ 10 byte footer when flagged)
                audioStart = 10 + ((tag[6] & 0x7F) << 21 | (tag[7] & 0x7F) << 14 | (tag[8] & 0x7F) << 7 | (tag[9] & 0x7F));
                if ((tag[5] & 0x10) != 0)
                    audioStart += 10;
            }
            // The ID3v1 tag is the last 128 bytes and starts with "TAG"; it is looked for only
            // when the audio region is larger than that.
            if (audioEnd - audioStart > 128) {
                file.seek(audioEnd - 128);
                file.readFully(tag, 0, 3);
                if (tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G')
                    audioEnd -= 128;
            }
            if (audioEnd <= audioStart)
                throw new IOException("no audio data");

            // Example: with audio from 267 to 1000267 and 15000 of 60000 ms, the estimate is
            // 250267, then moved forward to the next frame header.
            long from = findFrame(file, audioStart + (audioEnd - audioStart) * fromMs / durationMs, audioEnd);
            long to = findFrame(file, audioStart + (audioEnd - audioStart) * toMs / durationMs, audioEnd);
            // Both times can land on the same frame header, or both on audioEnd, leaving nothing
            // to copy.
            if (to <= from)
                throw new IOException("empty selection");

            file.seek(from);
            byte[] buffer = new byte[8192];
            long left = to - from;
            while (left > 0) {
                int n = file.read(buffer, 0, (int) Math.min(buffer.length, left));
                // An early end of file stops the copy with what was written so far.
                if (n < 0)
                    break;
                os.write(buffer, 0, n);
                left -= n;
            }
        } finally {
            file.close();
            if (os != null)
                os.close();
        }
    }

    // offset of the first MP3 frame header at or after pos, or end when there is none
    private static long findFrame(RandomAccessFile file, long pos, long end) throws IOException {
        byte[] buffer = new byte[4096];
        // Stops while fewer than four bytes remain, because a header needs four.
        while (pos + 3 < end) {
            file.seek(pos);
            int n = file.read(buffer, 0, (int) Math.min(buffer.length, end - pos));
            if (n < 4)
                break;
            for (int i = 0; i + 3 < n; i++) {
                if (isFrameHeader(buffer, i))
                    return pos + i;
            }
            // Steps back 3 bytes from the chunk end so that a header straddling two chunks is
            // still examined.
            pos += n - 3;
        }
        return end;
    }

    /**
     * Only the bits listed are checked, so a byte pattern inside audio data can also match; the
     * cut then begins at that pattern.
     */
    private static boolean isFrameHeader(byte[] b, int i) {
        return (b[i] & 0xFF) == 0xFF && (b[i + 1] & 0xE0) == 0xE0   // frame sync, 11 bits
                && (b[i + 1] & 0x18) != 0x08                         // MPEG version not reserved
                && (b[i + 1] & 0x06) != 0                            // layer not reserved
                && (b[i + 2] & 0xF0) != 0xF0                         // bitrate index not invalid
                && (b[i + 2] & 0x0C) != 0x0C;                        // sample rate not reserved
    }

    /**
     * Other formats (m4a/aac...): copies the samples of the first audio track between the two times into an MPEG-4
     * file. Formats the MPEG-4 muxer does not take (e.g. ogg/vorbis) throw, and the task reports the failure.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static void cutWithMuxer(String in, File out, int fromMs, int toMs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(in);
            // Only the first audio track is copied; any other tracks are ignored.
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    break;
                }
            }
            if (track < 0)
                throw new IOException("no audio track");
            MediaFormat format = extractor.getTrackFormat(track);
            extractor.selectTrack(track);
            // Seeking to the previous sync sample can start output slightly before fromMs, so it
            // begins on a decodable sample. The 1000L keeps the product a long: in int, times past
            // 2147483 ms would overflow.
            extractor.seekTo(fromMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outTrack = muxer.addTrack(format);
            muxer.start();
            // Uses the track's maximum sample size when given, otherwise 1 MiB.
            ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                long timeUs = extractor.getSampleTime();
                // Stops at the end of the track (negative size) or at the first sample after toMs.
                if (size < 0 || timeUs > toMs * 1000L)
                    break;
                if (firstUs < 0)
                    firstUs = timeUs;
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0;
                // Times are rebased to the first written sample, so the output starts at 0.
                info.set(0, size, timeUs - firstUs, flags);
                muxer.writeSampleData(outTrack, buffer, info);
                extractor.advance();
            }
            // stop() finalises the MPEG-4 file before release; on an exception the finally block
            // releases without it and the task deletes the file.
            muxer.stop();
        } finally {
            if (muxer != null)
                muxer.release();
            extractor.release();
        }
    }
}
