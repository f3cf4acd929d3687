/*
 * Turns stored water volumes into display text and sizes images and fonts for the UI. Millilitre
 * volumes switch to litres at 1000, while ounce units are printed as given; every number goes
 * through formatNumber, which handles 0 to 2 fraction digits. Unit labels come from string
 * resources, reached through a passed Context or the one SessionHelper holds. The thin typeface is
 * cached in SessionHelper after its first load; the regular one is loaded anew on each call.
 */
package app.util2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import app.core.ReminderScheduler;
import app.core.SessionHelper;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.ui.model.Quantity;

import java.text.DecimalFormat;

public class VolumeFormatter {

    /**
     * Fits the drawable inside a screen-relative box while keeping its aspect ratio: with a
     * 1080x1920 screen, divisors 2 and 4 and a 200x100 image, the box is 540x480, the scale is
     * min(2.7, 4.8) = 2.7, and the result is {540, 270}.
     */
    public static int[] computeScaledDimensions(Context context, Drawable drawable, float widthDivisor, float heightDivisor) {
        int screenWidth = ReminderScheduler.getScreenWidth(context);
        int screenHeight = ReminderScheduler.getScreenHeight(context);
        float imgWidth = drawable.getIntrinsicWidth();
        float imgHeight = drawable.getIntrinsicHeight();
        float requiredWidth = screenWidth / widthDivisor;
        float requiredHeight = screenHeight / heightDivisor;
        float scaleFactor = Math.min(requiredWidth / imgWidth, requiredHeight / imgHeight);
        int newWidth = (int) Math.ceil(scaleFactor * imgWidth);
        int newHeight = (int) Math.ceil(scaleFactor * imgHeight);
        return new int[]{newWidth, newHeight};
    }

    private static String getRegularFontPath() {
        return "fonts/Roboto-Regular.ttf";
    }

    private static String getThinFontPath() {
        return "fonts/RobotoThin.ttf";
    }

    public static Typeface getThinTypeface() {
        // The cached typeface is shared through SessionHelper, so only the first call reads the
        // font asset.
        Typeface tfWeb = SessionHelper.getTypeface();
        if (tfWeb == null) {
            tfWeb = Typeface.createFromAsset(SessionHelper.getContext().getAssets(), getThinFontPath());
            SessionHelper.setTypeface(tfWeb);
        }
        return tfWeb;
    }

    public static String formatVolumeWithUnit(float volume, String selectedUnit, int fractionDigit) {
        Quantity quantity = buildQuantity(volume, selectedUnit, fractionDigit);
        String value = "";
        if (quantity != null) {
            value = quantity.getVolume() + " " + quantity.getUnit();
        }
        return value;
    }

    public static String formatVolume(float volume, String selectedUnit, int fractionDigit) {
        Quantity quantity = buildQuantity(volume, selectedUnit, fractionDigit);
        String value = "";
        if (quantity != null) {
            value = quantity.getVolume();
        }
        return value;
    }

    public static Typeface getRegularTypeface() {
        return Typeface.createFromAsset(SessionHelper.getContext().getAssets(), getRegularFontPath());
    }

    /**
     * For millilitres at or above 1000 the number is shown in litres, so 1500 with one fraction
     * digit gives "1.5"; other units are formatted unchanged.
     */
    public static String formatVolumeByUnit(Context context, float volume, int fractionDigit, String unit) {
        String vol = "";
        if (unit.equalsIgnoreCase("unit_millilitre")) {
            if (volume >= 1000) {
                vol = formatNumber((volume / 1000f), fractionDigit);

            } else {
                vol = formatNumber(volume, fractionDigit);
            }
        } else {
            vol = formatNumber(volume, fractionDigit);
        }

        return vol;
    }

    /**
     * Only 0, 1 and 2 select a pattern, so fractionDigit must be one of them. Trailing zeros are
     * dropped, rounding is half-even, and the decimal separator follows the default locale.
     */
    public static String formatNumber(float volume, int fractionDigit) {
        DecimalFormat format = null;
        if (fractionDigit == 0) {
            format = new DecimalFormat("#");
        } else if (fractionDigit == 1) {
            format = new DecimalFormat("#.#");
        } else if (fractionDigit == 2) {
            format = new DecimalFormat("#.##");
        }
        return format.format(volume);
    }

    /**
     * Millilitre values of 1000 or more get the litre label, or units_value when
     * multipleWaterAmounts is set; both ounce kinds share one label. Any other unit leaves idVal
     * at -1, and getString then throws Resources.NotFoundException.
     */
    public static String getUnitLabel(Context context, String unit, float volume,boolean  multipleWaterAmounts) {
        int idVal = -1;
        if (unit.equalsIgnoreCase("unit_millilitre")) {
            if (volume >= 1000) {
                if(multipleWaterAmounts){
                    idVal = R.string.units_value;
                }else {
                    idVal = R.string.display_unit_litre;
                }
            } else {
                idVal = R.string.display_unit_millilitre;
            }
        } else {
            if (unit.equalsIgnoreCase("unit_us_ounce") || unit.equalsIgnoreCase("unit_imperial_ounce")) {
                idVal = R.string.display_unit_ounce;
            }
        }
        return context.getResources().getString(idVal);
    }

    /**
     * A null unit gives an empty string, and an unrecognised unit is returned as it was passed.
     */
    public static String getUnitName(Context context, String selectedUnit) {
        String unitName = "";
        if (selectedUnit == null) {
            return unitName;
        }
        if (selectedUnit.equalsIgnoreCase("unit_millilitre")) {
            unitName = context.getResources().getString(R.string.display_unit_millilitre);
        } else if (selectedUnit.equalsIgnoreCase("unit_us_ounce")) {
            unitName = context.getResources().getString(R.string.display_unit_ounce);
        } else if (selectedUnit.equalsIgnoreCase("unit_imperial_ounce")) {
            unitName = context.getResources().getString(R.string.display_unit_ounce);
        } else {
            return selectedUnit;
        }
        return unitName;
    }

    /**
     * Chooses a display number and unit: 2500 millilitres with one fraction digit becomes "2.5" in
     * litres, and 999 stays in millilitres.
     */
    public static Quantity buildQuantity(float volume, String selectedUnit, int fractionDigit) {
        Quantity quantity = new Quantity();
        String volumeString = "";
        String units = "";
        Resources resources = SessionHelper.getContext().getResources();
        if (selectedUnit.equalsIgnoreCase("unit_millilitre")) {
            float newVolume = (volume / 1000.0f);
            if (newVolume >= 1) {
                volumeString = formatNumber(newVolume, fractionDigit);
                units = resources.getString(R.string.display_unit_litre);
            } else {
                volumeString = formatNumber(volume, fractionDigit);
                units = resources.getString(R.string.display_unit_millilitre);
            }

        } else if (selectedUnit.equalsIgnoreCase("unit_us_ounce")) {
            volumeString = formatNumber(volume, fractionDigit);
            units = resources.getString(R.string.display_unit_ounce);
        } else if (selectedUnit.equalsIgnoreCase("unit_imperial_ounce")) {
            volumeString = formatNumber(volume, fractionDigit);
            units = resources.getString(R.string.display_unit_ounce);
        }
        // Volume and unit are set only together, so for an unrecognised unit the Quantity is
        // returned without either of them being set.
        if (AppUtils.isNotBlank(volumeString) && AppUtils.isNotBlank(units)) {
            quantity.setVolume(volumeString);
            quantity.setUnit(units);
        }
        return quantity;
    }
}
