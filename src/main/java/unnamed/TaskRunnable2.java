package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.ImageWriter;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import androidx.camera.core.ImageCaptureException;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.messaging.ImageDownload;
import com.obteza.colix.Control_Photo_core;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One runnable for many small tasks: opcode picks the branch, and target and argument are cast to
 * what that branch expects, so a mismatched pair fails with ClassCastException when run, not when
 * built.
 */
public final class TaskRunnable2 implements Runnable {
    public final int opcode;
    public final Object target, argument;
    public TaskRunnable2 (int opcode, Object target, Object argument) {
        this.opcode = opcode;
        this.target = target;
        this.argument = argument;
    }
    @Override
    public final void run () {
        // the opcode selects which task runs on target and argument
        switch(opcode){
            case 0:
                ImageSession addSession=(ImageSession)this.target;
                final ImageFrame addedFrame = (ImageFrame) this.argument;
                addSession.frames.add(addedFrame);
                break;
            case 1:
                ImageSession outputSession=(ImageSession)this.target;
                final CameraOutput sessionOutput=(CameraOutput)this.argument;
                // The surface goes to the renderer before it is recorded, so outputSurfaces only
                // holds surfaces the renderer already has; opcode 3 does the same for a preview
                // session.
                Surface sessionSurface=sessionOutput.getSurface(outputSession.executor, new SurfaceCallback(1, outputSession, sessionOutput));
                outputSession.renderer.addSurface(sessionSurface);
                outputSession.outputSurfaces.put(sessionOutput, sessionSurface);
                break;
            case 2:
                PreviewSession previewSession = (PreviewSession)this.target;
                PreviewConfig previewConfig = (PreviewConfig)this.argument;
                previewSession.requestCount++;
                PreviewHolder previewRenderer = previewSession.renderer;
                Size previewSize = previewConfig.resolution;
                boolean primaryPreview = previewConfig.primary;
                // A SurfaceTexture attaches to the GL context current on the calling thread, so
                // the renderer must be initialized and this must run on its GL thread.
                SurfaceUtils.checkInitialized(previewRenderer.initialized, true);
                SurfaceUtils.checkThread(previewRenderer.glThread);
                int selectedTextureId = primaryPreview?previewRenderer.primaryTextureId:previewRenderer.secondaryTextureId;
                int previewTextureId =selectedTextureId;
                final SurfaceTexture previewTexture = new SurfaceTexture(previewTextureId);
                // The buffer size is set before the Surface wraps the texture, so frames arrive at
                // the requested resolution.
                previewTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                final Surface previewSurface = new Surface(previewTexture);
                previewConfig.provideSurface(previewSurface, previewSession.executor, new FrameListener(previewSession, previewTexture, previewSurface));
                // Only the secondary texture gets a frame listener, delivered on the session
                // handler; the primary texture is only stored.
                if (primaryPreview) {
                    previewSession.primaryTexture = previewTexture;
                } else {
                    previewSession.secondaryTexture = previewTexture;
                    previewTexture.setOnFrameAvailableListener(previewSession, previewSession.handler);
                }
                break;
            case 3:
                PreviewSession outputPreview=(PreviewSession)this.target;
                final CameraOutput previewOutput =(CameraOutput)this.argument;
                Surface previewOutputSurface =previewOutput.getSurface(outputPreview.executor, new SurfaceCallback(2, outputPreview, previewOutput));
                outputPreview.renderer.addSurface(previewOutputSurface);
                outputPreview.outputSurfaces.put(previewOutput, previewOutputSurface);
                break;
            case 4:
                final Map.Entry eventEntry = (Map.Entry)this.target;
                final Event event = (Event)this.argument;
                // The handler is the entry's key; the entry's value is not used here.
                final EventHandler eventHandler = (EventHandler)eventEntry.getKey();
                eventHandler.handle(event);
                break;
            case 5:
                final com.google.firebase.messaging.c broadcastProcessor = (com.google.firebase.messaging.c)this.target;
                final Intent broadcastIntent = (Intent)this.argument;
                broadcastProcessor.a(broadcastIntent);
                break;
            case 6:
                ((Dispatcher)this.target).complete((androidx.concurrent.futures.b)this.argument);
                break;
            case 7:
                androidx.concurrent.futures.b completer=(androidx.concurrent.futures.b)this.target;
                Future2 pendingFuture=(Future2)this.argument;
                // The completer is set with null before the pending future is cancelled with
                // interruption allowed.
                completer.b(null);
                pendingFuture.cancel(true);
                break;
            case 8:
                Closeable2 firstCloseable=(Closeable2)this.target;
                Closeable2 secondCloseable=(Closeable2)this.argument;
                firstCloseable.release();
                // The second closeable is optional; the first is always released.
                if (secondCloseable==null) {
                    break;
                }
                secondCloseable.release();
                break;
            case 9:
                ImageDownload.d((ImageDownload)this.target, (TaskCompletionSource)this.argument);
                break;
            case 10:
                ImageReleaseListener releaseListener=(ImageReleaseListener)this.target;
                final ImageWriter releasedWriter=(ImageWriter)this.argument;
                releaseListener.onImageReleased(releasedWriter);
                break;
            case 11:
                JobService finishedJob=(JobInfoSchedulerService)this.target;
                final JobParameters finishedParams=(JobParameters)this.argument;
                int schedulerState=JobInfoSchedulerService.c;
                // Passing false tells the job scheduler not to reschedule this job.
                finishedJob.jobFinished(finishedParams,false);
                break;
            case 12:
                ImageSet imageSet =(ImageSet)this.target;
                final Request pendingRequest =(Request)this.argument;
                Set requestItems=new HashSet<>();
                if (imageSet !=null) {
                    requestItems.addAll(imageSet.entries);
                }
                ((RequestCallback)pendingRequest.callback).getClass();
                break;
            case 13:
                ExecutorTask executorTask=(ExecutorTask)this.target;
                Runnable queuedCommand=(Runnable)this.argument;
                Semaphore taskSemaphore=executorTask.semaphore;
                // Releasing the permit and scheduling the next command in finally keeps the queue
                // moving even when the command throws.
                try {
                    queuedCommand.run();
                } finally {
                    taskSemaphore.release();
                    executorTask.scheduleNext();
                }
                break;
            case 14:
                final Map.Entry resultEntry=(Map.Entry)this.target;
                final ResultHolder entryResult=(ResultHolder)this.argument;
                Listener resultListener=(Listener)resultEntry.getKey();
                // Throws NullPointerException on a null result before the listener is called.
                entryResult.getClass();
                resultListener.onChanged(entryResult.value);
                break;
            case 15:
                final BackendDependencies dependencies=(BackendDependencies)this.target;
                final androidx.camera.view.a viewTask=(androidx.camera.view.a)this.argument;
                final ResultHolder latestResult=(ResultHolder)((Supplier)dependencies.source).getValue();
                // With no current result the view task is not called at all.
                if (latestResult==null){

                }else{
                    viewTask.a(latestResult.value);
                }
                break;
            case 16:
                LiveDataHolder mediator=(LiveDataHolder)this.target;
                androidx.lifecycle.b sourceData=(androidx.lifecycle.b)this.argument;
                Mapper mapper=new Mapper(mediator,4)
                        ;
                Observer sourceObserver=new Observer(mapper,3)
        ;
                // A null source is rejected before anything is added to the map.
                if(sourceData==null){
                    throw new NullPointerException("source cannot be null");
                }
                ObserverWrapper wrapper=new ObserverWrapper(sourceData,sourceObserver);
                IterableLinkedMap sources=mediator.sources;
                SourceEntry existing=sources.find(sourceData);
                ObserverWrapper previousWrapper;
                if(existing!=null){
                    previousWrapper=(ObserverWrapper)existing.value;
                }else{
                    // append a new entry at the tail of the linked map
                    SourceEntry newEntry=new SourceEntry(sourceData,wrapper);
                    // Appends at the tail; on an empty map, with no tail, the new entry becomes
                    // both head and tail.
                    sources.size++;
                    SourceEntry last=sources.tail;
                    SourceEntry tailEntry=last;
                    if(tailEntry==null){
                        sources.head=newEntry;
                        sources.tail=newEntry;
                    }else{
                        last.next=newEntry;
                        newEntry.previous=last;
                        sources.tail=newEntry;
                    }
                    previousWrapper=null;
                }
                final ObserverWrapper existingWrapper;
                existingWrapper=previousWrapper;
                // A source already in the map with a different observer is rejected, and its entry
                // is left unchanged.
                if(existingWrapper!=null&&existingWrapper.observer!=sourceObserver){
                    throw new IllegalArgumentException("This source was already added with the different observer");
                }
                if(existingWrapper!=null){

                }else{
                    // A new source is only subscribed through sourceData.f while the mediator has
                    // active observers.
                    if(mediator.activeCount > 0){
                        sourceData.f(wrapper);
                    }

                }
                break;
            case 17:
                Observable subscribedSource=(Observable)this.target;
                Subscriber subscriber=(Subscriber)this.argument;
                subscribedSource.getClass();
                subscriber.onSubscribe(subscribedSource);
                break;
            case 18:
                Processor imageProcessor=(Processor)this.target;
                PreviewConfig processedConfig=(PreviewConfig)this.argument;
                imageProcessor.process(processedConfig);
                break;
            case 19:
                final androidx.camera.view.d previewView=(androidx.camera.view.d)this.target;
                PreviewConfig viewConfig=(PreviewConfig)this.argument;
                previewView.c.d0.a(viewConfig);
                break;
            case 20:
                CaptureSession capturedSession =(CaptureSession)this.target;
                ImageProxy capturedImage =(ImageProxy)this.argument;
                CaptureState capturedState=capturedSession.state;
                SetUtils.assertMainThread();
                // An aborted capture gets no callback, so the image has to be closed here.
                if(capturedState.aborted){
                    capturedImage.close();
                } else {
                    // The request's future must already be done; the state is finished before the
                    // image goes to the callbacks, which run it as opcode 29 in the default
                    // branch.
                    Checks.checkState(capturedState.request.future.isDone(), "onImageCaptured() must be called before onFinalResult()");
                    capturedState.finish();
                    CaptureCallbacks capturedCallbacks=capturedState.callbacks;
                    capturedCallbacks.executor.execute(new TaskRunnable2(29,capturedCallbacks,capturedImage));
                }
                break;
            case 21:
                CaptureSession bitmapSession=(CaptureSession)this.target;
                final Bitmap capturedBitmap=(Bitmap)this.argument;
                CaptureState bitmapState=bitmapSession.state;
                SetUtils.assertMainThread();
                // Unlike opcodes 20 and 22, this neither checks the future nor finishes the state;
                // when aborted the bitmap is dropped.
                if(!bitmapState.aborted){
                    CaptureCallbacks bitmapCallbacks=bitmapState.callbacks;
                    bitmapCallbacks.executor.execute(new ResultTask(bitmapCallbacks,capturedBitmap, 2));
                }
                break;
            case 22:
                CaptureSession failedSession = (CaptureSession)this.target;
                ImageCaptureException c_exception =(ImageCaptureException)this.argument;
                CaptureState failedState=failedSession.state;
                SetUtils.assertMainThread();
                // An aborted capture drops the exception without notifying anyone.
                if(failedState.aborted){
                } else {
                    Checks.checkState(failedState.request.future.isDone(), "onImageCaptured() must be called before onFinalResult()");
                    failedState.finish();
                    SetUtils.assertMainThread();
                    CaptureCallbacks c_state = failedState.callbacks;
                    c_state.executor.execute(new ResultTask(c_state,c_exception, 0));
                }
                break;
            case 23:
                ListenerRegistry2 registry=(ListenerRegistry2)this.target;
                final Metadata registryMetadata=(Metadata)this.argument;
                // Listeners run while holding registry.lock, so code taking the same lock cannot
                // change the list mid-loop.
                synchronized(registry.lock){
                    ArrayList<Listener2> registryListeners=registry.listeners;
                    final ArrayList<Listener2> listenerList=registryListeners;
                    for(Listener2 registryListener:listenerList){
                        registryListener.onUpdate(registryMetadata,false);
                    }
                }
                break;
            case 24:
                LatchTask latchTask=(LatchTask)this.target;
                CountDownLatch lt_latch=(CountDownLatch)this.argument;
                try{
                    Store transportStore;
                    transportStore=latchTask.store;
                    Priority highestPriority=Priority.HIGHEST;
                    Key priorityKey=transportStore.context.withPriority(highestPriority);
                    // Upload failures are swallowed; the latch is always counted down, so a
                    // waiting thread is released either way.
                    Registry.getInstance().uploader.upload(priorityKey,1);
                }catch(Exception ignored){
                }
                lt_latch.countDown();
                break;
            case 25:
                TypefaceCompatBase typefaceTarget=(TypefaceCompatBase)this.target;
                typefaceTarget.setTypeface((Typeface)this.argument);
                break;
            case 26:
                CancelFlag gate=(CancelFlag)this.target;
                Runnable action=(Runnable)this.argument;
                // The flag is read just before running, so cancelling after this task was posted
                // still skips the action.
                if(!gate.cancelled.get()){
                    action.run();
                }
                break;
            case 27:
                CameraOutput output=(CameraOutput)this.target;
                AtomicReference consumerRef=(AtomicReference)this.argument;
                ((Consumer)consumerRef.get()).accept(new ProcessedResult(output));
                break;
            case 28:
                ListenerSet listenerSet=(ListenerSet) this.target;
                CaptureState removedState=(CaptureState)this.argument;
                listenerSet.pendingStates.remove(removedState);
                break;
            default:
                break;
        }
    }
}
