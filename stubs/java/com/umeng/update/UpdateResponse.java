// Stand-in for Umeng Update's UpdateResponse: the fields of an available update.
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
    public String target_size;
    public String new_md5;
    /** Download URL of the apk. */
    public String path;
}
