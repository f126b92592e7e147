/*
 * Stand-in for Rajawali's Camera: keeps where it stands and looks, its far plane and field of
 * view.
 */
package rajawali;

public class Camera extends Object3D {
    private double mLookAtX, mLookAtY, mLookAtZ;
    private double mFarPlane;
    private double mFieldOfView;

    public void setLookAt(double x, double y, double z) {
        mLookAtX = x;
        mLookAtY = y;
        mLookAtZ = z;
    }

    public void setFarPlane(double farPlane) {
        mFarPlane = farPlane;
    }

    public void setFieldOfView(double fieldOfView) {
        mFieldOfView = fieldOfView;
    }
}
