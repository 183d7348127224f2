package unnamed;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import colix.scanner.FrameSource;

/**
 * Keeps the camera provider of the barcode scanner across a recreation of the activity.
 */
public final class ScannerViewModel extends AndroidViewModel {

    public final Application app;
    public MutableLiveData<FrameSource> cameraProviderData;

    public ScannerViewModel(Application application) {
        super(application);
        this.app = application;
    }
}
