package unnamed;

import android.app.Application;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

/**
 * Keeps the camera provider of the barcode scanner across a recreation of the activity.
 */
public final class ScannerViewModel extends AndroidViewModel {

    public final Application app;
    public MutableLiveData<ProcessCameraProvider> cameraProviderData;

    public ScannerViewModel(Application application) {
        super(application);
        this.app = application;
    }
}
