/*
 * Composites and saves bitmaps. saveWatchBitmapToSd centres a caller's bitmap beneath a frame
 * image from resources, then writes the result as a PNG on external storage through
 * saveBitmapToSd. saveBitmap and loadBitmap keep a JPEG copy in app-private storage under a fixed
 * name. Failures are caught and ignored, so callers may get a File that was not written or a null
 * bitmap.
 */
package jp.dalredor.karakama.android.photospherewatchface.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShareUtil {

    public static File saveWatchBitmapToSd(Context context,int watchBg,Bitmap mBitmap) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The frame is decoded as mutable.
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),  watchBg, options);

        // The output takes the frame's size, so the frame defines the final dimensions.
        Bitmap roorBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        android.graphics.Canvas c = new android.graphics.Canvas( roorBitmap );
        // The photo is drawn centred and first, so the frame drawn next covers it; a 400x400 frame
        // and 320x320 photo gives an offset of (40, 40).
        c.drawBitmap(mBitmap, (bitmap.getWidth()-mBitmap.getWidth())/2, (bitmap.getHeight()- mBitmap.getHeight())/2, null);
        c.drawBitmap(bitmap, 0, 0, null);

        // Both input bitmaps are recycled here, so the caller must not use mBitmap after this
        // call.
        mBitmap.recycle();
        bitmap.recycle();

        return saveBitmapToSd(context, roorBitmap);
    }


    public static File saveBitmapToSd(Context context,Bitmap mBitmap) {

        File sendFile = null;
        try {
            File root = new File(Environment.getExternalStorageDirectory().toString() + "/" + context.getPackageName());
            if (!root.exists()) {
                root.mkdirs();
            }
            sendFile = new File(root, "fittinyplanet.png");
            if (sendFile.exists()) {
                // Any earlier file at this path is deleted, so the fixed path holds only the
                // latest image.
                sendFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(sendFile);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }catch(Exception e){
        }

        // Returns null only if an exception occurs before the File is created; a failed write
        // still returns the File.
        return sendFile;
    }


    public static void saveBitmap (Context context,Bitmap bitmap){
        FileOutputStream out = null;
        try {
            out = context.openFileOutput("fittinyplanet.jpg", Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,out);
            out.close();
        } catch (NullPointerException e) {
        } catch (IOException e) {
        }
    }

    public static Bitmap loadBitmap (Context context){
        InputStream in = null;
        Bitmap bitmap= null;

        try {
            in = context.openFileInput("fittinyplanet.jpg");
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (NullPointerException e) {
        } catch (IOException e) {
        }

        // Returns null when the file is missing or cannot be decoded.
        return bitmap;
    }
}
