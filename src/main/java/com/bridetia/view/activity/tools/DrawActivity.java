/*
 * Lets the user draw over an image passed in as bytes and returns the result as JPEG bytes.
 * onCreate decodes the intent's bytes into sourceBitmap and shows them in the DrawingView through
 * Glide. It then wires a horizontal color list, a stroke-size seek bar with step buttons, and save
 * and back buttons. Saving runs SaveDrawingTask, which draws the view into a bitmap the size of
 * sourceBitmap, crops away fully transparent borders and sets the compressed image as the activity
 * result. Any touch on the drawing view sets hasDrawn, after which back asks whether to save or
 * discard instead of closing.
 */
package com.bridetia.view.activity.tools;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.activity.BaseActivity;
import com.bridetia.view.customView.DrawingView;

import java.io.ByteArrayOutputStream;

public class DrawActivity extends BaseActivity {

    DrawingView drawingView;
    RecyclerView colorList;
    TextView textSizeUp;
    TextView textSizeDown;
    SeekBar sizeSeekBar;
    /**
     * Decoded from the launch intent's bytes; only its width and height are read, to size the
     * canvas that saving renders into.
     */
    Bitmap sourceBitmap;

    int screenWidth;
    /**
     * Set by any touch on the drawing view; while false, back leaves at once, otherwise the
     * save-or-discard dialog shows.
     */
    boolean hasDrawn = false;

    /**
     * One item per entry of NasimHelper.colors; each entry goes through Color.parseColor, which
     * throws IllegalArgumentException for a string it cannot parse, both when tinting and on
     * click.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

        @Override
        public int getItemCount() {
            return NasimHelper.colors.length;
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            bindColor(holder, position);
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createColorHolder(parent, viewType);
        }

        public void bindColor(ColorViewHolder holder, int position) {
            holder.colorButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(NasimHelper.colors[position])));
        }

        public ColorViewHolder createColorHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.items_colors, parent, false));
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {

            FloatingActionButton colorButton;

            public ColorViewHolder(View itemView) {
                super(itemView);
                colorButton = (FloatingActionButton) itemView.findViewById(R.id.color);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition is read at click time because a holder is reused for
                        // other positions; the tapped entry becomes the stroke color.
                        drawingView.setLineColor(Color.parseColor(NasimHelper.colors[getAdapterPosition()]));
                    }
                });
            }
        }
    }

    // Crops the bitmap to the bounding box of its non-transparent pixels; null if there are none.
    private Bitmap trimTransparent(Bitmap bitmap) {
        // Starting left and top past the last index and right and bottom at -1 lets the first
        // opaque pixel set all four bounds. Example: in a 4×3 bitmap whose only opaque pixels are
        // (1,0) and (2,2), the bounds end as left 1, right 2, top 0, bottom 2, giving a 2×3 crop
        // at (1,0).
        int left = bitmap.getWidth();
        int top = bitmap.getHeight();
        int right = -1;
        int bottom = -1;

        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // The 0xff mask is needed because shifting a negative ARGB int right keeps the
                // sign: 0x80FFFFFF >> 24 is 0xFFFFFF80, and the mask leaves 128.
                int alpha = (bitmap.getPixel(x, y) >> 24) & 0xff;
                if (alpha > 0) {
                    left = x < left ? x : left;
                    if (x > right)
                        right = x;
                    top = y < top ? y : top;
                    if (y > bottom)
                        bottom = y;
                }
            }
        }

        // Bounds never moved, so every pixel has alpha 0.
        if (right < left || bottom < top)
            return null;

        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * The canvas takes the source image's size, not the view's, so anything the view paints beyond
     * it is clipped; a new ARGB_8888 bitmap starts fully transparent, so unpainted areas are
     * trimmed away afterwards.
     */
    private Bitmap renderViewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Re-lays the view at its current bounds before drawing it into the offscreen canvas.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        return trimTransparent(bitmap);
    }

    /**
     * Save starts the same task as the save button; cancel finishes without calling setResult, so
     * the caller receives RESULT_CANCELED.
     */
    private void showConfirmDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_cancel_drawing);

        dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SaveDrawingTask().execute();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        if (hasDrawn)
            showConfirmDialog();
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        trackScreen("DrawActivity");

        // The launching intent must carry a byte array under "bytes"; without it bytes.length
        // throws. The same bytes feed both the decoded bitmap and Glide's display in the drawing
        // view.
        byte[] bytes = getIntent().getByteArrayExtra("bytes");
        sourceBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        drawingView = (DrawingView) findViewById(R.id.drawView);
        Glide.with(this).load(bytes).fitCenter().into(drawingView);
        drawingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the event unconsumed, so the drawing view still handles
                // the stroke; a touch that draws nothing also counts.
                hasDrawn = true;
                return false;
            }
        });
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        colorList = (RecyclerView) findViewById(R.id.rv_colors);
        colorList.setNestedScrollingEnabled(false);
        // Reverse layout is on, so the first color sits at the end edge of the horizontal list.
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        colorList.setAdapter(new ColorAdapter());

        textSizeDown = (TextView) findViewById(R.id.textSizeDown);
        textSizeUp = (TextView) findViewById(R.id.textSizeup);

        sizeSeekBar = (SeekBar) findViewById(R.id.textSizeSeekBar);
        // Starts at the view's current stroke size; every later progress change, from the thumb or
        // the two buttons, reaches setLineSize through onProgressChanged.
        sizeSeekBar.setProgress(drawingView.getLineSize());
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                drawingView.setLineSize(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        textSizeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps by one and stops at 100; setProgress fires onProgressChanged, which
                // applies the new size.
                if (sizeSeekBar.getProgress() != 100)
                    sizeSeekBar.setProgress(sizeSeekBar.getProgress() + 1);
            }
        });

        textSizeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sizeSeekBar.getProgress() != 0)
                    sizeSeekBar.setProgress(sizeSeekBar.getProgress() - 1);
            }
        });

        findViewById(R.id.saveDraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SaveDrawingTask().execute();
            }
        });

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes through onBackPressed so the toolbar back button gets the same
                // unsaved-drawing check.
                onBackPressed();
            }
        });
    }

    /**
     * Follows the AsyncTask order: onPreExecute shows the progress dialog on the UI thread,
     * doInBackground renders the drawing, and onPostExecute dismisses the dialog and returns the
     * image, so saveBitmap relies on progressDialog having been set first.
     */
    private class SaveDrawingTask extends AsyncTask<Void, Void, Bitmap> {
        Dialog progressDialog;

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return renderDrawing(voids);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            saveBitmap(bitmap);
        }

        protected Bitmap renderDrawing(Void... voids) {
            return trimTransparent(renderViewToBitmap(drawingView));
        }

        protected void saveBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            progressDialog.cancel();
            Intent intent = new Intent();
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // JPEG keeps no alpha channel; the bytes go back to the caller under "bitmap" with
            // RESULT_OK, and the activity then finishes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bs);
            intent.putExtra("bitmap", bs.toByteArray());
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = NasimHelper.showProgressDialog(DrawActivity.this, "یه لحظه..");
            progressDialog.show();
        }
    }


}
