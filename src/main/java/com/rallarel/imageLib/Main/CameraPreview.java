/*
 * Wraps the old Camera API for a SurfaceView. The constructor registers this object for surface
 * events. open releases any held camera, picks one by facing, sets its display rotation and binds
 * it to the surface. When the surface appears later, surfaceCreated binds the camera and starts
 * the preview. The camera field is shared with callers and reset to null on release.
 */
package com.rallarel.imageLib.Main;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rallarel.imageLib.Activities.MainActivity;

import java.io.IOException;

/**
 * Camera preview on the editor's SurfaceView: finds which cameras the device has, opens the back
 * or the front one onto the surface and releases it. The caller starts the preview and takes the
 * picture through {@link #camera}.
 */
public class CameraPreview implements SurfaceHolder.Callback {

    public Camera camera;
    public boolean backCameraAvailable;
    public boolean frontCameraAvailable;
    private final Activity activity;
    private final SurfaceView surfaceView;

    public CameraPreview(Activity activity, SurfaceView surfaceView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        // Registering here means surfaceCreated and surfaceDestroyed reach this object for as long
        // as the view lives.
        surfaceView.getHolder().addCallback(this);
    }

    /**
     * Sets backCameraAvailable and frontCameraAvailable from the cameras the device reports.
     */
    public void getTypeOfCamerasAvailable() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraAvailable = true;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraAvailable = true;
            }
        }
    }

    public void openBackCamera() {
        open(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public void openFrontCamera() {
        open(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Releases the open camera, then opens the first one facing the given way onto the surface,
     * turned to the screen's rotation. camera stays null when none faces that way.
     */
    private void open(int facing) {
        // Releasing first means at most one camera is held at a time, and camera is null if no
        // match is found below.
        releaseCamera();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // The first camera with the requested facing wins; after the break, info still
            // describes that camera.
            if (info.facing == facing) {
                camera = Camera.open(i);
                break;
            }
        }
        if (camera == null) {
            return;
        }
        // getRotation returns 0–3, so degrees is 0, 90, 180 or 270.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For the front camera the preview is mirrored, so the sum is negated. With
            // orientation 270 and degrees 90: (360 − 0) % 360 = 0. For a back camera with
            // orientation 90 at rotation 0, the else branch gives 90.
            camera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
        } else {
            camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            // An error here is only printed in debug mode; otherwise the camera stays open without
            // a display.
            if (MainActivity.debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release, and camera is set to null so later calls and
            // surfaceCreated see no camera.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface may come after the camera was opened; the preview is attached to it then.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                // open never starts the preview; it only starts here or through the caller using
                // camera.
                camera.startPreview();
            } catch (IOException e) {
                if (MainActivity.debugMode) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The camera is only stopped here, not released; it stays held until releaseCamera is
            // called.
            camera.stopPreview();
        }
    }
}
