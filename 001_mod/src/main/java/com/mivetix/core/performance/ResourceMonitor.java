package com.mivetix.core.performance;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

/** Samples JVM and system resources from the JDK's management beans on demand. */
public class ResourceMonitor {

    /**
     * One sample. Memory is heap memory in MB ({@code maxMemory} is the heap limit);
     * {@code systemLoad} is the system load average over the last minute, negative when the
     * platform does not report it.
     */
    public record ResourceSnapshot(long usedMemory, long maxMemory, double memoryPercent, int processors,
                                   double systemLoad, int threadCount) {
    }

    public ResourceSnapshot snapshot() {
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        long used = heap.getUsed() / (1024 * 1024);
        // getMax is -1 when the heap has no limit; the committed size is used instead.
        long max = (heap.getMax() > 0 ? heap.getMax() : heap.getCommitted()) / (1024 * 1024);
        double percent = max > 0 ? used * 100.0 / max : 0.0;
        return new ResourceSnapshot(used, max, percent,
                ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors(),
                ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage(),
                ManagementFactory.getThreadMXBean().getThreadCount());
    }
}
