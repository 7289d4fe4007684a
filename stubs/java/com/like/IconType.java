// Stand-in for IconType (com.github.jd-alexander:LikeButton 0.2.x), which no registry here serves: only what the app calls.
package com.like;

/** Built-in icons of {@link LikeButton#setIcon(IconType)}; the app only uses the heart. */
public enum IconType {
    Heart
}
