package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Trace;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.camera.core.processing.SurfaceProcessorNode$Out;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessorNode$Out;
import androidx.camera.lifecycle.LifecycleCamera;
import androidx.fragment.app.strictmode.Violation;
import androidx.lifecycle.Lifecycle$Event;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.google.firebase.installations.FirebaseInstallations;
import com.obteza.colix.activity_route.EtiqFiche;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Runnable that performs one of several unrelated tasks, selected by {@code kind}.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object target;

    public BackgroundTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Clears the posted-frame marker and analyzes at most one cached frame. analyze runs while
     * owner.lock is held.
     */
    private final void flushPendingState() {
        FrameAnalyzer owner = (FrameAnalyzer)this.target;
        synchronized (owner.lock) {
            owner.postedFrame = null;
            CameraFrame pending = owner.cachedFrame;
            if (pending != null) {
                // The cached frame is cleared before analyze, so each frame is analyzed only once.
                owner.cachedFrame = null;
                owner.analyze(pending);
            }
        }
    }

    private final void unbindCameras() {
        CameraBinding owner = (CameraBinding)this.target;
        owner.shutdown();
        androidx.camera.lifecycle.a provider = owner.repository;
        Set keys = owner.cameraKeys;
        synchronized (provider.a) {
            // A null cameraKeys set means every key in the provider's map is processed.
            Iterator it = (keys == null ? provider.b.keySet() : keys).iterator();
            while (it.hasNext()) {
                CameraKey key = (CameraKey)it.next();
                // Keys no longer in the map are skipped.
                if (provider.b.containsKey(key)) {
                    provider.l((LifecycleCamera)provider.b.get(key));
                }
            }
        }
    }

    /**
     * Joins the queued strings, putting the separator after each one, including the last. For
     * example, ["a","b"] with "," is stored as "a,b,". Code that changes the deque must lock the
     * same deque for the snapshot to stay consistent.
     */
    private final void persistQueue() {
        FieldHolder owner = (FieldHolder)this.target;
        synchronized ((ArrayDeque)owner.fourth) {
            SharedPreferences.Editor editor = ((SharedPreferences)owner.first).edit();
            String key = (String)owner.second;
            StringBuilder builder = new StringBuilder();
            Iterator it = ((ArrayDeque)owner.fourth).iterator();
            while (it.hasNext()) {
                String s = (String)it.next();
                builder.append(s);
                builder.append((String)owner.third);
            }
            // commit writes synchronously, while the deque is still locked.
            editor.putString(key, builder.toString()).commit();
        }
    }

    /**
     * Writes the keys only when they are marked as changed.
     */
    private final void reportMetadata() {
        MetadataKeys owner = (MetadataKeys)this.target;
        AtomicReference reference = owner.pendingWrite;
        Map map = null;
        // pendingWrite is cleared before the snapshot is taken, so a change made after this point
        // can schedule a new write.
        reference.set(null);
        synchronized (owner) {
            if (owner.keys.isMarked()) {
                map = ((KeyValueMap)owner.keys.getReference()).toMap();
                AtomicMarkableReference markable = owner.keys;
                // The snapshot and the mark reset happen under one lock, so a change cannot be
                // lost between them.
                markable.set((KeyValueMap)markable.getReference(), false);
            }
        }
        if (map != null) {
            // The store write runs outside the lock.
            owner.metadata.metaDataStore.h(owner.metadata.sessionIdentifier, map, owner.internal);
        }
    }

    /**
     * The message is not kept. Only the violation is stored, and it is thrown when the task runs.
     */
    public BackgroundTask(String message, Violation target) {
        this.kind = 5;
        this.target = target;
    }

    @Override
    public final void run() {
    switch (this.kind) {
        case 0: {
            // Closes every surface in the map. A null map does nothing.
            AbstractMap map = (DualSurfaceProcessorNode$Out)((FieldHolder)this.target).fourth;
            if (map != null) {
                Iterator iterator = map.values().iterator();
                while (iterator.hasNext()) {
                    ((ProcessedSurface)iterator.next()).close();
                }
            }
            return;
        }
        case 1: {
            BackgroundTask2 task = (BackgroundTask2)this.target;
            String searchParam = task.searchParam;

            AppState.instance.getClass();
            // The status is set to 0 before the request and to 100 after it, even when the request
            // throws.
            AppState.setStatus(0, " ");
            try {
                String[] coords = AppState.instance.currentGpsData();

                AppState.instance.getClass();
                if (AppState.isReady) {
                    try {
                        ArrayList params = new ArrayList();
                        String login;

                        AppState.instance.getClass();
                        login = AppState.login;
                        params.add(new RequestParam("user", login));
                        AppState.instance.getClass();
                        login = AppState.password;
                        params.add(new RequestParam("pwd", login));
                        // coords[0] is sent as "lon" and coords[1] as "lat".
                        login = coords[0];
                        params.add(new RequestParam("lon", login));
                        login = coords[1];
                        params.add(new RequestParam("lat", login));
                        params.add(new RequestParam("dis", searchParam));

                        task.result = HttpRequestHelper.call("GetNearDepot", params);
                    }
                    catch (Throwable ignored) {
                        // A failed request leaves an empty result, which triggers the fallback
                        // below.
                        task.result = "";
                    }
                }

                // When isReady is false, this check uses whatever result the task already holds.
                // An empty result is replaced by XML built from the coordinates and the distance.
                if (((String)task.result).compareTo("") == 0) {
                    task.result = BackgroundTask2.buildNearestDepotsXml(coords[0], coords[1], searchParam);
                }
            }
            catch (Throwable ignored) {}

            AppState.instance.getClass();
            AppState.setStatus(100, "");
            return;
        }
        case 2: {
            ServiceTask routeTask = (ServiceTask)this.target;
            String credential;

            AppState.instance.getClass();
            AppState.setStatus(0, " ");
            try {
                ArrayList postData = new ArrayList();

                AppState.instance.getClass();
                credential = AppState.login;
                postData.add(new RequestParam("user", credential));
                AppState.instance.getClass();
                credential = AppState.password;
                postData.add(new RequestParam("pwd", credential));
                AppState.instance.getClass();
                credential = AppState.route;
                postData.add(new RequestParam("route", credential));

                // The response is split on ';'. success is set only when the first field equals
                // "OK", ignoring case. Any exception leaves success unchanged.
                routeTask.response = HttpRequestHelper.call("GetPositionNavette", postData).split(";");
                if (routeTask.response[0].compareToIgnoreCase("OK") == 0) {
                    routeTask.success = true;
                }
            }
            catch (Throwable ignored) {}

            AppState.instance.getClass();
            AppState.setStatus(100, "");
            return;
        }
        case 3:
            FirebaseInstallations.d((FirebaseInstallations)this.target);
            return;
        case 4: {
            FontMetadataLoader owner = (FontMetadataLoader)this.target;
            Object lock;
            lock = owner.lock;

            // A null callback means nobody is waiting, so the font is not fetched.
            synchronized (lock) {
                if (owner.callback == null) {
                    return;
                }
            }
            try {
                FontEntry fontInfo = owner.fetchFont();
                int result = fontInfo.resultCode;

                if (result == 2) {
                    lock = owner.lock;
                    synchronized (lock) {
                    }
                }
                // Any result code other than 0 becomes an exception and is reported through
                // onFailed below.
                if (result != 0) {
                    String msg = "fetchFonts result is not OK. (" + result + ")";
                    throw new RuntimeException(msg);
                }
                EmojiMetadata metadata;

                try {
                    Method method1 = TraceSupport.traceMethod;
                    // Each beginSection has a matching endSection. The inner catch closes
                    // MetadataRepo.create and the outer catch closes buildTypeface before
                    // rethrowing.
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");

                    FontHelper helper = owner.fontHelper;
                    Context context = owner.context;
                    helper.getClass();
                    FontEntry[] fonts = new FontEntry[]{fontInfo};
                    TypefaceCompatBase fontCompat = TypefaceCompatHolder.impl;

                    Trace.beginSection(TourMessageHandler.traceName("TypefaceCompat.createFromFontInfo"));
                    Typeface typeface;
                    try {
                        typeface = fontCompat.createFromFontInfo(context, fonts, 0);
                    }
                    finally {
                        Trace.endSection();
                    }

                    MappedByteBuffer buffer = FontFileUtils.mapFile(owner.context, fontInfo.uri);
                    // A missing buffer or typeface throws while only the buildTypeface section is
                    // open.
                    if (buffer == null || typeface == null) {
                        throw new RuntimeException("Unable to open file.");
                    }
                    try {
                        Trace.beginSection("EmojiCompat.MetadataRepo.create");
                        FontMetadata repo = MetadataReader.read(buffer);
                        metadata = new EmojiMetadata(typeface, repo);
                    }
                    catch (Throwable ex) {
                        Method method2 = TraceSupport.traceMethod;
                        Trace.endSection();
                        throw ex;
                    }
                    Trace.endSection();
                }
                catch (Throwable ex) {
                    Method method3 = TraceSupport.traceMethod;
                    Trace.endSection();
                    throw ex;
                }

                // closes the buildTypeface section
                Trace.endSection();
                // The callback is read under the lock. Both success and failure call cleanUp
                // afterwards.
                synchronized (owner.lock) {
                    NullChecks setup = owner.callback;
                    if (setup != null) {
                        setup.onLoaded(metadata);
                    }
                }
                owner.cleanUp();
                return;
            }
            catch (Throwable throwable) {
                synchronized (owner.lock) {
                    NullChecks setup = owner.callback;
                    if (setup != null) {
                        setup.onFailed(throwable);
                    }
                }
                owner.cleanUp();
                return;
            }
        }
        case 5: {
            Violation violation = (Violation)this.target;
            NullChecks.checkParameter(violation, "$violation");
            // This case always throws, so the stored Violation surfaces on whichever thread runs
            // the task.
            throw violation;
        }
        case 6:
            flushPendingState();
            return;
        case 7:
            unbindCameras();
            return;
        case 8: {
            CompletionListener callback = (CompletionListener)this.target;
            if (callback != null) {
                // A null listener is skipped. Otherwise the listener is completed with a null
                // value.
                callback.complete(null);
            }
            return;
        }
        case 9:
            MaterialButton.a((MaterialButton)this.target);
            return;
        case 10: {
            BackendDependencies handler = (BackendDependencies)this.target;

            BackEventDelegate host = (BackEventDelegate)handler.first;
            if (host != null) {
                // Listening starts only when a delegate is set.
                host.startListening((BackEventHandler)((FrameLayout)handler.second), (FrameLayout)handler.third, true);
            }
            return;
        }
        case 11: {
            BackgroundTask2 task2 = (BackgroundTask2)this.target;

            AppState.instance.getClass();
            AppState.setStatus(0, " ");
            try {
                String sessionCard = BackgroundTask2.sessionLogin;
                ArrayList cardParams = new ArrayList();

                cardParams.add(new RequestParam("tag", sessionCard));
                String[] cardData = HttpRequestHelper.call("GetCardData", cardParams).split(";");

                // This branch needs at least four fields and a non-empty sessionCode. Fewer fields
                // throw and are swallowed.
                if (cardData[0].compareTo("OK") == 0 && BackgroundTask2.sessionCode.compareTo("") != 0) {
                    // The result becomes two parts. For example, "OK;77;X;Y" gives ["X Y",
                    // "TAG77|login|code"], where login and code are the session values.
                    task2.result = (cardData[2] + " " + cardData[3] + ";TAG" + cardData[1] + "|" + BackgroundTask2.sessionLogin + "|" + BackgroundTask2.sessionCode).split(";");

                    ArrayList scanParams = new ArrayList();
                    String field;

                    AppState.instance.getClass();
                    field = AppState.login;
                    scanParams.add(new RequestParam("user", field));
                    AppState.instance.getClass();
                    field = AppState.password;
                    scanParams.add(new RequestParam("pwd", field));
                    scanParams.add(new RequestParam("type", "etiq"));
                    field = task2.searchParam;
                    scanParams.add(new RequestParam("old", field));
                    // The value sent as "new" is "S" followed by the second part, for example
                    // "STAG77|login|code".
                    field = "S" + ((String[])task2.result)[1];
                    scanParams.add(new RequestParam("new", field));
                    field = ((String[])task2.result)[0];
                    scanParams.add(new RequestParam("nom", field));

                    task2.response = HttpRequestHelper.call("SetCardScan", scanParams).split(";");
                }
            }
            catch (Throwable ignored) {}

            AppState.instance.getClass();
            AppState.setStatus(100, "");
            return;
        }
        case 12: {
            BackgroundTask2 task3 = (BackgroundTask2)this.target;

            AppState.instance.getClass();
            AppState.setStatus(0, " ");
            try {
                String field;
                ArrayList params = new ArrayList();

                AppState.instance.getClass();
                field = AppState.login;
                params.add(new RequestParam("user", field));
                AppState.instance.getClass();
                field = AppState.password;
                params.add(new RequestParam("pwd", field));
                field = (String)task3.result;
                params.add(new RequestParam("num", field));
                field = task3.searchParam;
                params.add(new RequestParam("poid", field));

                // The response is stored without inspecting its fields. An exception leaves the
                // previous response in place.
                task3.response = HttpRequestHelper.call("SendPoid", params).split(";");
            }
            catch (Throwable ignored) {}

            AppState.instance.getClass();
            AppState.setStatus(100, "");
            return;
        }
        case 13:
            ((androidx.camera.core.c)this.target).p();
            return;
        case 14: {
            AppLifecycleTracker activity = (AppLifecycleTracker)this.target;
            androidx.lifecycle.a registry = activity.registry;

            // ON_PAUSE is sent only when nothing is resumed.
            if (activity.resumedCount == 0) {
                activity.pauseSent = true;
                registry.e(Lifecycle$Event.ON_PAUSE);
            }
            // ON_STOP requires that a pause was already sent, so the stop never comes before the
            // pause.
            if (activity.startedCount == 0 && activity.pauseSent) {
                registry.e(Lifecycle$Event.ON_STOP);
                activity.stopSent = true;
            }
            return;
        }
        case 15: {
            StockCheckTask availTask = (StockCheckTask)this.target;
            String field;

            AppState.instance.getClass();
            AppState.setStatus(0, " ");
            try {
                ArrayList params = new ArrayList();

                AppState.instance.getClass();
                field = AppState.login;
                params.add(new RequestParam("user", field));
                AppState.instance.getClass();
                field = AppState.password;
                params.add(new RequestParam("pwd", field));
                field = availTask.eventCode;
                params.add(new RequestParam("evenement", field));
                field = availTask.depotCode;
                params.add(new RequestParam("depot", field));

                availTask.response = HttpRequestHelper.call("GetQteRestante", params).split(";");
                // noneLeft is set only when the status is "OK" and the remaining quantity is "0".
                if (availTask.response[0].compareToIgnoreCase("OK") == 0 && availTask.response[1].compareToIgnoreCase("0") == 0) {
                    availTask.noneLeft = true;
                }
            }
            catch (Throwable ignored) {}

            AppState.instance.getClass();
            AppState.setStatus(100, "");
            return;
        }
        case 16: {
            ServiceTask depotTask = (ServiceTask)this.target;

            AppState.instance.getClass();
            AppState.setStatus(0, " ");
            try {
                String field;
                ArrayList params = new ArrayList();

                AppState.instance.getClass();
                field = AppState.login;
                params.add(new RequestParam("user", field));
                AppState.instance.getClass();
                field = AppState.password;
                params.add(new RequestParam("pwd", field));
                field = ((CreaEtiq)depotTask.owner).depotChoice.code;
                params.add(new RequestParam("depot", field));

                depotTask.response = HttpRequestHelper.call("SendDepotAVP", params).split(";");
                // success requires both the status field and the second field to equal "OK".
                if (depotTask.response[0].compareToIgnoreCase("OK") == 0 && depotTask.response[1].compareToIgnoreCase("OK") == 0) {
                    depotTask.success = true;
                }
            }
            catch (Throwable ignored) {}

            AppState.instance.getClass();
            AppState.setStatus(100, "");
            return;
        }
        case 17:
            ((DeferredAction)this.target).execute();
            return;
        case 18: {
            BackgroundTask2 ficheTask = (BackgroundTask2)this.target;

            AppState.instance.getClass();
            AppState.setStatus(0, " ");
            try {
                AppState.instance.getClass();
                if (AppState.isReady) {
                    ArrayList params = new ArrayList();
                    String field;

                    field = ficheTask.searchParam;
                    params.add(new RequestParam("num", field));
                    AppState.instance.getClass();
                    // Menu 7 sends the stored credentials. Every other menu sends a fixed user
                    // with an empty password.
                    if (AppState.menuId == 7) {
                        AppState.instance.getClass();
                        field = AppState.login;
                        params.add(new RequestParam("user", field));
                        AppState.instance.getClass();
                        field = AppState.password;
                        params.add(new RequestParam("pwd", field));
                    }
                    else {
                        params.add(new RequestParam("user", "demo_app_user"));
                        params.add(new RequestParam("pwd", ""));
                    }

                    field = HttpRequestHelper.call("GetEtiqAndV7", params);
                    Document doc = XmlUtils.parse(field);
                    if (doc != null) {
                        Element etiq = (Element)doc.getElementsByTagName("ETIQ").item(0);

                        // EtiqFiche opens only when the first ETIQ element has a non-empty
                        // DATE_CREATION. The raw response is passed as "Contenu".
                        if (XmlUtils.getChildText(etiq, "DATE_CREATION").compareTo("") != 0) {
                            ficheTask.status = "OK";

                            Context context = AppState.instance.appContext;
                            Intent ficheIntent = new Intent(context, EtiqFiche.class);
                            ficheIntent.putExtra("Contenu", field);

                            AppState.instance.appContext.startActivity(ficheIntent);
                        }
                    }
                }
            }
            catch (Throwable ignored) {}

            AppState.instance.getClass();
            AppState.setStatus(100, "");
            return;
        }
        case 19: {
            BackgroundTask2 xmlTask = (BackgroundTask2)this.target;
            String xmlData;

            AppState.instance.getClass();
            AppState.setStatus(0, " ");
            try {
                AppState.instance.getClass();
                if (AppState.isReady) {
                    ArrayList params = new ArrayList();
                    String field;

                    field = xmlTask.searchParam;
                    params.add(new RequestParam("idclient", field));
                    AppState.instance.getClass();
                    // Menu 7 calls the V7 endpoint with credentials. Other menus call the endpoint
                    // without them.
                    if (AppState.menuId == 7) {
                        AppState.instance.getClass();
                        field = AppState.login;
                        params.add(new RequestParam("user", field));
                        AppState.instance.getClass();
                        field = AppState.password;
                        params.add(new RequestParam("pwd", field));

                        xmlData = HttpRequestHelper.call("GetIdClientAndV7", params);
                    }
                    else {
                        xmlData = HttpRequestHelper.call("GetIdClientAnd", params);
                    }

                    Document doc = XmlUtils.parse(xmlData);
                    if (doc != null) {
                        Element etiq = (Element)doc.getElementsByTagName("ETIQ").item(0);

                        // The result is replaced only for a response with a non-empty
                        // DATE_CREATION. Otherwise it is left unchanged.
                        if (XmlUtils.getChildText(etiq, "DATE_CREATION").compareTo("") != 0) {
                            xmlTask.result = xmlData;
                        }
                    }
                }
            }
            catch (Throwable ignored) {}

            AppState.instance.getClass();
            AppState.setStatus(100, "");
            return;
        }
        case 20:
            persistQueue();
            return;
        case 21: {
            SheetSettleTask settleTask = (SheetSettleTask)this.target;

            // posted is reset on every run, before either branch.
            settleTask.posted = false;
            SideSheetBehavior behavior = (SideSheetBehavior)settleTask.behavior;

            DragHelper dragHelper = behavior.X;
            // Settling continues while the drag helper is still moving.
            if (dragHelper != null && dragHelper.isSettling()) {
                settleTask.settle(settleTask.targetState);
            }
            else if (behavior.W == 2) {
                behavior.x(settleTask.targetState);
            }
            return;
        }
        case 22: {
            AbstractMap surfaceMap = ((SurfaceProcessorNode$Out)((BackendDependencies)this.target).third);

            if (surfaceMap != null) {
                Iterator iterator = surfaceMap.values().iterator();
                while (iterator.hasNext()) {
                    ((ProcessedSurface)iterator.next()).close();
                }
            }
            return;
        }
        case 23:
            ((RefreshTask)this.target).refresh();
            return;
        case 24: {
            // A view whose parent is not a ViewGroup, including a detached view, is left alone.
            View view = ((DetachableView)this.target).view;
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(view);
            }
            return;
        }
        case 25:
            ((TextInputLayout)this.target).R.requestLayout();
            return;
        case 26:
            UserMetadata.a((UserMetadata)this.target);
            return;
        case 27:
            reportMetadata();
            return;
        case 28:
            ((CountingState)this.target).count = 0;
            return;
        default: {
            // Every kind not listed above completes the task's completion with a null result.
            IntentResultTask intentTask = (IntentResultTask)this.target;
            Intent intent = intentTask.intent;

            intent.getAction();
            intentTask.completion.trySetResult(null);
            return;
        }
    }
    }
}
