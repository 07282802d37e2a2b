/*
 * Exercises compare on an anonymous SmartClientWebDriver subclass with no browser behind it, along
 * with setValueTolerance and the switch for printing mismatches. JUnit creates a new test object
 * for each test, so a tolerance set in one test does not carry into another.
 */
package com.belvenix.webdriver;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The driver's value comparison, as verifyValue uses it: expected values first, found values second.
 */
public class ValueComparatorTest {

    private final SmartClientWebDriver comparator = new SmartClientWebDriver() {};

    @Test
    public void doublesMatchWithinTheValueTolerance() {
        // With no tolerance set, 2.55 and 2.5 differ. With 0.1: |2.55 - 2.5| = 0.05 matches, 2.7
        // is 0.2 off and fails, 3 against 2.95 is 0.05 off and matches, and 3 against 2.5 is 0.5
        // off and fails.
        assertFalse(comparator.compare("2.55", 2.5));
        comparator.setValueTolerance("0.1");
        assertTrue(comparator.compare("2.55", 2.5));
        assertFalse(comparator.compare("2.7", 2.5));
        assertTrue(comparator.compare(3L, 2.95));
        assertFalse(comparator.compare(3L, 2.5));
    }

    @Test
    public void listsMatchElementByElement() {
        comparator.setValueTolerance("0.01");
        // The bracketed text is read as a list and compared element by element, including nested
        // lists: 3.001 is within 0.01 of 3.0. A different length, different nesting, or text
        // without brackets fails.
        assertTrue(comparator.compare("[1, 2.5]", asList(1L, 2.5)));
        assertTrue(comparator.compare("[[1, 2], 3.001]", asList(asList(1L, 2L), 3.0)));
        assertFalse(comparator.compare("[1, 2.5]", asList(1L, 2.6)));
        assertFalse(comparator.compare("[1, 2]", asList(1L, 2L, 3L)));
        assertFalse(comparator.compare("[1, [2]]", asList(1L, 2L)));
        assertFalse(comparator.compare("1, 2.5", asList(1L, 2.5)));
    }

    @Test
    public void booleansMatchTheirText() {
        // Letter case is ignored for true and false, but other words such as "yes" do not match.
        assertTrue(comparator.compare("TRUE", Boolean.TRUE));
        assertTrue(comparator.compare("false", Boolean.FALSE));
        assertFalse(comparator.compare("false", Boolean.TRUE));
        assertFalse(comparator.compare("yes", Boolean.TRUE));
    }

    @Test
    public void mismatchedTypesMatchOnlyThroughTheirText() {
        assertTrue(comparator.compare(5L, "5"));
        assertTrue(comparator.compare("5", 5L));
        assertTrue(comparator.compare(5L, 5));
        // Casting both arguments to Object selects a different overload, and that one rejects the
        // text "5" against the Long 5.
        assertFalse(comparator.compare((Object) "5", (Object) 5L));
        assertFalse(comparator.compare("abc", 2.5));
        // A null expected value does not match.
        assertFalse(comparator.compare((String) null, "abc"));
    }

    @Test
    public void hideErrorsSilencesMismatches() {
        // System.err is restored in finally so that a failing call cannot leave it redirected for
        // later tests.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            comparator.hideErrors();
            comparator.compare("a", "b");
            comparator.showErrors();
            comparator.compare("c", "d");
        } finally {
            System.setErr(err);
        }
        // Only the mismatch made after showErrors is printed, on one line in the
        // expected-then-found form.
        assertEquals("Expected: 'c', found: 'd'" + System.lineSeparator(), printed.toString());
    }
}
