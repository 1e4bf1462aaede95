/*
 * Receives a pattern view's start, clear and finished-pattern events.
 */
package com.dravaria.gesture;

import java.util.List;

public interface PatternListener {
    void onPatternDetected(List<Cell> list);

    void onPatternCleared();

    void onPatternStart();
}
