/*
 * Runs a full-screen camera screen that scans barcodes. onCreate checks the capture layout, reads
 * the lens and the intent extras, and asks ScannerViewModel for a ProcessCameraProvider, which it
 * observes through ScannerCallback. bindCamera does nothing until cameraProvider is non-null.
 * After that it binds a preview and an ImageAnalysis to this activity's lifecycle, replacing any
 * earlier ones and the BarcodeProcessor each time, and onResume calls it again. Torch state is
 * stored in shared preferences under "preferences_front_light_mode" and is changed by the flash
 * button or the volume keys, all through setTorch.
 */
package com.obteza.colix

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import android.graphics.PixelFormat
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.obteza.colix.barcodescannerX.GraphicOverlay
import com.obteza.sqytrace.R

import com.google.common.util.concurrent.ListenableFuture

import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

import unnamed.BarcodeProcessor
import unnamed.CallbackDispatcher
import unnamed.CaptureViews
import unnamed.ColixAppState
import unnamed.PreferencesProvider
import unnamed.ResourceUtils
import unnamed.ScannerViewModel

/**
 * Handles its own button clicks, so the cancel and flash buttons register this activity as their
 * listener in onCreate.
 */
class BarcodeActivityX : AppCompatActivity(), View.OnClickListener {
    private val TAG = "Barcode-reader"
    var bound = false
    lateinit var views: CaptureViews
    var cameraProvider: ProcessCameraProvider? = null
    var preview: Preview? = null
    var imageAnalysis: ImageAnalysis? = null
    var barcodeProcessor: BarcodeProcessor? = null
    /**
     * Read from the "flag" intent extra in onCreate, then written to and read back from the saved
     * state bundle.
     */
    var flag = DEFAULT_FLAG
    /**
     * getStringExtra gives null when the intent has no "presta" extra, so this can become null
     * even though it starts as "".
     */
    var presta: String? = ""

