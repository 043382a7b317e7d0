/*
 * Measures memory in two ways: the byte length of an object's Java serialized form, and the
 * runtime's heap totals. getObjectSizeInO serializes into memory, outputSerializedData writes the
 * same form to a file, and the display methods format usedMemory and runtime figures as text.
 * releaseMemory only requests collection and finalization, so later readings may still include
 * garbage.
 */
package net.sf.elvavex.tools.memory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class MemoryTool {

    public static int getObjectSizeInKo(final Object object) {
        // Integer division truncates, so 2047 bytes gives 1 and the -1 failure result gives 0.
        return getObjectSizeInO(object) / 1024;
    }

    /**
     * Return the number of bytes of the serialized form of the object, 0 for null, or -1 if the object cannot be serialized.
     */
    public static int getObjectSizeInO(final Object object) {
        if (object == null) {
            return 0;
        } else {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(object);
                // Closing flushes the object stream, so baos.size() then counts every byte written,
                // including the stream header.
                oos.close();

                return baos.size();

            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    public static void outputSerializedData(final String fileName, final Object object) {
        // A null object writes nothing and no file is created.
        if (object == null) {
            return;
        }
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        try {
            final File file = new File(fileName);
            System.out.println("Output in " + file.toString());

            // Opening the stream replaces any existing file contents, and the object stream header
            // is written before the object itself.
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.close();
            fos.close();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static void releaseMemory() {
        System.gc();
        System.runFinalization();
    }

    public static void main(final String[] arv) {
    }

    public static long usedMemory() {
        // Used heap is total minus free, in 1024-byte units: 64 MiB total with 16 MiB free gives
        // 49152.
        return (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024;
    }

    public static void displayUsedMemory(final String message) {

        System.out.println(message + ": used memory " + usedMemory() + " ko. Free memory " + Runtime.getRuntime().freeMemory() / 1024 + " ki");

    }

    public static void displayUsedMemoryMo(final String message) {

        String status = getMemoryStatus();

        System.out.println(message + ": " + status);

    }

    public static String getMemoryStatus() {
        String status = "";
        // usedMemory already divides by 1024, so one more division yields megabytes, while the
        // free and max figures need two.
        status += " " + usedMemory() / 1024 + " mo used ";
        status += Runtime.getRuntime().freeMemory() / 1024 / 1024 + " mo free ";
        status += "(" + Runtime.getRuntime().maxMemory() / 1024 / 1024 + " mo max)";
        return status;

    }

}
