// Stand-in for android.test.AndroidTestCase (the old instrumentation test base, not in android-all): the in-tree
// dao tests under src/main extend it; it gives them the context to open their databases with, setUp/tearDown and fail.
package android.test;

import android.content.Context;

public class AndroidTestCase {
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    protected void setUp() throws Exception {
    }

    protected void tearDown() throws Exception {
    }

    public static void fail(String message) {
        throw new AssertionError(message);
    }
}
