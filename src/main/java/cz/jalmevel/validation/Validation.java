/*
 * Loosely checks e-mail syntax: false for empty input, otherwise any text with characters around
 * an @.
 */
package cz.jalmevel.validation;

import cz.jalmevel.util.EmptinessChecker;

public class Validation {

    public static boolean isEmail(String value) {

        if (EmptinessChecker.isEmpty(value)) {
            return false;
        }

        // matches() needs the whole string to fit, so "a@b" passes and "@b" fails.
        return value.matches(".+@.+(\\..+)*");
    }
}
