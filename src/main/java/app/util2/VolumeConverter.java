/*
 * Scales a quantity by 1000 when its unit name is a litre spelling, case-insensitive, otherwise
 * returning it unchanged.
 */
package app.util2;

public class VolumeConverter {
    public static float convertToMilliliters(String units, float quantity) {
        if (units.equalsIgnoreCase("l") || units.equalsIgnoreCase("liters") || units.equalsIgnoreCase("liter")) {
            quantity *= 1000;
        }
        return quantity;
    }
}
