/*
 * A task that stores a ThreadPriority through a setter and getter and can be compared with other
 * tasks of the same interface.
 */
package com.sellario.CommonUtils.thread.task;

import com.sellario.CommonUtils.thread.ThreadPriority;

/**
 * 可按优先级比较的线程任务
 */
public interface GeekPriorityComparable extends Comparable<GeekPriorityComparable> {
    void setGeekPriority(ThreadPriority priority);

    ThreadPriority getGeekPriority();
}
