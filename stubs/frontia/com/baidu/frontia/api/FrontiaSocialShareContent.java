/*
 * Stand-in for Baidu Frontia's share content: title, text, link and image.
 */
package com.baidu.frontia.api;

import android.graphics.Bitmap;
import android.net.Uri;

public class FrontiaSocialShareContent {

    String title;
    String content;
    String linkUrl;
    Bitmap imageData;
    Uri imageUri;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * This stub's share() ignores the bitmap and sends only imageUri, unlike Frontia, which shares
     * it.
     */
    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }
}
