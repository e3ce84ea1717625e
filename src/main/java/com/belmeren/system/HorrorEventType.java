/*
 * Every kind of horror event, each mapped to a minimum act by the act manager.
 */
package com.belmeren.system;

public enum HorrorEventType {
    GRAY_MAN_MINOR,
    GRAY_MAN_MAJOR,
    ECHO,
    HUSH,
    HUSK_MESSAGE,
    JUDGEMENT,
    HOUSE_MINOR,
    HOUSE_MAJOR,
    SLEEP_MINOR,
    SLEEP_MAJOR,
    KIN_RECOGNITION,
    AUDIO_ANOMALY,
    VISUAL_ANOMALY,
    META_AWARENESS,
    WORLD_LIST_AWARENESS,
    RULE_BREAK,
    OLD_HOME,
    WITNESS
}
