/*
 * Lazy singleton that keeps, for each media location, the last value chosen for each event number;
 * nothing is saved beyond the process.
 */
package app.moreapps;

import java.util.HashMap;

import app.MediaItem;

/**
 * Records the user's choices per media: choices[location][event] = value (event 14 is the audio
 * track, 15 the subtitle track).
 */
public class Tracker {
    private static Tracker instance;
    public final HashMap<String, HashMap<Integer, Integer>> choices = new HashMap<String, HashMap<Integer, Integer>>();

    public static synchronized Tracker getInstance() {
        if (instance == null)
            instance = new Tracker();
        return instance;
    }

    public synchronized void track(MediaItem media, int event, int value) {
        if (media == null)
            return;
        // Keyed by location, so two MediaItem objects for the same file share one entry, and a
        // repeated event overwrites the earlier value.
        HashMap<Integer, Integer> events = choices.get(media.getLocation());
        if (events == null) {
            events = new HashMap<Integer, Integer>();
            choices.put(media.getLocation(), events);
        }
        events.put(event, value);
    }
}
