package com.quaravex.nitro.tutorial;

import java.util.HashMap;
import java.util.ArrayList;

/**
 * Posted by TutorialManager with the tutorial elements (config maps with their view positions)
 * that are still to be shown.
 */
public class TutorialEvent {
    private final ArrayList<HashMap<String, Object>> tutorialsToShow;

    public TutorialEvent(ArrayList<HashMap<String, Object>> tutorialsToShow) {
        this.tutorialsToShow = tutorialsToShow;
    }

    public ArrayList<HashMap<String, Object>> getTutorialsToShow() {
        return tutorialsToShow;
    }
}
