package jp.dalredor.karakama.android.photospherewatchface;

import android.content.Context;

import rajawali.renderer.RajawaliRenderer;

/**
 * The fragments' renderer: 30 frames a second, and a pick of the object at a touch point.
 */
public abstract class ABasicRenderer extends RajawaliRenderer {

    public ABasicRenderer(Context context) {
        super(context);
        setFrameRate(30);
    }

    /**
     * Reports the object at the view point (x, y) to the renderer's pick listener.
     */
    public abstract void getObjectAt(float x, float y);
}
