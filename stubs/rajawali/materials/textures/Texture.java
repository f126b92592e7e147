/*
 * Stand-in for Rajawali's Texture: a bitmap texture.
 */
package rajawali.materials.textures;

import android.graphics.Bitmap;

public class Texture extends ATexture {
    public Texture(String textureName, Bitmap bitmap) {
        super(textureName, bitmap);
    }
}
