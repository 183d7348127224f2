package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Surface;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.obteza.colix.Control_Dashboard;
import com.obteza.colix.Control_Login;

import java.util.List;

public final class MultiFunctionAdapter implements SurfaceRequestHandler, OnFailureListener, ResultTransform, Continuation, ComponentRegistrarProcessor, OnCompleteListener, ValueFunction, ObjectConstructor, LibraryVersionComponent.VersionExtractor {

    public final int kind;

    public MultiFunctionAdapter(int i) {
        this.kind = i;
    }

    @Override
    public void onSurfaceRequested(PendingSurfaceRequest request) {
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.setDefaultBufferSize(request.resolution.getWidth(), request.resolution.getHeight());
        surfaceTexture.detachFromGLContext();
        Surface surface = new Surface(surfaceTexture);
        request.provideSurface(surface, MathUtils.defaultExecutor(), new SurfaceCallback(0, surface, surfaceTexture));
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception exc) {
        int i = Control_Dashboard.REQUEST_NONE;
        exc.getMessage();
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        switch (this.kind) {
            case 24:
                return FcmBroadcastProcessor.d(task);
            default:
                return FcmBroadcastProcessor.c(task);
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                Void r5 = (Void) obj;
                return Boolean.TRUE;
            case 1:
                TotalCaptureResult totalCaptureResult = (TotalCaptureResult) obj;
                return null;
            case 3:
                return Boolean.valueOf(((List) obj).contains(Boolean.TRUE));
            case 5:
                TotalCaptureResult totalCaptureResult2 = (TotalCaptureResult) obj;
                int i = CaptureResultCheck.checkId;
                return Boolean.FALSE;
            case 6:
                TotalCaptureResult totalCaptureResult3 = (TotalCaptureResult) obj;
                int i2 = CaptureResultWait.waitId;
                return Boolean.FALSE;
            default:
                return DataTransportCrashlyticsReportSender.a((CrashlyticsReport) obj);
        }
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public void onComplete(Task task) {
        int i = Control_Login.DEFAULT_RESULT;
        if (task.isSuccessful()) {
            String str = (String) task.getResult();
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenCompleteListener(str, 6));
            return;
        }
        task.getException();
    }

    @Override // com.google.gson.internal.ObjectConstructor
    public Object construct() {
        switch (this.kind) {
            case 10:
                return ConstructorConstructor.p();
            case 11:
                return ConstructorConstructor.c();
            case 12:
                return ConstructorConstructor.j();
            case 13:
                return ConstructorConstructor.a();
            case 14:
                return ConstructorConstructor.h();
            case 15:
                return ConstructorConstructor.b();
            case 16:
                return ConstructorConstructor.l();
            case 17:
                return ConstructorConstructor.r();
            default:
                return ConstructorConstructor.t();
        }
    }

    @Override // com.google.firebase.components.ComponentRegistrarProcessor
    public List processRegistrar(ComponentRegistrar componentRegistrar) {
        return componentRegistrar.getComponents();
    }

    @Override // com.google.firebase.platforminfo.LibraryVersionComponent.VersionExtractor
    public String extract(Object obj) {
        int i = this.kind;
        Context context = (Context) obj;
        switch (i) {
            case 26:
                return FirebaseCommonRegistrar.c(context);
            case 27:
                return FirebaseCommonRegistrar.b(context);
            case 28:
                return FirebaseCommonRegistrar.d(context);
            default:
                return FirebaseCommonRegistrar.a(context);
        }
    }
}
