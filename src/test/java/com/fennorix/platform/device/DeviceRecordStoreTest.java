/*
 * Checks DeviceRecordStore. Each record is a file named by its id followed by the store name, and
 * a missing record reads as absent, empty and null. addRecord reuses the lowest empty record
 * before taking the next id.
 */
package com.fennorix.platform.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennorix.platform.stubs.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceRecordStoreTest {

    @Test
    public void recordsAreFilesNamedByIdAndStoreName() throws Exception {
        Launcher.start();
        DeviceRecordStore store = DeviceRecordStore.openRecordStore("sav");
        // Offset 1 and length 3 store only 1, 2, 3, in a file named 1sav.
        store.setRecord(1, new byte[] { 9, 1, 2, 3 }, 1, 3);
        assertTrue(new File(DeviceRecordStore.getRecordStorePath() + "1sav").exists());
        assertArrayEquals(new byte[] { 1, 2, 3 }, store.getRecord(1));
        assertTrue(store.recordExists(1));
        assertEquals(3, store.getRecordSize(1));
        assertFalse(store.recordExists(2));
        // A missing record has size 0 and a null body rather than throwing.
        assertEquals(0, store.getRecordSize(2));
        assertNull(store.getRecord(2));
        assertEquals(1, store.getNumRecords());
        store.deleteRecord(1);
        assertFalse(store.recordExists(1));
        assertEquals(0, store.getNumRecords());
    }

    @Test
    public void addRecordFillsTheFirstEmptyRecordElseTheNextId() throws Exception {
        Launcher.start();
        DeviceRecordStore store = DeviceRecordStore.openRecordStore("sav");
        store.setRecord(0, new byte[0], 0, 0);
        store.setRecord(1, new byte[] { 7 }, 0, 1);
        store.setRecord(2, new byte[0], 0, 0);
        // Records 0 and 2 exist but are empty, so the first add fills 0, the second fills 2, and
        // the third takes the new id 3.
        store.addRecord(new byte[] { 5 }, 0, 1);
        assertArrayEquals(new byte[] { 5 }, store.getRecord(0));
        assertArrayEquals(new byte[] { 7 }, store.getRecord(1));
        assertEquals(0, store.getRecordSize(2));
        store.addRecord(new byte[] { 6 }, 0, 1);
        store.addRecord(new byte[] { 8 }, 0, 1);
        assertArrayEquals(new byte[] { 6 }, store.getRecord(2));
        assertArrayEquals(new byte[] { 8 }, store.getRecord(3));
    }
}
