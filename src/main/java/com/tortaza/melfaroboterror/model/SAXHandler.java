package com.tortaza.melfaroboterror.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads a raw error table: each error element becomes a RobotError that is handed to every
 * listener.
 */
public class SAXHandler extends DefaultHandler {

    public interface SAXHandlerListener {
        void onNewRobotErrorFound(RobotError newError);
    }

    private final ArrayList<SAXHandlerListener> mListeners = new ArrayList<SAXHandlerListener>();

    public void addSAXHandlerListener(SAXHandlerListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (!"error".equals(qName)) {
            return;
        }
        RobotError error = new RobotError(Integer.parseInt(attributes.getValue("number")), attributes.getValue("message"),
                attributes.getValue("cause"), attributes.getValue("treat"));
        for (SAXHandlerListener listener : mListeners) {
            listener.onNewRobotErrorFound(error);
        }
    }
}
