/*
 * Checks the StringUtils emptiness rules under Robolectric. Whitespace-only text counts as empty,
 * isAllEmpty holds only when every argument is empty, and nevl returns the first argument with
 * content exactly as given.
 */
package cz.jalmevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The text rules the app relies on: whitespace-only text counts as empty, and nevl picks the
 * first text that is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringUtilsTest {

    @Test
    public void blankTextIsEmpty() {
        // The cast selects the String overload of isEmpty for a null argument.
        assertTrue(StringUtils.isEmpty((String) null));
        assertTrue(StringUtils.isEmpty(""));
        assertTrue(StringUtils.isEmpty(" \t\n"));
        assertFalse(StringUtils.isEmpty(" a "));
        assertTrue(StringUtils.isNotEmpty("a"));
        assertFalse(StringUtils.isNotEmpty("  "));
    }

    @Test
    public void allEmptyOnlyWhenNoTextHasContent() {
        assertTrue(StringUtils.isAllEmpty(null, "", "  "));
        assertFalse(StringUtils.isAllEmpty(null, "x", ""));
    }

    @Test
    public void nevlReturnsFirstTextWithContentUnchanged() {
        // The leading space survives in the result, so nevl trims only to decide, not in what it
        // returns.
        assertEquals(" b", StringUtils.nevl(null, "", "  ", " b", "c"));
        // When no argument has content, the result is empty text rather than null.
        assertEquals("", StringUtils.nevl(null, " "));
    }
}
