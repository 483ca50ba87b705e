/*
 * Converts between Date and epoch milliseconds in both directions, passing null through as null,
 * and exposes the same mapping as a DateFormat for code that needs dates as text.
 */
package tk.zalmelix.ui.share.jetpack.extras;

import android.arch.persistence.room.TypeConverter;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;

/**
 * Room stores a Date as its milliseconds since the epoch.
 */
public class Converters {
    /**
     * Formats a moment as the same milliseconds, so the text that updateCount binds into recentDate
     * reads back through fromTimestamp and sorts by time.
     */
    public static final DateFormat df = new DateFormat() {
        @Override
        public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
            return toAppendTo.append(dateToTimestamp(date));
        }

        @Override
        public Date parse(String source, ParsePosition pos) {
            // Marks the whole input as consumed so DateFormat.parse(String) does not report a
            // failure; input that is not a whole number throws NumberFormatException from
            // Long.valueOf instead. For example, "0" parses to the epoch instant.
            pos.setIndex(source.length());
            return fromTimestamp(Long.valueOf(source));
        }
    };

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
