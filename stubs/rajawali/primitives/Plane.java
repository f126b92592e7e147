/*
 * Stand-in for Rajawali's Plane: a flat rectangle of the given size, facing the camera.
 */
package rajawali.primitives;

import rajawali.Object3D;

public class Plane extends Object3D {
    private final float mWidth, mHeight;

    public Plane(float width, float height, int segmentsW, int segmentsH) {
        mWidth = width;
        mHeight = height;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }
}
