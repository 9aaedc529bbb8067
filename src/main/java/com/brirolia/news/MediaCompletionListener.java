/*
 * Frees a MediaPlayer's resources once playback completes; the player cannot be used after
 * release.
 */
package com.brirolia.news;

import android.media.MediaPlayer;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    @SuppressWarnings("unused")
    final BrowserActivity.VideoChromeClient owner;

    MediaCompletionListener(BrowserActivity.VideoChromeClient owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
