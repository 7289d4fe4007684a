// Stand-in for AutoLinkMode (com.github.armcha:AutoLinkTextView 0.3.0), which no registry here serves: only what the app calls.
package com.luseen.autolinklibrary;

/** The kinds of link an {@link AutoLinkTextView} can find. */
public enum AutoLinkMode {
    MODE_HASHTAG,
    MODE_MENTION,
    MODE_URL,
    MODE_PHONE,
    MODE_EMAIL
}
