/*
 * Holds a parsed background color, a loaded image and a link, and refuses to be built without an
 * image or a link.
 */
package com.welsalor.perkscard.android.models;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class Advertisement {
    Uri mLinkUri;
    Drawable mImage;
    int     mBackgroundColor;

    public Advertisement(String backgroundColorString, Drawable image, Uri linkUrl)
    {
        if (image == null) {
            throw new IllegalArgumentException("image=null");
        }
        if (linkUrl == null) {
            throw new IllegalArgumentException("linkUri=null");
        }
        // Color.parseColor takes forms like "#FF0000", which gives 0xFFFF0000, and throws
        // IllegalArgumentException for text it cannot parse; it runs only after both null checks
        // pass.
        mBackgroundColor = Color.parseColor(backgroundColorString);
        mImage = image;
        mLinkUri = linkUrl;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public Drawable getImage(){
        return mImage;
    }

    public Uri getUri(){ return mLinkUri;}
}
