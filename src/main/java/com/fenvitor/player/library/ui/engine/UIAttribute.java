package com.fenvitor.player.library.ui.engine;

/**
 * A named value of a UIObject: a String, a number, a list or a map as read from a screen file,
 * or any object handed in by code.
 */
public class UIAttribute {

    private final String name;
    private final Object value;

    public UIAttribute(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String getStringValue() {
        if (value instanceof Double && ((Double) value) % 1 == 0) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? null : value.toString();
    }
}
