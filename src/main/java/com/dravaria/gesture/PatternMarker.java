package com.dravaria.gesture;

public interface PatternMarker {
	/** The lock screen lets the user through; gestureCode is the one IESSDK.setGestureCode gave, -1 from the fingerprint screen. */
	void onUnlocked(int gestureCode);
}
