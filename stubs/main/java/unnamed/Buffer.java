package unnamed;

/**
 * Stands in for okio's Buffer (R8-renamed) as InputStreamSource uses it: a circular list of
 * Segments holding size bytes; writableSegment gives a tail with room for minimumCapacity bytes.
 */
public final class Buffer {
    public Segment head;
    public long size;

    /**
     * This stub does not check that minimumCapacity is from 1 to 8192, while okio throws outside
     * that range.
     */
    public Segment writableSegment(int minimumCapacity) {
        if (head == null) {
            head = new Segment();
            head.next = head;
            head.prev = head;
            return head;
        }
        Segment tail = head.prev;
        if (tail.limit + minimumCapacity > 8192 || !tail.owner) {
            tail.push(new Segment());
            tail = tail.next;
        }
        return tail;
    }
}
