package com.tortaza.melfaroboterror;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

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
        UpdateRunner.run(started);
        Spinner tables = (Spinner) activity.findViewById(R.id.spinnerTables);
        System.out.println("Status: " + ((TextView) activity.findViewById(R.id.tvStatus)).getText());
        for (int i = 0; i < tables.getCount(); i++) {
            System.out.println("Table: " + tables.getItemAtPosition(i));
        }
    }
}
