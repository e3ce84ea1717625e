/*
 * Two pacing classes: minor events count against a daily cap, and major ones against a windowed
 * cap.
 */
package com.belmeren.system;

public enum HorrorEventSeverity {
    MINOR,
    MAJOR
}
