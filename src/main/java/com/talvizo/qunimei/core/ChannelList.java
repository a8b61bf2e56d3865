/*
 * Loads the app's channel list from JSON and answers lookups by id or position. load builds a
 * fresh list from the stored file under the app's files directory, or from the preset asset if
 * that yields nothing, then sets up the separate offline channel. It throws
 * ChannelMissingException when neither source yields a channel. getCount returns 0 before load,
 * while the other list lookups need load to have run.
 */
package com.talvizo.qunimei.core;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.exception.ChannelMissingException;
import com.talvizo.qunimei.data.AbsChannel;
import com.talvizo.qunimei.data.Channel;
import com.talvizo.qunimei.data.OfflineChannel;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;

public final class ChannelList {
  private ArrayList<Channel> channels;
  private OfflineChannel offlineChannel;

  public final void load() throws ChannelMissingException {
    // A new list on each call, so a reload drops any channels from an earlier load.
    this.channels = new ArrayList<Channel>();
    File internalFile = new File(NewsApplication.getInstance().getFilesDir(), "channel");
    // The directory's absence or a failed mkdirs only means the stored file is missing, which
    // leads to the asset fallback.
    if (!internalFile.exists()) {
      internalFile.mkdirs();
    }

    // Prefer the stored channel list, fall back to the preset one in assets.
    boolean loaded = false;
    File channelListFile = new File(internalFile, "channel_list_v1");
    if (channelListFile.exists()) {
      loaded = loadFromFile(channelListFile);
    }
    if (!loaded) {
      loaded = loadFromAssets();
    }

    if (!loaded) {
      throw new ChannelMissingException();
    }

    // Built only after the list loads, so the offline channel stays null when load throws.
    offlineChannel = new OfflineChannel();
    offlineChannel.init();
  }

  public final OfflineChannel getOfflineChannel() {
    return offlineChannel;
  }

  private boolean loadFromFile(File channelListFile) {
    try {
      // parseChannels closes this stream, so it is not closed here.
      return parseChannels(new FileInputStream(channelListFile));
    } catch (FileNotFoundException e) {
      AssertLogger.failWithMessage("load channel from file failed");
    }
    return false;
  }

  private boolean loadFromAssets() {
    try {
      return parseChannels(NewsApplication.getInstance().getAssets().open("channel/preset_channel_list"));
    } catch (IOException e) {
      AssertLogger.failWithMessage("load channel from asset failed");
    }
    return false;
  }

  /**
   * Closes the stream once it is read. Returns true only when at least one channel parsed. Array
   * items that are not objects, or that fail to parse, are skipped one by one.
   */
  private boolean parseChannels(InputStream in) {
    JsonElement jsonChannelList = null;
    JsonParser parser = new JsonParser();
    try {
      // Any parse failure is reported and returns false, and the finally block still closes the
      // stream.
      jsonChannelList = parser.parse(new InputStreamReader(in, "UTF-8"));
    } catch (Exception e) {
      AssertLogger.throwOrReport(new RuntimeException(e));
      return false;
    } finally {
      CommonUtils.closeQuietly(in);
    }
    if (jsonChannelList != null && jsonChannelList.isJsonObject()) {
      JsonObject element = jsonChannelList.getAsJsonObject();
      JsonElement elementChannels = element.get("channels");
      // A top-level object without a channels array counts as not loaded and leaves the list
      // untouched.
      if (elementChannels == null || !elementChannels.isJsonArray()) {
        return false;
      }

      channels.clear();
      JsonArray arrayChannels = elementChannels.getAsJsonArray();
      for (int i = 0; i < arrayChannels.size(); i++) {
        JsonElement elementChannel = arrayChannels.get(i);
        if (elementChannel != null && elementChannel.isJsonObject()) {
          try {
            Channel channel = Channel.fromJson(elementChannel);
            channel.init();
            channels.add(channel);
          } catch (JsonSyntaxException e) {
            AssertLogger.throwOrReport(e);
          } catch (JSONException e) {
            AssertLogger.throwOrReport(new RuntimeException(e));
          }
        }
      }

      return !this.channels.isEmpty();
    }
    return false;
  }

  public final int getCount() {
    return channels != null ? channels.size() : 0;
  }

  public final int indexOfChannel(String channelId) {
    // Empty and unknown ids both give 0, the same as the first channel, so a miss looks like a
    // match at the front. Example: with channels a, b, c, id b gives 1 and id z gives 0.
    if (TextUtils.isEmpty(channelId)) return 0;

    int i = 0;
    for (Channel channel : channels) {
      if (channel.getID().equals(channelId)) return i;
      i++;
    }

    return 0;
  }

  public final AbsChannel findChannel(String channelId) {
    if (TextUtils.isEmpty(channelId)) return null;

    // The offline channel is not in the list, so its id is checked first; empty or unknown ids
    // give null.
    if (channelId.equals(OfflineChannel.OFFLINE_CHANNEL_ID)) {
      return offlineChannel;
    }

    for (Channel channel : channels) {
      if (channel.getID().equals(channelId)) return channel;
    }

    return null;
  }

  public final Channel getChannel(int index) {
    // Out-of-range indexes, including any index on an empty list, give null instead of throwing.
    return (index < 0 || index >= channels.size() ? null : channels.get(index));
  }

  /**
   * Null only when the list is empty, which a successful load rules out.
   */
  public final Channel getDefaultChannel() {
    return getChannel(0);
  }

  /**
   * Only listed channels are reset; the offline channel is not part of the list.
   */
  public final void resetEnvs() {
    for (Channel channel : channels)
      channel.resetEnv();
  }

}
