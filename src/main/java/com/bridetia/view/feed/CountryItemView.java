/*
 * Builds one row of a country list, with a code label at the start and a name label that fills the
 * rest of the row. Callers fill both labels through the getters after construction.
 */
package com.bridetia.view.feed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridetia.R;
import com.bridetia.view.customView.AppTextView;

import static com.bridetia.helper.NasimHelper.dpToPx;

public class CountryItemView extends LinearLayout {

    AppTextView codeTx;
    AppTextView nameTx;

    public CountryItemView(Context context) {
        super(context);
        buildLayout(context);
    }

    /**
     * Gives the row full width with margins of 32dp at each side and 8dp at top and bottom. It
     * adds the code label before the name label, so the code comes first in the horizontal order.
     */
    private void buildLayout(Context context) {
        setOrientation(HORIZONTAL);

        LayoutParams rootLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayoutParams.setMargins(dpToPx(32), dpToPx(8), dpToPx(32), dpToPx(8));
        setLayoutParams(rootLayoutParams);

        int softBlackColor = ContextCompat.getColor(context, R.color.softBlack);
        int baseColorBlueColor = ContextCompat.getColor(context, R.color.baseColorBlue);

        codeTx = new AppTextView(context);
        codeTx.setTextColor(baseColorBlueColor);
        codeTx.setFontStyle(3);
        codeTx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        addView(codeTx);

        // Zero width with weight 1 makes the name take all the width left after the code label is
        // measured, so a long name grows in height instead of pushing the code aside.
        LayoutParams nameTxLayoutParams = new LayoutParams(dpToPx(0), ViewGroup.LayoutParams.WRAP_CONTENT);
        nameTxLayoutParams.weight = 1;
        nameTx = new AppTextView(context);
        nameTx.setLayoutParams(nameTxLayoutParams);
        nameTx.setTextColor(softBlackColor);
        nameTx.setFontStyle(3);
        nameTx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        addView(nameTx);
    }

    public AppTextView getCodeTx() {
        return codeTx;
    }

    public AppTextView getNameTx() {
        return nameTx;
    }

    /**
     * Only replaces the field, so the label added in buildLayout stays on screen and later
     * getCodeTx calls return the new object; setNameTx behaves the same way for the name label.
     */
    public void setCodeTx(AppTextView codeTx) {
        this.codeTx = codeTx;
    }

    public void setNameTx(AppTextView nameTx) {
        this.nameTx = nameTx;
    }
}
