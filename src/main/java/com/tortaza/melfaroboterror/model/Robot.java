package com.tortaza.melfaroboterror.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A robot with its user defined errors; robots sort by name.
 */
public class Robot implements Serializable, Comparable<Robot> {
    private static final long serialVersionUID = 1L;

    private String name;
    private final ArrayList<RobotError> robotErrors = new ArrayList<RobotError>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The robot's own list, so changes to it change the robot.
     */
    public ArrayList<RobotError> getRobotErrors() {
        return robotErrors;
    }

    @Override
    public int compareTo(Robot other) {
        return name.compareTo(other.name);
    }
}
