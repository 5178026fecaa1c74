/*
 * Adapts android.hardware.Camera to the EasyCamera interface, forwarding most calls to one Camera
 * held for the object's whole life. Instances come only from open(), which opens the default
 * camera. startPreview attaches the surface, starts the preview and returns a CameraActions whose
 * takePicture passes JPEG bytes to the caller's callback and can resume the preview afterwards.
 * close releases the camera, after which calls on this object fail.
 */
package cn.com.pelrara.securities.model.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * EasyCamera 的默认实现，使用后置相机
 */
public class DefaultEasyCamera implements EasyCamera {
    private final Camera mCamera;

    /**
     * Private so that the only way to get an instance is open(), which checks the camera first.
     */
    private DefaultEasyCamera(Camera camera) {
        mCamera = camera;
    }

    /**
     * 打开相机，无法打开时抛出异常
     */
    public static EasyCamera open() {
        Camera camera = Camera.open();
        // Camera.open() with no id returns null when the device has no back-facing camera; this
        // turns that into an unchecked exception.
        if (camera == null) {
            throw new RuntimeException("no camera");
        }
        return new DefaultEasyCamera(camera);
    }

    @Override
    public CameraActions startPreview(SurfaceHolder holder) throws IOException {
        // The preview surface must be set before startPreview, or no frames are shown.
        mCamera.setPreviewDisplay(holder);
        mCamera.startPreview();
        return new CameraActions() {
            @Override
            public void takePicture(final Callbacks callbacks) {
                // Keeps a reference to this CameraActions so the JPEG callback can hand it to the
                // caller for another capture.
                final CameraActions actions = this;
                // Only the JPEG callback is registered; the shutter and raw callbacks are null.
                mCamera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        if (callbacks.jpegCallback != null)
                            callbacks.jpegCallback.onPictureTaken(data, actions);
                        // The camera preview stops after a picture is taken, so it is restarted
                        // here, after the caller's callback has run, only when requested.
                        if (callbacks.restartPreviewAfterCallbacks)
                            mCamera.startPreview();
                    }
                });
            }
        };
    }

    @Override
    public void stopPreview() {
        mCamera.stopPreview();
    }

    @Override
    public void close() {
        // After release the Camera cannot be reused; a new instance must be opened.
        mCamera.release();
    }

    @Override
    public void setDisplayOrientation(int degrees) {
        mCamera.setDisplayOrientation(degrees);
    }

    @Override
    public Camera.Parameters getParameters() {
        return mCamera.getParameters();
    }

    @Override
    public void setParameters(Camera.Parameters parameters) {
        mCamera.setParameters(parameters);
    }

    @Override
    public void cancelAutoFocus() {
        mCamera.cancelAutoFocus();
    }
}
