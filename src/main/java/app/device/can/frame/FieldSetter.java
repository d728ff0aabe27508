/*
 * Parses with Float.parseFloat, which throws NumberFormatException on non-numeric or empty text,
 * then stores the value on the field.
 */
package app.device.can.frame;

/**
 * Sets a field from a sentence's text.
 */
public final class FieldSetter {

    private FieldSetter() {
    }

    /** Reads text as a float and sets it on the field in that format. */
    public static void setFromText(String text, MessageField field, int format) {
        field.setValue(Float.parseFloat(text), format);
    }
}
