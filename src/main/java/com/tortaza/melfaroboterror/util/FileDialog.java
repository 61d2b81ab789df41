package com.tortaza.melfaroboterror.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Dialog that lists the files of one folder whose names end with the given ending and tells its
 * listeners which one was picked.
 */
public class FileDialog {

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    private final Activity mActivity;
    private final File mFolder;
    private final String mEnding;
    private final ArrayList<FileSelectedListener> mListeners = new ArrayList<FileSelectedListener>();

    public FileDialog(Activity activity, File folder, String ending) {
        this.mActivity = activity;
        this.mFolder = folder;
        this.mEnding = ending;
    }

    public void addFileListener(FileSelectedListener listener) {
        mListeners.add(listener);
    }

    public void showDialog() {
        final ArrayList<String> names = new ArrayList<String>();
        File[] files = mFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(mEnding)) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names);

        new AlertDialog.Builder(mActivity).setTitle(mFolder.getPath())
                .setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File selected = new File(mFolder, names.get(which));
                        for (FileSelectedListener listener : mListeners) {
                            listener.fileSelected(selected);
                        }
                    }
                })
                .show();
    }
}
