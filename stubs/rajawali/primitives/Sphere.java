/*
 * Stand-in for Rajawali's Sphere.
 */
package rajawali.primitives;

import rajawali.Object3D;

public class Sphere extends Object3D {
    private final float mRadius;

    /**
     * Segment counts are ignored here.
     */
    public Sphere(float radius, int segmentsW, int segmentsH) {
        mRadius = radius;
    }
}
