package com.tortaza.melfaroboterror.model;

import java.io.Serializable;

/**
 * One error entry: a row of a raw error table in the database, or a user error of a robot.
 */
public class RobotError implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private int errorNumber;
    private String message;
    private String cause;
    private String treat;

    public RobotError() {
    }

    public RobotError(int errorNumber, String message, String cause, String treat) {
        this.errorNumber = errorNumber;
        this.message = message;
        this.cause = cause;
        this.treat = treat;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    public void setErrorNumber(int errorNumber) {
        this.errorNumber = errorNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getTreat() {
        return treat;
    }

    public void setTreat(String treat) {
        this.treat = treat;
    }
}
