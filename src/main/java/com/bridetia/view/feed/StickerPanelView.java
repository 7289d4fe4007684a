package com.bridetia.view.feed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bridetia.R;
import com.bridetia.view.customView.AppTextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.bridetia.helper.AppHelper.dpToPx;

public class StickerPanelView extends LinearLayout {
    AppTextView countTx;
    RecyclerView stickersList;

    public StickerPanelView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        setOrientation(VERTICAL);
        LinearLayout.LayoutParams mLayoutParam;
        mLayoutParam = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        mLayoutParam.setMargins(0, dpToPx(8), 0, dpToPx(2));
        setLayoutParams(mLayoutParam);
        setGravity(Gravity.RIGHT);

        int white = ContextCompat.getColor(context, R.color.white);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(WRAP_CONTENT, dpToPx(35));
        layoutParams.setMargins(0, dpToPx(4), dpToPx(16), dpToPx(4));

        countTx = new AppTextView(context);
        countTx.setLayoutParams(layoutParams);
        countTx.setFontStyle(4);
        countTx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        countTx.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        countTx.setTextColor(white);
        countTx.setPadding(dpToPx(8), dpToPx(0), dpToPx(8), dpToPx(0));
        countTx.setBackgroundResource(R.drawable.button_background_accent);
        addView(countTx);

        stickersList = new RecyclerView(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(90));
        stickersList.setLayoutParams(linearLayoutParams);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        llm.setReverseLayout(true);
        stickersList.setLayoutManager(llm);
        stickersList.setClipToPadding(false);
        stickersList.setPadding(dpToPx(8), 0, dpToPx(8), 0);
        addView(stickersList);

        View splitter = new View(context);
        splitter.setBackgroundColor(ContextCompat.getColor(context, R.color.silver));
        splitter.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(1)));
        splitter.setAlpha(0.3f);
        addView(splitter);
    }

    public AppTextView getCountTx() {
        return countTx;
    }

    public RecyclerView getStickersList() {
        return stickersList;
    }
}
