package apex.jorje.services;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The compiler's messages, from apex/jorje/services/labels.properties. Labels are MessageFormat
 * patterns: {0} is the first argument, and a single quote is written ''.
 */
public final class I18nSupport {
    /**
     * Locale.ROOT loads only the base labels.properties, so messages never vary with the machine's
     * default locale.
     */
    private static final ResourceBundle LABELS =
            ResourceBundle.getBundle("apex.jorje.services.labels", Locale.ROOT);

    private I18nSupport() {
    }

    public static String getLabel(String key, Object... args) {
        // A key missing from the bundle throws MissingResourceException.
        return new MessageFormat(LABELS.getString(key), Locale.ROOT).format(args);
    }
}
