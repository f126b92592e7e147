/*
 * Stand-in for Rajawali's RajawaliScene: keeps its objects and background colour.
 */
package rajawali.scene;

import java.util.ArrayList;
import java.util.List;

import rajawali.Object3D;

public class RajawaliScene {
    private final List<Object3D> mChildren = new ArrayList<Object3D>();
    private int mBackgroundColor;

    public void addChild(Object3D child) {
        // Added at once here; Rajawali's queues the add for the next frame.
        mChildren.add(child);
    }

    public List<Object3D> getChildrenCopy() {
        return new ArrayList<Object3D>(mChildren);
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }
}
