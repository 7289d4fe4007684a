/*
 * Reuses the PassCodeActivity screen to set a new pass code in two rounds. The first four digits
 * are kept as firstCode and the hint changes, then a second set of four digits must match them.
 * The step field tracks the round, and the replacement adapter's listener calls askForConfirmation
 * at step 1 and confirmNewCode after that. On a match the joined digits are stored in UserSession
 * and the screen finishes with RESULT_OK. On a mismatch only the second entry is cleared, so the
 * user retypes the confirmation against the same first code.
 */
package com.bridetia.view.activity.auth;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bridetia.helper.NasimHelper;
import com.bridetia.view.feed.NumberTileView;

import java.util.ArrayList;

public class ResetPassCodeActivity extends PassCodeActivity {

    /**
     * Set to 1 while the new code is entered and to 2 while it is confirmed; nothing sets it back
     * to 1.
     */
    int step = 1;
    ArrayList<Integer> firstCode = new ArrayList<>();

    private void askForConfirmation() {
        step = 2;
        passCodeView.setText("");
        passCodeView.setHint("دوباره رمز عبور جدید رو وارد کن");
        // firstCode takes the list object itself. Replacing enteredDigits on the next line is what
        // stops later key presses from changing the saved first entry.
        firstCode = enteredDigits;
        enteredDigits = new ArrayList<>();
    }

    private void confirmNewCode() {
        // Integers are compared element by element with equals. For example, 4,4,1,9 against
        // 4,4,1,8 fails at index 3.
        if (firstCode.get(0).equals(enteredDigits.get(0)) &&
                firstCode.get(1).equals(enteredDigits.get(1)) &&
                firstCode.get(2).equals(enteredDigits.get(2)) &&
                firstCode.get(3).equals(enteredDigits.get(3))
                ) {
            // The digits are joined the same way checkPassCode joins them, so 4,4,1,9 is stored as
            // "4419" and later compares equal.
            String code = "" + firstCode.get(0) + firstCode.get(1) + firstCode.get(2) + firstCode.get(3);
            userPrefs.setPassCode(code);
            NasimHelper.showToast(this, "رمز عبور جدید تنظیم شد");
            setResult(RESULT_OK);
            finish();
        } else {
            NasimHelper.showToast(this, "\u0631\u0645\u0632\u0647\u0627\u06cc \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u06cc\u06a9\u0633\u0627\u0646 \u0646\u06cc\u0633\u062a!");
            // step stays 2 and firstCode is kept, so only the confirmation has to be typed again.
            passCodeView.setText("");
            enteredDigits = new ArrayList<>();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the keypad with the base adapter and runs injection. Replacing the
        // adapter afterwards means clicks go to this class's listener and never call
        // checkPassCode.
        super.onCreate(savedInstanceState);

        passCodeView.setHint("رمز عبور جدید رو وارد کن");
        keypad.setAdapter(new ResetPassCodeAdapter());

    }

    public class ResetPassCodeAdapter extends RecyclerView.Adapter<ResetPassCodeAdapter.ResetPassCodeViewHolder> {

        /**
         * Same key order as the base adapter; positions 9 and 11 keep the blank and backspace
         * roles.
         */
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "{mdi-backspace 25dp}"};

        @Override
        public int getItemCount() {
            return keys.length;
        }

        @Override
        public ResetPassCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ResetPassCodeViewHolder holder, int position) {
            bindKey(holder, position);
        }

        public void bindKey(ResetPassCodeViewHolder holder, int position) {
            holder.button.getNum().setText(keys[position]);
            if (position == 9) {
                holder.button.setClickable(false);
            } else {
                holder.button.setClickable(true);
            }
        }

        public ResetPassCodeViewHolder createHolder(ViewGroup parent, int viewType) {
            NumberTileView view = new NumberTileView(parent.getContext());
            return new ResetPassCodeViewHolder(view);
        }

        class ResetPassCodeViewHolder extends RecyclerView.ViewHolder {

            NumberTileView button;

            ResetPassCodeViewHolder(NumberTileView view) {
                super(view);

                button = view;

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                            enteredDigits.add(Integer.parseInt(keys[getAdapterPosition()]));

                            StringBuilder code = new StringBuilder();
                            for (int i = 0; i < enteredDigits.size(); i++)
                                code.append(" {md-lens} ");
                            passCodeView.setText(code);

                            // The fourth digit branches on the round: the first pass saves the
                            // entry, the second verifies it.
                            if (enteredDigits.size() == 4) {
                                if (step == 1)
                                    askForConfirmation();
                                else
                                    confirmNewCode();
                            }
                        }
                    }
                });
            }
        }
    }
}
