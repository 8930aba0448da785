/*
 * Robolectric sets up MainActivity, and the test checks its album list: twenty rows, with "Album
 * 1" at position 0 and "Album 20" at position 19.
 */
package com.BrariTra.george_wassouf_2020;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void listsTheTwentyAlbumTitles() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView albumList = activity.findViewById(R.id.album_list);
        assertEquals(20, albumList.getCount());
        assertEquals("Album 1", albumList.getItemAtPosition(0));
        assertEquals("Album 20", albumList.getItemAtPosition(19));
    }
}
