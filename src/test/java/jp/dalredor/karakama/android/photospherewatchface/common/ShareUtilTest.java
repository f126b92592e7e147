/*
 * Checks ShareUtil's two ways of saving a picture. saveWatchBitmapToSd draws the given image with
 * the walk_earth drawable on top into a 256-wide PNG under external storage. saveBitmap and
 * loadBitmap keep one private JPEG, and loadBitmap gives null before anything is saved.
 */
package jp.dalredor.karakama.android.photospherewatchface.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import jp.dalredor.karakama.android.photospherewatchface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void centresTheImageUnderTheWatchBackgroundAndWritesThePng() {
        Bitmap image = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);

        // Worked: the 128-pixel image is centred on a 256-pixel canvas, leaving (256 - 128) / 2 =
        // 64 on each side.
        File file = ShareUtil.saveWatchBitmapToSd(mContext, R.drawable.walk_earth, image);

        // The file is fittinyplanet.png in a folder named after the package, inside external
        // storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), mContext.getPackageName() + "/fittinyplanet.png"), file);
        Bitmap png = BitmapFactory.decodeFile(file.getPath());
        assertEquals(256, png.getWidth());
        assertEquals(Color.RED, png.getPixel(70, 70));          // the image, from 64 to 192
        assertEquals(0, png.getPixel(10, 10));                  // beyond it, nothing
        assertEquals(0xFF28A03C, png.getPixel(128, 128));       // the background's disc on top
    }

    @Test
    public void savesAndLoadsThePrivateJpeg() {
        // Before any save there is nothing to load, and the result is null rather than an
        // exception.
        assertNull(ShareUtil.loadBitmap(mContext));

        Bitmap image = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        ShareUtil.saveBitmap(mContext, image);

        Bitmap loaded = ShareUtil.loadBitmap(mContext);
        assertEquals(50, loaded.getWidth());
        assertEquals(40, loaded.getHeight());
        // Blue is only required to exceed 240, because a JPEG round trip need not keep the exact
        // colour.
        assertTrue(Color.blue(loaded.getPixel(25, 20)) > 240);
    }
}
