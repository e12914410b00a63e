package apex.jorje.services.datetimes;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.Temporal;

/**
 * Reads the text of date, datetime and time literals; each throws a DateTimeException for text that
 * is not a valid value in its format. Letters match in any case, as the lexer's do.
 */
public final class DateTimeFormats {
    /**
     * The offset is optional, so parseBest can return an OffsetTime when the text has one and a
     * LocalTime when it does not; Z counts as an offset.
     */
    private static final DateTimeFormatter TIME = new DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .append(DateTimeFormatter.ISO_LOCAL_TIME)
            .optionalStart()
            .appendOffsetId()
            .toFormatter();

    private DateTimeFormats() {
    }

    /** {@code 2024-01-31} */
    public static LocalDate fromDate(String text) {
        // ISO formatters resolve strictly, so an impossible day such as 2024-02-30 throws rather
        // than being moved.
        return LocalDate.parse(text, DateTimeFormatter.ISO_LOCAL_DATE);
    }

    /** {@code 2024-01-31T10:20:30Z}, also with fractional seconds or an offset such as {@code +01:00}. */
    public static OffsetDateTime fromDateTime(String text) {
        // The offset is required here; text without one throws.
        return OffsetDateTime.parse(text, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    /** {@code 10:20:30.000Z}: an OffsetTime, or a LocalTime when the text has no zone. */
    public static Temporal fromTime(String text) {
        // OffsetTime is tried first, so an offset in the text is kept rather than dropped by
        // LocalTime.
        return (Temporal) TIME.parseBest(text, OffsetTime::from, LocalTime::from);
    }
}
