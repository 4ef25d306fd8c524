/*
 * Builds a horizontal QuickActionPopup offering back and front cameras, listing only those the
 * toolbar controller reports as available. Choosing one opens that camera through the controller,
 * starts its preview when a camera was opened, and switches the activity's screen into camera
 * mode. The popup is stored in popupMenu; this method does not show it.
 */
package com.rallarel.imageLib.popup;

import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.Activities.MainActivity;

/**
 * @see QuickActionPopup
 * to build the camera selection popup
 */
public class CameraPopupHelper  {

    /**
     * Holds the popup from the latest showCameraPopup call; null until the first call.
     */
    public QuickActionPopup popupMenu;
    private MainActivity activity;

    public CameraPopupHelper(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * build popup menu with {@link QuickActionPopup} for camera selection
     */
    public void showCameraPopup() {
        try {

            // Ids 1 and 2 are what the listener below matches on to pick the back or the front
            // camera.
            final ActionItem backItem = new ActionItem(1, "Back Camera",
                    activity.getResources().getDrawable(R.drawable.back_camera_64));

            final ActionItem frontItem = new ActionItem(2, "Front Camera",
                    activity.getResources().getDrawable(R.drawable.front_camera_64));

            popupMenu = new QuickActionPopup(activity,QuickActionPopup.HORIZONTAL);
            if (activity.toolbarController.backCameraAvailable) {
                popupMenu.addAction(backItem);
            }
            if (activity.toolbarController.frontCameraAvailable) {
                popupMenu.addAction(frontItem);
            }


            popupMenu.setActionListener(new QuickActionPopup.ActionListener() {
                @Override
                public void onActionSelected(QuickActionPopup source, int pos, int actionId) {
                    try {
                        // Set before the camera opens; nothing in this listener clears it again.
                        activity.isBusy = true;
                        if(actionId == 1){
                            // cameraFacing takes the Camera.CameraInfo value of the camera opened.
                            MainActivity.cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                            activity.toolbarController.openBackCamera();
                        }
                        else if(actionId == 2){
                            MainActivity.cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                            activity.toolbarController.openFrontCamera();
                        }

                        // The preview starts only if opening left a camera on the controller.
                        if(activity.toolbarController != null
                                && activity.toolbarController.camera != null){
                            activity.toolbarController.camera.startPreview();
                        }

                        // Camera mode disables both edit buttons, shows the camera surface and,
                        // further down, hides the background image view.
                        activity.cancelButton2.setEnabled(false);
                        activity.applyButton2.setEnabled(false);
                        activity.cameraSurface.setVisibility(View.VISIBLE);

                        // Any bitmap still held is recycled and the reference cleared, so later
                        // code finds no bitmap there.
                        if(activity.originalBitmap2 != null
                                && ! activity.originalBitmap2.isRecycled()){
                            activity.originalBitmap2.recycle();
                            activity.originalBitmap2 =null;
                        }

                        ImageView imageViewBackground  = (ImageView) activity.findViewById(R.id.imageViewBackground);
                        imageViewBackground.setVisibility(View.GONE);

                    }
                    catch (Exception e) {
                        // Any failure in the steps above is swallowed and printed only in debug
                        // mode; the steps after the failing one are skipped.
                        if(MainActivity.debugMode) e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            if(MainActivity.debugMode) e.printStackTrace();
        }
    }

}
