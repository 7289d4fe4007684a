/*
 * Builds a rounded white card for a native ad entirely in code and hands out its parts so a caller
 * can fill them. The card is a vertical stack: a row with a rotated badge, a title that takes the
 * spare width and a round icon, then a 200dp image, then a row of two equal green buttons. The
 * getters return the views built in initViews. The setters only swap the stored reference and
 * don't add the new view to the layout. description is never built here, so getDescription returns
 * null until setDescription is called.
 */
package com.bridetia.view.feed;

import static com.bridetia.helper.NasimHelper.dpToPx;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.customView.AppTextView;

public class NativeAdView extends LinearLayout {

    private ImageView adImage;
    private ImageView adIcon;
    private AppTextView adTitle;
    private AppTextView description;
    private AppTextView removeAd;
    private AppTextView adButton;
    private AppTextView callToAction;

    public NativeAdView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {

        // Makes the card itself clickable, so a listener set on it receives taps that no child
        // consumes.
        setClickable(true);

        NasimHelper.setRoundedWhiteBackground(this);

        int blackColor = ContextCompat.getColor(context, R.color.softBlack);
        int redColor = ContextCompat.getColor(context, R.color.baseColorRed);

        String adBadgeText = "آگهی";

        int imageBGColor = Color.parseColor("#EEEEEE");

        int contentMargin = dpToPx(8);

        int margin = dpToPx(2);

        // The margins are 2dp on the left, top and right and 4dp below. They are set on the view
        // itself, so a parent that adds this view without its own params uses them.
        LinearLayout.LayoutParams mainContainerLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mainContainerLayoutParams.setMargins(margin, margin, margin, dpToPx(4));

        setLayoutParams(mainContainerLayoutParams);
        setOrientation(LinearLayout.VERTICAL);

        LinearLayout centerContainer = new LinearLayout(context);
        centerContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Children line up in the order they are added: badge, title, icon.
        centerContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        centerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        addView(centerContainer);

        {
            // The badge is a 100x30dp red strip turned -45 degrees and pulled 5dp toward the
            // start, so it sits diagonally at the row's edge.
            adButton = new AppTextView(context);
            adButton.setText(adBadgeText);
            adButton.setRotation(-45);
            adButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            adButton.setFontStyle(4);
            adButton.setTranslationX(-dpToPx(5));
            adButton.setTextColor(Color.parseColor("#FFFFFF"));
            adButton.setGravity(Gravity.CENTER);
            adButton.setBackgroundColor(redColor);
            adButton.setPadding(0, 0, 0, dpToPx(2));

            android.widget.LinearLayout.LayoutParams adButtonLayoutParams = new android.widget.LinearLayout.LayoutParams(
                    dpToPx(100),
                    dpToPx(30)
            );
            adButton.setLayoutParams(adButtonLayoutParams);
            centerContainer.addView(adButton);
        }
        {
            adTitle = new AppTextView(context);
            android.widget.LinearLayout.LayoutParams adTitleLayoutParams = new android.widget.LinearLayout.LayoutParams(0,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            // Zero width with weight 1 makes the title take all the row width left after the badge
            // and the icon.
            adTitleLayoutParams.weight = 1;
            adTitleLayoutParams.setMargins(contentMargin, contentMargin, contentMargin, contentMargin);
            adTitle.setLayoutParams(adTitleLayoutParams);
            adTitle.setPadding(dpToPx(2), 0, 0, 0);
            adTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            adTitle.setFontStyle(1);
            adTitle.setTextColor(blackColor);
            adTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

            centerContainer.addView(adTitle);
        }
        {
            adIcon = new ImageView(context);

            // A 35dp square icon; the gray circle background sits behind whatever image is set,
            // and CENTER_CROP fills the square.
            FrameLayout.LayoutParams adIconLayoutParams = new FrameLayout.LayoutParams(
                    dpToPx(35), dpToPx(35));
            adIconLayoutParams.setMargins(0, contentMargin, contentMargin, contentMargin);

            adIcon.setLayoutParams(adIconLayoutParams);
            adIcon.setBackgroundResource(R.drawable.circle_gray);
            adIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            centerContainer.addView(adIcon);
        }
        {
            FrameLayout adImageContainer = new FrameLayout(context);
            // The same params object serves both the frame and the image: full width and 200dp
            // high.
            android.widget.LinearLayout.LayoutParams tempAdImageContainerLayoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(200));
            adImageContainer.setLayoutParams(tempAdImageContainerLayoutParams);
            addView(adImageContainer);

            adImage = new ImageView(context);
            adImage.setLayoutParams(tempAdImageContainerLayoutParams);
            // FIT_XY stretches the ad image to fill the 200dp box exactly, ignoring its aspect
            // ratio. The light gray background shows wherever no image is drawn.
            adImage.setScaleType(ImageView.ScaleType.FIT_XY);
            adImage.setBackgroundColor(imageBGColor);
            adImageContainer.addView(adImage);
        }

        LinearLayout buttonsContainer = new LinearLayout(context);
        buttonsContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonsContainer.setGravity(Gravity.CENTER);
        android.widget.LinearLayout.LayoutParams buttonCointainerLayoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int sm = dpToPx(4);
        buttonCointainerLayoutParams.setMargins(sm, dpToPx(8), sm, dpToPx(8));
        buttonsContainer.setLayoutParams(buttonCointainerLayoutParams);
        addView(buttonsContainer);

        // Both buttons share one params object: each is 130x35dp with weight 1, so spare width is
        // split evenly between them. Changing these params for one button changes them for both.
        android.widget.LinearLayout.LayoutParams buttonLayoutParams =
                new LinearLayout.LayoutParams(
                        dpToPx(130),
                        dpToPx(35));

        buttonLayoutParams.setMargins(dpToPx(4), 0, dpToPx(4), 0);
        buttonLayoutParams.weight = 1;

        {
            // removeAd comes first in the button row and callToAction second; apart from their
            // text, both are styled the same.
            removeAd = new AppTextView(context);
            removeAd.setText("حذف تبلیغات");
            removeAd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            removeAd.setFontStyle(4);
            removeAd.setGravity(Gravity.CENTER);
            removeAd.setPadding(dpToPx(8), 0, dpToPx(8), 0);
            removeAd.setTextColor(Color.parseColor("#FFFFFF"));
            removeAd.setBackgroundResource(R.drawable.button_background_green);
            removeAd.setLayoutParams(buttonLayoutParams);
            buttonsContainer.addView(removeAd);
        }

        {
            callToAction = new AppTextView(context);
            callToAction.setText("نمایش تبلیغ");
            callToAction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            callToAction.setFontStyle(4);
            callToAction.setGravity(Gravity.CENTER);
            callToAction.setPadding(dpToPx(8), 0, dpToPx(8), 0);
            callToAction.setTextColor(Color.parseColor("#FFFFFF"));
            callToAction.setBackgroundResource(R.drawable.button_background_green);
            callToAction.setLayoutParams(buttonLayoutParams);
            buttonsContainer.addView(callToAction);
        }
    }

    public AppTextView getAdButton() {
        return adButton;
    }

    public ImageView getAdIcon() {
        return adIcon;
    }

    public ImageView getAdImage() {
        return adImage;
    }

    public AppTextView getAdTitle() {
        return adTitle;
    }

    public AppTextView getCallToAction() {
        return callToAction;
    }

    public AppTextView getDescription() {
        return description;
    }

    public AppTextView getRemoveAd() {
        return removeAd;
    }

    public void setAdButton(AppTextView adButton) {
        this.adButton = adButton;
    }

    public void setAdIcon(ImageView adIcon) {
        this.adIcon = adIcon;
    }

    public void setAdImage(ImageView adImage) {
        this.adImage = adImage;
    }

    public void setAdTitle(AppTextView adTitle) {
        this.adTitle = adTitle;
    }

    public void setDescription(AppTextView description) {
        this.description = description;
    }

    public void setRemoveAd(AppTextView removeAd) {
        this.removeAd = removeAd;
    }
}
