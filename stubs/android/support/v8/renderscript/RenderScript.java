package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in for the support RenderScript context: a small working replacement written from this
 * project's callers. The scripts run on the CPU, so it holds nothing.
 */
public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
