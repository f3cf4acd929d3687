/*
 * Language codes compared, ignoring case, with Locale.getLanguage() by
 * AppUtils.isSupportedLanguage to choose the formatting locale.
 */
package app.util2;

public class LocaleCodes {

    public static final String FALLBACK_TEXT = null;
    public static final String DEFAULT_TEXT = null;

    // Language codes the app treats as supported
    public static final String[] SUPPORTED_LANGUAGES = {
            "en", "es", "ar", "zh", "fr", "de", "in",
            "it", "ja", "ko", "ms", "pt", "ro", "ru", "tr", "vi",
    };
}
