/*
 * Stand-in for Rajawali's APass: a post-processing pass that may or may not reach the screen.
 */
package rajawali.postprocessing;

public abstract class APass {
    private boolean mRenderToScreen;

    public void setRenderToScreen(boolean renderToScreen) {
        mRenderToScreen = renderToScreen;
    }

    public boolean isRenderToScreen() {
        return mRenderToScreen;
    }
}
