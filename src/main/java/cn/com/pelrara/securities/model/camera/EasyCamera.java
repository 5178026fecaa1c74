/*
 * Defines a small camera abstraction. startPreview on a SurfaceHolder yields a CameraActions used
 * to take pictures. Callbacks is a builder that sets what to do with the JPEG data and whether to
 * resume the preview afterwards.
 */
package cn.com.pelrara.securities.model.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 对 android.hardware.Camera 的简单封装：开始预览后得到拍照动作
 */
public interface EasyCamera {

    /**
     * Throws IOException when the preview surface cannot be attached.
     */
    CameraActions startPreview(SurfaceHolder holder) throws IOException;

    void stopPreview();

    //释放相机
    void close();

    void setDisplayOrientation(int degrees);

    Camera.Parameters getParameters();

    void setParameters(Camera.Parameters parameters);

    void cancelAutoFocus();

    interface CameraActions {
        void takePicture(Callbacks callbacks);
    }

    interface PictureCallback {
        /**
         * Gets the JPEG bytes together with the actions object that took them, so the caller can
         * chain another capture.
         */
        void onPictureTaken(byte[] data, CameraActions actions);
    }

    /**
     * 拍照回调设置
     */
    final class Callbacks {
        /**
         * A Callbacks from create() has no JPEG callback and does not restart the preview until
         * the with-methods set them.
         */
        PictureCallback jpegCallback;
        boolean restartPreviewAfterCallbacks;

        /**
         * Typical use is
         * Callbacks.create().withJpegCallback(cb).withRestartPreviewAfterCallbacks(true), since
         * each setter returns the same object.
         */
        public static Callbacks create() {
            return new Callbacks();
        }

        public Callbacks withJpegCallback(PictureCallback callback) {
            jpegCallback = callback;
            return this;
        }

        public Callbacks withRestartPreviewAfterCallbacks(boolean restart) {
            restartPreviewAfterCallbacks = restart;
            return this;
        }
    }
}
