/*
 * Task priority levels, each holding an int read through getPriorityValue; LOW, with value 1, is
 * the only level.
 */
package com.sellario.CommonUtils.thread;

/**
 * 线程任务优先级
 */
public enum ThreadPriority {
    LOW(1);

    private final int priorityValue;

    ThreadPriority(int priorityValue) {
        this.priorityValue = priorityValue;
    }

    public int getPriorityValue() {
        return priorityValue;
    }
}
