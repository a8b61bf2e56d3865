// Stand-in for Umeng Update's UmengDownloadListener: apk download start, progress in percent, end (1 = ok) with the file path.
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int result, String filePath);
}
