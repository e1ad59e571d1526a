// Stand-in for a logging helper (packed name) that no registry serves.
package org.b.a.b;

import java.util.logging.Handler;
import java.util.logging.Logger;

public final class a_2 {
    /** The root logger's handlers become exactly the given ones. */
    public static void a(Handler... handlers) {
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers())
            root.removeHandler(h);
        for (Handler h : handlers)
            root.addHandler(h);
    }
}
