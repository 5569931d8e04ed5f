/*
 * Stand-in for Baidu Frontia's social share. Instead of posting to the named platform, share()
 * hands the content (title, text with the link, image file) to Android's own share chooser
 * (ACTION_SEND) and reports onSuccess, or onFailure when no activity takes it. The chooser needs
 * no client id or name: no key, account or network.
 */
package com.baidu.frontia.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FrontiaSocialShare {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setClientId(String mediaType, String clientId) {
    }

    public void setClientName(String mediaType, String clientName) {
    }

    public void share(FrontiaSocialShareContent content, String mediaType,
            FrontiaSocialShareListener listener, boolean isSilent) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, content.title);
        send.putExtra(Intent.EXTRA_TEXT, content.content
                + (content.linkUrl == null ? "" : " " + content.linkUrl));
        Uri image = content.imageUri;
        if (image != null && image.getScheme() == null) {
            image = Uri.fromFile(new File(image.getPath()));
        }
        if (image != null) {
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_STREAM, image);
        } else {
            send.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(send, content.title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
            listener.onSuccess();
        } catch (ActivityNotFoundException e) {
            listener.onFailure(-1, e.getMessage());
        }
    }
}
