/*
 * Reads a saved progress value per id from the private preferences file "read_progress".
 */
package com.talvizo.qunimei.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talvizo.qunimei.util.AssertLogger;

@Deprecated
public final class ReadProgress {

  private static ReadProgress instance = new ReadProgress();

  public static ReadProgress getInstance() {
    return instance;
  }

  /**
   * Returns -1 when the id is empty (after reporting it), when the preferences are null, or when
   * no value is stored for that id.
   */
  public static int getProgress(Context context, String id) {
    int progress = -1;
    if (TextUtils.isEmpty(id)) {
      AssertLogger.fail();
      return progress;
    }

    SharedPreferences sharedPreferences = context.getSharedPreferences("read_progress", Context.MODE_PRIVATE);
    if (sharedPreferences == null) return progress;

    progress = sharedPreferences.getInt(id, -1);
    return progress;
  }

}
