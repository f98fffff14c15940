/*
 * Hands out a per-installation identifier. The first call writes a random UUID to a named file in
 * the app's private files directory and reads it back, and later calls return the value cached in
 * a static field. The class lock guards the whole method, so concurrent first calls within a
 * process create the file at most once.
 */
package io.aida.plato.components.device;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceIdStore {
    private static String cachedId;

    public static synchronized String getOrCreateId(Context context, String name){
        // Once the cache is filled, name is ignored, so a call with another file name still
        // returns the first id.
        if(cachedId == null){
            File file = new File(context.getFilesDir(), name);
            try {
                if(!file.exists()){
                    writeNewId(file);
                }
                cachedId = readFile(file);
            }catch (Exception e){
                // Any I/O failure is rethrown unchecked; cachedId stays null, so the next call
                // tries again.
                throw new RuntimeException(e);
            }
        }
        return cachedId;
    }

    private static String readFile(File file) throws IOException {
        RandomAccessFile  f = new RandomAccessFile(file, "r");
        // Reads the whole file, which holds the 36-character UUID text.
        byte[] b = new byte[(int)f.length()];
        f.readFully(b);
        f.close();
        return new String(b);
    }

    private static void writeNewId(File file) throws IOException {
        FileOutputStream stream = new FileOutputStream(file);
        // Written and read with the default charset; the UUID text is ASCII, so the round trip
        // returns the same string.
        stream.write(UUID.randomUUID().toString().getBytes());
        stream.close();
    }

}
