/*
 * The order matters, because FieldRegistry stores positions in this array: kn is 0 and m is 3.
 */
package app.unit;

/**
 * The display units that a field's unit setting can choose from.
 */
public final class UnitTable {
    public static final String[] units = {"kn", "km/h", "m/s", "m", "ft", "NM", "°C"};

    private UnitTable() {
    }
}
