/*
 * Stand-in for Rajawali's PostProcessingManager: keeps its passes in order; rendering draws
 * nothing without GL.
 */
package rajawali.postprocessing;

import java.util.ArrayList;
import java.util.List;

import rajawali.renderer.RajawaliRenderer;

public class PostProcessingManager {
    private final RajawaliRenderer mRenderer;
    private final List<APass> mPasses = new ArrayList<APass>();

    public PostProcessingManager(RajawaliRenderer renderer) {
        mRenderer = renderer;
    }

    public void addPass(APass pass) {
        mPasses.add(pass);
    }

    public void render(double deltaTime) {
    }
}
