package unnamed;

import android.graphics.Point;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * What the engine reports about a long-pressed spot, parsed from its byte[] blob.
 * Layout (big-endian, as DataInputStream reads it), in this order:
 * int sourceFlags, int editFlags, boolean canCopy, boolean canPaste, then the strings linkUrl,
 * linkText, selectionText, srcUrl, altText, title (each an int byte length, -1 for null, then that
 * many UTF-8 bytes), int imageType, long imageId, int point x, int point y.
 * Null strings other than title read as "".
 */
public final class ContextMenuParams {
    public int sourceFlags;
    public int editFlags;
    public boolean canCopy;
    public boolean canPaste;
    public String linkUrl;
    public String linkText;
    public String selectionText;
    public String srcUrl;
    public String altText;
    public String title;
    public int imageType;
    public long imageId;
    public Point point;

    public ContextMenuParams(byte[] data) {
        // Fields must be read in the layout's order; each read moves the stream forward.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            sourceFlags = in.readInt();
            editFlags = in.readInt();
            canCopy = in.readBoolean();
            canPaste = in.readBoolean();
            linkUrl = readString(in, "");
            linkText = readString(in, "");
            selectionText = readString(in, "");
            srcUrl = readString(in, "");
            altText = readString(in, "");
            // Only title keeps null when absent; the other strings become "".
            title = readString(in, null);
            imageType = in.readInt();
            imageId = in.readLong();
            // Java evaluates arguments left to right, so x is read before y.
            point = new Point(in.readInt(), in.readInt());
        } catch (IOException e) {
            // Short data fails with an unchecked IllegalArgumentException, so callers do not
            // handle IOException.
            throw new IllegalArgumentException("truncated context menu data", e);
        }
    }

    public static String readString(DataInputStream in, String ifNull) throws IOException {
        int length = in.readInt();
        // Any negative length, not just -1, means null.
        if (length < 0) {
            return ifNull;
        }
        // Length 0 gives an empty string, not ifNull.
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
