/*
 * Declares parseSentence for subclasses and gives them shared helpers that read the fields of a
 * split sentence by index.
 */
package app.nmea;

import app.device.can.frame.MessageBuilder;

/**
 * Base of the sentence parsers: the field helpers that read a sentence split on its commas.
 */
public abstract class NmeaSentenceHandler {

    public abstract boolean parseSentence(MessageBuilder mb, String sentence);

    /** Splits text on the regex, keeping empty fields, trailing ones included. */
    public String[] split(String text, String regex) {
        // The limit -1 keeps trailing empty strings: GPVTG,,T splits into GPVTG, an empty string
        // and T, and a sentence that ends in commas keeps its empty fields.
        return text.split(regex, -1);
    }

    /** The sentence's whole identifier, such as GPRMC or PNKEV. */
    public String getSentenceId(String[] parts) {
        return parts[0];
    }

    /** The identifier less its two-letter talker, such as RMC. */
    public String getSentenceType(String[] parts) {
        // Throws when the identifier has fewer than two characters.
        return parts[0].substring(2);
    }

    public boolean fieldEquals(String[] parts, int index, String value) {
        return index < parts.length && value.equals(parts[index]);
    }

    public boolean hasField(String[] parts, int index) {
        return index < parts.length && !parts[index].isEmpty();
    }

    /** True when field index holds the indicator and the value before it, which it qualifies, is given. */
    public boolean hasIndicator(String[] parts, int index, String indicator) {
        // index must be at least 1, since the field before it is read.
        return fieldEquals(parts, index, indicator) && hasField(parts, index - 1);
    }
}
