/*
 * Stand-in for Rajawali's TextureManager: with no GL there is nothing to upload; a texture keeps
 * the bitmap it was last given.
 */
package rajawali.materials.textures;

public class TextureManager {
    public void replaceTexture(ATexture texture) {
    }
}
