/*
 * Holds the state of one input field. toString formats it as one comma-separated line and turns
 * the numeric inputType into a short label.
 */
package unnamed;

public final class InputFieldInfo {
    public long nodeId;
    public int inputType;
    public int flags;
    public int maxLength;
    public String value;
    public int startOffset;
    public int endOffset;
    public int lineStart;
    public int lineEnd;
    public boolean readOnly;

    {
        this.nodeId = -1;
        this.inputType = 0;
        this.flags = 0;
        this.maxLength = 0;
        this.value = "";
        this.startOffset = 0;
        this.endOffset = 0;
        // nodeId, lineStart and lineEnd start at -1; the other numbers start at 0, value starts
        // empty and readOnly starts false.
        this.lineStart = -1;
        this.lineEnd = -1;
        this.readOnly = false;
    }

    @Override
    public final String toString() {
        String type;
        // Codes 0 to 16 each map to a fixed label, e.g. 4 gives email and 14 gives tarea.
        switch (inputType) {
            case 0:
                type = "none";
                break;
            case 1:
                type = "text";
                break;
            case 2:
                type = "passwd";
                break;
            case 3:
                type = "search";
                break;
            case 4:
                type = "email";
                break;
            case 5:
                type = "num";
                break;
            case 6:
                type = "tel";
                break;
            case 7:
                type = "url";
                break;
            case 8:
                type = "dat";
                break;
            case 9:
                type = "datime";
                break;
            case 10:
                type = "datloc";
                break;
            case 11:
                type = "mon";
                break;
            case 12:
                type = "time";
                break;
            case 13:
                type = "week";
                break;
            case 14:
                type = "tarea";
                break;
            case 15:
                type = "cedit";
                break;
            case 16:
                type = "datfie";
                break;
            // Any code outside 0 to 16 prints as (null).
            default:
                type = "(null)";
                break;
        }
        // Example: nodeId 5, inputType 4, flags 0, maxLength 20, value a, offsets 0 and 1, lines
        // -1 and -1 and readOnly false give 5, email, 0, 20, a, 0-1, -1--1, false, false.
        String result = this.nodeId + ", " + type + ", " + this.flags + ", " + this.maxLength;
        result += (", " + this.value + ", " + this.startOffset + "-" + this.endOffset + ", "
                + this.lineStart + "-" + this.lineEnd);
        // The last field is always the literal false.
        result += ", " + this.readOnly + ", false";
        return result;
    }
}