    var cameraSelector: CameraSelector? = null
    var camera: Camera? = null
    /**
     * Passed unchanged to requireLensFacing; 1 is CameraSelector.LENS_FACING_BACK in CameraX.
     */
    var lensFacing = 1

    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View) {
        when (view.id) {
            R.id.bt_annuler -> finish()
            R.id.bt_flash -> {
                val sharedPref: SharedPreferences? = PreferencesProvider.get(Colix.instance)
                val editor: SharedPreferences.Editor = sharedPref!!.edit()
                // Is true when the stored mode is "OFF" or the key is missing, because the default
                // is "OFF". A stored "AUTO" counts as not off, so a press switches it to OFF and
                // turns the torch off.
                val isOFF: Boolean = sharedPref.getString("preferences_front_light_mode", FrontLightMode.OFF.toString())!!
                    .compareTo(FrontLightMode.OFF.toString()) == 0
                if (isOFF) {
                    editor.putString("preferences_front_light_mode", FrontLightMode.ON.toString())
                    // After this branch the torch is on and the button shows the flash-off icon.
                    // The else branch does the reverse.
                    views.flashButton.setImageResource(R.mipmap.ic_flash_off_white_48dp)
                } else {
                    editor.putString("preferences_front_light_mode", FrontLightMode.OFF.toString())
                    views.flashButton.setImageResource(R.mipmap.ic_flash_on_white_48dp)
                }
                editor.apply()

                // The new torch state is the opposite of the old one, so isOFF true means turn the
                // torch on.
                setTorch(isOFF)
            }
        }
    }

    /**
     * Does nothing until cameraProvider and camera are set by bindCamera. A NullPointerException
     * from enableTorch is ignored.
     */
    fun setTorch(isOn: Boolean) {
        if (cameraProvider != null) {
            val camera: Camera? = camera
            if (camera != null) {
                try {
                    camera.cameraControl.enableTorch(isOn)
                } catch (ignored: NullPointerException) {
                }
            }
        }
    }

    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        // Stores this activity in the shared app state before any setup. onResume stores it again
        // each time the screen comes back.
        ColixAppState.instance.appContext = this

        // Android requires requestWindowFeature before setContentView, which runs further down in
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFormat(PixelFormat.TRANSLUCENT)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // A saved lens facing replaces the default. If the key is missing it falls back to 1.
        if (icicle != null) {
            lensFacing = icicle.getInt("lens_facing", 1)
        }
        val builder: CameraSelector.Builder = CameraSelector.Builder()
        builder.requireLensFacing(lensFacing)
        cameraSelector = builder.build()
        // onRestoreInstanceState runs after onCreate and overwrites this with the saved value when
        // there is a saved state.
        flag = getIntent().getIntExtra("flag", DEFAULT_FLAG)
        presta = getIntent().getStringExtra("presta")

        // Binds the capture layout, failing on the first missing view
        val rootView: View = getLayoutInflater().inflate(R.layout.barcode_capture, null, false)
        // Holds the ID being checked at each step, so the exception names the first view that is
        // absent. For example, if bt_flash is missing, this is still R.id.bt_flash when the throw
        // is reached.
        var missingId: Int = R.id.barcodeRawValue
        val rawValueView: TextView? = rootView.findViewById(R.id.barcodeRawValue)
        if (rawValueView != null) {
            missingId = R.id.bt_annuler
            val cancelButton: FloatingActionButton? = rootView.findViewById(R.id.bt_annuler)
            if (cancelButton != null) {
                missingId = R.id.bt_flash
                val flashButton: FloatingActionButton? = rootView.findViewById(R.id.bt_flash)
                if (flashButton != null) {
                    missingId = R.id.graphic_overlay
                    val graphicOverlay: GraphicOverlay? = rootView.findViewById(R.id.graphic_overlay)
                    if (graphicOverlay != null) {
                        missingId = R.id.label
                        val labelView: TextView? = rootView.findViewById(R.id.label)
                        if (labelView != null) {
                            missingId = R.id.preview_view
                            val previewView: PreviewView? = rootView.findViewById(R.id.preview_view)
                            if (previewView != null) {
                                missingId = R.id.resultContainer
                                val resultContainer: LinearLayout? = rootView.findViewById(R.id.resultContainer)
                                if (resultContainer != null) {
                                    // Assumes the inflated root is a ConstraintLayout. Any other
                                    // root type throws ClassCastException here.
                                    val layout = rootView as ConstraintLayout
                                    val textView: TextView? = rootView.findViewById(R.id.text)
                                    if (textView != null) {
                                        val binding = CaptureViews()
                                        binding.cancelButton = cancelButton
                                        binding.flashButton = flashButton
                                        binding.graphicOverlay = graphicOverlay
                                        binding.previewView = previewView
                                        views = binding
                                        setContentView(layout)
                                        views.cancelButton.setOnClickListener(this)
                                        views.flashButton.setOnClickListener(this)

                                        val application: Application = getApplication()
                                        val factory: ViewModelProvider.AndroidViewModelFactory =
                                            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                                        val viewModel = ViewModelProvider(
                                            this,
                                            factory
                                        )[ScannerViewModel::class.java]
                                        val app: Application = viewModel.app
                                        // The ViewModel outlives configuration changes, so the
                                        // provider future is requested once per ViewModel. Later
                                        // recreations only observe the existing LiveData.
                                        if (viewModel.cameraProviderData == null) {
                                            viewModel.cameraProviderData = MutableLiveData()
                                            val future: ListenableFuture<ProcessCameraProvider> = ProcessCameraProvider.getInstance(app)
                                            val listener = Runnable {
                                                try {
                                                    // If the future fails, nothing is posted, and
                                                    // observers never get a provider.
                                                    viewModel.cameraProviderData.setValue(future.get())
                                                } catch (e: ExecutionException) {
                                                } catch (e: InterruptedException) {
                                                }
                                            }
                                            // Runs the listener on the main executor, because
                                            // LiveData.setValue must be called on the main thread.
                                            future.addListener(listener, ResourceUtils.getMainExecutor(app))
                                        }
                                        // Uses this activity as the lifecycle owner, so values are
                                        // delivered only while it is started.
                                        viewModel.cameraProviderData.observe(this, ScannerCallback(this))
                                        // Only a complete set of views reaches here. Any null view
                                        // falls through to the throw below.
                                        return
                                    }
                                    // Reached only when every other view exists but R.id.text does
                                    // not.
                                    missingId = R.id.text
                                }
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(missingId))
    }

    override fun onResume() {
        ColixAppState.instance.appContext = this
        super.onResume()
        // Binds again on every resume, because onPause stops the processor.
        bindCamera()
    }

    override fun onStart() {
        super.onStart()
        ColixAppState.instance.javaClass
    }

    override fun onStop() {
        super.onStop()
        ColixAppState.instance.javaClass
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // flag and lensFacing are restored in onCreate and onRestoreInstanceState.
        outState.putInt("flag", flag)
        outState.putInt("lens_facing", lensFacing)
    }

    override fun onPause() {
        super.onPause()
        // The stopped processor stays referenced until bindCamera replaces it on the next resume.
        barcodeProcessor?.stop()
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0, the same as DEFAULT_FLAG, when the key is missing.
        this.flag = savedInstanceState.getInt("flag")
        this.lensFacing = savedInstanceState.getInt("lens_facing", 1)
    }


    override fun onDestroy() {
        super.onDestroy()
        barcodeProcessor?.stop()
    }

    /**
     * Rebinds the preview first and keeps the returned camera for setTorch. It then replaces the
     * analysis use case and the processor. It must run on the main thread after cameraProvider is
     * set, because it dereferences cameraSelector and views.
     */
    fun bindCamera() {
        if (cameraProvider != null) {
            // Unbinds the previous preview before binding a new one.
            val provider: ProcessCameraProvider? = cameraProvider
            if (preview != null) {
                preview?.let { provider?.unbind(it) }
            }
            preview = Preview.Builder().build()
            preview!!.setSurfaceProvider(views.previewView.surfaceProvider)

            // Keeps the Camera returned here for setTorch. The later bind below does not replace
            // it.
            camera = this.cameraProvider!!.bindToLifecycle(this, cameraSelector!!, preview)
        }

        if (cameraProvider == null) {
            return
        }

        // Removes the previous analysis so that only one analyzer is bound to the provider at a
        // time.
        if (imageAnalysis != null) {
            imageAnalysis?.let { cameraProvider?.unbind(it) }
        }

        if (barcodeProcessor != null) {
            barcodeProcessor!!.stop()
        }

        try {
            Log.i(TAG, "Using Barcode Detector Processor")
            // If construction throws, a toast is shown and the method returns. The new preview
            // stays bound with no analysis, and barcodeProcessor still holds the stopped old
            // instance.
            barcodeProcessor = BarcodeProcessor(this, this)
        } catch (e: Exception) {
            Toast.makeText(
                applicationContext,
                "Can not create image processor: " + e.localizedMessage,
                Toast.LENGTH_LONG
            )
                .show()
            return
        }

        val builder: ImageAnalysis.Builder = ImageAnalysis.Builder()

        imageAnalysis = builder.build()

        // Set only after a processor was created successfully. It is never reset in this class.
        bound = true

        val executor: Executor = ResourceUtils.getMainExecutor(this)
        val analyzer: CallbackDispatcher = CallbackDispatcher(this, 0)

        // Registers the analyzer: the frames go to it on the main thread.
        val analysis: ImageAnalysis = imageAnalysis!!
        // Frames reach the analyzer only after the bind below, since an unbound ImageAnalysis gets
        // no camera output.
        analysis.setAnalyzer(executor, analyzer)

        // Binding to the same lifecycle owner adds the analysis next to the preview already bound
        // above.
        cameraProvider!!.bindToLifecycle(this, cameraSelector!!, analysis)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Finishes with RESULT_CANCELED and consumes the key, so super.onKeyDown is not
                // called for Back.
                setResult(Activity.RESULT_CANCELED)
                finish()
                return true
            }
            KeyEvent.KEYCODE_VOLUME_UP -> {
                // Set the torch on
                val sharedPref: SharedPreferences? = PreferencesProvider.get(Colix.instance)
                val editor: SharedPreferences.Editor = sharedPref!!.edit()
                // Always stores ON rather than toggling. Unlike the flash button, it does not
                // change the button icon.
                editor.putString("preferences_front_light_mode", FrontLightMode.ON.toString())
                editor.apply()
                setTorch(true)
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                // Set the torch off
                val sharedPref: SharedPreferences? = PreferencesProvider.get(Colix.instance)
                val editor: SharedPreferences.Editor = sharedPref!!.edit()
                editor.putString("preferences_front_light_mode", FrontLightMode.OFF.toString())
                editor.apply()
                setTorch(false)
                return true
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * The toggle and the volume keys write only ON or OFF. AUTO is only ever read, and then it
     * counts as not off.
     */
    enum class FrontLightMode {
        ON,
        AUTO,
        OFF
    }

    companion object {
        /**
         * Used when the intent has no "flag" extra.
         */
        const val DEFAULT_FLAG = 0
    }
}
