/*
 * A WorkManager job that, on WorkManager's background thread, first uploads pending local events
 * and then sends a geo update.
 */
package com.obteza.colix.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker.Result;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.LocalDataSender;

public class SendLocalWorker extends Worker {

    public SendLocalWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
        super(context, parameters);
    }

    @NonNull
    @Override
    public final Result doWork() {
        // The worker returns success in every case, so WorkManager never schedules a retry for
        // this work.
        LocalDataSender.uploadPendingEvents();
        LocalDataSender.sendGeoUpdate();
        return Result.success();
    }
}
