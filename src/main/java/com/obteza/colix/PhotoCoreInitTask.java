/*
 * Runnable that finishes camera setup for Control_Photo_core once the camera provider future
 * resolves: it binds the camera with the provider, then turns the torch on only when the stored
 * front-light mode equals ON.
 */
package com.obteza.colix;

import java.util.concurrent.ExecutionException;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.common.util.concurrent.ListenableFuture;

import unnamed.PreferencesProvider;

public final class PhotoCoreInitTask implements Runnable {

    public final Control_Photo_core photoCore;
    public final ListenableFuture<ProcessCameraProvider> future;

    public PhotoCoreInitTask(Control_Photo_core photoCore, ListenableFuture<ProcessCameraProvider> future) {
        this.photoCore = photoCore;
        this.future = future;
    }

    @Override
    public void run() {
        try {
            // Initialize the camera core
            photoCore.bindCamera(future.get());
            boolean front_light = PreferencesProvider.get(Colix.instance).getString("preferences_front_light_mode", BarcodeActivityX.FrontLightMode.OFF.toString()).compareTo(BarcodeActivityX.FrontLightMode.ON.toString()) == 0;
            photoCore.setTorch(front_light);
        } catch (ExecutionException | InterruptedException ignored) {
        }
    }
}
