package com.obteza.colix;

import java.util.concurrent.ExecutionException;

import unnamed.CameraProviderHandle;
import unnamed.PreferencesProvider;
import unnamed.ProviderFuture;

public final class PhotoCoreInitTask implements Runnable {

    public final Control_Photo_core photoCore;
    public final ProviderFuture future;

    public PhotoCoreInitTask(Control_Photo_core photoCore, ProviderFuture future) {
        this.photoCore = photoCore;
        this.future = future;
    }

    @Override
    public void run() {
        try {
            // Initialize the camera core
            photoCore.bindCamera((CameraProviderHandle) future.get());
            boolean front_light = PreferencesProvider.get(Colix.context).getString("preferences_front_light_mode", BarcodeActivityX.FrontLightMode.OFF.toString()).compareTo(BarcodeActivityX.FrontLightMode.ON.toString()) == 0;
            // The torch is on only when the preference is ON. A missing preference defaults to
            // OFF.
            photoCore.setTorch(front_light);
        } catch (ExecutionException | InterruptedException ignored) {
        }
    }
}
