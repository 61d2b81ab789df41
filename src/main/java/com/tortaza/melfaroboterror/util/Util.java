package com.tortaza.melfaroboterror.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.tortaza.melfaroboterror.Constants;
import com.tortaza.melfaroboterror.R;
import com.tortaza.melfaroboterror.model.Robot;
import com.tortaza.melfaroboterror.model.RobotError;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Helpers for the raw error tables and the user error XML file.
 */
public final class Util {

    private Util() {
    }

    /**
     * @return the names of all raw resources, which are the raw error tables
     */
    public static ArrayList<String> getAvailableOSFiles() {
        ArrayList<String> names = new ArrayList<String>();
        for (Field field : R.raw.class.getFields()) {
            names.add(field.getName());
        }
        return names;
    }

    /**
     * @return the id of the raw resource with the given name, or 0 if there is none
     */
    public static int getIDFromRawFile(String fileName) {
        try {
            return R.raw.class.getField(fileName).getInt(null);
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Util.getIDFromRawFile(): no raw file " + fileName, e);
            return 0;
        }
    }

    /**
     * Removes the tables that Android and SQLite create themselves from the given list.
     */
    public static ArrayList<String> filterOSNames(ArrayList<String> tableNames) {
        tableNames.remove("android_metadata");
        tableNames.remove("sqlite_sequence");
        return tableNames;
    }

    /**
     * Writes all robots with their errors to usererrors.xml in the public Downloads folder.
     */
    public static File createXMLFile(Context context, ArrayList<Robot> robots) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(folder, Constants.USER_ERR_FILENAME + ".xml");
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element robotsElement = doc.createElement("robots");
            doc.appendChild(robotsElement);
            for (Robot robot : robots) {
                Element robotElement = doc.createElement("robot");
                robotElement.setAttribute("name", robot.getName());
                robotsElement.appendChild(robotElement);
                for (RobotError error : robot.getRobotErrors()) {
                    Element errorElement = doc.createElement("error");
                    errorElement.setAttribute("number", String.valueOf(error.getErrorNumber()));
                    errorElement.setAttribute("message", error.getMessage());
                    errorElement.setAttribute("cause", error.getCause());
                    errorElement.setAttribute("treat", error.getTreat());
                    robotElement.appendChild(errorElement);
                }
            }
            folder.mkdirs();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(Constants.TabSpace));
            transformer.transform(new DOMSource(doc), new StreamResult(file));
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Util.createXMLFile(): writing " + file + " failed", e);
        }
        return file;
    }

    /**
     * Reads robots with their errors from a file that createXMLFile wrote.
     *
     * @throws Exception if the file is not well-formed XML or an error number is not a number
     */
    public static ArrayList<Robot> parseXMLFile(File file) throws Exception {
        ArrayList<Robot> robots = new ArrayList<Robot>();
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        NodeList robotNodes = doc.getElementsByTagName("robot");
        for (int i = 0; i < robotNodes.getLength(); i++) {
            Element robotElement = (Element) robotNodes.item(i);
            Robot robot = new Robot();
            robot.setName(robotElement.getAttribute("name"));
            NodeList errorNodes = robotElement.getElementsByTagName("error");
            for (int j = 0; j < errorNodes.getLength(); j++) {
                Element errorElement = (Element) errorNodes.item(j);
                robot.getRobotErrors().add(new RobotError(Integer.parseInt(errorElement.getAttribute("number")),
                        errorElement.getAttribute("message"), errorElement.getAttribute("cause"), errorElement.getAttribute("treat")));
            }
            robots.add(robot);
        }
        return robots;
    }
}
