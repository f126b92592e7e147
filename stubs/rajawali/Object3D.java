/*
 * Stand-in for Rajawali's Object3D: keeps the state the code sets (position, rotation, scale,
 * visibility, material, colour) and draws nothing.
 */
package rajawali;

import rajawali.materials.Material;

public class Object3D {
    private double mX, mY, mZ;
    private double mRotX, mRotY, mRotZ;
    private double mScaleX = 1, mScaleY = 1;
    private boolean mVisible = true;
    private boolean mTransparent;
    private boolean mBackSided;
    private int mColor;
    private Material mMaterial;

    public void setPosition(double x, double y, double z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    public double getZ() {
        return mZ;
    }

    public void setZ(double z) {
        mZ = z;
    }

    /**
     * The rotation setters only store the value here; Rajawali's also update the orientation the
     * object is drawn with.
     */
    public void setRotX(double rotX) {
        mRotX = rotX;
    }

    public void setRotY(double rotY) {
        mRotY = rotY;
    }

    public void setRotZ(double rotZ) {
        mRotZ = rotZ;
    }

    public double getRotX() {
        return mRotX;
    }

    public double getRotY() {
        return mRotY;
    }

    public double getRotZ() {
        return mRotZ;
    }

    public void setScaleX(double scaleX) {
        mScaleX = scaleX;
    }

    public void setScaleY(double scaleY) {
        mScaleY = scaleY;
    }

    public double getScaleX() {
        return mScaleX;
    }

    public double getScaleY() {
        return mScaleY;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setTransparent(boolean transparent) {
        mTransparent = transparent;
    }

    public void setBackSided(boolean backSided) {
        mBackSided = backSided;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setMaterial(Material material) {
        mMaterial = material;
    }

    public Material getMaterial() {
        return mMaterial;
    }
}
