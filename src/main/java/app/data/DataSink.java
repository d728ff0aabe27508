/*
 * Keeps one display text per field number; each put replaces that field's earlier text.
 */
package app.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The display texts of the instruments: the newest text of each field.
 */
public class DataSink {
    public final Map<Integer, String> values = new HashMap<>();

    public void put(int field, String text) {
        values.put(field, text);
    }
}
