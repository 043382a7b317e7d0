/*
 * Runs a task a given number of times. Each run is timed with DurationCounter and adds one line to
 * the Message with the title, the run index out of the count, and the duration. An exception from
 * the task stops the loop and propagates.
 */
package net.sf.elvavex.tools.date;

import net.sf.elvavex.tools.text.Message;

/**
 * Runs a process repeatedly and reports the duration of each run
 */
public class StressTester
{

    public static void run(String title, int count, Message message, final DurationCounter.Process p)
            throws Exception
    {
        for (int i = 1; i <= count; i++)
        {
            double duration = DurationCounter.execute(p);
            message.addText(title + " ; I" + i + "/" + count + " ; " + DurationFormater.getDurationString(duration));
        }
    }

    public static void runMillis(String title, int count, Message message, final DurationCounter.Process p)
            throws Exception
    {
        for (int i = 1; i <= count; i++)
        {
            // Keeps the raw millisecond double rather than the HH:MM:SS,mmm text, with a decimal
            // comma, so 12.5 becomes 12,5.
            String duration = DurationCounter.execute(p) + "";
            duration = duration.replace('.', ',');
            message.addText(title + " ; I" + i + "/" + count + " ; " + duration);
        }
    }
}
