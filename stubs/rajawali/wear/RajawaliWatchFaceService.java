/*
 * Stand-in for the Wear watch-face host (the Wearable support library's watch face service is not
 * served): a WallpaperService whose engine runs the renderer that the subclass creates and passes
 * the watch's calls to it. Drawing frames stays the GL thread's part.
 */
package rajawali.wear;

import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

public abstract class RajawaliWatchFaceService extends WallpaperService {
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";
    public static final int TAP_TYPE_TAP = 2;

    protected abstract RajawaliWatchRenderer createRenderer();

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends WallpaperService.Engine {
        private final RajawaliWatchRenderer mRenderer = createRenderer();

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mRenderer.onAmbientModeChanged(inAmbientMode);
        }

        public void onPropertiesChanged(Bundle properties) {
            mRenderer.setAmbientProperties(properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT),
                    properties.getBoolean(PROPERTY_BURN_IN_PROTECTION));
        }

        public void onTimeTick() {
            mRenderer.onTimeTick();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mRenderer.onVisibilityChanged(visible);
        }

        public void onPeekCardPositionUpdate(Rect rect) {
            mRenderer.onPeekCardPositionUpdate(rect);
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            if (tapType == TAP_TYPE_TAP) mRenderer.onTap();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            mRenderer.onTouchEvent(event);
        }
    }
}
