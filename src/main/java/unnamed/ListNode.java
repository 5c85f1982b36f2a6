/*
 * A doubly linked node: unlink joins its neighbours around it and clears both links, and it throws
 * if the node has neither link.
 */
package unnamed;

// 链表节点
class ListNode {


    ListNode prev = null;
    ListNode next = null;

    protected ListNode() {
    }

    final void unlink() {
        if (this.prev == null && this.next == null) {
            throw new IllegalArgumentException("remove item not in a list");
        }
        if (this.prev != null) {
            this.prev.next = this.next;
        }
        this.next.prev = this.prev;
        this.prev = null;
        this.next = null;
    }
}
