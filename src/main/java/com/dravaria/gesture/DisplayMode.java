package com.dravaria.gesture;

/**
 * How LockPatternView2 draws the pattern: as drawn (Correct), replayed (Animate) or as a failed
 * attempt (Wrong). SavedState keeps the ordinal, so the order is fixed.
 */
public enum DisplayMode {
    Correct, Animate, Wrong
}
