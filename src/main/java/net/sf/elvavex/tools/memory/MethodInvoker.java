package net.sf.elvavex.tools.memory;

import java.lang.management.ManagementFactory;

/**
 * Measures the heap growth and elapsed time of run(), collecting garbage before and after so that
 * only memory still reachable is counted.
 */
public abstract class MethodInvoker {

    /** Text to display information. */
    private String text;

    /**
     * Constructor.
     */
    public MethodInvoker() {
        super();
    }

    /**
     * Constructor.
     * 
     * @param text
     *            Text to display information
     */
    public MethodInvoker(final String text) {
        this.text = text;
    }

    /**
     * Execute a method returning information about memory used.
     * 
     * @return Memory used
     */
    public long execute() {
        // Timing starts before the first collection, so the reported milliseconds include the
        // garbage collection calls.
        final long begin = System.nanoTime();
        MemoryTool.releaseMemory();
        final long used = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed();
        MemoryTool.releaseMemory();
        // The result stays in a local until after the second reading, so what run() built is still
        // reachable and counted; it must not be null, since its class is printed below.
        final Object result = run();
        MemoryTool.releaseMemory();
        final long used2 = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed();
        final long end = System.nanoTime();
        System.out.println(this.text + ": " + (used2 - used) / 1024 + " ko for " + result.getClass() + " in " + ((end - begin) / 1000000) + " ms");
        return used2 - used;
    }

    /**
     * Execution of method. You can create whatever you want in this method. This return object which can be use before garbage collector start.
     * 
     * @return Object created in the method
     */
    public abstract Object run();
}
