/*
 * Reads the bundled css and js assets under data/ as strings, returning null when a read fails.
 */
package com.talvizo.qunimei.core.assist;

import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;

import java.io.IOException;

/**
 * 读取assets下的css/js的快速通道
 * 
 */
public final class AssetReader {
    
    /**
     * On IOException it calls AssertLogger.fail, prints the trace and returns null, so callers
     * must handle null.
     */
    public static String readCss() {
        String css = null;
        try {
            css = CommonUtils.readAssetAsString("data/css");
        } catch (IOException e) {
            AssertLogger.fail();
            e.printStackTrace();
        }
        return css;
    }
    
    /**
     * Same null-on-failure behaviour as readCss, for the data/js asset.
     */
    public static String readJs() {
        String js = null;
        try {
            js = CommonUtils.readAssetAsString("data/js");
        } catch (IOException e) {
            AssertLogger.fail();
            e.printStackTrace();
        }
        return js;
    }
}
