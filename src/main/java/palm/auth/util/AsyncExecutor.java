/*
 * Holds one shared executor, created with the class, whose single thread never runs two tasks at
 * once.
 */
package palm.auth.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one background thread that sign-in, config and open API work runs on, in order.
 */
public class AsyncExecutor {
    public static final AsyncExecutor instance = new AsyncExecutor();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static AsyncExecutor getInstance() {
        return instance;
    }
}
