/*
 * Five ordered horror stages, each with a numeric id and a lower-case display name.
 */
package com.belmeren.system;

public enum HorrorAct {
    OBSERVATION(1, "observation"),
    UNEASE(2, "unease"),
    RECOGNITION(3, "recognition"),
    INTRUSION(4, "intrusion"),
    JUDGMENT(5, "judgment");

    private final int id;
    private final String displayName;

    HorrorAct(int id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public int id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public boolean isAtLeast(HorrorAct other) {
        return this.id >= other.id;
    }

    /**
     * Returns the act whose id matches; any other id, such as 0 or 6, falls back to OBSERVATION.
     */
    public static HorrorAct fromId(int id) {
        for (HorrorAct act : values()) {
            if (act.id == id) {
                return act;
            }
        }
        return OBSERVATION;
    }
}
