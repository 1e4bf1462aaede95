/*
 * Parcelable view state. The package constructor gathers the values when the view saves,
 * writeToParcel writes the superclass state and then the five fields, and the Parcel constructor,
 * reached through CREATOR, reads them back. Writes and reads must happen in the same order, so a
 * new field goes at the same position in both.
 */
package com.dravaria.gesture;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * LockPatternView2's saved instance state: the pattern as a string, the display mode's ordinal and
 * the three switches.
 */
final class SavedState extends View.BaseSavedState {
    private final String patternString;
    private final int displayModeOrdinal;
    private final boolean inputEnabled;
    private final boolean stealthMode;
    private final boolean hapticEnabled;

    /**
     * The byte argument is unused; it only selects this constructor.
     */
    SavedState(Parcelable superState, String patternString, int displayModeOrdinal, boolean inputEnabled,
            boolean stealthMode, boolean hapticEnabled, byte unused) {
        super(superState);
        this.patternString = patternString;
        this.displayModeOrdinal = displayModeOrdinal;
        this.inputEnabled = inputEnabled;
        this.stealthMode = stealthMode;
        this.hapticEnabled = hapticEnabled;
    }

    private SavedState(Parcel in) {
        // The superclass state has to be read first because writeToParcel wrote it first.
        super(in);
        patternString = in.readString();
        displayModeOrdinal = in.readInt();
        // Booleans travel as ints, 1 for true and 0 for false. Any nonzero value reads back as
        // true.
        inputEnabled = in.readInt() != 0;
        stealthMode = in.readInt() != 0;
        hapticEnabled = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(patternString);
        dest.writeInt(displayModeOrdinal);
        dest.writeInt(inputEnabled ? 1 : 0);
        dest.writeInt(stealthMode ? 1 : 0);
        dest.writeInt(hapticEnabled ? 1 : 0);
    }

    String getPatternString() {
        return patternString;
    }

    int getDisplayModeOrdinal() {
        return displayModeOrdinal;
    }

    boolean getInputEnabled() {
        return inputEnabled;
    }

    boolean getStealthMode() {
        return stealthMode;
    }

    boolean getHapticEnabled() {
        return hapticEnabled;
    }

    /**
     * Parcelable unmarshalling finds the creator through this public static field named CREATOR.
     */
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };
}
