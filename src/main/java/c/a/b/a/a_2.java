package c.a.b.a;

import app.device.can.frame.MessageField;

/**
 * Sets a field from a sentence's text.
 */
public final class a_2 {

    private a_2() {
    }

    /** Reads text as a float and sets it on the field in that format. */
    public static void a(String text, MessageField field, int format) {
        field.setValue(Float.parseFloat(text), format);
    }
}
