/*
 * Saves two independent blocks, slot A to record store "a" and slot B to "b", each as record 1. A
 * save runs only when its has-flag is set: the subclass writer serializes into memory, writeRecord
 * stores the bytes, and any exception makes the save return false. readRecord returns record 1 of
 * a store, or null on any failure.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public abstract class PersistentState
extends ScreenSizeBase {
    public boolean hasSlotA;
    public boolean hasSlotB;

    protected PersistentState() {
    }

    public final boolean saveSlotA(int slot) {
        if (!this.hasSlotA) {
            return false;
        }
        boolean saved = false;
        // Data is built fully in memory first, so a writer exception stores nothing.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            try {
                this.writeSlotA(dataOutputStream);
                dataOutputStream.flush();
                saved = PersistentState.writeRecord(byteArrayOutputStream.toByteArray(), "a");
            }
            finally {
                dataOutputStream.close();
            }
        }
        catch (Exception exception) {}
        return saved;
    }

    public final boolean saveSlotB(int slot) {
        if (!this.hasSlotB) {
            return false;
        }
        boolean saved = false;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            try {
                this.writeSlotB(dataOutputStream);
                dataOutputStream.flush();
                saved = PersistentState.writeRecord(byteArrayOutputStream.toByteArray(), "b");
            }
            finally {
                dataOutputStream.close();
            }
        }
        catch (Exception exception) {}
        return saved;
    }

    public abstract void readSlotA(DataInputStream input);

    public abstract boolean writeSlotA(DataOutputStream output);

    public abstract void readSlotB(DataInputStream input);

    public abstract boolean writeSlotB(DataOutputStream output);

    private static boolean writeRecord(byte[] data, String recordStoreName) {
        boolean saved = true;
        try {
            RecordStore recordStore = null;
            try {
                // A store without a readable record 1 is deleted first, so the data is added as
                // record 1; a saved record 1 is written over in place and kept if that fails.
                if (PersistentState.readRecord(recordStoreName) == null) {
                    RecordStore.deleteRecordStore(recordStoreName);
                }
            }
            catch (Exception exception) {}
            // Opened with create set, so a store deleted above or never made is created empty.
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            try {
                // In a fresh empty store addRecord assigns ID 1, which the else branch and
                // readRecord rely on.
                if (recordStore.getNumRecords() == 0) {
                    recordStore.addRecord(data, 0, data.length);
                } else {
                    recordStore.setRecord(1, data, 0, data.length);
                }
            }
            finally {
                // Closed even when the write throws; the exception still reaches the outer catch
                // and yields false.
                recordStore.closeRecordStore();
            }
        }
        catch (Exception exception) {
            saved = false;
        }
        return saved;
    }

    /**
     * Opens without creating, so a missing store, a missing record 1 or any other failure gives
     * null.
     */
    public static byte[] readRecord(String recordStoreName) {
        byte[] record;
        try {
            record = null;
            RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, false);
            try {
                record = recordStore.getRecord(1);
            }
            finally {
                recordStore.closeRecordStore();
            }
        }
        catch (Exception exception) {
            record = null;
        }
        return record;
    }
}
