/*
 * Stand-in for the fork's RajawaliWatchRenderer: the renderer a watch face service runs.
 */
package rajawali.wear;

import android.content.Context;

import rajawali.renderer.RajawaliRenderer;

public abstract class RajawaliWatchRenderer extends RajawaliRenderer {
    public RajawaliWatchRenderer(Context context) {
        super(context);
    }
}
