// Stand-in for AutoLinkOnClickListener (com.github.armcha:AutoLinkTextView 0.3.0), which no registry here serves: only what the app calls.
package com.luseen.autolinklibrary;

/** Told which link of an {@link AutoLinkTextView} was tapped. */
public interface AutoLinkOnClickListener {

    /** @param matchedText the link as it stands in the text, e.g. "#tag", "@name", "www.x.com", "0912 123 4567" */
    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
