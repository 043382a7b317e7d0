/*
 * Times one run of a caller-supplied task with System.nanoTime and returns the elapsed time in
 * milliseconds as a double.
 */
package net.sf.elvavex.tools.date;

public class DurationCounter
{

    public static double execute(final Process process)
            throws Exception
    {
        final long begin = System.nanoTime();
        process.run();
        final long end = System.nanoTime();
        return (end - begin) / 1e6; // milliseconds
    }

    public interface Process
    {

        void run()
                throws Exception;
    }

}
