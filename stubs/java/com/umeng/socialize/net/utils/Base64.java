// Stand-in for Umeng Social's repackaged commons-codec Base64: hands on to java.util.Base64.
package com.umeng.socialize.net.utils;

public final class Base64 {
    private Base64() {
    }

    public static String encodeBase64String(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
