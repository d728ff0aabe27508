/*
 * Converts sentence values into raw hundredths of a field's base unit, and converts raw values
 * back into display text, with one scale factor for each unit.
 */
package app.device.can.format;

import java.util.Locale;

/**
 * Conversions between sentence values, the fields' raw integers and display texts. A raw value is
 * hundredths of the field's base unit (knots, degrees, nautical miles, metres, °C, millibars,
 * percent); format 1 is the packed position of NmeaParser.encodeCoordinates.
 */
public final class ValueConverter {
    /** The unit of each format, by its number. */
    private static final String[] FORMAT_UNITS = {
            null, null, "kn", "m/s", "°", null, null, "NM", null, null, "%", "mb", "ft", "m", null, "km/h", "°C"};

    private ValueConverter() {
    }

    /** How many base units one unit makes. */
    private static float inBase(String unit) {
        // m/s and km/h give knots (1 m/s is 1.943844 kn, 1 km/h is 1/1.852 kn), and ft gives
        // metres; any other unit counts as the base unit itself.
        switch (unit) {
            case "m/s":
                return 1.943844f;
            case "km/h":
                return 1 / 1.852f;
            case "ft":
                return 0.3048f;
            default:
                return 1f;
        }
    }

    /** A value given in format's unit, as the field's raw integer. */
    public static int toRaw(int field, float value, int format) {
        // For example, 10.0 in format 3 (m/s) gives 10 × 1.943844 × 100 = 1943.844, which rounds
        // to 1944.
        return Math.round(value * inBase(FORMAT_UNITS[format]) * 100);
    }

    /** A raw value as text in the display unit, followed by its label. */
    public static String toText(int field, int raw, String unit) {
        // Raw 1000 (10 kn) shown in km/h divides 10 by 1/1.852, which gives 18.52 km/h.
        return String.format(Locale.US, "%.2f %s", raw / 100f / inBase(unit), unit);
    }

    /** Format 1: a packed position as text such as 47°17.1120'N; other formats as a plain value. */
    public static String toText(int field, int raw, int format) {
        if (format != 1) {
            return toText(field, raw, FORMAT_UNITS[format]);
        }
        // The high half holds the flag 0x4000, the degrees in bits 6 to 13 and the whole minutes
        // in bits 0 to 5; the low half holds the minutes' four decimals, such as 1120 for .1120.
        int high = raw >>> 16;
        boolean flag = (high & 0x4000) != 0;
        // The flag means N for field 25 and W for every other field.
        char side = field == 25 ? (flag ? 'N' : 'S') : (flag ? 'W' : 'E');
        return String.format(Locale.US, "%d°%02d.%04d'%c", (high >> 6) & 0xFF, high & 0x3F, raw & 0xFFFF, side);
    }

    /** A byte as two upper-case hex digits. */
    public static String toHex(int b) {
        return String.format("%02X", b & 0xFF);
    }
}
