/*
 * Immutable: both strings are fixed in the constructor and may be null if passed so.
 */
package com.pelviza.bean;

/** A name shown in a picker and the value sent for it. */
public class KeyValue {
    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
