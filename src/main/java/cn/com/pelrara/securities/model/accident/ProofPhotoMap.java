/*
 * Keeps three process-wide bitmap maps in one lazily created instance, shared by every caller of
 * getInstance: two are keyed by integer and one by string. The getters return the live maps, so
 * callers fill and read them directly. clearPhotoMap just empties the two integer-keyed maps,
 * while clearTemplateMap first passes each template bitmap to BitmapUtil.recycleBitmap.
 */
package cn.com.pelrara.securities.model.accident;

import android.graphics.Bitmap;
import android.util.Log;

import cn.com.pelrara.securities.model.util.BitmapUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProofPhotoMap {

    public static final int DEFAULT_POST_PHOTO_WIDTH = 1024;
    public static final int DEFAULT_POST_PHOTO_HEIGHT = 768;
    public static int DEFAULT_POST_PHOTO_QUALITITY = 100;

    public static final int DEFAULT_THUMBNAIL_WIDTH = 200;
    public static final int DEFAULT_THUMBNAIL_HEIGHT = 200;

    public static final int PROOF_POST_NO_LIMIT = 10;

    private HashMap<Integer, Bitmap> mPostPhotoMap = new HashMap<>();
    // UI 上显示的图像
    private HashMap<Integer, Bitmap> mThumbnailMap = new HashMap<>();
    // UI 上显示的图像
    private HashMap<String, Bitmap> mTemplateDefaultMap = new HashMap<>();

    /**
     * volatile keeps the double-checked lock in getInstance from handing another thread a partly
     * built instance.
     */
    private static volatile ProofPhotoMap mPhotoMap = null;

    private ProofPhotoMap() {

    }

    public static ProofPhotoMap getInstance() {
        if (mPhotoMap == null) {
            synchronized (ProofPhotoMap.class) {
                // Checked again under the lock so that two threads which both saw null create only
                // one instance.
                if (mPhotoMap == null) {
                    mPhotoMap = new ProofPhotoMap();
                }
            }
        }

        return mPhotoMap;
    }

    public HashMap<Integer, Bitmap> getmPostPhotoMap() {
        return mPostPhotoMap;
    }

    public HashMap<Integer, Bitmap> getmThumbnailMap() {
        return mThumbnailMap;
    }

    public HashMap<String, Bitmap> getmTemplateDefaultMap() {
        return mTemplateDefaultMap;
    }

    public void clearPhotoMap() {
        Log.e("ProofPhotoMap", "clearPhotoMap");
        mPostPhotoMap.clear();
        mThumbnailMap.clear();
        Log.e("ProofPhotoMap", "clearPhotoMap finish");
    }

    public void clearTemplateMap() {
        // The loop only reads entries, and the map is cleared after it, because clearing inside
        // the loop would throw ConcurrentModificationException.
        Iterator<Map.Entry<String, Bitmap>> iterator = mTemplateDefaultMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Bitmap> entry = iterator.next();
            BitmapUtil.recycleBitmap(entry.getValue());
        }

        mTemplateDefaultMap.clear();
        Log.e("ProofPhotoMap", "clearTemplatePhotoMap finish");
    }
}
