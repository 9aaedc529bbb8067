package com.brirolia.news;

class CustomViewHiddenRunner implements Runnable {
    final BrowserActivity.VideoChromeClient owner;

    CustomViewHiddenRunner(BrowserActivity.VideoChromeClient owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Throws if videoCallback was not set before this runs.
        owner.videoCallback
                .onCustomViewHidden();
    }
}
