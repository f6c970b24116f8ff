/*
 * Offers a chained way to start intents from a stored context. get wraps the context, share
 * returns a builder tied to it, and open starts a chooser for a plain-text send.
 */
package org.gardavan.content;

import android.content.Context;
import android.content.Intent;

/**
 * Builds and starts common intents from a context.
 */
public class Intents {

    private final Context mContext;

    private Intents(Context context) {
        mContext = context;
    }

    public static Intents get(Context context) {
        return new Intents(context);
    }

    public ShareBuilder share() {
        return new ShareBuilder();
    }

    /**
     * Shares plain text through the system chooser.
     */
    public class ShareBuilder {
        private String mText;

        public ShareBuilder text(String text) {
            mText = text;
            return this;
        }

        public void open() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // mText is sent as given, and stays null if text was never called.
            intent.putExtra(Intent.EXTRA_TEXT, mText);
            mContext.startActivity(Intent.createChooser(intent, null));
        }
    }
}
