// Stand-in for ShareSDK's OnekeyShare: show() hands the title, text and link to the system's share chooser.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private String title;
    private String text;
    private String url;
    private String imageUrl;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        // Only fills the link when setUrl has not; the SDK keeps the title link apart.
        if (url == null) {
            url = titleUrl;
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    /** A local picture; the text share leaves it out. */
    public void setImagePath(String imagePath) {
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSilent(boolean silent) {
    }

    /** The system chooser lists the apps; a named platform is not preselected. */
    public void setPlatform(String platform) {
    }

    public void show(Context context) {
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        // The image link is sent as text; the SDK shares the picture.
        for (String s : new String[] {url, imageUrl}) {
            if (s != null) {
                body.append('\n').append(s);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, "分享");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
