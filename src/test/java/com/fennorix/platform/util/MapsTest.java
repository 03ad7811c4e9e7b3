/*
 * Checks HashIntMap's lookups: -1 or the given default for an absent key, and a removed key reads
 * as absent again.
 */
package com.fennorix.platform.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Test
    public void hashIntMapGivesMinusOneOrTheDefaultForMissingKeysAndForgetsRemovedOnes() {
        HashIntMap map = new HashIntMap();
        map.put(3, 30);
        assertEquals(30, map.get(3));
        // Key 4 was never put: get(4) gives -1, and get(4, 7) gives the default 7.
        assertEquals(-1, map.get(4));
        assertEquals(7, map.get(4, 7));
        map.remove(3);
        assertEquals(-1, map.get(3));
    }
}
