/*
 * Provides the shared camera screen for the photo activities. onCreate lays out a full-screen view
 * and routes all six buttons to onClick. When the camera permission is granted, it requests the
 * CameraX provider asynchronously, with PhotoCoreInitTask as the callback on the main executor.
 * bindCamera unbinds everything and binds preview, analysis and capture to this lifecycle, then
 * points the capture button at the new ImageCapture. The buttons move between the live preview and
 * a zoomable view of loupeBitmap. sendingTask, set by enableButtons and cleared by disableButtons,
 * makes onKey swallow Back while a send runs.
 */
package com.obteza.colix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.LifecycleCamera;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.util.concurrent.ListenableFuture;
import com.obteza.colix.utilitaire.TouchImageView;
import com.obteza.sqytrace.R;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CaptureClickListener;
import unnamed.ColixAppState;
import unnamed.PreferencesProvider;
import unnamed.ResourceUtils;
import unnamed.SignatureRecord;

public class Control_Photo_core extends AppCompatActivity implements View.OnClickListener, View.OnKeyListener {
    public static final int DEFAULT_RESULT = Activity.RESULT_CANCELED;

    /**
     * A single worker thread, shut down in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public SignatureRecord signature;
    public FloatingActionButton cancelButton;
    public FloatingActionButton cameraButton;
    public FloatingActionButton sendButton;
    public FloatingActionButton loupeButton;
    public FloatingActionButton flashButton;
    public FloatingActionButton switchButton;

    /**
     * True from enableButtons until disableButtons; saved under "sending_task" so a recreated
     * screen keeps blocking Back.
     */
    public boolean sendingTask = false;

    public PreviewView previewView;

    /**
     * Null until bindCamera binds successfully; setTorch does nothing while it is null.
     */
    public LifecycleCamera camera;
    public CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

    /**
     * Shown by the loupe button in the zoom view; assigned outside this class.
     */
    public Bitmap loupeBitmap;
    public TouchImageView zoomImageView;

    /**
     * Allume ou eteint (si le materiel le permet) le flash de l'appareil photo
     */
    public final void setTorch(final boolean b) {
        if (camera != null) {
            try {
                // The torch is switched only on cameras with a flash unit.
                if (camera.getCameraInfo().hasFlashUnit()) {
                    camera.getCameraControl().enableTorch(b);
                }
            } catch (final NullPointerException e) {
                // Erreur ignorée
            }
        }
    }

    /**
     * Met à jour l'état des boutons et marque l'envoi comme terminé
     */
    public final void disableButtons() {
        // Despite the name, this turns the five buttons back on and clears the sending flag.
        ColixAppState.instance.enableFab(cancelButton);
        ColixAppState.instance.enableFab(sendButton);
        ColixAppState.instance.enableFab(switchButton);
        ColixAppState.instance.enableFab(cameraButton);
        ColixAppState.instance.enableFab(flashButton);

        sendingTask = false;
    }

    /**
     * Met à jour l'état des boutons et marque l'envoi comme en cours
     */
    public final void enableButtons() {
        // Despite the name, this turns the five buttons off and marks a send as running.
        ColixAppState.instance.disableFab(cancelButton);
        ColixAppState.instance.disableFab(sendButton);
        ColixAppState.instance.disableFab(switchButton);
        ColixAppState.instance.disableFab(cameraButton);
        ColixAppState.instance.disableFab(flashButton);

        sendingTask = true;
    }

