/*
 * A node in a circular doubly linked list of byte buffers, where data from pos up to limit holds
 * the unread bytes. A new segment owns a fresh 8192-byte array. sharedCopy and the three-argument
 * constructor make segments that share an array. writeTo writes only into owner segments and
 * refuses a shared one whenever compaction is needed.
 */
package unnamed;

import javax.annotation.Nullable;

public final class Segment {
    public final byte[] data;
    public int pos;
    public int limit;
    public boolean owner;
    public boolean shared;
    public Segment next;
    public Segment prev;

    @Nullable
    public final Segment pop() {
        // A segment alone in its ring points to itself, so pop returns null in that case.
        Segment next = this.next != this ? this.next : null;
        this.prev.next = this.next;
        this.next.prev = this.prev;
        this.next = null;
        this.prev = null;
        return next;
    }

    public final void push(Segment segment) {
        segment.prev = this;
        segment.next = this.next;
        this.next.prev = segment;
        this.next = segment;
    }

    public Segment() {
        this.data = new byte[8192];
        this.owner = true;
        this.shared = false;
    }

    public Segment(byte[] data, int pos, int limit) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = true;
        this.owner = false;
    }

    public final Segment sharedCopy() {
        this.shared = true;
        return new Segment(this.data, this.pos, this.limit);
    }

    public final void writeTo(Segment segment, int n) {
        if (!segment.owner) {
            throw new IllegalArgumentException();
        }
        if (segment.limit + n > 8192) {
            if (segment.shared) {
                throw new IllegalArgumentException();
            }
            // Compaction moves the unread bytes to offset 0: pos 8000, limit 8100 and n 200 give
            // limit 100, and then 300 after the copy.
            if (segment.limit + n - segment.pos > 8192) {
                throw new IllegalArgumentException();
            }
            System.arraycopy(segment.data, segment.pos, segment.data, 0, segment.limit - segment.pos);
            segment.limit -= segment.pos;
            segment.pos = 0;
        }
        System.arraycopy(this.data, this.pos, segment.data, segment.limit, n);
        segment.limit += n;
        this.pos += n;
    }
}
