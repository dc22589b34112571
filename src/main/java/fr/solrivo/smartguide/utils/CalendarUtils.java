package fr.solrivo.smartguide.utils;

import android.util.Log;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the agenda feed and the audio bars.
 */
public class CalendarUtils {

    private static final String TAG = "CalendarUtils";

    /**
     * Formats tried in order: the feed's date-times (ISO 8601 with offset "+02:00" or "+0200" or
     * "Z", or without offset), then a plain day. The most precise comes first, since a day pattern
     * would also accept the start of a date-time.
     */
    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    private CalendarUtils() {
    }

    /**
     * Returns null when the string is null or matches none of the formats.
     */
    public static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        String value = date.trim();
        for (String pattern : DATE_PATTERNS) {
            // A new format per pattern and call, since SimpleDateFormat is not thread-safe. Values
            // without an offset are read in the device time zone.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into the next year.
            format.setLenient(false);
            try {
                ParsePosition position = new ParsePosition(0);
                // With a ParsePosition, parse returns null on failure instead of throwing
                // ParseException.
                Date parsed = format.parse(value, position);
                // The whole string must be read, so "2017-05-12T20:00:00" is not taken as a day.
                if (parsed != null && position.getIndex() == value.length()) {
                    return parsed;
                }
            } catch (IllegalArgumentException e) {
                // pattern letter unknown on this platform: try the next one
            }
        }
        Log.e(TAG, "unparseable date : " + date);
        return null;
    }

    /**
     * Formats the date with the pattern in the device locale; null for a null date.
     */
    public static String getFormattedDateString(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        // A new format on each call; an invalid pattern throws IllegalArgumentException to the
        // caller.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Parses the feed date string (see parseDate) then formats it with the pattern.
     */
    public static String getFormattedDateString(String date, String pattern) {
        return getFormattedDateString(parseDate(date), pattern);
    }

    /**
     * Milliseconds as "m:ss" (e.g. 30000 gives "0:30", 3725000 gives "62:05").
     */
    public static String getFormattedTimeRemaining(int millis) {
        // Negative input counts as 0 and partial seconds are dropped, e.g. 1999 gives "0:01".
        int totalSeconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
