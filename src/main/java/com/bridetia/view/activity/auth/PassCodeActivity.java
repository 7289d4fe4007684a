/*
 * Lock screen that asks for a four-digit pass code on a three-column keypad and unlocks the stored
 * session when the code matches. The keypad's click listener appends digits to the shared
 * enteredDigits list and redraws one marker per digit in passCodeView. On the fourth digit it
 * calls checkPassCode, which compares the joined digits with the code held by UserSession. A match
 * clears the locked flag and finishes with RESULT_OK; a mismatch vibrates and starts the entry
 * over. The view fields are protected so a subclass can reuse the keypad and swap in its own
 * adapter after onCreate.
 */
package com.bridetia.view.activity.auth;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bridetia.R;
import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.view.activity.BaseActivity;
import com.bridetia.view.customView.AppTextView;
import com.bridetia.view.feed.NumberTileView;

import java.util.ArrayList;

public class PassCodeActivity extends BaseActivity {

    /**
     * Filled by the inject call in onCreate, which has to happen before any key press can reach
     * checkPassCode.
     */
    UserSession userPrefs;

    protected RecyclerView keypad;
    protected AppTextView passCodeView;
    /**
     * Digits typed so far, holding 0 to 4 entries; the click listener only adds while there are
     * fewer than four. Resets assign a new list instead of clearing this one.
     */
    protected ArrayList<Integer> enteredDigits = new ArrayList<>();

    /**
     * Only reached with exactly four digits, because get(3) needs all four. For example, presses
     * 1, 0, 2, 7 build the string "1027", which is compared by string equality with getPassCode().
     */
    private void checkPassCode() {
        // the stored pass code is the four digits in their order
        String code = "" + enteredDigits.get(0) + enteredDigits.get(1) + enteredDigits.get(2) + enteredDigits.get(3);
        if (code.equals(userPrefs.getPassCode()))
        {
            userPrefs.setLocked(false);
            setResult(RESULT_OK);
            finish();
        } else
        {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(150);

            // A fresh list means the next key press starts again from the first digit, and the
            // empty text removes all markers.
            enteredDigits = new ArrayList<>();
            passCodeView.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 21 and later the status bar is made transparent and the layout is drawn
        // underneath it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        setContentView(R.layout.activity_pass_code);
        ((App) getApplication()).getAppComponent().inject(this);

        ImageView background = (ImageView) findViewById(R.id.background);
        Glide
                .with(this)
                .load(R.drawable.pattern)
                .centerCrop()
                .into(background);
        // MULTIPLY tints the pattern image with softBlue rather than covering it.
        background.setColorFilter(ContextCompat.getColor(this, R.color.softBlue), PorterDuff.Mode.MULTIPLY);

        passCodeView = (AppTextView) findViewById(R.id.edit_pass_code);
        keypad = (RecyclerView) findViewById(R.id.rv_pass_code);

        // Three columns over the twelve keys give four rows: 1–3, 4–6, 7–9, then blank, 0 and
        // backspace.
        keypad.setLayoutManager(new GridLayoutManager(this, 3));
        keypad.setAdapter(new PassCodeAdapter());
    }

    public class PassCodeAdapter extends RecyclerView.Adapter<PassCodeAdapter.PassCodeViewHolder> {

        /**
         * A key is identified by its position. Index 9 is the blank key, index 11 holds backspace
         * icon text, and every other index parses as a digit. Reordering this array breaks the
         * position checks in bindKey and in the click listener.
         */
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "{mdi-backspace 25dp}"};

        @Override
        public int getItemCount() {
            return keys.length;
        }

        @Override
        public PassCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(PassCodeViewHolder holder, int position) {
            bindKey(holder, position);
        }

        public void bindKey(PassCodeViewHolder holder, int position) {
            holder.button.getNum().setText(keys[position]);
            // The blank key at position 9 is made unclickable. The listener also ignores position
            // 9 as a second guard.
            if (position == 9) {
                holder.button.setClickable(false);
            } else {
                holder.button.setClickable(true);
            }
        }

        public PassCodeViewHolder createHolder(ViewGroup parent, int viewType) {
            NumberTileView view = new NumberTileView(parent.getContext());
            return new PassCodeViewHolder(view);
        }

        class PassCodeViewHolder extends RecyclerView.ViewHolder {

            NumberTileView button;

            PassCodeViewHolder(NumberTileView view) {
                super(view);

                button = view;

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With zero or one digit, backspace clears everything. Otherwise it drops
                        // the last digit and redraws the markers, so 3 digits become 2 markers.
                        if (getAdapterPosition() == 11) // backspace
                        {
                            if (enteredDigits.size() <= 1) {
                                passCodeView.setText("");
                                enteredDigits = new ArrayList<>();
                            } else {
                                enteredDigits.remove(enteredDigits.size() - 1);
                                StringBuilder code = new StringBuilder();
                                for (int i = 0; i < enteredDigits.size(); i++)
                                    code.append(" {md-lens} ");
                                passCodeView.setText(code);
                            }
                        } else if (getAdapterPosition() != 9 && enteredDigits.size() < 4) // skip the empty key
                        {
                            // Reached only for digit keys while fewer than four digits are
                            // present. Position 10 parses "0", and position 0 parses "1".
                            enteredDigits.add(Integer.parseInt(keys[getAdapterPosition()]));

                            // The display shows one lens marker per digit, never the digits
                            // themselves.
                            StringBuilder code = new StringBuilder();
                            for (int i = 0; i < enteredDigits.size(); i++)
                                code.append(" {md-lens} ");
                            passCodeView.setText(code);

                            // The fourth digit triggers the check at once; there is no separate
                            // confirm key.
                            if (enteredDigits.size() == 4)
                                checkPassCode();
                        }
                    }
                });
            }
        }
    }
}
