/*
 * Formats values for display. formatCount shortens large counts to a ten-thousand unit, and
 * trimCitySuffix drops one trailing administrative character from a place name.
 */
package app.helper

import android.text.TextUtils
import java.math.RoundingMode
import java.text.DecimalFormat

object TextFormatter {

    const val WAN_THRESHOLD =    100000.0;
    const val TEN_THOUSAND  =     10000.0;
    const val DECIMAL_POINT =          ".";
    const val ZERO_CHAR     =        '0';

    // Counts from WAN_THRESHOLD up are shown in units of ten thousand with a "W" suffix, e.g. "12.3W" or "15W".
    fun formatCount (count: Int): String {
        val countF = count.toDouble();
        return if (countF < WAN_THRESHOLD) {
            "" + count
        } else {
            // FLOOR truncates: 109999 gives 10.9999, shown as "10.9W", while 100000 gives "10.0",
            // whose trailing zero is cut to "10W". Counts below the threshold, negatives included,
            // print as plain integers.
            val format = DecimalFormat(".0");
            format.roundingMode = RoundingMode.FLOOR;
            var str = format.format(countF / TEN_THOUSAND);
            try {
                str = if (str[str.length - 1] == ZERO_CHAR) {
                    str.split(format.decimalFormatSymbols.decimalSeparator)[0] + "W"
                }
                else {
                    str + "W"
                }
            }
            catch (ignore: Exception) {
                str += "W";
            }
            str;
        }
    }

    fun trimCitySuffix (cityName: String?): String {
        if (cityName.isNullOrEmpty()) {
            return "";
        }

        var shortName = cityName;
        // Names of two characters or fewer keep their suffix, so a name never shrinks to one
        // character; at most one character is removed.
        if (shortName.length > 2) {
            val suffix = shortName.substring(shortName.length - 1, shortName.length);
            if (
                suffix == "市" ||
                suffix == "县" ||
                suffix == "区"
            ) {
                shortName = shortName.substring(0, shortName.length - 1);
            }
        }

        return shortName;
    }
}
