package cz.jalmevel.util;

import java.text.DecimalFormat;

public class StringUtils {

    /**
     * Format pro cislo na dve desetinna mista.
     */
    public static final String FMT_NUMBER_FLOAT = "###0.00";

    /**
     * Format pro cislo na jedno desetinne misto.
     */
    public static final String FMT_NUMBER_FLOAT_ONE = "###0.0";

    /**
     * Format pro cele cislo.
     */
    public static final String FMT_NUMBER_INT = "###0";

    /**
     * Provede kontrolu "prazdnosti" vsech retezcu. <br>
     *
     * Pokud je kterykoliv prazdny, tak vrati true, jinak vraci false.
     *
     * @param s dotcene retezce.
     * @return tru pokud je kterykoliv prazny, jinak false.
     */
    public static boolean isOneEmpty(String... s) {

        // An empty argument list returns false, since no string was found empty; a null element
        // counts as empty.
        for (String s1 : s) {

            if (StringUtils.isEmpty(s1)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Provede kontrolu "prazdnosti" vsech retezcu. <br>
     * Pokud je kazdy retezec prazdny, tak vrati true, jinak false.
     */
    public static boolean isAllEmpty(String... s) {
        // With no arguments at all this returns true, because no string was found non-empty.
        for (String s1 : s) {
            if (!StringUtils.isEmpty(s1)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Provede kontrolu "neprazdnosti" vsech parametru. <br>
     *
     * Pokud je <strong>kazdy</strong> neprazdny, tak vrati true, jinak false.
     *
     * @param s dotcene retezce.
     * @return tru pokud je <strong>kazdy parametr</strong> neprazdny, jinak false.
     */
    public static boolean isAllNotEmpty(StringBuilder... s) {

        // StringBuilder emptiness ignores whitespace, unlike the String overload: a builder
        // holding only " " passes here.
        for (StringBuilder s1 : s) {

            if (StringUtils.isEmpty(s1)) {
                return false;
            }
        }

        return true;
    }

    public static boolean isAllNotEmpty(String... s) {

        for (String s1 : s) {

            if (StringUtils.isEmpty(s1)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Whitespace-only strings count as empty, so "  " is empty but "a " is not.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isEmpty(StringBuilder s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(StringBuffer s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(StringBuilder s) {
        return !isEmpty(s);
    }

    public static boolean isNotEmpty(StringBuffer s) {
        return !isEmpty(s);
    }

    /**
     * Metoda ekvivalentní k notace {@link String#trim()}, ale tato pracuje i s <code>null</code>
     * hodnotou.
     */
    public static String trim(String str) {

        // Null becomes "" rather than null, so callers can chain string calls on the result.
        if (str == null) {
            return "";
        }

        return str.trim();
    }

    /**
     * Metoda ekvivalentní k notace {@link String#trim()} pro {@link CharSequence}.
     */
    public static CharSequence trim(CharSequence str) {

        // Uses the same whitespace test for both ends; start never passes end, so an
        // all-whitespace input yields an empty subsequence.
        int start = 0;
        int end = str.length();

        while (start < end && Character.isWhitespace(str.charAt(start))) {
            start++;
        }

        while (end > start && Character.isWhitespace(str.charAt(end - 1))) {
            end--;
        }

        // For a Spanned input, subSequence keeps the spans of the kept range.
        return str.subSequence(start, end);
    }

    /**
     * Returns the first non-null argument as text, or "" when all are null or none are given; an
     * empty string is still returned as is.
     */
    public static String nvl(Object... o) {

        for (Object o1 : o) {

            if (o1 != null) {
                return o1.toString();
            }
        }

        return "";
    }

    /**
     * Unlike nvl, skips whitespace-only strings too; the chosen string is returned untrimmed, e.g.
     * nevl(" ", " a") gives " a".
     */
    public static String nevl(String... s) {

        for (String s1 : s) {

            if (isNotEmpty(s1)) {
                return s1;
            }
        }

        return "";
    }


    /**
     * Vrati hodnotu a to nasledovne:
     *  - Pokud je hodnota <code>null</code>, tak "".
     *  - Jinak hodnotu prevede na retezec s danym formatem.
     *
     * @param value     hodnota
     * @param format    formatovaci maska
     */
    public static String fmtNumber(Integer value, String format) {

        if (value == null) {
            return "";
        }

        // A new DecimalFormat per call uses the default locale, so the decimal separator can
        // differ by device, e.g. 3.14159 with FMT_NUMBER_FLOAT gives "3.14" or "3,14".
        return decimalFormat(format).format(value);
    }

    /**
     * Vrati hodnotu a to nasledovne:
     *  - Pokud je hodnota <code>null</code>, tak "".
     *  - Jinak hodnotu prevede na retezec s danym formatem.
     *
     * @param value     hodnota
     * @param format    formatovaci maska
     */
    public static String fmtNumber(Short value, String format) {

        if (value == null) {
            return "";
        }

        return decimalFormat(format).format(value);
    }

    /**
     * Vrati hodnotu a to nasledovne:
     *  - Pokud je hodnota <code>null</code>, tak "".
     *  - Jinak hodnotu prevede na retezec s danym formatem.
     *
     * @param value     hodnota
     * @param format    formatovaci maska
     */
    public static String fmtNumber(Long value, String format) {

        if (value == null) {
            return "";
        }

        return decimalFormat(format).format(value);
    }

    /**
     * Vrati hodnotu a to nasledovne:
     *  - Pokud je hodnota <code>null</code>, tak "".
     *  - Jinak hodnotu prevede na retezec s danym formatem.
     *
     * @param value     hodnota
     * @param format    formatovaci maska
     */
    public static String fmtNumber(Float value, String format) {

        if (value == null) {
            return "";
        }

        return decimalFormat(format).format(value);
    }

    /**
     * Vrati hodnotu a to nasledovne:
     *  - Pokud je hodnota <code>null</code>, tak "".
     *  - Jinak hodnotu prevede na retezec s danym formatem.
     *
     * @param value     hodnota
     * @param format    formatovaci maska
     */
    public static String fmtNumber(Double value, String format) {

        if (value == null) {
            return "";
        }

        return decimalFormat(format).format(value);
    }

    /**
     * DecimalFormat is not thread-safe, so returning a fresh instance avoids sharing one between
     * threads.
     */
    public static DecimalFormat decimalFormat(String format) {
        return new DecimalFormat(format);
    }

    public static String toUpperCase(String s) {
        return s == null ? null : s.toUpperCase();
    }

    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase();
    }
}
