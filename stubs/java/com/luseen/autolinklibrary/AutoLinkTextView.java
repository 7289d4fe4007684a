// Stand-in for AutoLinkTextView (com.github.armcha:AutoLinkTextView 0.3.0), which no registry here serves: only what the app calls.
package com.luseen.autolinklibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView whose {@link #setAutoLinkText(String)} finds #hashtags, @mentions, URLs, phone numbers and e-mails
 * (only the modes turned on), colours them and hands a tap on one to the {@link AutoLinkOnClickListener}.
 * A mode without its own colour uses the view's link text colour.
 */
public class AutoLinkTextView extends TextView {

    /**
     * Earlier modes win where matches overlap (an e-mail is not also a mention, a URL's "#x" not a hashtag);
     * a "URL" right after '@' or '#' ("@ali.reza") is left to the mention / hashtag.
     */
    private static final AutoLinkMode[] PRIORITY = {
            AutoLinkMode.MODE_EMAIL, AutoLinkMode.MODE_URL, AutoLinkMode.MODE_MENTION,
            AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_PHONE};

    // Letters of any script (Persian included), marks, digits, '_' and the zero-width non-joiner.
    private static final Pattern HASHTAG = Pattern.compile("(?<![\\p{L}\\p{N}_&#])#[\\p{L}\\p{M}\\p{N}_\\u200c]+");
    private static final Pattern MENTION =
            Pattern.compile("(?<![\\p{L}\\p{N}_.@])@[\\p{L}\\p{N}_](?:[\\p{L}\\p{N}_.]*[\\p{L}\\p{N}_])?");
    private static final int MIN_PHONE_DIGITS = 7;

    private final Set<AutoLinkMode> modes = EnumSet.noneOf(AutoLinkMode.class);
    private final Map<AutoLinkMode, Integer> colors = new EnumMap<>(AutoLinkMode.class);
    private AutoLinkOnClickListener autoLinkOnClickListener;

    public AutoLinkTextView(Context context) {
        super(context);
        setHighlightColor(Color.TRANSPARENT);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHighlightColor(Color.TRANSPARENT);
    }

    /** Turns the given modes on (in addition to those already on). Call before {@link #setAutoLinkText}. */
    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        for (AutoLinkMode mode : autoLinkModes) {
            modes.add(mode);
        }
    }

    /** Not in the 0.3.0 API but called by the app: the modes on become exactly the given ones. */
    public void setAutoLinkModes(AutoLinkMode... autoLinkModes) {
        modes.clear();
        addAutoLinkMode(autoLinkModes);
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener autoLinkOnClickListener) {
        this.autoLinkOnClickListener = autoLinkOnClickListener;
    }

    public void setHashtagModeColor(int color) {
        setModeColor(AutoLinkMode.MODE_HASHTAG, color);
    }

    public void setMentionModeColor(int color) {
        setModeColor(AutoLinkMode.MODE_MENTION, color);
    }

    public void setUrlModeColor(int color) {
        setModeColor(AutoLinkMode.MODE_URL, color);
    }

    public void setPhoneModeColor(int color) {
        setModeColor(AutoLinkMode.MODE_PHONE, color);
    }

    public void setEmailModeColor(int color) {
        setModeColor(AutoLinkMode.MODE_EMAIL, color);
    }

    /** Called by the app, but it never sets a custom pattern, so there is nothing to colour. */
    public void setCustomModeColor(int color) {
    }

    private void setModeColor(AutoLinkMode mode, int color) {
        colors.put(mode, color);
        invalidate();
    }

    /** Shows {@code text} with every match of the modes on turned into a coloured, tappable link. */
    public void setAutoLinkText(String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        List<int[]> taken = new ArrayList<>();
        for (AutoLinkMode mode : PRIORITY) {
            if (!modes.contains(mode)) {
                continue;
            }
            Matcher m = patternOf(mode).matcher(spannable);
            while (m.find()) {
                int start = m.start(), end = m.end();
                if (overlaps(taken, start, end)
                        || (mode == AutoLinkMode.MODE_URL && start > 0 && "@#".indexOf(spannable.charAt(start - 1)) >= 0)
                        || (mode == AutoLinkMode.MODE_PHONE && digitCount(m.group()) < MIN_PHONE_DIGITS)) {
                    continue;
                }
                taken.add(new int[]{start, end});
                spannable.setSpan(new LinkSpan(mode, m.group()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (!taken.isEmpty() && !(getMovementMethod() instanceof LinkMovementMethod)) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        setText(spannable);
    }

    private static Pattern patternOf(AutoLinkMode mode) {
        switch (mode) {
            case MODE_HASHTAG:
                return HASHTAG;
            case MODE_MENTION:
                return MENTION;
            case MODE_URL:
                return Patterns.WEB_URL;
            case MODE_PHONE:
                return Patterns.PHONE;
            default:
                return Patterns.EMAIL_ADDRESS;
        }
    }

    private static boolean overlaps(List<int[]> taken, int start, int end) {
        for (int[] range : taken) {
            if (start < range[1] && range[0] < end) {
                return true;
            }
        }
        return false;
    }

    private static int digitCount(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                n++;
            }
        }
        return n;
    }

    private int colorOf(AutoLinkMode mode) {
        Integer color = colors.get(mode);
        if (color != null) {
            return color;
        }
        return getLinkTextColors() != null ? getLinkTextColors().getDefaultColor() : getCurrentTextColor();
    }

    private final class LinkSpan extends ClickableSpan {
        private final AutoLinkMode mode;
        private final String matchedText;

        LinkSpan(AutoLinkMode mode, String matchedText) {
            this.mode = mode;
            this.matchedText = matchedText;
        }

        @Override
        public void onClick(View widget) {
            if (autoLinkOnClickListener != null) {
                autoLinkOnClickListener.onAutoLinkTextClick(mode, matchedText);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(colorOf(mode));
            ds.setUnderlineText(false);
        }
    }
}
