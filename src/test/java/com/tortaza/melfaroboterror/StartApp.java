package com.tortaza.melfaroboterror;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortaza.melfaroboterror.db.DataBaseUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and prints what the main screen shows once the database update
 * has finished: `mvn -B test -Dtest=StartApp`. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(DataBaseUpdateService.class, started).create().startCommand(0, 1);
        Spinner tables = (Spinner) activity.findViewById(R.id.spinnerTables);
        for (int i = 0; i < 100 && tables.getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Status: " + ((TextView) activity.findViewById(R.id.tvStatus)).getText());
        for (int i = 0; i < tables.getCount(); i++) {
            System.out.println("Table: " + tables.getItemAtPosition(i));
        }
    }
}
