/*
 * Stand-in for the host platform's TX: opens transactions, each beside any already open on the
 * thread; the newest open one is current.
 */
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public class TX {

    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    public static TXHandle requiresNew() {
        TXHandle handle = new TXHandle();
        OPEN.get().push(handle);
        return handle;
    }

    /** The current transaction of this thread, or null. */
    public static TXHandle current() {
        return OPEN.get().peek();
    }

    static void pop(TXHandle handle) {
        OPEN.get().remove(handle);
    }
}
