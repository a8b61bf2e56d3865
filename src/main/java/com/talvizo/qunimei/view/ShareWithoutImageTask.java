/*
 * Posted after a failed image load so that the share still opens, just with no image attached.
 */
package com.talvizo.qunimei.view;

final class ShareWithoutImageTask implements Runnable {
    final ShareImageLoadListener parent;

    ShareWithoutImageTask(ShareImageLoadListener shareImageLoadListener) {
        parent = shareImageLoadListener;
    }

    @Override
    public final void run() {
        parent.owner.shareWithImage(null);
    }
}
