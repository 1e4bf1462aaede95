/*
 * Base for runnable tasks that carry a ThreadPriority and order against other priority-comparable
 * tasks by that priority's numeric value. Subclasses supply run(), and the priority can be changed
 * after construction.
 */
package com.sellario.CommonUtils.thread.task;

import com.sellario.CommonUtils.thread.ThreadPriority;

/**
 * 线程任务实现类
 */
public abstract class GeekRunnable implements GeekPriorityComparable, Runnable {
    public GeekRunnable(ThreadPriority priority) {
        mPriority = priority;
    }

    /**
     * The LOW default never survives construction, because field initializers run before the
     * constructor body, which then assigns the argument.
     */
    private ThreadPriority mPriority = ThreadPriority.LOW;

    @Override
    public void setGeekPriority(ThreadPriority priority) {
        this.mPriority = priority;
    }

    @Override
    public ThreadPriority getGeekPriority() {
        return mPriority;
    }

    @Override
    public int compareTo(GeekPriorityComparable object) {
        if (object == null) {
            return 1;
        }
        // The result is the difference of the two priority values: a value of 3 against 1 gives 2,
        // so this task sorts after. A null argument counts as lower.
        int val;
        val = getGeekPriority().getPriorityValue() - object.getGeekPriority().getPriorityValue();
        return val;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof GeekPriorityComparable) {
            GeekPriorityComparable p = (GeekPriorityComparable) o;
            // super.equals is Object identity, so this is true only for the very same instance.
            return p.getGeekPriority() == this.getGeekPriority() && super.equals(o);
        }
        return false;
    }
}
