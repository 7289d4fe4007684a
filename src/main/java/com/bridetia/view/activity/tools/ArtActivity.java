/*
 * Runs a layered image editor in which photos, stickers, app icons, texts and solid color fills
 * are added as child views of one FrameLayout canvas inside artParent, then moved, styled and
 * filtered through bottom sheets of tools. Touching a layer focuses it, and getCurrentFocus() is
 * the shared selection that every tool adapter, slider and color list acts on. After most edits
 * pushHistory stores a copy of the canvas in historyStates, and undo and redo swap such copies
 * back into artParent. A save first captures the canvas into canvasCapture on the UI thread, then
 * a background task writes either a cropped PNG to outputPath or the layers as JSON with a preview
 * in a ProjectModel row. Font packs are downloaded as zips, unpacked into an en or fa folder and
 * listed into fontPaths for the font sheet.
 */
package com.bridetia.view.activity.tools;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.joanzapata.iconify.widget.IconTextView;
import com.bridetia.R;
import com.bridetia.api.actions.ApiModule;
import com.bridetia.api.client.ApiClient;
import com.bridetia.api.client.ProgressListener;
import com.bridetia.app.App;
import com.bridetia.db.ProjectModel;
import com.bridetia.helper.NasimHelper;
import com.bridetia.model.AppInfo;
import com.bridetia.model.ArtItem;
import com.bridetia.model.HistoryState;
import com.bridetia.view.activity.BaseActivity;
import com.bridetia.view.activity.other.DoneActivity;
import com.bridetia.view.activity.selection.SelectArtImageActivity;
import com.bridetia.view.activity.selection.SelectArtTextActivity;
import com.bridetia.view.activity.selection.SelectImageActivity;
import com.bridetia.view.activity.selection.SelectProjectActivity;
import com.bridetia.view.activity.selection.SelectStickerActivity;
import com.bridetia.view.customView.AppEditText;
import com.bridetia.view.customView.AppTextView;
import com.bridetia.view.customView.ArtImageView;
import com.bridetia.view.customView.ArtTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import android.support.v4.content.ContextCompat;
import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.CropSquareTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.ContrastFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.InvertFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.KuwaharaFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.PixelationFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SepiaFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SketchFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SwirlFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.ToonFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.VignetteFilterTransformation;

/**
 * Also the touch listener of every text, photo and sticker layer it creates, so onTouch handles
 * selection, sheet switching and dragging for all of them; solid color layers get no touch
 * listener.
 */
