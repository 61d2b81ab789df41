package com.tortaza.melfaroboterror;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tortaza.melfaroboterror.model.Robot;
import com.tortaza.melfaroboterror.model.RobotError;
import com.tortaza.melfaroboterror.util.FileDialog;
import com.tortaza.melfaroboterror.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity to display and handle user defined errors
 */
public class UserErrorActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	public static final int RESULT_CODE_UPDATE = 1;

	private ArrayList<Robot> mRobots;
	private Robot mCurrentRobot;
	private ListView lvUserErrors;
	private ImageButton ibAddUserError;
	private Spinner mSpinnerUerRobotName;
	private ImageButton ibDeleteRobot;
	private ImageButton ibEditName;

	/**
	 * Needed for the cast of the Serializable extra to ArrayList<Robot>, which cannot be checked
	 * at runtime.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_errors);
		
		// read parameters from extras bundle
		Intent intent = getIntent();
        // A missing extra gives an empty list, so later code never has to check mRobots for null.
        mRobots = (ArrayList<Robot>) intent.getSerializableExtra("robots");
        if (mRobots == null)
			mRobots = new ArrayList<Robot>();

		// handle the edit name button event
		ibEditName = (ImageButton) findViewById(R.id.ibEditName);
		ibEditName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// mCurrentRobot is set by the spinner selection; this button is hidden while no
				// robot exists.
				showEditNameDlg(mCurrentRobot.getName());
			}
		});
		
		// handle the add robot name button event
		ImageButton ibAddRobot = (ImageButton) findViewById(R.id.ibAddRobot);
		ibAddRobot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAddRobotDlg("New Robot");
			}
		});
		
		// handle the delete robot button event
		ibDeleteRobot = (ImageButton) findViewById(R.id.ibDeleteRobot);
		ibDeleteRobot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletes whichever robot is selected at the time of the click.
				showDeleteRobotDlg(mCurrentRobot);
			}
		});
		
		// handle the add robot error button click
		ibAddUserError = (ImageButton) findViewById(R.id.ibAddUserError);
		ibAddUserError.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAddRobotErrDlg();
			}
		});
		
		// set error listview on clicked listener for editing purposes
		lvUserErrors = (ListView) findViewById(R.id.lvUserErrors);
		lvUserErrors.setOnItemClickListener(this);
		
		// for context menu handling
		registerForContextMenu(lvUserErrors);
		
		mSpinnerUerRobotName = (Spinner) findViewById(R.id.spinnerUerEditRobotName);

		// fill the robot spinner and the error list
		updateRobotSpinner(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_user_err, menu);
		return true;
	}

	/**
	 * Handler for a user defined robot error to edit
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position from the click is also the index into values.
		RobotError clickedErr = ((RobotErrorArrayAdapter)lvUserErrors.getAdapter()).values.get(position);
		showEditRobotErrDlg(clickedErr, position);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_save_user_error:
			saveUserErrorsToFile();
			break;
		case R.id.action_export_file:
			sendEMail();
			break;
		case R.id.action_import_file:
			showImportFileDlg();
			break;
		}

		// Handled items still go on to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		Intent returnIntent = new Intent(this, UserErrorActivity.class);
		returnIntent.putExtra("robots", mRobots);
		// Hands the possibly edited robot list back to the caller under the same "robots" key that
		// onCreate reads, tagged with RESULT_CODE_UPDATE. Android takes the result when finish()
		// runs, so it must be set here rather than in onStop.
		setResult(RESULT_CODE_UPDATE, returnIntent);
		super.finish();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info holds the position of the long-pressed row in lvUserErrors.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.action_remove_user_error:
			onContextMenuDeleteRobotError_Click(info.position);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		this.getMenuInflater().inflate(R.menu.context_menu_user_error, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	private void sendEMail() {
		// The message/rfc822 type limits the chooser to mail-capable apps. The attachment is a
		// fresh XML export of all robots, built by Util.createXMLFile.
		ShareCompat.IntentBuilder.from(UserErrorActivity.this).setType("message/rfc822").setSubject("User defined errors")
				.setText(getString(R.string.mail_body)).setChooserTitle(getString(R.string.share_uer_file))
				.setStream(Uri.fromFile(Util.createXMLFile(UserErrorActivity.this, mRobots))).startChooser();
	}
	
	/**
	 * Show dialog to select which file should be imported
	 */
	private void showImportFileDlg() {
		// Import files are picked from the public Downloads folder, and only files ending in
		// ".xml" are offered.
		File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		FileDialog fileDialog = new FileDialog(this, downloadsDir, ".xml");
		fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
			public void fileSelected(java.io.File file) {
				Log.d(Constants.LOG_TAG, "selected file " + file.toString());

				ArrayList<Robot> importedList = new ArrayList<Robot>();
				try {
					// Any parse exception aborts the import and keeps the current robots.
					importedList = Util.parseXMLFile(file);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "File import failed! (Syntax error)", Toast.LENGTH_LONG).show();
					return;
				}
				
				boolean hasDuplicateEntries = hasDuplicateEntries(importedList);
				boolean hasInvalidEntries = hasInvalidEntries(importedList);
				// The current list is replaced only if both checks pass; otherwise it stays
				// untouched, and both failure toasts can appear for one file.
				if (!hasDuplicateEntries && !hasInvalidEntries) {
					mRobots = importedList;
					updateRobotSpinner(0);
				}
				
				if (hasDuplicateEntries)
					Toast.makeText(getApplicationContext(), "File import failed! (Duplicate entries found)", Toast.LENGTH_LONG).show();

				if (hasInvalidEntries)
					Toast.makeText(getApplicationContext(), "File import failed! (Invalid entries found)", Toast.LENGTH_LONG).show();
			}
		});
		fileDialog.showDialog();
	}

	
	/**
	 * Checks if there are duplicate entries in the given list
	 * @param importedList
	 * @return true, if duplicate entries found
	 */
	private boolean hasDuplicateEntries(ArrayList<Robot> importedList) {
		// Robot names must be unique across the whole list, but error numbers only within one
		// robot; the same number may appear on different robots. An empty list reports no
		// duplicates.
		List<String> robotNames = new ArrayList<String>();
		for (Robot rob : importedList) {
			if (!robotNames.contains(rob.getName()))
				robotNames.add(rob.getName());
			else
				return true; // duplicate entry found
			
			List<Integer> errNums = new ArrayList<Integer>();
			for (RobotError uer : rob.getRobotErrors()) {
				if (!errNums.contains(uer.getErrorNumber()))
					errNums.add(uer.getErrorNumber());
				else
					return true; // duplicate entry found
			}
		}
		
		return false;
	}
	
	/**
	 * Checks if there are invalid entries in the given list
	 * @param importedList
	 * @return true, if invalid entries found
	 */
	private boolean hasInvalidEntries(ArrayList<Robot> importedList) {
		// A robot with an empty name, or any error number outside 9000..9999, makes the whole list
		// invalid. This range is wider than the 9000..9299 the add dialog accepts.
		for (Robot rob : importedList) {
			if (rob.getName().length() < 1)
				return true;
			
			for (RobotError uer : rob.getRobotErrors()) {
				if ((uer.getErrorNumber() < 9000) || (uer.getErrorNumber() > 9999))
					return true;
			}
		}
		
		return false;
	}

	
	/**
	 * Zeigt den Dialog an, in dem der Roboter-Name editiert werden kann
	 */
	private void showEditNameDlg(String name) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.robot_name_dlg_header));

		// Set an EditText view to get user input 
		View view = getLayoutInflater().inflate(R.layout.string_input_dlg, null);
		final TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		final EditText etInput = (EditText) view.findViewById(R.id.etInput);
		etInput.setText(name);
		tvMessage.setText(getString(R.string.robot_name_dlg_msg));
		alert.setView(view);

		alert.setPositiveButton(getString(R.string.btn_dlg_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// An unchanged name is reported as already existing, because the robot itself is
				// still in mRobots.
				String newName = etInput.getText().toString();
				if (newName.length() > 0) {
					// check if given new name already exists
					if (!checkRobotNameExists(newName)) {
						// Renames the robot object itself. The error list and the spinner
						// selection stay attached to it.
						mCurrentRobot.setName(newName);
						// The new name may sort elsewhere, so the robot's sorted index is shown.
						Collections.sort(mRobots);
						updateRobotSpinner(mRobots.indexOf(mCurrentRobot));
					}
					else
						Toast.makeText(UserErrorActivity.this.getApplicationContext(), getString(R.string.robot_name_exists, newName), Toast.LENGTH_LONG).show();
				} else // the given robot name is invalid
					Toast.makeText(UserErrorActivity.this.getApplicationContext(), getString(R.string.invalid_input), Toast.LENGTH_LONG).show();
			}
		});

		alert.setNegativeButton(getString(R.string.btn_dlg_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled
			}
		});

		alert.show();			
	}

	/**
	 * Dialog to add a new robot
	 * @param initialName
	 * 		Initial name to display as robot name
	 */
	private void showAddRobotDlg(String initialName) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.robot_name_dlg_header));

		// Set an EditText view to get user input 
		View view = getLayoutInflater().inflate(R.layout.string_input_dlg, null);
		final TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		final EditText etInput = (EditText) view.findViewById(R.id.etInput);
		etInput.setText(initialName);
		tvMessage.setText(getString(R.string.robot_name_dlg_msg));
		alert.setView(view);

		alert.setPositiveButton(getString(R.string.btn_dlg_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String newName = etInput.getText().toString();
				if (newName.length() > 0) {
					Robot newRobot = new Robot();
					newRobot.setName(newName);
					// The name check runs only after the Robot is built, so a rejected name leaves
					// an unused object and does not change mRobots.
					if (!checkRobotNameExists(newName)) {
						mRobots.add(newRobot);
						// updateRobotSpinner sorts again, so the index is taken in sorted order.
						Collections.sort(mRobots);
						updateRobotSpinner(mRobots.indexOf(newRobot));
					}
					else
						Toast.makeText(UserErrorActivity.this.getApplicationContext(), getString(R.string.robot_name_exists, newName), Toast.LENGTH_LONG).show();
				} else // the user didn't enter a robot name, ignore input
					Toast.makeText(UserErrorActivity.this.getApplicationContext(), getString(R.string.invalid_input), Toast.LENGTH_LONG).show();
			}
		});

		alert.setNegativeButton(getString(R.string.btn_dlg_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled
			}
		});

		alert.show();			
	}

	private void showDeleteRobotDlg(final Robot toDelete) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.delete_robot_header));
		alert.setMessage(getString(R.string.delete_robot, toDelete.getName()));

		alert.setPositiveButton(getString(R.string.btn_dlg_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// delete from list and update
				if (mRobots.contains(toDelete))
					mRobots.remove(toDelete);
				// After a delete the first robot in sorted order is shown. If none are left, the
				// placeholder path in updateRobotSpinner applies.
				updateRobotSpinner(0);
			}
		});

		alert.setNegativeButton(getString(R.string.btn_dlg_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled
			}
		});

		alert.show();			
	}

	/**
	 * Updates the spinner list of robot names
	 */
	private void updateRobotSpinner(int indexToShow) {
		// sort list
		Collections.sort(mRobots);
		
		// mRobots was sorted in place just above, so indexToShow and every spinner position refer
		// to the sorted order, not the order before the call.
		List<String> list = new ArrayList<String>();
		for (Robot rob : mRobots)
			list.add(rob.getName());

		// create array adapter to fill the spinner with the robot names
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner, list);
		mSpinnerUerRobotName.setAdapter(spinnerAdapter);

		// Replaced on every refresh. Selecting a spinner entry is the only place mCurrentRobot is
		// set from mRobots, and it rebinds the error list to that robot.
		mSpinnerUerRobotName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mCurrentRobot = mRobots.get(position); 

				RobotErrorArrayAdapter adapter = new RobotErrorArrayAdapter(getApplication(), mCurrentRobot.getRobotErrors());
				lvUserErrors.setAdapter(adapter);
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// An index outside the list is ignored, and the spinner keeps its default selection.
		if ((indexToShow >= 0) && (indexToShow <= mRobots.size() - 1))
			mSpinnerUerRobotName.setSelection(indexToShow);

		// With no robots, a placeholder robot keeps mCurrentRobot non-null and shows an empty
		// error list. It is never added to mRobots, and updateUI hides the buttons that would act
		// on it.
		if (mRobots.size() <= 0) {
			// create one empty robot
			mCurrentRobot = new Robot();
			RobotErrorArrayAdapter adapter = new RobotErrorArrayAdapter(getApplication(), mCurrentRobot.getRobotErrors());
			lvUserErrors.setAdapter(adapter);
		}
		
		updateUI();
	}
	
	/**
	 * Update the enabled status of UI elements, based on the current number of robots in list
	 */
	private void updateUI() {
		// show the robot buttons, if at least one robot exists in list
		if (mRobots.size() > 0) {
			// These buttons all use mCurrentRobot or its error list, so they are only shown while
			// a real robot can be selected.
			ibDeleteRobot.setVisibility(View.VISIBLE);
			ibEditName.setVisibility(View.VISIBLE);	
			ibAddUserError.setVisibility(View.VISIBLE);
		}
		else {
			ibDeleteRobot.setVisibility(View.INVISIBLE);
			ibEditName.setVisibility(View.INVISIBLE);	
			ibAddUserError.setVisibility(View.INVISIBLE);
		}
	}
	
	/*
	 * Holds robot error data displayed in the listview
	 */
	private static class ViewHolder {
		TextView tvErrorHeader;
		TextView tvErrorContent;
	}

	/*
	 * Array adapter to hold robot error data to be displayed
	 */
	public class RobotErrorArrayAdapter extends ArrayAdapter<RobotError> {
		/**
		 * Same list object that was passed to the constructor and that ArrayAdapter uses as its
		 * backing store, so values.set/add and the adapter's remove() all change the current
		 * robot's error list directly.
		 */
		private final ArrayList<RobotError> values;

		private RobotErrorArrayAdapter(Context context, ArrayList<RobotError> values) {
			// Rows are inflated in getView from listview_row_error, so this layout resource is not
			// used to build rows.
			super(context, R.layout.listview_row_uer_main, values);
			this.values = values;
		}

		@Override
		@NonNull
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			View v = convertView;
			RobotError err = null;

			// Views are inflated only when none is recycled. A recycled view already carries its
			// ViewHolder tag from when it was first inflated.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) UserErrorActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.listview_row_error, parent, false);

				// Create a ViewHolder and store references to the two children views we want to bind data to
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.tvErrorHeader = (TextView) v.findViewById(R.id.tvErrorHeader);
				viewHolder.tvErrorContent = (TextView) v.findViewById(R.id.tvErrorContent);

				v.setTag(viewHolder);
			}

			// Every row is rebound, so a recycled view never shows data left over from an earlier
			// position.
			err = values.get(position);
			if (err != null) {
				// Bind values to views in this ViewHolder
				ViewHolder holder = (ViewHolder) v.getTag();
				holder.tvErrorHeader.setText(String.valueOf(err.getErrorNumber()));
				holder.tvErrorContent.setText(err.getMessage());
			}

			return v;
		}
	}
	
	/**
	 * Callback handler for delete user error in context menu of user error listview
	 */
	private void onContextMenuDeleteRobotError_Click(int position) {
		// Removing through the adapter also removes the error from the current robot's list,
		// because they share one list.
		RobotError toDelete = (RobotError)lvUserErrors.getItemAtPosition(position);
		((RobotErrorArrayAdapter)lvUserErrors.getAdapter()).remove(toDelete);
		((RobotErrorArrayAdapter)lvUserErrors.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * Generiert eine Fehlernummer auf Basis der höchsten bereits verwendeten Fehlernummer plus 1
	 * @return
	 */
	private int generateErrorNumber() {
		// Starting below the allowed range means an empty list proposes 9000; with 9000 and 9012
		// in use the proposal is 9013, not the first free gap. If 9299 is already used the
		// proposal is 9300, which the add dialog rejects as out of range.
		int iBiggestNum = 8999;
		ArrayList<RobotError> wholeList = ((RobotErrorArrayAdapter)lvUserErrors.getAdapter()).values;
		for (RobotError err : wholeList) {
			if (err.getErrorNumber() > iBiggestNum)
				iBiggestNum = err.getErrorNumber();
		}
		return iBiggestNum + 1;
	}
	
	/**
	 * Saves the current user errors to file to recover them at next app start
	 */
	private void saveUserErrorsToFile() {
		try {
			// Writes the whole robot list with Java serialization to the app-private file
			// "usererrors", replacing earlier contents. Robot and RobotError objects must be
			// serializable, or the catch below reports the failure.
			final FileOutputStream fos = openFileOutput(Constants.USER_ERR_FILENAME, Context.MODE_PRIVATE);
			final ObjectOutputStream os = new ObjectOutputStream(fos);

			// Closing the ObjectOutputStream also closes the underlying FileOutputStream.
			os.writeObject(mRobots);
			os.close();

			Toast.makeText(this, getString(R.string.toast_save_uer_ok), Toast.LENGTH_LONG).show();

		} catch (Exception e) {
			Log.e(Constants.LOG_TAG, "UserErrorsActivity.saveUserErrorsToFile(): Fehler beim Speichern der User Errors! " + e.getMessage());
			Toast.makeText(this, getString(R.string.toast_save_uer_error), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Checks if the given robot name already exists in the list
	 * @param toCheck
	 * 			Name of the robot to check
	 * @return
	 * 			true, if a robot with the given name exists already
	 */
	private boolean checkRobotNameExists(String toCheck) {
		for (Robot rob : mRobots) {
			// Exact, case-sensitive match: names that differ only in case count as different
			// robots.
			if (rob.getName().equals(toCheck))
				return true;
		}
		return false;
	}

	
	/**
	 * Displays a dialog to edit the data of an existing robot error
	 */
	private void showEditRobotErrDlg(RobotError robotError, final int iListViewPosition) {
		// create message to display to user
		View view = getLayoutInflater().inflate(R.layout.edit_uer_dlg, null);

		final EditText etErrorNum = (EditText) view.findViewById(R.id.etErrorNum);
		etErrorNum.setText(String.valueOf(robotError.getErrorNumber()));
		// The number cannot be edited, so the parse below gets back the stored number and the
		// entry keeps its identity.
		etErrorNum.setEnabled(false);

		final EditText etErrorMessage = (EditText) view.findViewById(R.id.etErrorMessage);
		etErrorMessage.setText(robotError.getMessage());

		final EditText etErrorCause = (EditText) view.findViewById(R.id.etErrorCause);
		etErrorCause.setText(robotError.getCause());

		final EditText etErrorTreat = (EditText) view.findViewById(R.id.etErrorTreat);
		etErrorTreat.setText(robotError.getTreat());

		new AlertDialog.Builder(this).setTitle(R.string.dlg_edit_uer_error_header_text)
			.setView(view)
			.setPositiveButton(getString(R.string.btn_dlg_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					int iErrNum = 0;
					try {
						iErrNum = Integer.parseInt(etErrorNum.getText().toString());
					} catch (Exception e) {
						Toast.makeText(getApplication(), getString(R.string.toast_data_invalid), Toast.LENGTH_SHORT).show();
						return;
					}
					String sMsg = etErrorMessage.getText().toString();
					String sCause = etErrorCause.getText().toString();
					String sTreat = etErrorTreat.getText().toString();
					// The list view position is used directly as the index into values, since the
					// list shows values in order.
					RobotError newErr = new RobotError(iErrNum, sMsg, sCause, sTreat);
					((RobotErrorArrayAdapter)lvUserErrors.getAdapter()).values.set(iListViewPosition, newErr);
					((RobotErrorArrayAdapter)lvUserErrors.getAdapter()).notifyDataSetChanged();
				}})
			.setNegativeButton(getString(R.string.btn_dlg_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}})
			.show();
	}
	
	/**
	 * Displays a dialog to enter data for a new robot error
	 */
	private void showAddRobotErrDlg() {
		// create message to display to user
		View view = getLayoutInflater().inflate(R.layout.edit_uer_dlg, null);

		final EditText etErrorNum = (EditText) view.findViewById(R.id.etErrorNum);
		etErrorNum.setText(String.valueOf(generateErrorNumber()));

		final EditText etErrorMessage = (EditText) view.findViewById(R.id.etErrorMessage);
		final EditText etErrorCause = (EditText) view.findViewById(R.id.etErrorCause);
		final EditText etErrorTreat = (EditText) view.findViewById(R.id.etErrorTreat);

		new AlertDialog.Builder(this).setIcon(ContextCompat.getDrawable(getApplicationContext(), android.R.drawable.ic_menu_add)).setTitle(R.string.dlg_edit_uer_error_header_text)
			.setView(view)
			.setPositiveButton(getString(R.string.btn_dlg_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					int iErrNum = 0;
					try {
						iErrNum = Integer.parseInt(etErrorNum.getText().toString());
					} catch (Exception e) {
						Toast.makeText(getApplication(), getString(R.string.toast_data_invalid), Toast.LENGTH_SHORT).show();
						return;
					}

					// check if error number is in the allowed range
					if ((iErrNum >= 9000) && (iErrNum <= 9299)) {
						String sMsg = etErrorMessage.getText().toString();
						String sCause = etErrorCause.getText().toString();
						String sTreat = etErrorTreat.getText().toString();
						RobotError newErr = new RobotError(iErrNum, sMsg, sCause, sTreat);

						// check if entered error number already exists
						boolean bAlreadyExists = false;
						// Uniqueness is checked only against the current robot's errors, which
						// matches the per-robot rule used on import.
						for (RobotError error : ((RobotErrorArrayAdapter)lvUserErrors.getAdapter()).values) {
							if (error.getErrorNumber() == newErr.getErrorNumber()) {
								bAlreadyExists = true;
								break;
							}
						}

						// reject an already used error number
						if (bAlreadyExists) {
							Toast.makeText(getApplication(), getString(R.string.toast_data_already_exists), Toast.LENGTH_SHORT).show();
							return;
						}

						((RobotErrorArrayAdapter)lvUserErrors.getAdapter()).values.add(newErr);
						((RobotErrorArrayAdapter)lvUserErrors.getAdapter()).notifyDataSetChanged();
					}
					else {
						// error output number not in range
						Toast.makeText(getApplication(), getString(R.string.toast_data_out_of_range), Toast.LENGTH_SHORT).show();
						return;
					}
				}})
			.setNegativeButton(getString(R.string.btn_dlg_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}})
			.show();
	}
}
