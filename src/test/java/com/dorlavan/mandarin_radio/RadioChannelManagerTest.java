/*
 * Checks the manager's favorites store without an activity. With nothing stored the list is empty
 * and no name counts as a favorite. Removal is matched by station name, and the result is read
 * back by a fresh manager.
 */
package com.dorlavan.mandarin_radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioChannelManagerTest {
    @Before
    public void setUp() throws Exception {
        MainActivityTest.resetManager();
    }

    private static RadioChannelItem station(String name) {
        return new RadioChannelItem("http://example.org/" + name, name, "http://example.org/" + name + ".png", "Music", true);
    }

    @Test
    public void noStoredFavoritesReadsAsEmpty() {
        RadioChannelManager manager = RadioChannelManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(manager.getFavoriteList().isEmpty());
        assertFalse(manager.isFavoriteChannel("One"));
    }

    @Test
    public void removingByAnotherObjectWithSameNameKeepsTheOtherFavorites() throws Exception {
        RadioChannelManager manager = RadioChannelManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addFavoriteChannel(station("One"));
        manager.addFavoriteChannel(station("Two"));
        // A new object with the same name as the first, so removal cannot depend on object
        // identity.
        manager.removeFavoriteChannel(station("One"));

        // Resetting the singleton makes the next manager read the favorites back from storage, so
        // this checks what was saved and not the list in memory.
        MainActivityTest.resetManager();
        manager = RadioChannelManager.getInstance(RuntimeEnvironment.getApplication());
        List<RadioChannelItem> favorites = manager.getFavoriteList();
        assertEquals(1, favorites.size());
        assertEquals("Two", favorites.get(0).mStationName);
        assertFalse(manager.isFavoriteChannel("One"));
        assertTrue(manager.isFavoriteChannel("Two"));
    }
}
