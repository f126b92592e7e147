/*
 * Stand-in for Rajawali's ObjectColorPicker. Without a colour buffer to read, a touch point is
 * mapped onto -1..1 across the viewport (top at +1) and the last registered visible plane whose
 * rectangle (its size times its scale, around its position) holds it is reported.
 */
package rajawali.util;

import java.util.ArrayList;
import java.util.List;

import rajawali.Object3D;
import rajawali.primitives.Plane;
import rajawali.renderer.RajawaliRenderer;

public class ObjectColorPicker {
    private final RajawaliRenderer mRenderer;
    private final List<Object3D> mObjects = new ArrayList<Object3D>();
    private OnObjectPickedListener mListener;

    public ObjectColorPicker(RajawaliRenderer renderer) {
        mRenderer = renderer;
    }

    public void setOnObjectPickedListener(OnObjectPickedListener listener) {
        mListener = listener;
    }

    public void registerObject(Object3D object) {
        mObjects.add(object);
    }

    public void getObjectAt(float x, float y) {
        float px = 2 * x / mRenderer.getViewportWidth() - 1;
        float py = 1 - 2 * y / mRenderer.getViewportHeight();
        for (int i = mObjects.size() - 1; i >= 0; i--) {
            Object3D object = mObjects.get(i);
            if (object.isVisible() && object instanceof Plane) {
                Plane plane = (Plane) object;
                if (Math.abs(px - object.getX()) <= plane.getWidth() * object.getScaleX() / 2
                        && Math.abs(py - object.getY()) <= plane.getHeight() * object.getScaleY() / 2) {
                    if (mListener != null) mListener.onObjectPicked(object);
                    return;
                }
            }
        }
    }
}
