/*
 * Stores what one setting shows: a fixed name, plus a display text, a state and a value text, each
 * replaced by its setter.
 */
package app.ui.widget;

import java.math.BigInteger;

/**
 * The instrument setting that the keyboard frames drive: what it shows, its state and its value.
 */
public class ConnectionHandler {
    public final String name;
    public String display;
    public boolean state;
    public String value;

    public ConnectionHandler(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** A hex number as decimal text. */
    public String convert(String hexData) {
        // Reads the text as base 16, so FF gives 255; an empty or non-hex string throws
        // NumberFormatException.
        return new BigInteger(hexData, 16).toString();
    }
}
