/*
 * Observer that hands a delivered camera provider to BarcodeActivityX, then binds the camera and
 * sets the torch only if camera permission is granted; the torch is on only when the stored
 * front-light mode equals ON.
 */
package com.obteza.colix;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.Observer;

import unnamed.PreferencesProvider;
import unnamed.ColixAppState;

public final class ScannerCallback implements Observer<ProcessCameraProvider> {

    public final BarcodeActivityX activity;

    public ScannerCallback(BarcodeActivityX activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(ProcessCameraProvider result) {
        // 'result' is the camera provider instance
        activity.setCameraProvider(result);
        // Without the permission the provider is stored but nothing is bound.
        if (ColixAppState.instance.allPermissionsGranted(new String[]{android.Manifest.permission.CAMERA})) {
            // Code to execute once camera permission is granted (bind camera)
            activity.bindCamera();
            // A missing preference defaults to OFF, which leaves the torch off.
            boolean front_light = PreferencesProvider.get(Colix.instance).getString("preferences_front_light_mode", BarcodeActivityX.FrontLightMode.OFF.toString()).compareTo(BarcodeActivityX.FrontLightMode.ON.toString()) == 0;
            activity.setTorch(front_light);
        }
    }
}
