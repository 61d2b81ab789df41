/*
 * Holds shared static values: a log tag, a tab width, a user error file name, and action and key
 * strings for database update service progress and completion.
 */
package com.tortaza.melfaroboterror;

/**
 * Constants used among different classes stored in those for easy access.
 */
public final class Constants {
    /**
     * Taken from MainActivity's simple name, so every class using this logs under that one tag.
     */
    public static final String LOG_TAG = MainActivity.class.getSimpleName();

    public static final int TabSpace = 3;
    public static final String USER_ERR_FILENAME = "usererrors";

    public static final String ACTION_DATABASE_UPDATE_SERVICE_PROGRESS_UPDATE = "ACTION_DATABASE_UPDATE_SERVICE_PROGRESS_UPDATE";
    public static final String ACTION_DATABASE_UPDATE_SERVICE_FINISHED = "ACTION_DATABASE_UPDATE_SERVICE_FINISHED";
    public static final String KEY_DATABASE_UPDATE_SERVICE_PROGRESS_UPDATE = "KEY_DATABASE_UPDATE_SERVICE_PROGRESS_UPDATE";
    public static final String KEY_DATABASE_UPDATE_SERVICE_FINISHED = "KEY_DATABASE_UPDATE_SERVICE_FINISHED";
}
