package com.dravaria.gesture;

public interface PatternMarker {
}
