/*
 * Stand-in for Rajawali's ATexture: a named texture holding its bitmap.
 */
package rajawali.materials.textures;

import android.graphics.Bitmap;

public abstract class ATexture {
    private final String mTextureName;
    private Bitmap mBitmap;

    protected ATexture(String textureName, Bitmap bitmap) {
        mTextureName = textureName;
        mBitmap = bitmap;
    }

    public String getTextureName() {
        return mTextureName;
    }

    /**
     * Only stored here: the stub's replaceTexture uploads nothing, unlike Rajawali's, which
     * reloads the texture into GL.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public static class TextureException extends Exception {
        public TextureException(String message) {
            super(message);
        }
    }
}
