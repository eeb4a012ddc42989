/*
 * Carries the parameters of one download between components: source, destination and page URIs,
 * headers, display and privacy flags, a tag and a size. It has two forms, a JSON string handled by
 * fromJson and toJson, and a Parcel handled by writeToParcel and CREATOR. Every field but size is
 * final, and headers keeps the map it was given. The JSON form stores webpageUri under the key
 * webpageDownloadUri, and the parcel must be read back in the exact order it was written.
 */
package com.fenvoro.puffindownloadmanager;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.collection.ArrayMap;

public class PuffinDownloadRequest implements Parcelable {
    public final boolean showNotification;
    public final Map<String, String> headers;
    public final boolean incognito;
    public final String tag;
    public final String mimeType;
    public final Uri destinationUri;
    public final Uri uri;
    public final Uri webpageUri;
    /**
     * Holds -1 when the size is unknown. fromJson uses -1 when the key is absent, and the service
     * passes -1 for resubmitted downloads.
     */
    public long size;
    public final String title;

    /**
     * Returns null instead of throwing if the text is not a JSON object, or if a required key is
     * missing or cannot be read as the expected type.
     */
    public static PuffinDownloadRequest fromJson(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // These three keys are required: getString throws if any of them is absent, and the
            // whole call then returns null.
            Uri uri = Uri.parse(jsonObject.getString("uri"));
            Uri destinationUri = Uri.parse(jsonObject.getString("destinationUri"));
            Uri webpageDownloadUri = Uri.parse(jsonObject.getString("webpageDownloadUri"));
            ArrayMap<String, String> headers = new ArrayMap<>();
            String mimeType = jsonObject.has("mimeType") ? jsonObject.getString("mimeType") : null;
            String title = jsonObject.has("title") ? jsonObject.getString("title") : null;
            // An absent flag counts as false, and a value that cannot be read as a boolean makes
            // the parse fail.
            boolean showNotification = jsonObject.has("showNotification") && jsonObject.getBoolean("showNotification");
            boolean incognito = jsonObject.has("incognito") && jsonObject.getBoolean("incognito");
            String tag = jsonObject.has("tag") ? jsonObject.getString("tag") : null;
            // For example, {"size":2048} gives 2048, and no size key gives -1.
            long size = jsonObject.has("size") ? jsonObject.getLong("size") : -1;
            if (jsonObject.has("headers")) {
                JSONObject jsonHeaders = jsonObject.getJSONObject("headers");
                Iterator<String> it = jsonHeaders.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Header values are read with getString, which turns a number such as 5 into
                    // the string "5".
                    headers.put(key, jsonHeaders.getString(key));
                }
            }
            return new PuffinDownloadRequest(uri, destinationUri, webpageDownloadUri, mimeType,
                    title, showNotification, headers, incognito, tag, size);
        } catch (JSONException e) {}
        return null;
    }

    /**
     * The JSON form that fromJson reads back; null values are left out.
     */
    public final String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uri", uri.toString());
            jsonObject.put("destinationUri", destinationUri.toString());
            // Stored under webpageDownloadUri, the key fromJson reads.
            jsonObject.put("webpageDownloadUri", webpageUri.toString());
            jsonObject.put("mimeType", mimeType);
            jsonObject.put("title", title);
            jsonObject.put("showNotification", showNotification);
            jsonObject.put("incognito", incognito);
            jsonObject.put("tag", tag);
            jsonObject.put("size", size);
            JSONObject jsonHeaders = new JSONObject();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                jsonHeaders.put(entry.getKey(), entry.getValue());
            }
            // An empty headers map still writes an empty headers object.
            jsonObject.put("headers", jsonHeaders);
            return jsonObject.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * JSONObject.put with a null value removes the key; this method stores JSON null instead, so
     * the key stays present.
     */
    public static void putJsonValue(JSONObject jsonObject, String key, Object value) throws JSONException {
        if (value == null) {
            jsonObject.put(key, JSONObject.NULL);
        } else {
            jsonObject.put(key, value);
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The write order is the wire format. CREATOR reads three URIs, two strings, a flag, the
        // header count and pairs, a flag, the tag and the size in this sequence, so changing one
        // side alone misaligns every later field.
        uri.writeToParcel(parcel, flags);
        destinationUri.writeToParcel(parcel, flags);
        webpageUri.writeToParcel(parcel, flags);
        parcel.writeString(mimeType);
        parcel.writeString(title);
        parcel.writeInt(showNotification ? 1 : 0);
        // The count comes first so the reader knows how many key and value strings follow; two
        // headers write 2, then four strings.
        parcel.writeInt(headers.size());
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeString(entry.getValue());
        }
        parcel.writeInt(incognito ? 1 : 0);
        parcel.writeString(tag);
        parcel.writeLong(size);
    }

    public static final Creator<PuffinDownloadRequest> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            // Java evaluates constructor arguments left to right, which is why reading the parcel
            // inside a single call still reads it in order.
            return new PuffinDownloadRequest(
                    Uri.CREATOR.createFromParcel(parcel),
                    Uri.CREATOR.createFromParcel(parcel),
                    Uri.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readByte() > 0,
                    readHeaders(parcel, parcel.readInt()),
                    parcel.readByte() > 0,
                    parcel.readString(),
                    parcel.readLong());
            }

        @Override
        public final Object[] newArray(int size) {
            return new PuffinDownloadRequest[size];
        }

        // Reads length key–value pairs; in each put the first readString is the key and the second
        // the value, again by left-to-right evaluation.
        private ArrayMap<String, String> readHeaders(Parcel parcel, int length) {
            ArrayMap<String, String> headers = new ArrayMap<>();
            for (int i = 0; i < length; i++) {
                headers.put(parcel.readString(), parcel.readString());
            }
            return headers;
        }
    };

    /**
     * headers is stored as passed, not copied, so later changes the caller makes to the map show
     * through.
     */
    public PuffinDownloadRequest(Uri uri, Uri destinationUri, Uri webpageUri, String mimeType, String title,
            boolean showNotification, ArrayMap<String, String> headers, boolean incognito, String tag, long size) {
        this.uri = uri;
        this.destinationUri = destinationUri;
        this.webpageUri = webpageUri;
        this.mimeType = mimeType;
        this.title = title;
        this.showNotification = showNotification;
        this.headers = headers;
        this.incognito = incognito;
        this.tag = tag;
        this.size = size;
    }

    public PuffinDownloadRequest() {
        throw null;
    }
}
