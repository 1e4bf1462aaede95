// Stand-in for Cockroach's com.wanjian.cockroach.ExceptionHandler (JitPack only, not served by a
// reachable registry): the callbacks Cockroach.install hands the caught exceptions to.
package com.wanjian.cockroach;

public abstract class ExceptionHandler {

    /** An exception escaped a thread other than the main one; that thread ends. */
    public abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    /** A main-looper message threw; the main looper goes on with the next message. */
    public abstract void onBandageExceptionHappened(Throwable throwable);

    /** The main looper threw for the first time; from now on it runs inside Cockroach's loop. */
    public abstract void onEnterSafeMode();

    /** A main-looper message of an activity's lifecycle threw, so that screen may stay black. */
    public abstract void onMayBeBlackScreen(Throwable e);
}
