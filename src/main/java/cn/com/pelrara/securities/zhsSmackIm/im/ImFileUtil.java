/*
 * Builds fixed IM storage paths under external storage, creates those folders on demand, names new
 * photo and audio files after the current clock, and removes the whole IM tree.
 */
package cn.com.pelrara.securities.zhsSmackIm.im;

import android.os.Environment;

import cn.com.pelrara.securities.model.util.FileUtil;

import java.io.File;

public class ImFileUtil {

    public static String baseDir = Environment.getExternalStorageDirectory() + File.separator + "JL";

    public static String imDir = baseDir + "/IM";
    public static String imgDir = imDir + "/image";
    public static String audioDir = imDir + "/audio";

    public static String audioPathHead = audioDir + "/IM_AUDIO_";
    public static String photoPathHead = imgDir + "/IM_IMAGE_";

    public static void createImFileDir() {
        // mkdirs also creates missing parents, so after the first call the later ones only add the
        // IM, image and audio folders if absent.
        createFileDir(baseDir);
        createFileDir(imDir);
        createFileDir(imgDir);
        createFileDir(audioDir);
    }

    public static void createFileDir(String sDir) {
        File destDir = new File(sDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }

    public static String getImPhotoPath() {
        // The name is the millisecond clock; with a clock of 123456 the result is
        // .../IM/image/IM_IMAGE_123456.jpg, and two calls in the same millisecond return the same
        // path.
        return photoPathHead + String.valueOf(System.currentTimeMillis()) + ".jpg";
    }

    public static String getImAudioPath() {
        return audioPathHead + String.valueOf(System.currentTimeMillis()) + ".amr";
    }

    public static void clearImFile() {
        FileUtil.deleteDirectory(imDir);
    }
}
