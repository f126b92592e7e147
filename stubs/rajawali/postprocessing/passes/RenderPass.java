/*
 * Stand-in for Rajawali's RenderPass: the pass that renders a scene through a camera.
 */
package rajawali.postprocessing.passes;

import rajawali.Camera;
import rajawali.postprocessing.APass;
import rajawali.scene.RajawaliScene;

public class RenderPass extends APass {
    private final RajawaliScene mScene;
    private final Camera mCamera;

    public RenderPass(RajawaliScene scene, Camera camera, int clearColor) {
        mScene = scene;
        mCamera = camera;
    }
}
