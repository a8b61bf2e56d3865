/*
 * Fetches channel entry lists from the server and reads cached ones from the local database. fetch
 * downloads and checks a response, then hands the text to a ResponseParser, which builds a
 * DownloadResult. JsonEntryParser and BannerParser cover the two response layouts; both read a
 * required count and content array and turn each item into an Entry through
 * parserEntry(JsonElement). The load methods instead give an EntryParser to a collector that the
 * cache database fills, and they return the list that collector adds to. A malformed response ends
 * in JsonFormatException or FetchException, while a single bad item is only logged and skipped.
 */
package com.talvizo.qunimei.core.assist;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.http.HttpClient;
import com.talvizo.qunimei.http.HttpRequest;
import com.talvizo.qunimei.http.HttpResponse;
import com.talvizo.qunimei.util.AssertLogger;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public final class ArticleListFetcher {

    /**
     * Accepts only status 200 with a non-empty body typed application/octet-stream (case ignored).
     * Anything else throws FetchException with status, type and length. Gzip is requested.
     */
    public static DownloadResult fetch(String url, ResponseParser parser)
            throws FetchException, JsonFormatException,
            URISyntaxException, IOException {
        HttpRequest request = new HttpRequest(url);
        request.addHeader("Accept-Encoding", "gzip");
        HttpResponse response = HttpClient.execute(request);
        // Parsing runs only after all three checks pass. For example, a 200 reply typed text/html
        // still throws FetchException even when it has a body.
        if (response.getStatusCode() != 200 ||
                response.getContent().length() <= 0 ||
                !"application/octet-stream".equalsIgnoreCase(response.getContentType())) {
            throw new FetchException(response);
        }
        // The parser decides the result's shape; a JsonFormatException it throws passes to the
        // caller unchanged.
        return parser.parse(response.getContent());
    }

    public static List<Entry> loadEntriesInRange(String channelId,
                                                 long begin, long end,
                                                 int limit, EntryParser parser) {
        // The collector fills this list during loadRange and it is returned as is, so an empty
        // list means no cached rows matched.
        List<Entry> entryList = new ArrayList<Entry>();
        EntryCollector collector
                = new EntryCollector(parser, entryList);
        // A limit of zero or below skips the count query and is passed through unchanged.
        if (limit > 0) {
            // With limit 20, a count of 29 widens to 29 (9 < 10), but 30 stays at 20. Integer
            // halving means a limit of 1 never widens.
            int countInRange
                    = NewsApplication.getCacheDatabase().countInRange(channelId, begin, end);
            // load the whole range when it exceeds the limit by less than half of it
            if (countInRange > limit && countInRange - limit < limit / 2)
                limit = countInRange;
        }
        // begin and end are passed through unchanged; how the database applies the range and the
        // possibly widened limit is decided there.
        NewsApplication.getCacheDatabase().loadRange(channelId,
                begin, end, limit, collector);
        return entryList;
    }

    public static List<Entry> loadLatestEntries(String channelId,
                                                EntryParser parser) {
        List<Entry> entryList = new ArrayList<Entry>();
        StringEntryCollector collector
                = new StringEntryCollector(parser, entryList);
        // Same pattern as loadEntriesInRange, but with a StringEntryCollector and no limit, so the
        // database decides how many rows it hands over.
        NewsApplication.getCacheDatabase().loadLatest(channelId, collector);
        return entryList;
    }

    public static List<Entry> loadEntriesByType(String channelId, String section,
                                                long offset, int limit,
                                                EntryParser parser) {
        List<Entry> entryList = new ArrayList<Entry>();
        StringEntryCollector collector
                = new StringEntryCollector(parser, entryList);
        // offset and limit go to the database unchanged; unlike loadEntriesInRange, the limit is
        // never widened here.
        NewsApplication.getCacheDatabase().loadByType(channelId,
                section, offset, limit, collector);
        return entryList;
    }

    /**
     * Carries the raw response text that failed to parse.
     */
    public static final class JsonFormatException extends Exception {

        private static final long serialVersionUID = 8095947276968127228L;
        private String content;

        public JsonFormatException(String content) {
            this.content = content;
        }
    }

    public static final class FetchException extends Exception {

        private static final long serialVersionUID = -3620078677697441545L;
        private int statusCode;
        private int contentLength;
        private String contentType;

        /**
         * Content is already non-null here, since fetch read its length before throwing.
         */
        public FetchException(HttpResponse response) {
            // Each value is copied at construction, so the exception keeps only these three fields
            // and not the response itself.
            this.statusCode = response.getStatusCode();
            this.contentType = response.getContentType();
            this.contentLength = response.getContent().length();
        }

        /**
         * Lets callers tell a non-200 reply, such as 404, apart from a 200 reply that failed the
         * body or type check.
         */
        public final int getStatusCode() {
            return statusCode;
        }
    }


    /**
     * A ResponseParser fills this: entryList holds the entries that parsed, and once parsing
     * finishes count always equals its size.
     */
    public static class DownloadResult {
        public List<Entry> entryList;
        public int count;
    }

    /**
     * gap is false unless the response sets it. channelId is never empty after a successful parse.
     */
    public static final class BannerDownloadResult extends DownloadResult {
        public boolean gap;
        public long refreshInterval;
        public String channelId;
    }


    /**
     * The string form serves stored rows; the element form serves items of a fetched array.
     */
    public interface EntryParser {
        Entry parserEntry(String jsonContent);

        Entry parserEntry(JsonElement object);
    }

    public interface ResponseParser extends EntryParser {
        /**
         * Builds the whole result from one response text; each implementation chooses which
         * DownloadResult type it returns.
         */
        DownloadResult parse(String content) throws JsonFormatException;
    }

    /**
     * parse creates the result, then fills the header info before the array. Subclasses may read
     * mContent when building errors.
     */
    public static abstract class JsonEntryParser implements ResponseParser {

        protected String mContent;

        @Override
        public DownloadResult parse(String content) throws JsonFormatException {
            // createResult runs first so that a subclass can return a result subtype whose extra
            // header fields parserContentInfo then fills.
            DownloadResult result = createResult();
            JsonParser jsonParser = new JsonParser();
            // Stored before parsing, so every later JsonFormatException, including one thrown from
            // a subclass hook, can carry the full text.
            mContent = content;
            // Empty input yields JsonNull and so JsonFormatException. Malformed JSON throws Gson's
            // unchecked JsonSyntaxException instead.
            JsonElement rootElement = jsonParser.parse(content);
            // A top-level array or string is rejected here in the same way as an empty body.
            if (rootElement == null || !rootElement.isJsonObject())
                throw new JsonFormatException(mContent);
            JsonObject rootObject = rootElement.getAsJsonObject();
            // The header is read before the array, so a header error rejects the response before
            // any item is parsed.
            parserContentInfo(rootObject, result);
            parserContentArray(rootObject, result);
            return result;
        }

        protected void parserContentArray(JsonObject rootObject,
                                          DownloadResult result)
                throws JsonFormatException {
            // "count" and "content" are both required; either missing or of the wrong kind fails
            // the whole response.
            JsonElement element = rootObject.get("count");
            if (element == null || !element.isJsonPrimitive())
                throw new JsonFormatException(mContent);
            // A non-numeric primitive such as the string "ten" throws Gson's unchecked
            // NumberFormatException here, not JsonFormatException.
            result.count = element.getAsInt();
            element = rootObject.get("content");
            if (element == null || !element.isJsonArray())
                throw new JsonFormatException(mContent);
            JsonArray resultArray = element.getAsJsonArray();
            int length = resultArray.size();
            List<Entry> entryList = new ArrayList<Entry>(length);
            for (int i = 0; i < length; ++i) {
                JsonElement jsonElement = resultArray.get(i);
                // Uses the element overload, so each item is read from the tree that is already
                // built rather than parsed again from text.
                Entry entry = parserEntry(jsonElement);
                // An unparseable item is reported and dropped, not fatal to the batch.
                if (entry == null) {
                    AssertLogger.fail();
                } else {
                    entryList.add(entry);
                }
            }
            result.entryList = entryList;
            // After this, count always equals entryList.size(). For example, count 10 with 2 bad
            // items becomes 8.
            if (result.count != result.entryList.size()) {
                AssertLogger.fail();
                result.count = result.entryList.size();
            }
        }

        /**
         * Reads header fields into result before the array is parsed, and may throw
         * JsonFormatException to reject the whole response.
         */
        protected
        abstract void parserContentInfo(JsonObject rootObject,
                                        DownloadResult result)
                throws JsonFormatException;

        /**
         * Called once per parse; parse fills and returns the object this gives back.
         */
        protected abstract DownloadResult createResult();
    }

    /**
     * Same layout as JsonEntryParser, plus a required non-empty "channelid", an optional "gap" and
     * an optional "refresh_interval".
     */
    public static abstract class BannerParser implements ResponseParser {

        @Override
        public DownloadResult parse(String content) throws JsonFormatException {
            // Always builds a BannerDownloadResult, so the result of a BannerParser can be cast to
            // that type.
            BannerDownloadResult result = new BannerDownloadResult();
            JsonParser jsonParser = new JsonParser();
            JsonElement rootElement
                    = jsonParser.parse(content);
            if (rootElement == null || !rootElement.isJsonObject())
                throw new JsonFormatException(content);
            JsonObject rootObject = rootElement.getAsJsonObject();
            // channelid is checked first, so a missing or empty channel rejects the response even
            // when count and content are valid.
            JsonElement element = rootObject.get("channelid");
            if (element == null || !element.isJsonPrimitive())
                throw new JsonFormatException(content);
            result.channelId = element.getAsString();
            if (TextUtils.isEmpty(result.channelId))
                throw new JsonFormatException(content);
            // gap defaults to false when absent; if present it must be a primitive.
            element = rootObject.get("gap");
            result.gap = false;
            // getAsBoolean parses a string or number primitive with Boolean.parseBoolean, so "yes"
            // or 1 gives false rather than an error.
            if (element != null) {
                if (!element.isJsonPrimitive())
                    throw new JsonFormatException(content);
                else
                    result.gap = element.getAsBoolean();
            }
            // Unlike gap, a non-primitive value is ignored here, leaving 0.
            element = rootObject.get("refresh_interval");
            // A string primitive that is not a number throws an unchecked NumberFormatException
            // here instead of being ignored.
            if (element != null && element.isJsonPrimitive())
                result.refreshInterval = element.getAsLong();
            // From here on the checks match parserContentArray, except that errors carry content
            // directly because this class has no mContent.
            element = rootObject.get("count");
            if (element == null || !element.isJsonPrimitive())
                throw new JsonFormatException(content);
            result.count = element.getAsInt();
            element = rootObject.get("content");
            if (element == null || !element.isJsonArray())
                throw new JsonFormatException(content);
            JsonArray resultArray = element.getAsJsonArray();
            int length = resultArray.size();
            List<Entry> entryList = new ArrayList<Entry>(length);
            for (int i = 0; i < length; ++i) {
                JsonElement jsonElement = resultArray.get(i);
                Entry entry = parserEntry(jsonElement);
                if (entry == null) {
                    AssertLogger.fail();
                } else {
                    entryList.add(entry);
                }
            }
            result.entryList = entryList;
            // Same correction as in parserContentArray: count is forced to the number of entries
            // kept.
            if (result.count != result.entryList.size()) {
                AssertLogger.fail();
                result.count = result.entryList.size();
            }
            return result;
        }

    }
}
