package com.tortaza.melfaroboterror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortaza.melfaroboterror.model.Robot;
import com.tortaza.melfaroboterror.model.RobotError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UserErrorActivityTest {

    static Robot robot(String name, int... numbers) {
        Robot robot = new Robot();
        robot.setName(name);
        for (int number : numbers) {
            robot.getRobotErrors().add(new RobotError(number, "message " + number, "cause " + number, "treat " + number));
        }
        return robot;
    }

    static ArrayList<Robot> robots(Robot... robots) {
        ArrayList<Robot> list = new ArrayList<Robot>();
        for (Robot robot : robots) {
            list.add(robot);
        }
        return list;
    }

    static UserErrorActivity launch(Intent intent) {
        UserErrorActivity activity = Robolectric.buildActivity(UserErrorActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static UserErrorActivity launch(ArrayList<Robot> robots) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserErrorActivity.class);
        if (robots != null) {
            intent.putExtra("robots", robots);
        }
        return launch(intent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(UserErrorActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        idle();
    }

    /** Types each text into the field with the id before it in the latest dialog and presses OK. */
    static void answer(Object... idsAndTexts) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String fieldText(int id) {
        return ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
    }

    static void menu(Activity activity, int itemId) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(itemId));
        idle();
    }

    private static String robotNames(UserErrorActivity activity) {
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerUerEditRobotName);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            names.append(i > 0 ? "," : "").append(spinner.getItemAtPosition(i));
        }
        return names.toString();
    }

    private static ListView errorList(UserErrorActivity activity) {
        return (ListView) activity.findViewById(R.id.lvUserErrors);
    }

    private static RobotError errorAt(UserErrorActivity activity, int position) {
        return (RobotError) errorList(activity).getItemAtPosition(position);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Robot> result(UserErrorActivity activity) {
        activity.finish();
        assertEquals(UserErrorActivity.RESULT_CODE_UPDATE, shadowOf(activity).getResultCode());
        return (ArrayList<Robot>) shadowOf(activity).getResultIntent().getSerializableExtra("robots");
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    @Test
    public void opensWithRobotsSortedAndWithoutRobots() {
        UserErrorActivity empty = launch((ArrayList<Robot>) null);
        assertEquals("", robotNames(empty));
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.ibAddUserError).getVisibility());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.ibDeleteRobot).getVisibility());

        UserErrorActivity activity = launch(robots(robot("Robot B", 9005), robot("Robot A", 9001, 9002)));
        assertEquals("Robot A,Robot B", robotNames(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibAddUserError).getVisibility());
        assertEquals(2, errorList(activity).getCount());
        View row = errorList(activity).getAdapter().getView(1, null, errorList(activity));
        assertEquals("9002", ((TextView) row.findViewById(R.id.tvErrorHeader)).getText().toString());
        assertEquals("message 9002", ((TextView) row.findViewById(R.id.tvErrorContent)).getText().toString());
    }

    @Test
    public void addRenameAndDeleteRobot() {
        UserErrorActivity activity = launch(robots());

        click(activity, R.id.ibAddRobot);
        assertEquals("New Robot", fieldText(R.id.etInput));
        answer(R.id.etInput, "Robot A");
        assertEquals("Robot A", robotNames(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibEditName).getVisibility());

        click(activity, R.id.ibEditName);
        assertEquals("Robot A", fieldText(R.id.etInput));
        answer(R.id.etInput, "Robot Z");
        assertEquals("Robot Z", robotNames(activity));

        click(activity, R.id.ibDeleteRobot);
        assertEquals(string(R.string.delete_robot, "Robot Z"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer();
        assertEquals("", robotNames(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ibEditName).getVisibility());
        assertTrue(result(activity).isEmpty());

        UserErrorActivity sorted = launch(robots(robot("Robot M", 9005)));
        click(sorted, R.id.ibAddRobot);
        answer(R.id.etInput, "Robot A");
        assertEquals(0, errorList(sorted).getCount());
        click(sorted, R.id.ibEditName);
        answer(R.id.etInput, "Robot Z");
        assertEquals("Robot M,Robot Z", robotNames(sorted));
        assertEquals(0, errorList(sorted).getCount());
        click(sorted, R.id.ibEditName);
        assertEquals("Robot Z", fieldText(R.id.etInput));
    }

    @Test
    public void robotNameChecks() {
        UserErrorActivity activity = launch(robots(robot("Robot A"), robot("Robot B")));

        click(activity, R.id.ibAddRobot);
        answer(R.id.etInput, "");
        assertEquals(string(R.string.invalid_input), toast());

        click(activity, R.id.ibAddRobot);
        answer(R.id.etInput, "Robot B");
        assertEquals(string(R.string.robot_name_exists, "Robot B"), toast());

        click(activity, R.id.ibEditName);
        answer(R.id.etInput, "Robot B");
        assertEquals(string(R.string.robot_name_exists, "Robot B"), toast());

        click(activity, R.id.ibEditName);
        answer(R.id.etInput, "");
        assertEquals(string(R.string.invalid_input), toast());
        assertEquals("Robot A,Robot B", robotNames(activity));
    }

    @Test
    public void addEditAndDeleteUserError() {
        UserErrorActivity activity = launch(robots(robot("Robot A")));

        click(activity, R.id.ibAddUserError);
        assertEquals("9000", fieldText(R.id.etErrorNum));
        answer(R.id.etErrorMessage, "Gripper open", R.id.etErrorCause, "Air pressure low", R.id.etErrorTreat, "Check the air");
        click(activity, R.id.ibAddUserError);
        assertEquals("9001", fieldText(R.id.etErrorNum));
        answer(R.id.etErrorMessage, "Second");
        assertEquals(2, errorList(activity).getCount());
        assertEquals("Air pressure low", errorAt(activity, 0).getCause());

        errorList(activity).performItemClick(null, 0, 0);
        idle();
        assertEquals("Gripper open", fieldText(R.id.etErrorMessage));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etErrorNum).isEnabled());
        answer(R.id.etErrorMessage, "Gripper stuck");
        assertEquals("Gripper stuck", errorAt(activity, 0).getMessage());
        assertEquals(9000, errorAt(activity, 0).getErrorNumber());

        shadowOf(errorList(activity)).populateItems();
        errorList(activity).getChildAt(0).performLongClick();
        idle();
        ListView contextMenu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(string(R.string.action_remove_user_error), contextMenu.getItemAtPosition(0).toString());
        contextMenu.performItemClick(null, 0, 0);
        idle();
        assertEquals(1, errorList(activity).getCount());
        assertEquals(9001, errorAt(activity, 0).getErrorNumber());
        assertEquals(9001, result(activity).get(0).getRobotErrors().get(0).getErrorNumber());
    }

    @Test
    public void userErrorChecks() {
        UserErrorActivity activity = launch(robots(robot("Robot A", 9000)));

        click(activity, R.id.ibAddUserError);
        answer(R.id.etErrorNum, "9300");
        assertEquals(string(R.string.toast_data_out_of_range), toast());

        click(activity, R.id.ibAddUserError);
        answer(R.id.etErrorNum, "9000");
        assertEquals(string(R.string.toast_data_already_exists), toast());

        click(activity, R.id.ibAddUserError);
        answer(R.id.etErrorNum, "");
        assertEquals(string(R.string.toast_data_invalid), toast());
        assertEquals(1, errorList(activity).getCount());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void saveWritesThePrivateFile() throws Exception {
        UserErrorActivity activity = launch(robots(robot("Robot A", 9003)));

        menu(activity, R.id.action_save_user_error);

        assertEquals(string(R.string.toast_save_uer_ok), toast());
        ObjectInputStream in = new ObjectInputStream(activity.openFileInput(Constants.USER_ERR_FILENAME));
        ArrayList<Robot> saved = (ArrayList<Robot>) in.readObject();
        in.close();
        assertEquals("Robot A", saved.get(0).getName());
        assertEquals("treat 9003", saved.get(0).getRobotErrors().get(0).getTreat());
    }

    @Test
    public void exportSharesTheFileAndImportReadsItBack() {
        UserErrorActivity exporter = launch(robots(robot("Robot A", 9001, 9002), robot("Robot B")));
        menu(exporter, R.id.action_export_file);

        Intent chooser = shadowOf(exporter).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(downloads(), "usererrors.xml").getPath(), stream.getPath());

        UserErrorActivity importer = launch(robots(robot("Robot C")));
        importFile(importer, "usererrors.xml");
        assertEquals("Robot A,Robot B", robotNames(importer));
        ArrayList<Robot> imported = result(importer);
        assertEquals(2, imported.get(0).getRobotErrors().size());
        RobotError error = imported.get(0).getRobotErrors().get(1);
        assertEquals(9002, error.getErrorNumber());
        assertEquals("message 9002", error.getMessage());
        assertEquals("cause 9002", error.getCause());
        assertEquals("treat 9002", error.getTreat());
    }

    @Test
    public void importKeepsTheRobotsOnABadFile() throws Exception {
        UserErrorActivity activity = launch(robots(robot("Robot C")));
        String[][] cases = {
            {"<robots><robot name=\"A\"/><robot name=\"A\"/></robots>", "File import failed! (Duplicate entries found)"},
            {"<robots><robot name=\"A\"><error number=\"9001\"/><error number=\"9001\"/></robot></robots>", "File import failed! (Duplicate entries found)"},
            {"<robots><robot name=\"\"/></robots>", "File import failed! (Invalid entries found)"},
            {"<robots><robot name=\"A\"><error number=\"100\"/></robot></robots>", "File import failed! (Invalid entries found)"},
            {"<robots><robot name=\"A\"><error number=\"x\"/></robot></robots>", "File import failed! (Syntax error)"},
            {"<robots><robot name=\"A\">", "File import failed! (Syntax error)"},
        };
        for (int i = 0; i < cases.length; i++) {
            FileWriter writer = new FileWriter(new File(downloads(), "bad.xml"));
            writer.write(cases[i][0]);
            writer.close();
            importFile(activity, "bad.xml");
            assertEquals(cases[i][0], cases[i][1], toast());
            assertEquals("Robot C", robotNames(activity));
        }
    }

    private static File downloads() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        return folder;
    }

    private static void importFile(UserErrorActivity activity, String name) {
        menu(activity, R.id.action_import_file);
        ListView files = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < files.getCount(); i++) {
            if (name.equals(files.getItemAtPosition(i))) {
                files.performItemClick(null, i, 0);
            }
        }
        idle();
    }
}
