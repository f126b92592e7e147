/*
 * Stand-in for Rajawali's Material: keeps its textures, lighting and colour influence.
 */
package rajawali.materials;

import java.util.ArrayList;
import java.util.List;

import rajawali.materials.methods.DiffuseMethod;
import rajawali.materials.textures.ATexture;

public class Material {
    private final List<ATexture> mTextures = new ArrayList<ATexture>();
    private boolean mLighting;
    private DiffuseMethod mDiffuseMethod;
    private float mColorInfluence = 1;

    public void enableLighting(boolean lighting) {
        mLighting = lighting;
    }

    public void setDiffuseMethod(DiffuseMethod diffuseMethod) {
        mDiffuseMethod = diffuseMethod;
    }

    /**
     * Never throws here; Rajawali's throws once the material's texture limit is reached.
     */
    public void addTexture(ATexture texture) throws ATexture.TextureException {
        mTextures.add(texture);
    }

    public List<ATexture> getTextureList() {
        return mTextures;
    }

    public void setColorInfluence(float influence) {
        mColorInfluence = influence;
    }
}
