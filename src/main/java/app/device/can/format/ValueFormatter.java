/*
 * Reads base unit labels from FieldRegistry, giving null for an unregistered field, and turns
 * angles into text.
 */
package app.device.can.format;

/**
 * Unit labels and angle texts for the instruments.
 */
public final class ValueFormatter {

    private ValueFormatter() {
    }

    /** The label of the field's base unit. */
    public static String getUnit(int field) {
        return FieldRegistry.baseUnit.get(field);
    }

    /** Mode 1: a heading in 0 to 359; mode 3: a signed angle in -180 to 180; as whole-number text. */
    public static String formatAngle(byte mode, int angle) {
        // Adding 360 before the second % brings negative angles into 0 to 359, so -200 gives 160
        // and 369 gives 9; mode 3 then turns 200 into -160.
        int heading = ((angle % 360) + 360) % 360;
        if (mode == 3 && heading > 180) {
            heading -= 360;
        }
        return String.valueOf(heading);
    }
}
