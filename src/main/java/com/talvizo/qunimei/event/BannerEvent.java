/*
 * Event pairing a banner with a boolean flag whose meaning is set by whoever posts and handles it.
 */
package com.talvizo.qunimei.event;

import com.talvizo.qunimei.data.Banner;

public final class BannerEvent {

    private Banner banner;
    private boolean flag;

    public BannerEvent(Banner banner, boolean flag) {
        this.banner = banner;
        this.flag = flag;
    }

    public final Banner getBanner() {
        return this.banner;
    }

    public final boolean getFlag() {
        return this.flag;
    }
}