public class ArtActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Offset between the touched view's position and the finger's raw screen position, taken on
     * ACTION_DOWN; on ACTION_MOVE the finger position plus this offset becomes the view's
     * translation.
     */
    float dragStartX = 0;
    float dragStartY = 0;
    /**
     * Canvas snapshots, each tagged with the historyIndex it was pushed at. pushHistory drops
     * every entry tagged at or above the current index before appending, so the list holds tags
     * 0..n-1 in order.
     */
    private ArrayList<HistoryState> historyStates = new ArrayList<>();
    /**
     * How many snapshots are applied: after n pushes it is n, while the canvas shows snapshot k it
     * is k + 1, and 0 means the empty canvas that undo shows before the first snapshot.
     */
    private int historyIndex = 0;
    /**
     * Which pack fontPaths was last filled from, TYPE_FONT_FA or TYPE_FONT_EN; FontAdapter reads
     * it to choose the preview word, so it must be set before the list is notified.
     */
    private String currentFontCategory;
    private FrameLayout filterLayout;
    /**
     * Zip that the current font download writes to; kept in a field so the download dialog's
     * cancel button can delete a partial file and the listener can pass it to unzipFonts.
     */
    private File downloadFile;
    private TabLayout fontTabLayout;

    /**
     * Client of the running font download, kept so the cancel button built by createDownloadDialog
     * can stop it.
     */
    private ApiClient fileDownloader;
    /**
     * Absolute paths of the font files of the selected pack; FontAdapter binds straight from this
     * list, so every refill here is followed by a notify call on fontsRecycler's adapter.
     */
    private ArrayList<String> fontPaths = new ArrayList<>();
    /**
     * Display width in pixels, read once in onCreate; addImageFromPath sizes and centers new
     * photos with it.
     */
    int screenWidth;
    /**
     * JPEG bytes of the focused photo as last sent to the crop or draw screen.
     */
    byte[] lastEditBytes;
    Bitmap canvasCapture; // the canvas as drawn on the UI thread when a save starts

    /**
     * Horizontal tool strips; the add-tools strip gets its adapter at once in setupRecyclers, the
     * others after a short delay, and the filter strip only when the filter tool is picked.
     */
    RecyclerView toolsRecycler;
    RecyclerView textToolsRecycler;
    RecyclerView imageToolsRecycler;
    RecyclerView stickerToolsRecycler;
    RecyclerView filtersRecycler;
    RecyclerView appsRecycler;
    RecyclerView fontsRecycler;
    RecyclerView colorsRecycler;
    RecyclerView shadowColorsRecycler;
    RecyclerView strokeColorsRecycler;
    RecyclerView fillColorsRecycler;

    /**
     * Installed user apps, filled once by LoadAppsTask and shown by AppListAdapter; showAppsSheet
     * starts a load only while this list is still empty.
     */
    ArrayList<AppInfo> appInfoList = new ArrayList<>();
    ProgressWheel appProgressWheel;
    /**
     * Behaviors of the tool sheets; each starts hidden in setupSheets, and hideAllSheets, onTouch
     * and onBackPressed move them between hidden and expanded.
     */
    BottomSheetBehavior rotateSheet;
    BottomSheetBehavior fillColorSheet;
    BottomSheetBehavior textSizeSheet;
    BottomSheetBehavior textColorSheet;
    BottomSheetBehavior textShadowSheet;
    BottomSheetBehavior textAlphaSheet;
    BottomSheetBehavior textSheet;
    BottomSheetBehavior imageSheet;
    BottomSheetBehavior stickerSheet;
    BottomSheetBehavior appsSheet;
    BottomSheetBehavior fontSheet;
    BottomSheetBehavior imageStrokeSheet;
    /**
     * textSizeSeekBar is shared: for a focused text its progress is the size in pixels, for a
     * sticker it is the size as a percent of the sticker's base size.
     */
    SeekBar textSizeSeekBar;
    SeekBar alphaSeekBar;
    SeekBar shadowSeekBar;
    SeekBar strokeSeekBar;
    SeekBar rotateSeekBar;
    TextView sizeDownButton;
    TextView sizeUpButton;
    TextView alphaDownButton;
    TextView alphaUpButton;
    TextView shadowDownButton;
    TextView shadowUpButton;
    TextView strokeDownButton;
    TextView strokeUpButton;
    View rotateRightButton;
    View rotateLeftButton;
    /**
     * artParent holds the canvas as its first child, which getArtCanvas returns and undo and redo
     * replace; artFrame surrounds it and closes all sheets when tapped.
     */
    FrameLayout artParent;
    FrameLayout artFrame;

    IconTextView lockIcon;
    IconTextView undoIcon;
    IconTextView redoIcon;
    /**
     * Start screen shown until the first layer is added; addViewToCanvas hides it and shows
     * artParent.
     */
    View initialLayout;
    View importProjectButton;
    View rotateHideButton;
    View filtersHideButton;
    View textHideButton;
    View textShadowHideButton;
    View textAlphaHideButton;
    View imageHideButton;
    View imageStrokeHideButton;
    View stickerHideButton;
    View fillColorHideButton;
    View appsHideButton;
    View fontHideButton;
    View textSizeHideButton;
    View colorPickerHideButton;
    View downloadFontsButton;
    View noFontView;
    View fontSheetView;

    /**
     * Target file of a gallery save: a timestamped .png name fixed once in onCreate.
     */
    String outputPath;

    /**
     * Binds the five slider sheets and their step buttons: text size or sticker scale, alpha,
     * shadow radius, image stroke and rotation. Each slider listener applies its progress live to
     * getCurrentFocus(), casting it to the kind of layer whose tool opened that sheet. The step
     * buttons move their slider by 5 (90 for rotation) and push one history entry, while a drag
     * along a slider pushes its entry when the finger lifts.
     */
    private void setupSeekBars() {

        sizeDownButton = (TextView) findViewById(com.bridetia.R.id.textSizeDown);
        sizeUpButton = (TextView) findViewById(com.bridetia.R.id.textSizeup);
        textSizeSeekBar = (SeekBar) findViewById(com.bridetia.R.id.textSizeSeekBar);
        // A drag along the bar records one history entry when the finger lifts, rather than one
        // for every progress change.
        attachHideOnTouch(textSizeSeekBar);
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A focused text takes the progress directly as a pixel size; anything else is
                // treated as a sticker and scaled.
                if (getCurrentFocus() instanceof ArtTextView) {
                    ((ArtTextView) getCurrentFocus()).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSeekBar.getProgress());
                } else {
                    ArtImageView currentSticker = (ArtImageView) getCurrentFocus();
                    // Stickers scale against a fixed base: 200 dp for large stickers, 100 dp
                    // otherwise. Progress 50 on a large sticker gives 0.5 × 200 dp = 100 dp per
                    // side, and a small sticker, which is added at 50 dp, matches progress 50.
                    int baseSize;
                    if (currentSticker.isLargeSticker()) {
                        baseSize = NasimHelper.dpToPx(200);
                    } else {
                        baseSize = NasimHelper.dpToPx(100);
                    }
                    // Width and height use the same factor, so the sticker stays square.
                    currentSticker.getLayoutParams().width = (int) ((progress / 100f) * baseSize);
                    currentSticker.getLayoutParams().height = (int) (baseSize * (progress / 100f));
                    currentSticker.requestLayout();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Steps of 5 stop once progress equals 300. setProgress fires the listener above, which
        // resizes the focused layer first, so the snapshot pushed next already holds the new size.
        sizeUpButton.setOnClickListener((v) -> {
            if (textSizeSeekBar.getProgress() != 300) {
                textSizeSeekBar.setProgress(textSizeSeekBar.getProgress() + 5);
                pushHistory();
            }
        });

        // The lower step stops at 0; as with the upper step, history is pushed after setProgress
        // so the snapshot contains the change.
        sizeDownButton.setOnClickListener((v) -> {
            if (textSizeSeekBar.getProgress() != 0) {
                textSizeSeekBar.setProgress(textSizeSeekBar.getProgress() - 5);
                pushHistory();
            }
        });

        alphaDownButton = (TextView) findViewById(com.bridetia.R.id.textAlphaDown);
        alphaUpButton = (TextView) findViewById(com.bridetia.R.id.textAlphaUp);
        alphaSeekBar = (SeekBar) findViewById(com.bridetia.R.id.textAlphaSeekBar);

        attachHideOnTouch(alphaSeekBar);

        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is a percent of opacity: 75 becomes alpha 0.75 on the focused layer,
                // whether it is a text, photo or sticker.
                getCurrentFocus().setAlpha(alphaSeekBar.getProgress() / 100.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Opacity steps stop at 100 and 0, so a tap at a limit pushes no history entry that would
        // repeat the previous one.
        alphaUpButton.setOnClickListener((v) -> {
            if (alphaSeekBar.getProgress() != 100) {
                alphaSeekBar.setProgress(alphaSeekBar.getProgress() + 5);
                pushHistory();
            }
        });

        alphaDownButton.setOnClickListener((v) -> {
            if (alphaSeekBar.getProgress() != 0) {
                alphaSeekBar.setProgress(alphaSeekBar.getProgress() - 5);
                pushHistory();
            }
        });

        shadowDownButton = (TextView) findViewById(com.bridetia.R.id.textShadowDown);
        shadowUpButton = (TextView) findViewById(com.bridetia.R.id.textShadowUp);
        shadowSeekBar = (SeekBar) findViewById(com.bridetia.R.id.textShadowSeekBar);

        attachHideOnTouch(shadowSeekBar);


        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is the shadow blur radius; the offset is set to 5 px right and 5 px
                // down each time, and the color already chosen in the shadow color list is read
                // back and kept.
                ArtTextView focusedText = ((ArtTextView) getCurrentFocus());
                focusedText.setShadowLayer(
                        shadowSeekBar.getProgress(),
                        5,
                        5,
                        focusedText.getShadowColor()
                );
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Radius steps stop once progress equals 100 or 0.
        shadowUpButton.setOnClickListener((v) -> {
            if (shadowSeekBar.getProgress() != 100) {
                shadowSeekBar.setProgress(shadowSeekBar.getProgress() + 5);
                pushHistory();
            }
        });

        shadowDownButton.setOnClickListener((v) -> {
            if (shadowSeekBar.getProgress() != 0) {
                shadowSeekBar.setProgress(shadowSeekBar.getProgress() - 5);
                pushHistory();
            }
        });

        strokeDownButton = (TextView) findViewById(com.bridetia.R.id.textStrokeDown);
        strokeUpButton = (TextView) findViewById(com.bridetia.R.id.textStrokeUp);
        strokeSeekBar = (SeekBar) findViewById(com.bridetia.R.id.textStrokeSeekBar);

        attachHideOnTouch(strokeSeekBar);

        // The stroke is drawn as equal padding on all four sides of the focused image view, so the
        // view's background color, set from the stroke color list, shows as a frame of that width:
        // progress 20 leaves a 20 px band.
        strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((ArtImageView) getCurrentFocus()).setPadding(progress, progress, progress, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Stroke steps stop once progress equals 200 or 0.
        strokeUpButton.setOnClickListener((v) -> {
            if (strokeSeekBar.getProgress() != 200) {
                strokeSeekBar.setProgress(strokeSeekBar.getProgress() + 5);
                pushHistory();
            }
        });

        strokeDownButton.setOnClickListener((v) -> {
            if (strokeSeekBar.getProgress() != 0) {
                strokeSeekBar.setProgress(strokeSeekBar.getProgress() - 5);
                pushHistory();
            }
        });

        rotateRightButton = (TextView) findViewById(com.bridetia.R.id.rotateRight);
        rotateLeftButton = (TextView) findViewById(com.bridetia.R.id.rotate_left);
        rotateSeekBar = (SeekBar) findViewById(com.bridetia.R.id.rotateSeekBar);
        attachHideOnTouch(rotateSeekBar);
        rotateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is the rotation in degrees applied to the focused layer.
                getCurrentFocus().setRotation(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // A quarter turn per tap: a layer at 30 degrees turns to 120. setProgress clamps to the
        // bar's range, so taps beyond its ends leave the rotation at the limit.
        rotateRightButton.setOnClickListener(v -> {
            rotateSeekBar.setProgress(rotateSeekBar.getProgress() + 90);
            pushHistory();
        });
        rotateLeftButton.setOnClickListener(v -> {
            rotateSeekBar.setProgress(rotateSeekBar.getProgress() - 90);
            pushHistory();
        });
    }

    private void onInitStub() {

    }

    /**
     * Returns the smallest part of the bitmap holding every pixel whose alpha is above 0, found by
     * scanning all pixels and widening a bounding box; an image with no such pixel gives null. For
     * a 100×100 image whose visible pixels span x 10..19 and y 30..39 the bounds end as left 10,
     * right 19, top 30, bottom 39, and the result is a 10×10 bitmap taken from (10, 30).
     */
    private Bitmap cropTransparentEdges(Bitmap image) {
        int top, bottom, left, right;
        // The box starts inverted, top and left at the far edges and bottom and right at -1, so
        // the first visible pixel sets all four bounds.
        top = image.getHeight();
        left = image.getWidth();
        bottom = right = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // The top byte of an ARGB pixel is its alpha, so this keeps any pixel that is not
                // fully transparent.
                if (((image.getPixel(x, y) >> 24) & 0xff) > 0) {
                    left = x < left ? x : left;
                    right = x > right ? x : right;
                    top = y < top ? y : top;
                    bottom = y > bottom ? y : bottom;
                }
            }
        }
        // A box that is still inverted means no visible pixel was found.
        if (right < left || bottom < top) {
            return null;
        }
        // Both bounds are inclusive, hence the + 1 on width and height.
        return Bitmap.createBitmap(image, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Builds a new, detached FrameLayout holding a clone of each child in the same order, so the
     * copy keeps the stacking. History uses it both to store snapshots and to restore them, so a
     * stored snapshot is never itself attached to the screen and can be restored again later.
     */
    private FrameLayout copyLayout(FrameLayout originalLayout) {
        FrameLayout layout = new FrameLayout(ArtActivity.this);
        for (int i = 0; i < originalLayout.getChildCount(); i++) {
            View child = originalLayout.getChildAt(i);
            layout.addView(cloneView(child));
        }
        return layout;
    }

    /**
     * Decodes the image bytes and writes them as a PNG named after the current time in the temp
     * folder, returning that path for the saved project to reference. The time is read once so the
     * written file and the returned path match; the path is returned even when writing fails, with
     * the error only printed. PNG is lossless, so the quality value 90 has no effect.
     */
    private String saveTempPng(byte[] data) {
        Bitmap imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, new BitmapFactory.Options());
        FileOutputStream pngBuffer = null;
        long time = System.currentTimeMillis();
        try {
            pngBuffer = new FileOutputStream(NasimHelper.getOrCreateAppDir("/Nasim/.temp/") + time + ".png");
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 90, pngBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pngBuffer != null) {
                try {
                    pngBuffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return NasimHelper.getOrCreateAppDir("/Nasim/.temp/") + time + ".png";
    }

    /**
     * Pushes one history snapshot when the finger lifts off the slider; returning false leaves the
     * touch to the SeekBar's own handling, so dragging still moves the thumb.
     */
    private void attachHideOnTouch(SeekBar seekBar) {
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    pushHistory();
                }
                return false;
            }
        });
    }

    /**
     * Extracts a downloaded font pack into the fa or en folder under the fonts directory, then on
     * the UI thread reloads fontPaths from that folder, marks the pack as current, refreshes the
     * list and re-opens the font sheet, and finally deletes the zip. The refresh and the delete
     * sit in finally, so they run even when extraction stops partway; any exception is printed and
     * swallowed. The font string picks both the folder written here and the folder listed
     * afterwards, so it must match the download.
     */
    private void unzipFonts(File zipFile, String font) {
        File targetDirector;
        try {
            if (font.equals("TYPE_FONT_FA")) {
                targetDirector = new File(NasimHelper.getOrCreateAppDir("/Nasim/fonts/") + "/fa/");
            } else {
                targetDirector = new File(NasimHelper.getOrCreateAppDir("/Nasim/fonts/") + "/en/");
            }

            ZipInputStream zis = new ZipInputStream(
                    new BufferedInputStream(new FileInputStream(zipFile)));
            try {
                ZipEntry ze;
                int count;
                byte[] buffer = new byte[8192];
                while ((ze = zis.getNextEntry()) != null) {
                    // Entry names are resolved against the target folder; the canonical-path test
                    // below skips any entry that would land outside it, such as one whose name
                    // climbs out with ../ segments.
                    File file = new File(targetDirector, ze.getName());
                    // Skip entries that would be written outside the font directory
                    if (!file.getCanonicalPath().startsWith(targetDirector.getCanonicalPath() + File.separator))
                        continue;
                    // A folder entry needs itself created and a file entry needs its parent, since
                    // zip archives need not list folders as separate entries.
                    File dir = ze.isDirectory() ? file : file.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs())
                        throw new FileNotFoundException("Failed to ensure directory: " +
                                dir.getAbsolutePath());
                    // Folder entries carry no data to copy.
                    if (ze.isDirectory())
                        continue;
                    FileOutputStream fout = new FileOutputStream(file);
                    try {
                        // Copies in 8 KB chunks until read returns -1 at the end of the entry; an
                        // entry with a name already written overwrites that file.
                        while ((count = zis.read(buffer)) != -1)
                            fout.write(buffer, 0, count);
                    } finally {
                        fout.close();
                    }
                }
            } finally {
                zis.close();
                // The recycler and the sheet are views, so the refresh is posted to the UI thread
                // whatever thread runs the extraction.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fontsRecycler.setVisibility(View.VISIBLE);
                        noFontView.setVisibility(View.GONE);
                        fontPaths.clear();
                        fontPaths.addAll(listFontPaths(font));
                        currentFontCategory = font;
                        fontsRecycler.getAdapter().notifyDataSetChanged();
                        // Hiding the sheet and expanding it again after 100 ms re-opens it with
                        // the refreshed list.
                        fontSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fontSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }, 100);
                    }
                });
                // Once extracted, the zip is removed and the pack is kept only as loose font
                // files.
                zipFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * One swatch per entry of NasimHelper.colors, and colorType decides what a tap changes.
     * TYPE_TEXT_COLOR, TYPE_SHADOW and TYPE_STROKE_COLOR recolor the focused layer and push
     * history; any other type, TYPE_FILL_COLOR in setupRecyclers, adds a new full-canvas color
     * layer. All four color sheets share this one class and differ only by that string.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {
        private String colorType;

        public ColorAdapter(String colorType) {

            this.colorType = colorType;
        }

        @Override
        public int getItemCount() {
            return NasimHelper.colors.length;
        }

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(ColorHolder colorHolder, int i) {
            bindHolder(colorHolder, i);
        }

        public void bindHolder(ColorHolder holder, int position) {
            // Colors are hex strings parsed on each bind, and the swatch tint is the same color a
            // tap applies.
            holder.colorButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(NasimHelper.colors[position])));
        }

        public ColorHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.bridetia.R.layout.items_colors, parent, false);
            return new ColorHolder(view);
        }

        class ColorHolder extends RecyclerView.ViewHolder {
            FloatingActionButton colorButton;

            public ColorHolder(View itemView) {
                super(itemView);
                colorButton = (FloatingActionButton) itemView.findViewById(com.bridetia.R.id.color);

                itemView.setOnClickListener(view -> {
                    View focusedView = getCurrentFocus();
                    switch (colorType) {
                        case "TYPE_TEXT_COLOR":
                            ((ArtTextView) focusedView).setTextColor(Color.parseColor(NasimHelper.colors[getAdapterPosition()]));
                            pushHistory();
                            break;
                        // Only the color changes: the radius and offset set through the shadow
                        // slider are read back from the text and kept.
                        case "TYPE_SHADOW":
                            ((ArtTextView) focusedView).setShadowLayer(((ArtTextView) focusedView).getShadowRadius(),
                                    ((ArtTextView) focusedView).getShadowDx(),
                                    ((ArtTextView) focusedView).getShadowDy(),
                                    Color.parseColor(NasimHelper.colors[getAdapterPosition()]));
                            pushHistory();
                            break;
                        // For a photo the stroke color is the view background, visible through the
                        // padding set by the stroke slider.
                        case "TYPE_STROKE_COLOR":
                            focusedView.setBackgroundColor(Color.parseColor(NasimHelper.colors[getAdapterPosition()]));
                            pushHistory();
                            break;
                        // The fill path pushes history inside addViewToCanvas, so no push of its
                        // own is needed here.
                        default:
                            addColorView(Color.parseColor(NasimHelper.colors[getAdapterPosition()]));
                    }
                });
            }
        }
    }

    /**
     * Lists fontPaths with a preview of each font file. A tap applies that font to the focused
     * text and records its path on the view, which saveProject stores so the font can be reloaded
     * with the project. The list itself changes only when setupFontTabs or unzipFonts refill
     * fontPaths and notify the adapter.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {

        @Override
        public int getItemCount() {
            return fontPaths.size();
        }

        @Override
        public FontHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(FontHolder fontHolder, int i) {
            bindHolder(fontHolder, i);
        }

        public void bindHolder(FontHolder holder, int position) {
            // A Typeface is created from the file on every bind.
            holder.fontPreview.setTypeface(Typeface.createFromFile(fontPaths.get(position)));
            // The preview is a word in Persian script for the fa pack and the word Text for the en
            // pack.
            if (currentFontCategory.equals("TYPE_FONT_FA")) {
                holder.fontPreview.setText("فونت");
            } else {
                holder.fontPreview.setText("Text");
            }
        }

        public FontHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.bridetia.R.layout.items_font, parent, false);
            return new FontHolder(view);
        }


        class FontHolder extends RecyclerView.ViewHolder {

            TextView fontPreview;

            public FontHolder(View itemView) {
                super(itemView);
                fontPreview = (TextView) itemView.findViewById(com.bridetia.R.id.previewFont);

                itemView.setOnClickListener(view -> {
                    // A tap while no text layer is focused does nothing.
                    if (getCurrentFocus() instanceof ArtTextView) {
                        ArtTextView focusedTextView = ((ArtTextView) getCurrentFocus());
                        focusedTextView.setTypeface(Typeface.createFromFile(fontPaths.get(getAdapterPosition())));
                        // The path is stored on the view because a Typeface offers no way back to
                        // the file it came from, and saving needs that file.
                        focusedTextView.setFontPath(fontPaths.get(getAdapterPosition()));
                    }
                });
            }
        }
    }

    /**
     * Rebuilds saved layers in array order, so the first item ends up at the bottom of the stack;
     * types other than the four known strings are skipped. Items are appended to whatever is
     * already on the canvas, and each one pushes its own history entry through addViewToCanvas.
     */
    private void restoreItems(ArtItem[] items) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].getType().equals("TYPE_IMAGE")) {
                bindLoadedImage(items[i]);
            } else if (items[i].getType().equals("TYPE_TEXT")) {
                bindLoadedText(items[i]);
            } else if (items[i].getType().equals("TYPE_STICKER")) {
                bindLoadedSticker(items[i]);
            } else if (items[i].getType().equals("TYPE_COLOR")) {
                bindLoadedColor(items[i]);
            }
        }
    }

    /**
     * A color layer fills the canvas and is not clickable, so touches on it are not taken by the
     * layer itself.
     */
    private void bindLoadedColor(ArtItem item) {
        View colorView = new View(ArtActivity.this);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        colorView.setLayoutParams(p);
        colorView.setBackgroundColor(item.getBackgroundColor());
        colorView.setClickable(false);
        addViewToCanvas(colorView);
    }

    /**
     * Recreates a sticker from the saved size, position, transforms, alpha and lock state,
     * reloading the picture through Glide from the saved image path. The same path goes to
     * setImageCache, which saveProject and cloneView later read back through getImageCache.
     */
    private void bindLoadedSticker(ArtItem item) {
        ArtImageView sticker = new ArtImageView(ArtActivity.this);
        sticker.setSticker(true);
        sticker.setLayoutParams(new FrameLayout.LayoutParams(item.getWidth(), item.getHeight()));
        sticker.setFocusable(true);
        sticker.setClickable(true);
        sticker.requestFocus();
        sticker.setFocusableInTouchMode(true);
        sticker.setX(item.getX());
        sticker.setY(item.getY());
        sticker.setScaleX(item.getScaleX());
        sticker.setScaleY(item.getScaleY());
        sticker.setRotationX(item.getRotationX());
        sticker.setTranslationX(item.getTranslationX());
        sticker.setTranslationY(item.getTranslationY());
        sticker.setRotationY(item.getRotationY());
        sticker.setRotation(item.getRotation());
        sticker.setAlpha(item.getAlpha());
        sticker.setDraggable(item.isDraggable());
        sticker.setDrawingCacheEnabled(true);
        sticker.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Glide.with(ArtActivity.this)
                .load(item.getImageUrl())
                .fitCenter()
                .dontAnimate()
                .into(sticker);
        sticker.setImageCache(item.getImageUrl());
        sticker.setOnTouchListener(this);
        addViewToCanvas(sticker);
    }

    /**
     * Recreates a text layer from an ArtItem: pixel size, text, color, gravity, padding,
     * transforms, font file, lock state, alpha and shadow, with the same background and touch
     * listener new texts get.
     */
    private void bindLoadedText(ArtItem item) {
        ArtTextView artText = new ArtTextView(ArtActivity.this);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        artText.setLayoutParams(p);
        artText.setPadding(item.getPaddingLeft(), item.getPaddingTop(), item.getPaddingRight(), item.getPaddingBottom());
        artText.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTextSize());
        artText.setText(item.getText());
        artText.setTextColor(item.getTextColor());
        artText.setGravity(item.getGravity());
        artText.setClickable(true);
        artText.setFocusable(true);
        artText.requestFocus();
        artText.setFocusableInTouchMode(true);
        artText.setScaleX(item.getScaleX());
        artText.setScaleY(item.getScaleY());
        artText.setTranslationX(item.getTranslationX());
        artText.setTranslationY(item.getTranslationY());
        artText.setX(item.getX());
        artText.setY(item.getY());
        // A null font path means the text kept its default typeface, which is then left as is.
        if (item.getFontPath() != null) artText.setTypeface(Typeface.createFromFile(item.getFontPath()));
        artText.setRotationX(item.getRotationX());
        artText.setRotationY(item.getRotationY());
        artText.setRotation(item.getRotation());
        artText.setDraggable(item.isDraggable());
        artText.setAlpha(item.getAlpha());
        artText.setFontPath(item.getFontPath());
        // Shadow values are restored only above API 15 because TextView's shadow getters, which
        // saving and the shadow tool use, appear in API 16.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            artText.setShadowLayer(item.getShadowRadius(), item.getShadowDx(), item.getShadowDy(), item.getShadowColor());
        }
        artText.setOnTouchListener(this);
        artText.setBackgroundResource(R.drawable.art_text_background);
        addViewToCanvas(artText);
    }

    /**
     * Same rebuild as for stickers but as a photo layer, whose saved gravity is also passed into
     * its layout params.
     */
    private void bindLoadedImage(ArtItem item) {
        ArtImageView imageView = new ArtImageView(ArtActivity.this);
        imageView.setSticker(false);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(item.getWidth(), item.getHeight(), item.getGravity()));
        imageView.setFocusable(true);
        imageView.setClickable(true);
        imageView.requestFocus();
        imageView.setFocusableInTouchMode(true);
        imageView.setX(item.getX());
        imageView.setY(item.getY());
        imageView.setScaleX(item.getScaleX());
        imageView.setScaleY(item.getScaleY());
        imageView.setRotationX(item.getRotationX());
        imageView.setTranslationX(item.getTranslationX());
        imageView.setTranslationY(item.getTranslationY());
        imageView.setRotationY(item.getRotationY());
        imageView.setRotation(item.getRotation());
        imageView.setAlpha(item.getAlpha());
        imageView.setDraggable(item.isDraggable());
        imageView.setDrawingCacheEnabled(true);
        imageView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Glide.with(this)
                .load(item.getImageUrl())
                .fitCenter()
                .dontAnimate()
                .into(imageView);
        imageView.setImageCache(item.getImageUrl());
        imageView.setOnTouchListener(this);
        addViewToCanvas(imageView);
    }

    /**
     * Common path for adding a layer: it swaps the start screen for the editor, appends the view
     * as the top-most child and records a history entry. Both branches append to the same canvas,
     * so photos and stickers stack by insertion order alike.
     */
    private void addViewToCanvas(View view) {
        initialLayout.setVisibility(View.GONE);
        artParent.setVisibility(View.VISIBLE);
        if (view instanceof ArtImageView && !((ArtImageView) view).isSticker()) {
            getArtCanvas().addView(view);
        } else {
            getArtCanvas().addView(view);
        }
        pushHistory();
    }

    /**
     * Makes a separate copy of one canvas layer for history snapshots, duplicate and
     * bring-to-front. Text and image layers get new views with the same text or picture,
     * transforms, alpha, lock state and touch listener; any other view is treated as a color layer
     * whose background is a ColorDrawable. A null input gives null. Image clones reload their
     * picture through Glide from the image cache, so it shows once that load completes.
     */
    private View cloneView(View originalView) {
        View clonedView = null;
        if (originalView != null) {
            if (originalView instanceof ArtTextView) {
                ArtTextView originalTextView = ((ArtTextView) originalView);
                clonedView = new ArtTextView(ArtActivity.this);
                clonedView.setLayoutParams(originalTextView.getLayoutParams());
                // Padding is reset to 4 dp rather than copied, the value addTextView gives new
                // texts; the text colors are then copied as the whole ColorStateList, so every
                // state color carries over, not just the current one.
                clonedView.setPadding(NasimHelper.dpToPx(4), NasimHelper.dpToPx(4), NasimHelper.dpToPx(4), NasimHelper.dpToPx(4));
                ((ArtTextView) clonedView).setFontStyle(originalTextView.getFontStyle());
                ((TextView) clonedView).setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextView.getTextSize());
                ((TextView) clonedView).setText(originalTextView.getText().toString());
                ((TextView) clonedView).setTextColor(originalTextView.getTextColors());
                ((TextView) clonedView).setGravity(originalTextView.getGravity());
                clonedView.setClickable(true);
                clonedView.setFocusable(true);
                clonedView.requestFocus();
                clonedView.setFocusableInTouchMode(true);
                clonedView.setScaleX(originalTextView.getScaleX());
                clonedView.setScaleY(originalTextView.getScaleY());
                clonedView.setTranslationX(originalTextView.getTranslationX());
                clonedView.setTranslationY(originalTextView.getTranslationY());
                clonedView.setX(originalTextView.getX());
                clonedView.setY(originalTextView.getY());
                ((TextView) clonedView).setTypeface(((TextView) originalTextView).getTypeface());
                clonedView.setRotationX(originalTextView.getRotationX());
                clonedView.setRotationY(originalTextView.getRotationY());
                clonedView.setRotation(originalTextView.getRotation());
                ((ArtTextView) clonedView).setDraggable(originalTextView.isDraggable());
                clonedView.setAlpha(originalTextView.getAlpha());
                ((ArtTextView) clonedView).setFontPath(((ArtTextView) originalTextView).getFontPath());
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    ((TextView) clonedView).setShadowLayer(((TextView) originalTextView).getShadowRadius(),
                            ((TextView) originalTextView).getShadowDx(),
                            ((TextView) originalTextView).getShadowDy(),
                            ((TextView) originalTextView).getShadowColor());
                }
                clonedView.setOnTouchListener(this);
                clonedView.setBackgroundResource(R.drawable.art_text_background);
            } else if (originalView instanceof ArtImageView) {
                ArtImageView clonedImageView = new ArtImageView(ArtActivity.this);
                ArtImageView originalImageView = ((ArtImageView) originalView);
                if (originalImageView.isSticker()) {
                    clonedImageView.setSticker(true);
                } else {
                    clonedImageView.setSticker(false);
                }
                clonedImageView.setLayoutParams(originalImageView.getLayoutParams());
                clonedImageView.setFocusable(true);
                clonedImageView.setClickable(true);
                clonedImageView.requestFocus();
                clonedImageView.setFocusableInTouchMode(true);
                clonedImageView.setX(originalImageView.getX());
                clonedImageView.setY(originalImageView.getY());
                clonedImageView.setScaleX(originalImageView.getScaleX());
                clonedImageView.setScaleY(originalImageView.getScaleY());
                clonedImageView.setRotationX(originalImageView.getRotationX());
                clonedImageView.setTranslationX(originalImageView.getTranslationX());
                clonedImageView.setTranslationY(originalImageView.getTranslationY());
                clonedImageView.setRotationY(originalImageView.getRotationY());
                clonedImageView.setRotation(originalImageView.getRotation());
                clonedImageView.setAlpha(originalImageView.getAlpha());
                clonedImageView.setScaleType(originalImageView.getScaleType());
                clonedImageView.setDraggable(originalImageView.isDraggable());
                clonedImageView.setDrawingCacheEnabled(true);
                clonedImageView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                Glide.with(ArtActivity.this)
                        .load(originalImageView.getImageCache())
                        .fitCenter()
                        .dontAnimate()
                        .into(clonedImageView);
                clonedImageView.setImageCache(originalImageView.getImageCache());
                clonedImageView.setOnTouchListener(this);
                clonedView = clonedImageView;
            } else {
                // The cast holds for views made by addColorView and bindLoadedColor, whose
                // background is a plain color.
                View clonedColor = new View(ArtActivity.this);
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams
                        (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                clonedColor.setLayoutParams(p);
                clonedColor.setBackgroundColor(((ColorDrawable) originalView.getBackground()).getColor());
                clonedColor.setClickable(false);
                clonedView = clonedColor;
            }
        }
        return clonedView;
    }

    /**
     * Turns the canvas into a ProjectModel row. Each text or image child becomes an ArtItem, image
     * pictures are written to temp PNGs whose paths go into the items, and the list is stored as
     * Gson JSON next to a base64 JPEG preview; color layers are not turned into items. It runs in
     * SaveProjectTask's background step and reads canvasCapture, which that task's onPreExecute
     * fills on the UI thread first. Any exception makes it return false.
     */
    private boolean saveProject(String projectName) {
        boolean saved;
        try {
            List<ArtItem> childItems = new ArrayList<ArtItem>();
            for (int i = 0; i < getArtCanvas().getChildCount(); i++) {

                if (getArtCanvas().getChildAt(i) instanceof ArtTextView) {
                    ArtTextView artTextView = ((ArtTextView) getArtCanvas().getChildAt(i));
                    childItems.add(new ArtItem(
                            artTextView.getWidth(),
                            artTextView.getHeight(),
                            "TYPE_TEXT",
                            artTextView.getGravity(),
                            artTextView.getX(),
                            artTextView.getY(),
                            artTextView.getRotation(),
                            artTextView.getRotationX(),
                            artTextView.getRotationY(),
                            artTextView.getPaddingRight(),
                            artTextView.getPaddingTop(),
                            artTextView.getPaddingLeft(),
                            artTextView.getPaddingBottom(),
                            artTextView.getFontPath(),
                            artTextView.getTextSize(),
                            artTextView.getCurrentTextColor(),
                            artTextView.getText().toString(),
                            artTextView.getScaleX(),
                            artTextView.getScaleY(),
                            artTextView.getTranslationX(),
                            artTextView.getTranslationY(),
                            artTextView.getAlpha(),
                            artTextView.isDraggable(),
                            artTextView.getShadowRadius(),
                            artTextView.getShadowDx(),
                            artTextView.getShadowDy(),
                            artTextView.getShadowColor()));
                } else if (getArtCanvas().getChildAt(i) instanceof ArtImageView) {
                    ArtImageView artImageView = ((ArtImageView) getArtCanvas().getChildAt(i));
                    // isSticker picks TYPE_STICKER or TYPE_IMAGE, which later routes the item to
                    // bindLoadedSticker or bindLoadedImage.
                    childItems.add(new ArtItem(
                            artImageView.getWidth(),
                            artImageView.getHeight(),
                            (artImageView.isSticker()) ? "TYPE_STICKER" : "TYPE_IMAGE",
                            artImageView.getX(),
                            artImageView.getY(),
                            artImageView.getRotation(),
                            artImageView.getRotationX(),
                            artImageView.getRotationY(),
                            artImageView.getPaddingRight(),
                            artImageView.getPaddingTop(),
                            artImageView.getPaddingLeft(),
                            artImageView.getPaddingBottom(),
                            artImageView.getScaleX(),
                            artImageView.getScaleY(),
                            artImageView.getTranslationX(),
                            artImageView.getTranslationY(),
                            artImageView.getAlpha(),
                            artImageView.isDraggable(),
                            0,
                            saveTempPng(artImageView.getImageCache())));
                }
            }

            // The capture was taken at twice the canvas size by captureView.
            Bitmap projectBitmap = canvasCapture;
            ByteArrayOutputStream projectPreview = new ByteArrayOutputStream();
            //preview thumbnails are 300xPROPORTIONAL_H
            int previewWidth = 300;
            // The preview keeps the capture's aspect ratio: a 1080×1920 capture gives 1920 × 300 /
            // 1080 = 533.3, truncated to 533, so scaleBitmap is asked for 300×533.
            int previewHeight = (int) ((float) (projectBitmap.getHeight() * previewWidth) / projectBitmap.getWidth());
            projectBitmap = NasimHelper.scaleBitmap(projectBitmap, previewWidth, previewHeight);
            projectBitmap.compress(Bitmap.CompressFormat.JPEG, 95, projectPreview);
            // Base64 turns the JPEG bytes into a string the model stores next to the JSON.
            String previewString = Base64.encodeToString(projectPreview.toByteArray(), Base64.DEFAULT);
            String json = new Gson().toJson(childItems);
            ProjectModel pm = new ProjectModel();
            pm.setProjectName(projectName);
            pm.setProjectObjects(json);
            pm.setProjectPreview(previewString);
            pm.save();

            saved = true;

        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
            saved = false;
        }
        return saved;
    }

    /**
     * Starts downloading the fa or en font pack into downloadFile while a dialog shows the
     * percentage. When the listener reports done it closes the dialog and hands the zip to
     * unzipFonts with the same type; on failure it closes the dialog and shows a toast. The
     * ApiClient stays in fileDownloader so the dialog's cancel button can stop it.
     */
    private void downloadFonts(String fontType) {
        if (fontType.equals("TYPE_FONT_FA")) {
            downloadFile = new File(NasimHelper.getOrCreateAppDir("/Nasim/fonts/"), "fa.zip");
        } else {
            downloadFile = new File(NasimHelper.getOrCreateAppDir("/Nasim/fonts/"), "en.zip");
        }
        Dialog dialog = createDownloadDialog();
        dialog.show();
        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.download_progress);
        ProgressListener mListener = new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                // The percent is computed in long before the cast: 512000 of 1024000 bytes gives
                // 51200000 / 1024000 = 50.
                int progress = (int) (100 * bytesRead / contentLength);
                progressBar.setProgress(progress);
                if (done) {
                    dialog.dismiss();
                    // unzipFonts reads both the zip and the type, so they must still describe this
                    // download when it completes.
                    unzipFonts(downloadFile, fontType);
                }
            }

            @Override
            public void onFailure() {
                dialog.dismiss();
                NasimHelper.showToast(ArtActivity.this, "دانلود انجام نشد!");
            }
        };

        fileDownloader = new ApiClient(mListener);
        // The same type test chooses the remote pack, so the local zip name and the pack
        // downloaded into it agree.
        fileDownloader.download(ApiModule.url((fontType.equals("TYPE_FONT_FA"))
                        ? "https://downloads.example/android/fonts/fa.zip" : "https://downloads.example/android/fonts/en.zip"),
                downloadFile);
    }

    /**
     * Lists the top-level font files of the fa or en folder, keeping names that end in .ttf, .otf,
     * .TTF or .OTF; mixed-case endings such as .Ttf and files inside subfolders are not listed.
     * The order is that of File.listFiles, which is not sorted.
     */
    private ArrayList<String> listFontPaths(String fontType) {
        ArrayList<String> paths = new ArrayList<String>();
        File dir;
        if (fontType.equals("TYPE_FONT_FA")) {
            dir = new File(NasimHelper.getOrCreateAppDir("/Nasim/fonts/") + "/fa/");
        } else {
            dir = new File(NasimHelper.getOrCreateAppDir("/Nasim/fonts/") + "/en/");
        }
        File[] files = dir.listFiles();
        if (files == null) // the pack held no font, so its folder was never made
            return paths;
        for (int i = 0; i < files.length; ++i) {
            if (files[i].getAbsolutePath().endsWith(".ttf")
                    || files[i].getAbsolutePath().endsWith(".otf")
                    || files[i].getAbsolutePath().endsWith(".TTF")
                    || files[i].getAbsolutePath().endsWith(".OTF")) {
                paths.add(files[i].getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * Steps back one snapshot. With historyIndex n it drops to n - 1 and shows a copy of the
     * snapshot tagged n - 2, and when that reaches 0 it shows a new empty canvas instead. After
     * three pushes (tags 0, 1, 2, index 3) undo shows snapshot 1, again shows snapshot 0, and
     * again shows the empty canvas with index 0. The list is left untouched, so redo can walk
     * forward again.
     */
    private void undo() {
        // Entry at index 0 is allowed: it goes to -1, shows the empty canvas, and is reset to 0
        // below with the undo icon greyed.
        if (historyStates.size() > 0 && historyIndex >= 0) {
            // Focus moves to the canvas first, off the layer that is about to be removed, and all
            // sheets close since they refer to that layer.
            getArtCanvas().requestFocus();
            hideAllSheets();
            historyIndex--;
            if (historyIndex > 0) {
                // Searches from the newest entry for the snapshot tagged historyIndex - 1.
                for (int historyStateLup = historyStates.size() - 1; historyStateLup >= 0;
                     historyStateLup--) {
                    if (historyStates.get(historyStateLup).getIndex() == historyIndex - 1) {
                        // The current canvas is removed before the copy is added; getArtCanvas
                        // reads artParent's first child, so the copy has to end up in that place.
                        artParent.removeView(getArtCanvas());
                        artParent.addView(copyLayout(historyStates.get(historyStateLup).getLayout()));
                        break;
                    }
                }
            } else {
                // The empty canvas gets full-size params and a click listener that hides all
                // sheets.
                FrameLayout layout = new FrameLayout(ArtActivity.this);
                FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layout.setLayoutParams(layoutParam);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideAllSheets();
                    }
                });
                artParent.removeView(getArtCanvas());
                artParent.addView(layout);
            }

            // Only an undo from index 0 gets here; nothing older remains, so the undo icon turns
            // grey.
            if (historyIndex < 0) {
                undoIcon.setTextColor(ContextCompat.getColor(ArtActivity.this, R.color.silver));
                historyIndex = 0; // Revert back to 0
            }
            // After any undo there is something to redo, so the redo icon is shown active.
            redoIcon.setTextColor(ContextCompat.getColor(ArtActivity.this, R.color.softBlack));
        }

    }

    /**
     * Re-applies the snapshot tagged with the current historyIndex and then advances the index;
     * once the index passes the last tag it is clamped to the list size and the redo icon turns
     * grey. From index 1, showing snapshot 0, redo shows snapshot 1 and sets the index to 2.
     */
    private void redo() {
        if (historyStates.size() > 0 && historyIndex < historyStates.size()) {
            getArtCanvas().requestFocus();
            hideAllSheets();
            for (int historyStateLup = historyStates.size() - 1; historyStateLup >= 0;
                 historyStateLup--) {
                if (historyStates.get(historyStateLup).getIndex() == historyIndex) {
                    artParent.removeView(getArtCanvas());
                    artParent.addView(copyLayout(historyStates.get(historyStateLup).getLayout()));
                    break;
                }

            }
            historyIndex++;
            // The index equals the list size once the newest snapshot is on screen, and the entry
            // condition above then blocks further redo.
            if (historyIndex > historyStates.size() - 1) {
                redoIcon.setTextColor(ContextCompat.getColor(ArtActivity.this, R.color.silver));
                historyIndex = historyStates.size(); // Revert back to max index
            }
            undoIcon.setTextColor(ContextCompat.getColor(ArtActivity.this, R.color.softBlack));
        }
    }

    /**
     * Records the current canvas as the snapshot tagged historyIndex. Entries tagged at or above
     * the index are dropped first, which discards whatever could still be redone: with tags 0..4
     * and index 2 after two undos, tags 2..4 go, the new entry is tagged 2 and the index becomes
     * 3. The stored layout is a copy made by copyLayout, never the live canvas.
     */
    private void pushHistory() {
        for (Iterator<HistoryState> iterator = historyStates.iterator(); iterator.hasNext(); ) {
            HistoryState historyState = iterator.next();
            if (historyState.getIndex() >= historyIndex) {
                iterator.remove();
            }
        }

        HistoryState historyState = new HistoryState();
        historyState.setIndex(historyIndex);
        historyState.setLayout(copyLayout(getArtCanvas()));
        historyStates.add(historyStates.size(), historyState);

        historyIndex++;

        // A push always leaves something to undo and nothing to redo, which the two icon colors
        // show.
        undoIcon.setTextColor(ContextCompat.getColor(ArtActivity.this, R.color.softBlack));
        redoIcon.setTextColor(ContextCompat.getColor(ArtActivity.this, R.color.silver));

    }

    /**
     * The canvas is whatever view sits first in artParent; undo and redo replace it, so callers
     * fetch it anew each time rather than keep a reference.
     */
    private FrameLayout getArtCanvas() {
        return (FrameLayout) artParent.getChildAt(0);
    }

    /**
     * Offers two saves: an image for the gallery through SaveWallpaperTask, or a named project
     * through showSaveProjectDialog.
     */
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(ArtActivity.this, com.bridetia.R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_art);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.save_to_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SaveWallpaperTask().execute();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.save_project).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSaveProjectDialog();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Asks for a project name and opens the keyboard once the field is ready. An empty name shows
     * a toast and keeps the dialog open; otherwise the keyboard is hidden and SaveProjectTask runs
     * with the name.
     */
    private void showSaveProjectDialog() {
        final Dialog dialog = new Dialog(ArtActivity.this, com.bridetia.R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_project);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final EditText projectName = (EditText) dialog.findViewById(R.id.edit_tx);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (projectName.getText().toString().isEmpty()) {
                    NasimHelper.showToast(ArtActivity.this, "یه اسم برای پروژه بنویس");
                } else {
                    imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
                    new SaveProjectTask().execute(projectName.getText().toString());
                    dialog.dismiss();
                }
            }
        });
        // Posting waits until the field is attached, so it can take focus and receive the
        // keyboard.
        projectName.post(new Runnable() {
            @Override
            public void run() {
                projectName.requestFocus();
                imm.showSoftInput(projectName, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    /**
     * Hides all twelve tool sheets and slides the filter strip down to its 120 dp offset over 120
     * ms; onBackPressed and onTouch treat translation 0 as the strip being shown.
     */
    private void hideAllSheets() {
        rotateSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        fontSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        textSizeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        textColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        textShadowSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        textAlphaSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        imageStrokeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        fillColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        appsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        filterLayout.animate().setDuration(120).translationY(NasimHelper.dpToPx(120)).start();
    }

    /**
     * Writes canvasCapture, trimmed to its visible area, as a PNG at outputPath and returns
     * whether opening, writing and closing all worked. A capture with no visible pixel makes the
     * crop return null, the compress call then throws inside the try, and the result stays false.
     */
    private boolean saveWallpaperToFile() {
        FileOutputStream wallpaperStream = null;
        boolean result = false;
        Bitmap wallpaperBitmap = canvasCapture;
        wallpaperBitmap = cropTransparentEdges(wallpaperBitmap);
        try {
            wallpaperStream = new FileOutputStream(outputPath);
            wallpaperBitmap.compress(Bitmap.CompressFormat.PNG, 99, wallpaperStream);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (wallpaperStream != null) {
                try {
                    wallpaperStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Confirms leaving; the exit button closes the editor without saving anything.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(ArtActivity.this, com.bridetia.R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_cancel_art);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Finds the frame views and wires the top bar: back opens the exit dialog, save opens the save
     * dialog, import opens the project picker for request 9547, lock toggles whether the focused
     * text or image can be dragged, and undo and redo step through history.
     */
    private void bindViews() {
        filterLayout = (FrameLayout) findViewById(R.id.layout_filter);
        artParent = (FrameLayout) findViewById(R.id.art_parent);
        artFrame = (FrameLayout) findViewById(R.id.art_frame);
        artFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAllSheets();
            }
        });
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAllSheets();
                showExitDialog();
            }
        });
        findViewById(R.id.saveArt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A canvas with no layers shows a toast instead of the save dialog.
                if (getArtCanvas().getChildCount() > 0) {
                    hideAllSheets();
                    getArtCanvas().requestFocus();
                    showSaveDialog();
                } else {
                    NasimHelper.showToast(ArtActivity.this, "  \\_((~_~))_/  ");
                }
            }
        });
        initialLayout = findViewById(com.bridetia.R.id.initial_layout);
        importProjectButton = findViewById(com.bridetia.R.id.import_project);
        importProjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ArtActivity.this, SelectProjectActivity.class);
                startActivityForResult(intent, 9547);
            }
        });
        lockIcon = (IconTextView) findViewById(R.id.ic_lock);
        lockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getCurrentFocus() instanceof ArtTextView) {
                    ArtTextView focusedTextView = ((ArtTextView) getCurrentFocus());
                    // The icon shows the state after the tap: a closed lock once dragging is
                    // turned off, an open lock once it is turned back on.
                    if (focusedTextView.isDraggable()) {
                        lockIcon.setText("{mdi-lock}");
                        focusedTextView.setDraggable(false);
                    } else {
                        lockIcon.setText("{mdi-lock-open}");
                        focusedTextView.setDraggable(true);
                    }
                } else if (getCurrentFocus() instanceof ArtImageView) {
                    ArtImageView focusedImage = (ArtImageView) getCurrentFocus();
                    if (focusedImage.isDraggable()) {
                        lockIcon.setText("{mdi-lock}");
                        focusedImage.setDraggable(false);
                    } else {
                        lockIcon.setText("{mdi-lock-open}");
                        focusedImage.setDraggable(true);
                    }
                }
            }
        });
        undoIcon = (IconTextView) findViewById(R.id.undo);
        undoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undo();
            }
        });
        redoIcon = (IconTextView) findViewById(R.id.redo);
        redoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redo();
            }
        });
    }

    /**
     * Builds the two font tabs, tab 0 for the TYPE_FONT_EN pack and tab 1 for TYPE_FONT_FA, and
     * shows either the pack's font list or the no-font view with its download button. It needs
     * fontsRecycler to have its adapter and fontSheetView to be set, which is why setupRecyclers
     * calls it from its delayed runnable, after onCreate has run setupSheets.
     */
    private void setupFontTabs() {
        noFontView = findViewById(R.id.no_font);
        downloadFontsButton = findViewById(R.id.download_fonts);
        fontTabLayout = (TabLayout) fontSheetView.findViewById(R.id.tabs);
        fontTabLayout.addTab(fontTabLayout.newTab().setText(" لاتین "));
        fontTabLayout.addTab(fontTabLayout.newTab().setText(" فارسی "));
        // Tab 1 is selected before the listener is attached, so this first selection does not fire
        // it; the block further down loads the initial list instead.
        fontTabLayout.getTabAt(1).select();
        fontTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 reloads the en pack and any other tab the fa pack; a pack not yet
                // installed swaps the list for the no-font view.
                if (tab.getPosition() == 0) {
                    if (NasimHelper.areFontsInstalled("TYPE_FONT_EN")) {
                        fontPaths.clear();
                        fontPaths.addAll(listFontPaths("TYPE_FONT_EN"));
                        currentFontCategory = "TYPE_FONT_EN";
                        fontsRecycler.getAdapter().notifyDataSetChanged();
                        fontsRecycler.getAdapter().notifyItemRangeChanged(0, fontPaths.size());
                        fontsRecycler.setVisibility(View.VISIBLE);
                        noFontView.setVisibility(View.GONE);
                    } else {
                        fontsRecycler.setVisibility(View.INVISIBLE);
                        noFontView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (NasimHelper.areFontsInstalled("TYPE_FONT_FA")) {
                        noFontView.setVisibility(View.GONE);
                        fontPaths.clear();
                        fontPaths.addAll(listFontPaths("TYPE_FONT_FA"));
                        currentFontCategory = "TYPE_FONT_FA";
                        fontsRecycler.getAdapter().notifyDataSetChanged();
                        fontsRecycler.getAdapter().notifyItemRangeChanged(0, fontPaths.size());
                        fontsRecycler.setVisibility(View.VISIBLE);
                    } else {
                        noFontView.setVisibility(View.VISIBLE);
                        fontsRecycler.setVisibility(View.INVISIBLE);
                    }
                }
                // Hiding the sheet and expanding it after 200 ms re-opens it with the new content.
                fontSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fontSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }, 200);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Initial content for the preselected fa tab, the same steps the listener runs for tab 1.
        if (NasimHelper.areFontsInstalled("TYPE_FONT_FA")) {
            this.noFontView.setVisibility(View.GONE);
            this.fontPaths.clear();
            this.fontPaths.addAll(this.listFontPaths("TYPE_FONT_FA"));
            this.currentFontCategory = "TYPE_FONT_FA";
            this.fontsRecycler.getAdapter().notifyDataSetChanged();
            this.fontsRecycler.getAdapter().notifyItemRangeChanged(0, this.fontPaths.size());
            this.fontsRecycler.setVisibility(View.VISIBLE);
        } else {
            this.noFontView.setVisibility(View.VISIBLE);
            this.fontsRecycler.setVisibility(View.INVISIBLE);
        }
        this.downloadFontsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                // The selected tab decides which pack is downloaded; the sheet is hidden while the
                // download dialog shows.
                ArtActivity.this.downloadFonts((fontTabLayout.getSelectedTabPosition() == 0) ? "TYPE_FONT_EN" : "TYPE_FONT_FA");
            }
        });
        NasimHelper.applyBoldTabFont(this, fontSheetView);
    }

    /**
     * Gives each tool strip a horizontal LinearLayoutManager with reverseLayout on, so item 0 sits
     * at the end side and the list runs back from there. Only the add-tools strip gets its adapter
     * at once; the others, including the four color lists that differ only by colorType, get
     * theirs 200 ms later together with setupFontTabs. The filter strip gets an adapter only when
     * the filter tool is chosen.
     */
    private void setupRecyclers() {
        toolsRecycler = (RecyclerView) findViewById(com.bridetia.R.id.rv_tools);
        toolsRecycler.setNestedScrollingEnabled(false);
        toolsRecycler.setLayoutManager(new LinearLayoutManager(ArtActivity.this,
                LinearLayoutManager.HORIZONTAL, true));
        toolsRecycler.setAdapter(new AddArtAdapter());

        textToolsRecycler = (RecyclerView) findViewById(com.bridetia.R.id.rv_tools_text);
        textToolsRecycler.setNestedScrollingEnabled(false);
        textToolsRecycler.setLayoutManager(new LinearLayoutManager(ArtActivity.this,
                LinearLayoutManager.HORIZONTAL, true));

        imageToolsRecycler = (RecyclerView) findViewById(com.bridetia.R.id.rv_tools_image);
        imageToolsRecycler.setNestedScrollingEnabled(false);
        imageToolsRecycler.setLayoutManager(new LinearLayoutManager(ArtActivity.this,
                LinearLayoutManager.HORIZONTAL, true));

        stickerToolsRecycler = (RecyclerView) findViewById(com.bridetia.R.id.rv_tools_sticker);
        stickerToolsRecycler.setNestedScrollingEnabled(false);
        stickerToolsRecycler.setLayoutManager(new LinearLayoutManager(ArtActivity.this,
                LinearLayoutManager.HORIZONTAL, true));

        filtersRecycler = (RecyclerView) findViewById(com.bridetia.R.id.rv_filters);
        filtersRecycler.setNestedScrollingEnabled(false);
        filtersRecycler.setHasFixedSize(true);
        filtersRecycler.setLayoutManager(new LinearLayoutManager(ArtActivity.this,
                LinearLayoutManager.HORIZONTAL, true));

        appsRecycler = (RecyclerView) findViewById(com.bridetia.R.id.rv_list_apps);
        appsRecycler.setNestedScrollingEnabled(false);
        appsRecycler.setLayoutManager(new LinearLayoutManager(ArtActivity.this, LinearLayoutManager.HORIZONTAL, true));
        appProgressWheel = (ProgressWheel) findViewById(R.id.app_progressbar);

        colorsRecycler = (RecyclerView) findViewById(com.bridetia.R.id.rv_colors);
        colorsRecycler.setNestedScrollingEnabled(false);
        colorsRecycler.setLayoutManager(new LinearLayoutManager(ArtActivity.this,
                LinearLayoutManager.HORIZONTAL, true));

        shadowColorsRecycler = (RecyclerView) findViewById(com.bridetia.R.id.rv_shadow_colors);
        shadowColorsRecycler.setNestedScrollingEnabled(false);
        shadowColorsRecycler.setLayoutManager(new LinearLayoutManager(ArtActivity.this,
                LinearLayoutManager.HORIZONTAL, true));

        strokeColorsRecycler = (RecyclerView) findViewById(com.bridetia.R.id.rv_stroke_colors);
        strokeColorsRecycler.setNestedScrollingEnabled(false);
        strokeColorsRecycler.setLayoutManager(new LinearLayoutManager(ArtActivity.this,
                LinearLayoutManager.HORIZONTAL, true));

        fillColorsRecycler = (RecyclerView) findViewById(com.bridetia.R.id.rv_fill_colors);
        fillColorsRecycler.setNestedScrollingEnabled(false);
        fillColorsRecycler.setLayoutManager(new LinearLayoutManager(ArtActivity.this,
                LinearLayoutManager.HORIZONTAL, true));

        fontsRecycler = (RecyclerView) findViewById(com.bridetia.R.id.rv_fonts);
        fontsRecycler.setNestedScrollingEnabled(false);
        fontsRecycler.setLayoutManager(new LinearLayoutManager(ArtActivity.this,
                LinearLayoutManager.HORIZONTAL, true));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                textToolsRecycler.setAdapter(new TextToolAdapter());
                imageToolsRecycler.setAdapter(new ImageToolAdapter());
                stickerToolsRecycler.setAdapter(new ArtToolAdapter());
                appsRecycler.setAdapter(new AppListAdapter());
                fontsRecycler.setAdapter(new FontAdapter());
                setupFontTabs();

                colorsRecycler.setAdapter(new ColorAdapter("TYPE_TEXT_COLOR"));
                shadowColorsRecycler.setAdapter(new ColorAdapter("TYPE_SHADOW"));
                strokeColorsRecycler.setAdapter(new ColorAdapter("TYPE_STROKE_COLOR"));
                fillColorsRecycler.setAdapter(new ColorAdapter("TYPE_FILL_COLOR"));
            }
        }, 200);
    }

    /**
     * Binds each bottom sheet's behavior, starts it hidden and wires its hide button. The filter
     * strip is a plain layout moved by translation, so its hide button slides it 120 dp down
     * instead.
     */
    private void setupSheets() {
        CoordinatorLayout rootView = (CoordinatorLayout) findViewById(R.id.cl);
        View textSheetView = rootView.findViewById(R.id.bottom_sheet_text);
        textSheet = BottomSheetBehavior.from(textSheetView);
        textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        textHideButton = findViewById(R.id.hide_text_tools);
        textHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        View imageSheetView = rootView.findViewById(R.id.bottom_sheet_image);
        imageSheet = BottomSheetBehavior.from(imageSheetView);
        imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        imageHideButton = findViewById(R.id.hide_image_tools);
        imageHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        View stickerSheetView = rootView.findViewById(R.id.bottom_sheet_sticker);
        stickerSheet = BottomSheetBehavior.from(stickerSheetView);
        stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        stickerHideButton = findViewById(R.id.hide_sticker_tools);
        stickerHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        View appsSheetView = rootView.findViewById(R.id.bottom_sheet_apps);
        appsSheet = BottomSheetBehavior.from(appsSheetView);
        appsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        appsHideButton = findViewById(R.id.hide_list_apps);
        appsHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        View colorPickerSheetView = rootView.findViewById(R.id.bottom_sheet_text_color_picker);
        textColorSheet = BottomSheetBehavior.from(colorPickerSheetView);
        textColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        colorPickerHideButton = findViewById(R.id.hide_color_picker);
        colorPickerHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        View textSizeSheetview = rootView.findViewById(R.id.bottom_sheet_text_size);
        textSizeSheet = BottomSheetBehavior.from(textSizeSheetview);
        textSizeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        textSizeHideButton = findViewById(R.id.hide_text_size);
        textSizeHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textSizeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        View textAlphaSheetView = rootView.findViewById(R.id.bottom_sheet_text_alpha);
        textAlphaSheet = BottomSheetBehavior.from(textAlphaSheetView);
        textAlphaSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        textAlphaHideButton = findViewById(R.id.hide_text_alpha);
        textAlphaHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textAlphaSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        View rotateImageSheetView = rootView.findViewById(R.id.bottom_sheet_rotate);
        rotateSheet = BottomSheetBehavior.from(rotateImageSheetView);
        rotateSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        rotateHideButton = findViewById(R.id.hide_rotate);
        rotateHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        View textShadowSheetView = rootView.findViewById(R.id.bottom_sheet_text_shadow);
        textShadowSheet = BottomSheetBehavior.from(textShadowSheetView);
        textShadowSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        textShadowHideButton = findViewById(R.id.hide_text_shadow);
        textShadowHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textShadowSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        View imageStrokeSheetView = rootView.findViewById(R.id.bottom_sheet_image_stroke);
        imageStrokeSheet = BottomSheetBehavior.from(imageStrokeSheetView);
        imageStrokeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        imageStrokeHideButton = findViewById(R.id.hide_image_stroke);
        imageStrokeHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageStrokeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        View textFillSheetView = rootView.findViewById(R.id.bottom_sheet_fill_color);
        fillColorSheet = BottomSheetBehavior.from(textFillSheetView);
        fillColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        fillColorHideButton = findViewById(R.id.hide_fill_color);
        fillColorHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fillColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        fontSheetView = rootView.findViewById(R.id.bottom_sheet_font);
        fontSheet = BottomSheetBehavior.from(fontSheetView);
        fontSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        fontHideButton = findViewById(R.id.hide_font);
        fontHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        filtersHideButton = findViewById(R.id.hide_filters);
        filtersHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterLayout.animate().setDuration(100).translationY(NasimHelper.dpToPx(120)).start();
            }
        });
    }

    /**
     * Draws the view into a bitmap the size of the canvas and passes twice that size to
     * scaleBitmap, so a 540×960 canvas yields 1080×1920. It lays out and draws live views, so the
     * save tasks call it in onPreExecute on the UI thread. The bitmap size comes from the canvas
     * whatever view is passed.
     */
    public Bitmap captureView(View view) {
        /*
         Create a bitmap in the size of the canvas.
        */
        Bitmap bitmap = Bitmap.createBitmap
                (getArtCanvas().getWidth(), getArtCanvas().getHeight(), Bitmap.Config.ARGB_8888);
        //The canvas is on that bitmap to draw things.
        Canvas canvas = new Canvas(bitmap);

        // Re-applying the view's current bounds lays it out where it already is before drawing; no
        // new measure is done.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);

        return NasimHelper.scaleBitmap(bitmap, getArtCanvas().getWidth() * 2, getArtCanvas().getHeight() * 2); //scale to twice the canvas size
    }

    /**
     * Adds an app icon as a 50 dp sticker, keeping the drawable itself as its image cache since
     * there is no file or URL to reload it from, and switches to the sticker tools.
     */
    public void addStickerFromDrawable(Drawable stickerDrawable) {
        ArtImageView sticker = new ArtImageView(ArtActivity.this);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(NasimHelper.dpToPx(50), NasimHelper.dpToPx(50));
        sticker.setLayoutParams(p);
        sticker.setFocusable(true);
        sticker.setClickable(true);
        sticker.setSticker(true);
        sticker.setFocusableInTouchMode(true);
        sticker.setOnTouchListener(this);
        sticker.setImageDrawable(stickerDrawable);
        sticker.setImageCache(stickerDrawable);
        sticker.requestFocus();
        sticker.setDrawingCacheEnabled(true);
        sticker.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        stickerSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        addViewToCanvas(sticker);
    }

    /**
     * Keeps apps with neither the system flag nor the updated-system flag; either flag alone
     * excludes an app, so preinstalled apps that were updated are left out as well.
     */
    boolean isUserApp(ApplicationInfo ai) {
        int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        return (ai.flags & mask) == 0;
    }

    /**
     * Adds a centered 20 dp text with 4 dp padding, the layer background and a dark color, focuses
     * it and switches to the text tools. Typed text, clipboard text and text picked online all
     * come through here.
     */
    public void addTextView(String userEnteredText) {
        ArtTextView userText = new ArtTextView(ArtActivity.this);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        userText.setLayoutParams(p);
        userText.setPadding(NasimHelper.dpToPx(4), NasimHelper.dpToPx(4), NasimHelper.dpToPx(4), NasimHelper.dpToPx(4));
        userText.setText(userEnteredText);
        userText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        userText.setFontStyle(2);
        userText.setClickable(true);
        userText.setGravity(Gravity.CENTER);
        userText.setFocusable(true);
        userText.setFocusableInTouchMode(true);
        userText.setOnTouchListener(this);
        userText.setBackgroundResource(R.drawable.art_text_background);
        userText.setTextColor(ContextCompat.getColor(ArtActivity.this, R.color.softBlack));
        userText.requestFocus();
        textSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        addViewToCanvas(userText);
    }

    /**
     * In add mode the confirmed text becomes a new layer; otherwise the dialog starts filled with
     * the focused text, and confirming replaces it, pushes history and re-opens the text tools.
     * Confirm hides the keyboard and waits 300 ms before changing the canvas and closing the
     * dialog.
     */
    public void showTextDialog(boolean addMode) {
        final Dialog dialog = new Dialog(ArtActivity.this, com.bridetia.R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_write_text);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        AppTextView headerTx = (AppTextView) dialog.findViewById(com.bridetia.R.id.headerTX);
        final AppEditText textEditTText = (AppEditText) dialog.findViewById(R.id.edit_tx);
        if (!addMode) {
            // Edit mode reads the currently focused layer, so it is opened only with a text
            // focused, as the Edit entry of the text tools does.
            textEditTText.setText(((AppTextView) getCurrentFocus()).getText().toString());
            headerTx.setText("ویرایش متن");
        }
        ((TextView) dialog.findViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (addMode) {
                            addTextView(textEditTText.getText().toString());
                        } else {
                            ((ArtTextView) getCurrentFocus()).setText(textEditTText.getText().toString());
                            pushHistory();
                            textSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                        dialog.cancel();
                    }
                }, 300);
            }
        });
        dialog.show();
        textEditTText.post(new Runnable() {
            @Override
            public void run() {
                textEditTText.requestFocus();
                imm.showSoftInput(textEditTText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Adds a solid layer filling the canvas on top of the existing layers; it is not clickable and
     * gets no touch listener, so it cannot be dragged or selected like the others.
     */
    public void addColorView(int color) {
        View colorView = new View(ArtActivity.this);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        colorView.setLayoutParams(p);
        colorView.setBackgroundColor(color);
        colorView.setClickable(false);
        colorView.requestFocus();
        addViewToCanvas(colorView);
    }

    /**
     * Adds a photo layer from a file path. The file is decoded in the background to learn its
     * size, and the view is sized so the picture spans the screen width or the full canvas height.
     * Wide or square pictures span the width and are shifted down to center vertically; tall ones
     * fill the height and are shifted right to center horizontally. The Glide request is built in
     * the background but started in onPostExecute, where the view is also added to the canvas.
     */
    public void addImageFromPath(String imagePath) {
        new AsyncTask<Void, Void, Void>() {

            Dialog loadingDialog;
            Bitmap canvasBitmap;
            ArtImageView canvasImage;
            DrawableRequestBuilder<String> builder;

            @Override
            protected Void doInBackground(Void... voids) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                canvasBitmap = BitmapFactory.decodeFile(imagePath, options);
                if (canvasBitmap == null) // a file that can't be read as an image is not added
                    return null;
                canvasImage = new ArtImageView(ArtActivity.this);
                FrameLayout.LayoutParams p;
                // Wide example: a 2000×1000 picture on a 1080 px screen is shown 1080 × 1000 /
                // 2000 = 540 px tall; on a 1600 px tall canvas it moves down 800 - 270 = 530 px.
                if (canvasBitmap.getWidth() >= canvasBitmap.getHeight()) {
                    p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    canvasImage.setTranslationY((getArtCanvas().getHeight() / 2)
                            - (((int) ((float) screenWidth * canvasBitmap.getHeight() / canvasBitmap.getWidth())) / 2));

                } else {
                    // Tall example: a 1000×2000 picture gets width 0.5 × 1080 = 540 px; on a 1080
                    // px wide canvas it moves right 540 - 270 = 270 px.
                    p = new FrameLayout.LayoutParams(((int) ((canvasBitmap.getWidth() / (float) canvasBitmap.getHeight()) * (float) screenWidth)), FrameLayout.LayoutParams.MATCH_PARENT);
                    canvasImage.setTranslationX((getArtCanvas().getWidth() / 2)
                            - (((int) ((canvasBitmap.getWidth() / (float) canvasBitmap.getHeight()) * (float) screenWidth)) / 2));
                }
                canvasImage.setLayoutParams(p);
                canvasImage.setFocusable(true);
                // Photos start locked against dragging; the lock button can release them.
                canvasImage.setDraggable(false);
                canvasImage.setClickable(true);
                canvasImage.setFocusableInTouchMode(true);
                canvasImage.setOnTouchListener(ArtActivity.this);
                canvasImage.setDrawingCacheEnabled(true);
                canvasImage.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                // skipMemoryCache keeps this full picture out of Glide's memory cache.
                builder = Glide.with(ArtActivity.this).load(imagePath).skipMemoryCache(true).dontAnimate().fitCenter();
                canvasImage.setImageCache(imagePath);
                runOnUiThread(new Runnable() { // the view is not shown yet; focus and sheets change on the UI thread
                    @Override
                    public void run() {
                        canvasImage.requestFocus();
                        imageSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                        textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                        stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                    }
                });
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = NasimHelper.showProgressDialog(ArtActivity.this, "\u062f\u0631 \u062d\u0627\u0644 \u0622\u0645\u0627\u062f\u0647\u200c\u0633\u0627\u0632\u06cc \u062a\u0635\u0648\u06cc\u0631...");
                loadingDialog.show();

            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                loadingDialog.dismiss();
                if (canvasBitmap == null) {
                    NasimHelper.showToast(ArtActivity.this, "این فایل قابل خواندن نیست!");
                    return;
                }
                // The picture is loaded into the view and the layer is added here, on the UI
                // thread.
                builder.into(canvasImage);
                addViewToCanvas(canvasImage);
            }
        }.execute();
    }

    /**
     * Adds a small 50 dp sticker loaded through Glide from a path or URL, keeps that same string
     * as its image cache, and switches to the sticker tools.
     */
    public void addStickerFromUrl(String stickerUrl) {
        ArtImageView sticker = new ArtImageView(ArtActivity.this);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(NasimHelper.dpToPx(50), NasimHelper.dpToPx(50));
        sticker.setLayoutParams(p);
        sticker.setFocusable(true);
        sticker.setClickable(true);
        sticker.setFocusableInTouchMode(true);
        sticker.setSticker(true);
        Glide.with(ArtActivity.this).load(stickerUrl).dontAnimate().fitCenter().into(sticker);
        sticker.setImageCache(stickerUrl);
        sticker.setOnTouchListener(this);
        sticker.requestFocus();
        sticker.setDrawingCacheEnabled(true);
        sticker.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        stickerSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        addViewToCanvas(sticker);
    }

    /**
     * Same as a small sticker but 200 dp and flagged large, which makes the size slider use a 200
     * dp base; DiskCacheStrategy.SOURCE keeps the fetched original on disk.
     */
    public void addLargeSticker(String largeStickerUrl) {
        ArtImageView largeSticker = new ArtImageView(ArtActivity.this);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(NasimHelper.dpToPx(200), NasimHelper.dpToPx(200));
        largeSticker.setLayoutParams(p);
        largeSticker.setFocusable(true);
        largeSticker.setClickable(true);
        largeSticker.setFocusableInTouchMode(true);
        largeSticker.setLargeSticker(true);
        largeSticker.setSticker(true);
        Glide.with(this).load(largeStickerUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().fitCenter().into(largeSticker);
        largeSticker.setImageCache(largeStickerUrl);
        largeSticker.setOnTouchListener(this);
        largeSticker.requestFocus();
        largeSticker.setDrawingCacheEnabled(true);
        largeSticker.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        stickerSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        addViewToCanvas(largeSticker);
    }

    public void showFillColorSheet() {
        fillColorSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Opens the apps sheet at once; if the list is still empty it also starts LoadAppsTask, which
     * re-opens the sheet when its icons arrive.
     */
    public void showAppsSheet() {
        if (appInfoList.size() == 0 && appProgressWheel.getVisibility() != View.VISIBLE) { // not again while the apps load
            new LoadAppsTask().execute();
        }
        appsSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Builds the download dialog without showing it. Back and outside taps cannot dismiss it, so
     * it closes only through its cancel button, which stops fileDownloader and deletes the partial
     * zip, or through the download listener.
     */
    public Dialog createDownloadDialog() {
        final Dialog dialog = new Dialog(ArtActivity.this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_downloading);
        dialog.setCancelable(false);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fileDownloader.cancel();
                try {
                    downloadFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * Called after a successful project save while App.adsRemoved is false.
     */
    public void onProjectSaved() {}


    /**
     * Shows the icons in appInfoList; a tap adds that icon as a sticker and hides the sheet.
     */
    private class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppHolder> {


        @Override
        public int getItemCount() {
            return appInfoList.size();
        }

        @Override
        public AppHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(AppHolder appHolder, int i) {
            bindHolder(appHolder, i);
        }

        public void bindHolder(AppHolder holder, int position) {
            holder.icon.setImageDrawable(appInfoList.get(position).icon);
        }

        public AppHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_apps, parent, false);
            return new AppHolder(v);
        }

        class AppHolder extends RecyclerView.ViewHolder {
            ImageView icon;

            public AppHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon_art);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addStickerFromDrawable(appInfoList.get(getAdapterPosition()).icon);
                        appsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                    }
                });
            }
        }
    }

    /**
     * Tools for a focused sticker, chosen by adapter position. Positions 0, 1 and 5 only load the
     * sticker's current value into the shared rotate, size or alpha slider and open its sheet; the
     * others change the sticker directly. A tap while no sticker is focused closes all sheets
     * instead.
     */
    private class ArtToolAdapter extends RecyclerView.Adapter<ArtToolAdapter.ArtToolHolder> {
        /**
         * labels[i] and icons[i] describe the same tool, and the switch in ArtToolHolder depends
         * on this order.
         */
        private final String[] labels = new String[]{
                "چرخش",
                "بزرگنمایی",
                "حذف",
                "کپی",
                "آیینه",
                "شفافیت",
                "آوردن به لایه اول"
        };

        private final String[] icons = new String[]{
                "{mdi-sync}",
                "{md-settings-overscan}",
                "{md-delete}",
                "{mdi-content-duplicate}",
                "{mdi-compare}",
                "{md-invert-colors}",
                "{mdi-vector-arrange-above}"
        };

        @Override
        public int getItemCount() {
            return labels.length;
        }

        @Override
        public ArtToolHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(ArtToolHolder artToolHolder, int i) {
            bindHolder(artToolHolder, i);
        }

        public void bindHolder(ArtToolHolder holder, int position) {
            holder.iconView.setText(icons[position]);
            holder.titleView.setText(labels[position]);
        }

        public ArtToolHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(com.bridetia.R.layout.items_art, parent, false);
            return new ArtToolHolder(v);
        }

        class ArtToolHolder extends RecyclerView.ViewHolder {
            AppTextView iconView;
            AppTextView titleView;

            public ArtToolHolder(View itemView) {
                super(itemView);
                iconView = (AppTextView) itemView.findViewById(R.id.icon_art);
                titleView = (AppTextView) itemView.findViewById(R.id.title_art);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getCurrentFocus() instanceof ArtImageView && ((ArtImageView) getCurrentFocus()).isSticker()) {
                            ArtImageView focusedSticker = (ArtImageView) getCurrentFocus();
                            int dotHeight;
                            switch (getAdapterPosition()) {
                                case 0: //Rotate
                                    rotateSeekBar.setProgress((int) focusedSticker.getRotation());
                                    rotateSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 1: //Scale
                                    int baseSize;
                                    if (focusedSticker.isLargeSticker()) {
                                        baseSize = NasimHelper.dpToPx(200);
                                    } else {
                                        baseSize = NasimHelper.dpToPx(100);
                                    }
                                    // Inverse of the size slider's formula: a 50 dp sticker on a
                                    // 2× screen is 100 px high against a 200 px base, giving 100 ×
                                    // 100 / 200 = 50.
                                    dotHeight = (focusedSticker.getHeight() * 100) / baseSize;
                                    textSizeSeekBar.setProgress(dotHeight);
                                    textSizeSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 2: //DELETE
                                    getArtCanvas().removeView(focusedSticker);
                                    stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    pushHistory();
                                    break;
                                case 3: //Copy Art
                                    ArtImageView newStickerView = ((ArtImageView) cloneView(focusedSticker));
                                    addViewToCanvas(newStickerView);
                                    newStickerView.requestFocus();
                                    pushHistory();
                                    break;
                                case 4: //Mirror
                                    // Mirroring flips scaleX between 1 and -1; any other value is
                                    // reset to 1.
                                    if (focusedSticker.getScaleX() == 1.0f) {
                                        focusedSticker.setScaleX(-1.0f);
                                    } else {
                                        focusedSticker.setScaleX(1.0f);
                                    }
                                    pushHistory();
                                    break;
                                case 5: //Transparency
                                    int dotPosition = (int) (focusedSticker.getAlpha() * 100.0f);
                                    alphaSeekBar.setProgress(dotPosition);
                                    textAlphaSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 6: // Bring to front
                                    // The last child is drawn on top, so bringing to front removes
                                    // the sticker and appends a clone of it.
                                    getArtCanvas().removeView(focusedSticker);
                                    focusedSticker.requestFocus();
                                    addViewToCanvas(cloneView(focusedSticker));
                                    pushHistory();
                                    break;
                            }
                        } else {
                            hideAllSheets();
                        }
                    }
                });
            }
        }
    }

    /**
     * Tools for a focused photo, ten entries in the same parallel-array scheme. Crop and draw send
     * the photo as JPEG bytes to another screen for request 951, and onActivityResult loads the
     * returned bytes back into the focused image. Filter opens the filter strip with a
     * FilterAdapter built from the current picture.
     */
    private class ImageToolAdapter extends RecyclerView.Adapter<ImageToolAdapter.ImageToolHolder> {
        private final String[] labels = new String[]{
                "برش",
                "چرخش",
                "فیلتر",
                "نقاشی",
                "حذف",
                "کپی",
                "آیینه",
                "شفافیت",
                "حاشیه",
                "آوردن به لایه اول"
        };

        private final String[] icons = new String[]{
                "{mdi-crop}",
                "{mdi-sync}",
                "{mdi-auto-fix}",
                "{md-gesture}",
                "{md-delete}",
                "{mdi-content-duplicate}",
                "{mdi-compare}",
                "{md-invert-colors}",
                "{mdi-arrange-send-backward}",
                "{mdi-vector-arrange-above}"
        };

        @Override
        public int getItemCount() {
            return labels.length;
        }

        @Override
        public ImageToolHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(ImageToolHolder imageToolHolder, int i) {
            bindHolder(imageToolHolder, i);
        }

        public void bindHolder(ImageToolHolder holder, int position) {
            holder.iconView.setText(icons[position]);
            holder.titleView.setText(labels[position]);
        }

        public ImageToolHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(com.bridetia.R.layout.items_art, parent, false);
            return new ImageToolHolder(v);
        }

        class ImageToolHolder extends RecyclerView.ViewHolder {
            AppTextView iconView;
            AppTextView titleView;
            Bitmap image;
            ByteArrayOutputStream baos;

            public ImageToolHolder(View itemView) {
                super(itemView);
                iconView = (AppTextView) itemView.findViewById(R.id.icon_art);
                titleView = (AppTextView) itemView.findViewById(R.id.title_art);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getCurrentFocus() instanceof ArtImageView && !((ArtImageView) getCurrentFocus()).isSticker()) {
                            ArtImageView focusedImage = (ArtImageView) getCurrentFocus();
                            image = null;
                            lastEditBytes = null;
                            baos = null;

                            switch (getAdapterPosition()) {
                                case 0: //Crop
                                    Intent i = new Intent(ArtActivity.this, CropWallpaperActivity.class);
                                    image = NasimHelper.drawableToBitmap(focusedImage.getDrawable());
                                    baos = new ByteArrayOutputStream();
                                    // JPEG at quality 95 carries no transparency, so transparent
                                    // parts of the picture do not reach the crop or draw screen.
                                    image.compress(Bitmap.CompressFormat.JPEG, 95, baos);
                                    lastEditBytes = baos.toByteArray();
                                    i.putExtra("bytes", lastEditBytes);
                                    i.putExtra("forResult", true);
                                    startActivityForResult(i, 951);
                                    break;
                                case 1: // Rotate
                                    rotateSeekBar.setProgress((int) focusedImage.getRotation());
                                    rotateSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 2: //Filter
                                    filterLayout.animate().setDuration(100).translationY(0).start();
                                    // A new adapter is built on every tap, so its snapshot is
                                    // taken from the picture as it is now.
                                    filtersRecycler.setAdapter(new FilterAdapter());
                                    imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    break;
                                case 3: //Draw
                                    Intent drawIntent = new Intent(ArtActivity.this, DrawActivity.class);
                                    image = NasimHelper.drawableToBitmap(focusedImage.getDrawable());
                                    baos = new ByteArrayOutputStream();
                                    image.compress(Bitmap.CompressFormat.JPEG, 95, baos);
                                    lastEditBytes = baos.toByteArray();
                                    drawIntent.putExtra("bytes", lastEditBytes);
                                    startActivityForResult(drawIntent, 951);
                                    break;
                                case 4: //Delete
                                    getArtCanvas().removeView(focusedImage);
                                    imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    pushHistory();
                                    break;
                                case 5: //Duplicate
                                    // Unlike the sticker and text duplicates, this appends the
                                    // clone directly and pushes history itself.
                                    ArtImageView newImageView = (ArtImageView) cloneView(focusedImage);
                                    getArtCanvas().addView(newImageView);
                                    newImageView.requestFocus();
                                    pushHistory();
                                    break;
                                case 6: //Mirror
                                    if (focusedImage.getScaleX() == 1.0f) {
                                        focusedImage.setScaleX(-1.0f);
                                    } else {
                                        focusedImage.setScaleX(1.0f);
                                    }
                                    pushHistory();
                                    break;
                                case 7: //transparency
                                    int dotPosition = (int) (focusedImage.getAlpha() * 100.0f);
                                    alphaSeekBar.setProgress(dotPosition);
                                    textAlphaSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 8: //stroke
                                    // The stroke slider sets the same padding on every side, so
                                    // the bottom value stands for all four.
                                    strokeSeekBar.setProgress(focusedImage.getPaddingBottom());
                                    imageStrokeSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 9: // Bring to front
                                    getArtCanvas().removeView(focusedImage);
                                    addViewToCanvas(cloneView(focusedImage));
                                    focusedImage.requestFocus();
                                    pushHistory();
                                    break;
                            }
                        } else {
                            hideAllSheets();
                        }
                    }
                });
            }
        }
    }

    /**
     * Tools for a focused text, fourteen entries in the same parallel-array scheme. Color, size,
     * font, rotate, alpha and shadow open their sheets, with the sliders first set to the text's
     * current value; delete, alignment and mirror act at once and push history.
     */
    private class TextToolAdapter extends RecyclerView.Adapter<TextToolAdapter.TextToolHolder> {
        private final String[] labels = new String[]{
                "ویرایش",
                "رنگ",
                "اندازه",
                "فونت",
                "\u06a9\u067e\u06cc\u200c\u200c",
                "حذف",
                "\u0631\u0627\u0633\u062a\u200c\u0686\u06cc\u0646",
                "\u0648\u0633\u0637\u200c\u0686\u06cc\u0646",
                "\u0686\u067e\u200c\u0686\u06cc\u0646",
                "چرخش",
                "آیینه",
                "شفافیت",
                "سایه",
                "\u0622\u0648\u0631\u062f\u0646 \u0628\u0647 \u0644\u0627\u06cc\u0647 \u200c\u0627\u0648\u0644"
        };

        private final String[] icons = new String[]{
                "{mdi-border-color}",
                "{md-color-lens}",
                "{md-format-size}",
                "ف",
                "{mdi-content-duplicate}",
                "{md-delete}",
                "{mdi-format-align-right}",
                "{mdi-format-align-center}",
                "{mdi-format-align-left}",
                "{mdi-sync}",
                "{mdi-compare}",
                "{md-invert-colors}",
                "{mdi-arrange-send-backward}",
                "{mdi-vector-arrange-above}"
        };

        @Override
        public int getItemCount() {
            return labels.length;
        }

        @Override
        public TextToolHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(TextToolHolder textToolHolder, int i) {
            bindHolder(textToolHolder, i);
        }

        public void bindHolder(TextToolHolder holder, int position) {
            holder.iconView.setText(icons[position]);
            holder.titleView.setText(labels[position]);
        }

        public TextToolHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(com.bridetia.R.layout.items_art, parent, false);
            return new TextToolHolder(v);
        }

        class TextToolHolder extends RecyclerView.ViewHolder {
            AppTextView iconView;
            AppTextView titleView;

            public TextToolHolder(View itemView) {
                super(itemView);
                iconView = (AppTextView) itemView.findViewById(R.id.icon_art);
                titleView = (AppTextView) itemView.findViewById(R.id.title_art);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getCurrentFocus() instanceof ArtTextView) {
                            ArtTextView focusedTextView = (ArtTextView) getCurrentFocus();
                            int dotHeight;
                            switch (getAdapterPosition()) {
                                case 0: //Edit
                                    showTextDialog(false);
                                    textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    break;
                                case 1: //Color
                                    textColorSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 2: //Scale
                                    // The size slider works in pixels for text, so getTextSize is
                                    // used as is: a 40 px text puts the thumb at 40.
                                    dotHeight = (int) ((ArtTextView) getCurrentFocus()).getTextSize();
                                    textSizeSeekBar.setProgress(dotHeight);
                                    textSizeSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 3: //Font
                                    fontSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                // addViewToCanvas pushes the history entry for the duplicate.
                                case 4: //Duplicate
                                    ArtTextView newText = ((ArtTextView) cloneView(focusedTextView));
                                    newText.requestFocus();
                                    addViewToCanvas(newText);
                                    break;
                                case 5: //DELETE
                                    getArtCanvas().removeView(focusedTextView);
                                    textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    pushHistory();
                                    break;
                                case 6: //Right
                                    // Gravity aligns the lines inside the text's own box; the
                                    // box's place on the canvas does not change.
                                    focusedTextView.setGravity(Gravity.RIGHT);
                                    pushHistory();
                                    break;
                                case 7: //Center
                                    focusedTextView.setGravity(Gravity.CENTER);
                                    pushHistory();
                                    break;
                                case 8: //Left
                                    focusedTextView.setGravity(Gravity.LEFT);
                                    pushHistory();
                                    break;
                                case 9: //Rotate
                                    rotateSeekBar.setProgress((int) focusedTextView.getRotation());
                                    rotateSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 10: //Mirror
                                    if (getCurrentFocus().getScaleX() == 1.0f) {
                                        getCurrentFocus().setScaleX(-1.0f);
                                    } else {
                                        getCurrentFocus().setScaleX(1.0f);
                                    }
                                    pushHistory();
                                    break;
                                case 11: //Transparency
                                    dotHeight = (int) (focusedTextView.getAlpha() * 100.0f);
                                    alphaSeekBar.setProgress(dotHeight);
                                    textAlphaSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 12: //Shadow
                                    // The shadow getters exist only from API 16, so older devices
                                    // get a toast instead of the sheet.
                                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                        int shadowRadius = (int) focusedTextView.getShadowRadius();
                                        shadowSeekBar.setProgress(shadowRadius);
                                        textShadowSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    } else {
                                        NasimHelper.showToast(ArtActivity.this, "این قابلیت در دستگاه شما پشتیبانی نمیشه :(");
                                    }
                                    break;
                                case 13: // Bring to front
                                    getArtCanvas().removeView(focusedTextView);
                                    focusedTextView.requestFocus();
                                    addViewToCanvas(cloneView(focusedTextView));
                                    break;
                            }
                        } else {
                            hideAllSheets();
                        }
                    }
                });
            }
        }
    }

    /**
     * First tool strip, for adding layers. Each picker starts for its own request code that
     * onActivityResult maps back: 104 gallery photo, 170 online image, 171 online text, 105
     * gallery sticker, 106 sticker picker. The fill, new text, clipboard and apps entries act
     * directly.
     */
    private class AddArtAdapter extends RecyclerView.Adapter<AddArtAdapter.AddArtHolder> {
        private final String[] labels = new String[]{
                "تصویر از گالری",
                "تصویر آنلاین",
                "\u067e\u0633\u200c\u0632\u0645\u06cc\u0646\u0647 \u062a\u06a9\u200c\u0631\u0646\u06af",
                "متن جدید",
                "متن آنلاین",
                "\u0645\u062a\u0646 \u0627\u0632 \u06a9\u0644\u06cc\u067e\u200c\u0628\u0648\u0631\u062f",
                "برچسب از گالری",
                "برچسب آنلاین",
                "\u0622\u06cc\u06a9\u0648\u0646 \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627"
        };

        private final String[] icons = new String[]{
                "{md-perm-media}",
                "{md-wallpaper}",
                "{md-format-paint}",
                "{mdi-border-color}",
                "{md-sms}",
                "{md-content-paste}",
                "{entypo-emoji-happy}",
                "{mdi-tag-faces}",
                "{mdi-apps}"
        };

        @Override
        public int getItemCount() {
            return labels.length;
        }

        @Override
        public AddArtHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(AddArtHolder addArtHolder, int i) {
            bindHolder(addArtHolder, i);
        }

        public void bindHolder(AddArtHolder holder, int position) {
            holder.iconView.setText(icons[position]);
            holder.titleView.setText(labels[position]);
        }

        public AddArtHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_add_art, parent, false);
            return new AddArtHolder(v);
        }

        class AddArtHolder extends RecyclerView.ViewHolder {
            AppTextView iconView;
            AppTextView titleView;
            Intent intent;

            public AddArtHolder(View itemView) {
                super(itemView);
                iconView = (AppTextView) itemView.findViewById(R.id.icon_art);
                titleView = (AppTextView) itemView.findViewById(R.id.title_art);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (getAdapterPosition()) {
                            case 0: //Image from gallery
                                intent = new Intent(ArtActivity.this, SelectImageActivity.class);
                                intent.putExtra("singleMode", true);
                                startActivityForResult(intent, 104);
                                break;
                            case 1: //Online Image
                                intent = new Intent(ArtActivity.this, SelectArtImageActivity.class);
                                startActivityForResult(intent, 170);
                                break;
                            case 2: //Solid background
                                showFillColorSheet();
                                break;
                            case 3: //New Text
                                showTextDialog(true);
                                break;
                            case 4: //Online text
                                intent = new Intent(ArtActivity.this, SelectArtTextActivity.class);
                                startActivityForResult(intent, 171);
                                break;
                            case 5: //Clipboard text
                                // Any failure while reading the clipboard, such as no clip or a
                                // clip without text, lands in the catch and shows a toast.
                                try {
                                    ClipboardManager ctt = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    addTextView(ctt.getPrimaryClip().getItemAt(0).getText().toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    NasimHelper.showToast(ArtActivity.this, "\u062e\u0637\u0627 \u062f\u0631 \u062e\u0648\u0627\u0646\u062f\u0646 \u06a9\u0644\u06cc\u067e\u200c\u0628\u0648\u0631\u062f");
                                }
                                break;
                            case 6: //Image sticker from gallery
                                intent = new Intent(ArtActivity.this, SelectImageActivity.class);
                                intent.putExtra("singleMode", true);
                                startActivityForResult(intent, 105);
                                break;
                            case 7: //Sticker picker
                                intent = new Intent(ArtActivity.this, SelectStickerActivity.class);
                                startActivityForResult(intent, 106);
                                break;
                            case 8: //Apps
                                showAppsSheet();
                                break;

                        }
                    }
                });
            }
        }
    }

    /**
     * Offers 28 looks for the focused photo; the position is the filter id, and 0 applies no
     * transformation. Previews and the applied result are all built from the same JPEG snapshot
     * taken in the constructor, so picking filters one after another replaces the look rather than
     * stacking effects. It must be created while a photo with a drawable is focused.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
        int width;
        int height;
        ByteArrayOutputStream stream;
        byte[] imageBytes;

        public FilterAdapter() {
            ArtImageView currentImage = (ArtImageView) getCurrentFocus();
            Bitmap image = NasimHelper.drawableToBitmap(currentImage.getDrawable().getCurrent());
            width = image.getWidth();
            height = image.getHeight();
            stream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            imageBytes = stream.toByteArray();
        }

        /**
         * Builds a Glide request from the snapshot bytes with the chosen transformation and loads
         * it into targetView. With save set, a successful load stores the filtered drawable as the
         * view's image cache and pushes history, so later saves and clones use the filtered
         * picture.
         */
        private void applyFilter(int filterId, ArtImageView targetView, boolean save) throws Exception {
            DrawableRequestBuilder<byte[]> builder = Glide.with(ArtActivity.this).load(imageBytes).fitCenter();
            switch (filterId) {
                case 1:
                    builder.bitmapTransform(new Transformation[]{new CropSquareTransformation(ArtActivity.this)});
                    break;
                case 2:
                    builder.bitmapTransform(new Transformation[]{new CropCircleTransformation(ArtActivity.this)});
                    break;
                case 3:
                    // The tints share the alpha byte 0x30, so each lays a translucent color over
                    // the picture.
                    builder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#30108BF3"))});
                    break;
                case 4:
                    builder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#30dd3c43"))});
                    break;
                case 5:
                    builder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#30FDC01F"))});
                    break;
                case 6:
                    builder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#30FFFFFF"))});
                    break;
                case 7:
                    builder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#3034495e"))});
                    break;
                case 8:
                    builder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#301ABC9C"))});
                    break;
                case 9:
                    builder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#30673AB7"))});
                    break;
                case 10:
                    builder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#30d64073"))});
                    break;
                case 11:
                    builder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#3000BCD4"))});
                    break;
                case 12:
                    builder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#303c499f"))});
                    break;
                case 13:
                    builder.bitmapTransform(new Transformation[]{new GrayscaleTransformation(ArtActivity.this)});
                    break;
                case 14:
                    builder.bitmapTransform(new Transformation[]{new RoundedCornersTransformation(ArtActivity.this, 50, 0, RoundedCornersTransformation.CornerType.ALL)});
                    break;
                case 15:
                    builder.bitmapTransform(new Transformation[]{new BlurTransformation(ArtActivity.this, 25)});
                    break;
                case 16:
                    builder.bitmapTransform(new Transformation[]{new BlurTransformation(ArtActivity.this, 15)});
                    break;
                case 17:
                    builder.bitmapTransform(new Transformation[]{new BlurTransformation(ArtActivity.this, 5)});
                    break;
                case 18:
                    builder.bitmapTransform(new Transformation[]{new ToonFilterTransformation(ArtActivity.this)});
                    break;
                case 19:
                    builder.bitmapTransform(new Transformation[]{new SepiaFilterTransformation(ArtActivity.this)});
                    break;
                case 20:
                    builder.bitmapTransform(new Transformation[]{new ContrastFilterTransformation(ArtActivity.this, 2f)});
                    break;
                case 21:
                    builder.bitmapTransform(new Transformation[]{new InvertFilterTransformation(ArtActivity.this)});
                    break;
                case 22:
                    builder.bitmapTransform(new Transformation[]{new PixelationFilterTransformation(ArtActivity.this, 20f)});
                    break;
                case 23:
                    builder.bitmapTransform(new Transformation[]{new SketchFilterTransformation(ArtActivity.this)});
                    break;
                case 24:
                    builder.bitmapTransform(new Transformation[]{new SwirlFilterTransformation(ArtActivity.this, .5f, 1.f, new PointF(0.5f, 0.5f))});
                    break;
                case 25:
                    builder.bitmapTransform(new Transformation[]{new BrightnessFilterTransformation(ArtActivity.this, .5f)});
                    break;
                case 26:
                    builder.bitmapTransform(new Transformation[]{new KuwaharaFilterTransformation(ArtActivity.this, 25)});
                    break;
                case 27:
                    builder.bitmapTransform(new Transformation[]{new VignetteFilterTransformation(ArtActivity.this, new PointF(0.5f, 0.5f), new float[]{0.f, 0.f, 0.f}, 0.f, 0.75f)});
                    break;
                default:
                    break;
            }


            // Both callbacks return false, so Glide still delivers the result or the error to the
            // target itself.
            builder.listener(new RequestListener<byte[], GlideDrawable>() {
                @Override
                public boolean onException(Exception e, byte[] bytes, Target<GlideDrawable> target, boolean b) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, byte[] bytes, Target<GlideDrawable> target, boolean b, boolean b1) {
                    if (save) {
                        targetView.setImageCache(glideDrawable.getCurrent());
                        pushHistory();
                    }
                    return false;
                }
            }).into(targetView);
        }

        @Override
        public int getItemCount() {
            // Fixed to the filter ids 0 through 27 handled in applyFilter.
            return 28;
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(FilterHolder filterHolder, int i) {
            bindHolder(filterHolder, i);
        }

        public void bindHolder(FilterHolder holder, int position) {
            try {
                // Previews run with save off, so binding never touches the focused image's cache
                // or the history.
                applyFilter(position, holder.preview, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public FilterHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(ArtActivity.this).inflate(com.bridetia.R.layout.items_filter, parent, false);
            return new FilterHolder(v);
        }

        class FilterHolder extends RecyclerView.ViewHolder {
            public ArtImageView preview;

            FilterHolder(View v) {
                super(v);
                preview = (ArtImageView) v.findViewById(R.id.filter_preview);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            applyFilter(getAdapterPosition(), (ArtImageView) getCurrentFocus(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Routes picker results by request code and ignores anything but RESULT_OK. 951 replaces the
     * focused photo's picture with the returned bytes and records history, 9547 loads a saved
     * project's JSON and appends its layers, and the other codes add a photo, sticker or text from
     * the returned path or text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 951) {
            ArtImageView focusedImage = (ArtImageView) getCurrentFocus();
            byte[] newImageBytes = data.getByteArrayExtra("bitmap");
            Glide.with(ArtActivity.this).load(newImageBytes).dontAnimate().fitCenter().into(focusedImage);
            focusedImage.setImageCache(newImageBytes);
            pushHistory();
        } else if (resultCode == RESULT_OK && requestCode == 9547) {
            // A missing extra gives id 0.
            long projectId = data.getLongExtra("project", 0);
            ProjectModel project = ProjectModel.findById(ProjectModel.class, projectId);
            Gson gsonBuilder = new Gson();
            ArtItem[] items = gsonBuilder.fromJson(project.getProjectObjects(), ArtItem[].class);
            restoreItems(items);
        } else if (resultCode == RESULT_OK && requestCode == 104) { //Add image from library
            addImageFromPath(data.getStringExtra("path"));
        } else if (resultCode == RESULT_OK && requestCode == 105) { //Add stickers from library
            addStickerFromUrl(data.getStringExtra("path"));
        } else if (resultCode == RESULT_OK && requestCode == 106) { //Add sticker from sticker picker
            addLargeSticker(data.getStringExtra("path"));
        } else if (resultCode == RESULT_OK && requestCode == 170) { //Add online image
            addImageFromPath(data.getStringExtra("path"));
        } else if (resultCode == RESULT_OK && requestCode == 171) { //Add text from library
            addTextView(data.getStringExtra("text"));
        }
    }

    /**
     * Closes one thing per press in a fixed priority: the filter strip first, then the first open
     * sheet in the order below, and only when everything is closed the exit dialog.
     */
    @Override
    public void onBackPressed() {
        // Translation 0 is the filter strip's shown position.
        if (filterLayout.getTranslationY() == 0) {
            filterLayout.animate().setDuration(120).translationY(NasimHelper.dpToPx(120)).start();
        } else if (rotateSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            rotateSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (fontSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            fontSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (appsSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            appsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (imageStrokeSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            imageStrokeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (fillColorSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            fillColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (textShadowSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            textShadowSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (textAlphaSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            textAlphaSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (textColorSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            textColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (textSizeSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            textSizeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (textSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (imageSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (stickerSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            showExitDialog();
        }
    }

    /**
     * Order matters: bindViews finds artParent and the undo and redo icons that history updates,
     * setupRecyclers schedules work that needs the font sheet bound by setupSheets, and
     * setupSeekBars comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplication()).getAppComponent().inject(ArtActivity.this);
        setContentView(com.bridetia.R.layout.activity_art);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;

        // The output name is fixed once per editor session from the current time.
        outputPath = NasimHelper.getOrCreateAppDir("/Nasim/Nasim Wallpaper/") + System.currentTimeMillis() + ".png";
        if (!App.adsRemoved)
            onInitStub();
        bindViews();
        setupRecyclers();
        setupSheets();
        setupSeekBars();

        trackScreen("ArtActivity");
    }

    /**
     * Shared touch handler for text, photo and sticker layers. Every event closes the expanded
     * option sheets and the filter strip, opens the tool sheet for the focused layer's kind,
     * updates the lock icon and focuses the touched view. ACTION_DOWN then records the finger
     * offset, ACTION_MOVE drags when allowed, and ACTION_UP pushes history.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (rotateSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            rotateSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (textSizeSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            textSizeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (textColorSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            textColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (textShadowSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            textShadowSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (textAlphaSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            textAlphaSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (imageStrokeSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            imageStrokeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (fillColorSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            fillColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (appsSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            appsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (fontSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            fontSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        // 120 dp is the filter strip's hidden offset.
        if (filterLayout.getTranslationY() != NasimHelper.dpToPx(120)) {
            filterLayout.animate().setDuration(100).translationY(NasimHelper.dpToPx(120)).start();
        }
        boolean draggable;
        // draggable and the sheet choice come from the view focused before this touch; the touched
        // view is focused only further down.
        if (getCurrentFocus() instanceof ArtTextView) {
            draggable = ((ArtTextView) getCurrentFocus()).isDraggable();
            if (textSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                textSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            if (imageSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }

            if (stickerSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }

        } else if (getCurrentFocus() instanceof ArtImageView) {
            ArtImageView focusedSticker = (ArtImageView) getCurrentFocus();
            draggable = focusedSticker.isDraggable();
            if (focusedSticker.isSticker()) {
                if (stickerSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    stickerSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                if (textSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                if (imageSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            } else {
                if (imageSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    imageSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                if (textSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                if (stickerSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        } else {
            // With no text or image focused, dragging is allowed.
            draggable = true;
        }

        if (draggable) {
            lockIcon.setText("{mdi-lock-open}");
        } else {
            lockIcon.setText("{mdi-lock}");
        }
        view.setFocusable(true);
        view.requestFocus();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A view at x 100 touched at raw x 300 stores -200; moving to raw 350 sets
                // translation 150, so a view laid out at left 0 follows the finger by 50 px.
                dragStartX = view.getX() - event.getRawX();
                dragStartY = view.getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggable) {
                    view.setTranslationX(event.getRawX() + dragStartX);
                    view.setTranslationY(event.getRawY() + dragStartY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // No break: after the push, ACTION_UP falls through and returns false like any
                // other action, while DOWN and MOVE return true so the rest of the gesture keeps
                // coming to this view.
                pushHistory();
            default:
                return false;
        }
        return true;

    }

    /**
     * Builds AppInfo entries for user-installed apps in the background and hands them to
     * appInfoList in onPostExecute.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Filled when the task is created, on the caller's thread, before doInBackground runs.
         */
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        List<AppInfo> apps = new ArrayList<>(); // filled in the background, handed to the adapter's list on the UI thread

        @Override
        protected Void doInBackground(Void... voids) {

            for (int appLup = 0; appLup < packs.size(); appLup++) {
                PackageInfo p = packs.get(appLup);
                if (!isUserApp(p.applicationInfo)) {
                    continue;
                }
                AppInfo app = new AppInfo();
                app.label = p.applicationInfo.loadLabel(getPackageManager()).toString();
                app.packageName = p.packageName;
                app.versionName = p.versionName;
                app.versionCode = p.versionCode;
                app.icon = p.applicationInfo.loadIcon(getPackageManager());
                apps.add(app);
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            appProgressWheel.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            appInfoList.addAll(apps);
            // The insert starts at 0 because a load begins only while appInfoList is empty.
            appsRecycler.getAdapter().notifyItemRangeInserted(0, appInfoList.size());
            appProgressWheel.setVisibility(View.GONE);
            // Hiding the sheet and expanding it after 200 ms re-opens it now that it holds icons.
            appsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    appsSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }, 200);
        }
    }

    /**
     * Saves a named project: onPreExecute shows progress and captures the canvas on the UI thread,
     * doInBackground runs saveProject with the name, and onPostExecute reports the outcome by
     * toast.
     */
    private class SaveProjectTask extends AsyncTask<String, Void, Boolean> {

        Dialog progressDialog;

        @Override
        protected Boolean doInBackground(String... strings) {
            return saveProject(strings[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = NasimHelper.showProgressDialog(ArtActivity.this, "\u062f\u0631 \u062d\u0627\u0644 \u0630\u062e\u06cc\u0631\u0647\u200c\u06cc \u067e\u0631\u0648\u0698\u0647...");
            canvasCapture = captureView(getArtCanvas()); // views are laid out and drawn on the UI thread only

        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result) {
                if (!App.adsRemoved)
                    onProjectSaved();
                NasimHelper.showToast(ArtActivity.this, "با موفقیت ذخیره شد :)");
            } else {
                NasimHelper.showToast(ArtActivity.this, "\u0645\u0634\u06a9\u0644\u06cc \u062f\u0631 \u0630\u062e\u06cc\u0631\u0647\u200c\u0633\u0627\u0632\u06cc \u0628\u0647\u200c\u0648\u062c\u0648\u062f \u0627\u0648\u0645\u062f :(");
            }
        }
    }

    /**
     * Same capture-then-write pattern for the gallery image; on success it opens the done screen
     * with the saved path and closes the editor, on failure it shows a toast and the editor stays
     * open.
     */
    private class SaveWallpaperTask extends AsyncTask<Void, Void, Boolean> {

        Dialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... voids) {
            return saveWallpaperToFile();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = NasimHelper.showProgressDialog(ArtActivity.this, "در حال ذخیره در گالری...");
            canvasCapture = captureView(getArtCanvas());
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result) {
                Intent doneIntent = new Intent(ArtActivity.this, DoneActivity.class);
                doneIntent.putExtra("type", "wallpaper");
                doneIntent.putExtra("path", outputPath);
                doneIntent.putExtra("title", "با موفقیت ذخیره شد :)");
                startActivity(doneIntent);
                ArtActivity.this.finish();
            } else {
                NasimHelper.showToast(ArtActivity.this, "\u0645\u0634\u06a9\u0644\u06cc \u062f\u0631 \u0630\u062e\u06cc\u0631\u0647\u200c\u0633\u0627\u0632\u06cc \u0628\u0647\u200c\u0648\u062c\u0648\u062f \u0627\u0648\u0645\u062f :(");
            }
        }
    }
}
