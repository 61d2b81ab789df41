package com.tortaza.melfaroboterror;

import static com.tortaza.melfaroboterror.UserErrorActivityTest.answer;
import static com.tortaza.melfaroboterror.UserErrorActivityTest.click;
import static com.tortaza.melfaroboterror.UserErrorActivityTest.idle;
import static com.tortaza.melfaroboterror.UserErrorActivityTest.menu;
import static com.tortaza.melfaroboterror.UserErrorActivityTest.robot;
import static com.tortaza.melfaroboterror.UserErrorActivityTest.robots;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortaza.melfaroboterror.db.DataBaseUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the main screen and runs the database update that it asked for. */
    private static MainActivity start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DataBaseUpdateService.class.getName(), service.getComponent().getClassName());
        assertFalse(service.getBooleanExtra("droptables", false));
        UpdateRunner.run(service);
        return activity;
    }

    private static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvStatus)).getText().toString();
    }

    private static ListView search(MainActivity activity, String number) {
        ((EditText) activity.findViewById(R.id.etErrorNumber)).setText(number);
        activity.findViewById(R.id.btnSearch).performClick();
        idle();
        return (ListView) activity.findViewById(R.id.lvResults);
    }

    private static String row(ListView results, int position, int viewId) {
        View row = results.getAdapter().getView(position, null, results);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void startShowsTheTablesAndLoadsTheSavedUserErrors() throws Exception {
        ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication()
                .openFileOutput(Constants.USER_ERR_FILENAME, Context.MODE_PRIVATE));
        out.writeObject(robots(robot("Robot A", 9100)));
        out.close();

        MainActivity activity = start();

        assertEquals("Database up to date", status(activity));
        Spinner tables = (Spinner) activity.findViewById(R.id.spinnerTables);
        assertEquals(2, tables.getCount());
        assertEquals("sample_os2", tables.getItemAtPosition(1));

        ListView results = search(activity, "9100");
        assertEquals(1, results.getCount());
        assertEquals("Robot A", row(results, 0, R.id.tvRobotName));
        assertEquals("message 9100", row(results, 0, R.id.tvErrorMessage));
    }

    @Test
    public void lookupFindsTheErrorInTheChosenTable() throws Exception {
        MainActivity activity = start();
        ((Spinner) activity.findViewById(R.id.spinnerTables)).setSelection(1);

        ListView results = search(activity, "2500");

        assertEquals(1, results.getCount());
        assertEquals("2500", row(results, 0, R.id.tvErrorNumber));
        assertEquals("Program not found", row(results, 0, R.id.tvErrorMessage));
        assertEquals("The selected program does not exist.", row(results, 0, R.id.tvErrorCause));
        assertEquals("Select an existing program.", row(results, 0, R.id.tvErrorTreat));
    }

    @Test
    public void lookupAndUpdateMessages() throws Exception {
        MainActivity activity = start();

        search(activity, "");
        assertEquals("Please enter an error number", ShadowToast.getTextOfLatestToast());
        assertEquals(0, search(activity, "7777").getCount());
        assertEquals("Error 7777 not found", ShadowToast.getTextOfLatestToast());

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        broadcasts.sendBroadcast(new Intent(Constants.ACTION_DATABASE_UPDATE_SERVICE_PROGRESS_UPDATE)
                .putExtra(Constants.KEY_DATABASE_UPDATE_SERVICE_PROGRESS_UPDATE, "Updating Database...sample_os1"));
        idle();
        assertEquals("Updating Database...sample_os1", status(activity));
        broadcasts.sendBroadcast(new Intent(Constants.ACTION_DATABASE_UPDATE_SERVICE_FINISHED));
        idle();
        assertEquals("Database update failed", status(activity));
    }

    @Test
    public void userErrorsOpenWithTheRobotsAndTheirResultReplacesThem() throws Exception {
        MainActivity activity = start();

        menu(activity, R.id.action_user_errors);
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UserErrorActivity.class.getName(), opened.getComponent().getClassName());
        UserErrorActivity userErrors = UserErrorActivityTest.launch(opened);
        click(userErrors, R.id.ibAddRobot);
        answer(R.id.etInput, "Robot X");
        click(userErrors, R.id.ibAddUserError);
        answer(R.id.etErrorMessage, "Gripper open");
        userErrors.finish();
        shadowOf(activity).receiveResult(opened, shadowOf(userErrors).getResultCode(), shadowOf(userErrors).getResultIntent());

        ListView results = search(activity, "9000");
        assertEquals("Robot X", row(results, 0, R.id.tvRobotName));
        assertEquals("Gripper open", row(results, 0, R.id.tvErrorMessage));
    }

    @Test
    public void updateDatabaseRebuildsEveryTable() throws Exception {
        MainActivity activity = start();

        menu(activity, R.id.action_update_database);
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertTrue(service.getBooleanExtra("droptables", false));
        UpdateRunner.run(service);

        assertEquals("Database up to date", status(activity));
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spinnerTables)).getCount());
    }
}
