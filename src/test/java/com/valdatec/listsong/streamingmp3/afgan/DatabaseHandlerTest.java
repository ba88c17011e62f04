/*
 * Drives DatabaseHandler through Robolectric's SQLite in one pass: insert four rows, list them,
 * count them, search them, then drop the data, recreate the tables and count again.
 */
package com.valdatec.listsong.streamingmp3.afgan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Test
    public void storeListsNewestFirstCountsAndSearchesByName() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.insertTrack(1, "Morning Light", "sun", "http://h/1.mp3");
        db.insertTrack(2, "Rivers of Home", "", "http://h/2.mp3");
        db.insertTrack(3, "Light Rain", "drops", "http://h/3.mp3");
        // A second insert with id 3 is not stored and does not replace the first, so three rows
        // remain and id 3 keeps "Light Rain".
        db.insertTrack(3, "Duplicate", "", "http://h/dup.mp3");

        List<ItemListTrack> all = db.getAllTracks();
        assertEquals(3, all.size());
        // getAllTracks lists newest first, so ids come back 3, 2, 1.
        assertEquals(3, all.get(0).getTrackId());
        assertEquals("Light Rain", all.get(0).getTrackName());
        assertEquals("http://h/3.mp3", all.get(0).getTrackUrl());
        assertEquals("drops", all.get(0).getTrackLyrics());
        assertEquals(1, all.get(2).getTrackId());
        assertEquals(3, db.getAllTracksCount());

        // The search matches part of a name regardless of case, and its order is the reverse of
        // getAllTracks: "light" gives Morning Light (id 1) before Light Rain (id 3).
        List<ItemListTrack> found = db.searchAllTracks("light");
        assertEquals(2, found.size());
        assertEquals("Morning Light", found.get(0).getTrackName());
        // An empty term matches every row.
        assertEquals(3, db.searchAllTracks("").size());

        db.dropData();
        db.createTables();
        assertEquals(0, db.getAllTracksCount());
    }
}
