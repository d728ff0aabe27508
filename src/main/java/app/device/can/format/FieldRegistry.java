/*
 * Maps field numbers to their units; the static block fills both maps once, when the class loads.
 */
package app.device.can.format;

import app.unit.UnitTable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Each field's base unit (its raw value is hundredths of it) and its display unit.
 */
public final class FieldRegistry {
    public static final Map<Integer, String> baseUnit = new HashMap<>();
    /** The index of each field's display unit in UnitTable.units, or -1 where the table lacks it. */
    public static final Map<Integer, Integer> unitIndex = new HashMap<>();

    static {
        register("kn", 3, 5, 18, 24, 70);
        register("°", 2, 4, 6, 9, 12, 13, 23, 48, 72, 75, 89);
        register("NM", 67, 68);
        register("m", 81);
        register("°C", 44, 45);
        register("mb", 47);
        register("%", 73, 74, 76);
    }

    private FieldRegistry() {
    }

    /**
     * A unit missing from UnitTable.units, such as ° or mb, gets index -1 from indexOf, while kn
     * gets 0 and m gets 3. A field listed under two units keeps the later one.
     */
    private static void register(String unit, int... fields) {
        for (int field : fields) {
            baseUnit.put(field, unit);
            unitIndex.put(field, Arrays.asList(UnitTable.units).indexOf(unit));
        }
    }
}
