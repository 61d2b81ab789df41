package com.tortaza.melfaroboterror;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tortaza.melfaroboterror.db.DataBaseUpdateService;

import org.robolectric.Robolectric;

/**
 * Runs a DataBaseUpdateService start, which Robolectric leaves to the test, until the service has
 * stopped itself and its broadcasts have been delivered.
 */
public final class UpdateRunner {

    private UpdateRunner() {
    }

    public static DataBaseUpdateService run(Intent startIntent) throws InterruptedException {
        DataBaseUpdateService service = Robolectric.buildService(DataBaseUpdateService.class, startIntent)
                .create().startCommand(0, 1).get();
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }
}
