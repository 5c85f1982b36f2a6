package unnamed;

/**
 * Doubly linked list of ListNode. The queue itself is the sentinel that closes the ring, so every
 * node in it has non-null links and can leave by ListNode.unlink().
 */
final class LinkedQueue extends ListNode {

    LinkedQueue() {
        this.prev = this;
        this.next = this;
    }

    /** First node, or null when empty. */
    final ListNode first() {
        return this.next == this ? null : this.next;
    }

    /** Node after n, or null after the last. */
    static ListNode next(ListNode n) {
        // The sentinel is the only LinkedQueue in the ring, so reaching it means the end.
        return n.next instanceof LinkedQueue ? null : n.next;
    }

    /** Appends n at the end. */
    final void add(ListNode n) {
        // n must not already be in a list, because add does not unlink it first.
        n.prev = this.prev;
        n.next = this;
        this.prev.next = n;
        this.prev = n;
    }

    final boolean isEmpty() {
        return this.next == this;
    }
}