    /**
     * Le sous-programme de traitement des Click sur les boutons
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        switch (id) {
            case R.id.bt_flash:
                final SharedPreferences sharedPrefs = PreferencesProvider.get(Colix.instance);
                final SharedPreferences.Editor editor = sharedPrefs.edit();
                final String flashModeString = sharedPrefs.getString("preferences_front_light_mode", BarcodeActivityX.FrontLightMode.OFF.toString());
                // True when the stored mode is OFF or missing, which means this click turns the
                // light on. Stored "OFF" becomes "ON", the icon changes to flash-off, and
                // setTorch(true) runs.
                final boolean flashMode = (flashModeString.compareTo(BarcodeActivityX.FrontLightMode.OFF.toString()) == 0);

                if (flashMode) {
                    //Allumage du flash
                    editor.putString("preferences_front_light_mode", BarcodeActivityX.FrontLightMode.ON.toString());

                    flashButton.setImageResource(R.mipmap.ic_flash_off_white_48dp);
                } else {
                    //Extinction du flash
                    editor.putString("preferences_front_light_mode", BarcodeActivityX.FrontLightMode.OFF.toString());

                    flashButton.setImageResource(R.mipmap.ic_flash_on_white_48dp);
                }

                editor.apply();
                setTorch(flashMode);

                break;
            case R.id.bt_loupe:
                //Affichage de la photo dans la vue zoomable
                zoomImageView.setImageBitmap(loupeBitmap);

                previewView.setVisibility(View.GONE);
                zoomImageView.setVisibility(View.VISIBLE);

                sendButton.show();
                cancelButton.show();
                cameraButton.hide();
                loupeButton.hide();
                flashButton.hide();

                break;
            case R.id.bt_annuler:
                // From the live preview, cancel closes the screen. From the zoom view, it returns
                // to the preview with send and loupe hidden.
                if (previewView.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    previewView.setVisibility(View.VISIBLE);
                    zoomImageView.setVisibility(View.GONE);

                    sendButton.hide();
                    loupeButton.hide();
                    cancelButton.show();
                    flashButton.show();
                    cameraButton.show();
                }

                break;
            case R.id.bt_switch:
                // Flips only between the two default selectors; any other selector is left as is.
                if (Objects.equals(cameraSelector, CameraSelector.DEFAULT_FRONT_CAMERA)) {
                    cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                } else if (Objects.equals(cameraSelector, CameraSelector.DEFAULT_BACK_CAMERA)) {
                    cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
                }

                // Rebinding goes through the provider again, so bindCamera's unbindAll replaces
                // the old camera with the newly chosen one.
                final ListenableFuture<ProcessCameraProvider> providerFuture = ProcessCameraProvider.getInstance(this);

                providerFuture.addListener(new PhotoCoreInitTask(this, providerFuture), ResourceUtils.getMainExecutor(this));

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ColixAppState.instance.appContext = this;

        // Title and full-screen flags are set before setContentView, as Android requires for
        // window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.control_photo);

        previewView = findViewById(R.id.previewView);
        cancelButton = findViewById(R.id.bt_annuler);
        cameraButton = findViewById(R.id.bt_cam);
        sendButton = findViewById(R.id.bt_send);
        loupeButton = findViewById(R.id.bt_loupe);
        flashButton = findViewById(R.id.bt_flash);
        switchButton = findViewById(R.id.bt_switch);
        final FloatingActionButton closeButton = findViewById(R.id.btnClose);

        zoomImageView = findViewById(R.id.imgDisplay);

        // The close button is hidden and given no listener.
        closeButton.setVisibility(View.GONE);
        zoomImageView.setVisibility(View.GONE);

        cancelButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        loupeButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);

        // Without camera permission nothing is bound, so camera stays null and the capture button
        // keeps only this activity as its listener.
        if (ColixAppState.instance.allPermissionsGranted(new String[]{Manifest.permission.CAMERA})) {
            final ListenableFuture<ProcessCameraProvider> providerFuture = ProcessCameraProvider.getInstance(this);

            providerFuture.addListener(new PhotoCoreInitTask(this, providerFuture), ResourceUtils.getMainExecutor(this));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        executor.shutdown();
    }

    @Override
    public final boolean onKey(final View view, final int keyCode, final KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            // Back is consumed while a send runs; every other key, and Back when idle, passes
            // through.
            return sendingTask;
        } else {
            return false;
        }
    }

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        // Key events reach onKey here, so Back is blocked while a send runs.
        return onKey(getWindow().getDecorView(), event.getKeyCode(), event) || super.dispatchKeyEvent(event);
    }

    @Override
    public final void onResume() {
        // appContext is pointed at this activity before the base resume runs.
        ColixAppState.instance.appContext = this;

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putParcelable("signature", signature);
        outState.putBoolean("sending_task", sendingTask);

        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    public final void bindCamera(final ProcessCameraProvider processCameraProvider) {
        final Preview preview = new Preview.Builder().build();
        final ImageAnalysis.Builder analysisBuilder = new ImageAnalysis.Builder();

        final ImageAnalysis imageAnalysis = analysisBuilder.build();

        final ImageCapture.Builder captureBuilder = new ImageCapture.Builder();
        // Capture rotation follows the display's rotation at bind time and is not updated later.
        final int rotation = getWindowManager().getDefaultDisplay().getRotation();

        captureBuilder.setTargetRotation(rotation);
        captureBuilder.setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY);

        final ImageCapture imageCapture = captureBuilder.build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        try {
            // Clearing earlier bindings first lets a camera switch replace the previous use cases.
            // If binding throws, camera keeps its previous value.
            processCameraProvider.unbindAll();

            camera = (LifecycleCamera) processCameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis, imageCapture);
        } catch (final Exception e) {
            // Erreur de liaison de la caméra ignorée
        }

        // Replaces the onClick listener from onCreate, so each bind attaches the current
        // ImageCapture to the shutter button, with code 0.
        cameraButton.setOnClickListener(new CaptureClickListener(this, imageCapture, 0));
    }
}
