/*
 * Runs groups of Selenese rows against the page served by StandInPage in one Chrome browser shared
 * by the whole class. Most tests pair a set that must pass, checked by passes, with a set whose
 * verify rows must each fail, checked by eachCheckFails; plain locators and mouse actions are
 * checked only for passing.
 */
package com.belvenix.webdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * Each family of Selenese commands that Operation maps onto driver methods, run against the
 * stand-in page: a file that passes, and a file whose every check fails.
 */
public class DriverCommandsTest {

    /**
     * A row is an operator followed by an optional target and value; OPEN has just the first two,
     * so it can be reused as the first row of every run.
     */
    private static final String[] OPEN = {"open", "/index.html"};
    private static final String COUNT_BUTTON = "scLocator=//Button[ID=\"countButton\"]";
    private static final String DISABLED_BUTTON = "scLocator=//Button[ID=\"disabledButton\"]";
    private static final String HIDDEN = "scLocator=//Canvas[ID=\"hiddenCanvas\"]";
    private static final String SUBSCRIBE = "scLocator=//DynamicForm[ID=\"form\"]/item[name=subscribe]";
    private static final String AMOUNT = "scLocator=//DynamicForm[ID=\"form\"]/item[name=amount]";
    private static final String SCORES = "scLocator=//DynamicForm[ID=\"form\"]/item[name=scores]";
    private static final String RESIZABLE = "scLocator=//Canvas[ID=\"resizable\"]";
    private static final String DRAG_ME = "scLocator=//Canvas[ID=\"dragMe\"]";
    private static final String DROP_TARGET = "scLocator=//Canvas[ID=\"dropTarget\"]";

    /**
     * As a ClassRule the browser is set up once for the class, so each run begins with OPEN to
     * load the page afresh.
     */
    @ClassRule
    public static final StandInPage.Chrome CHROME = new StandInPage.Chrome();

    private static SeleneseRunnerTest.Run passes(String name, String[]... rows) throws Exception {
        SeleneseRunnerTest.Run run = CHROME.execute(name, rows);
        assertEquals(run.err + run.out, 0, run.status);
        // visitTag writes ^^^ markers into the Java output for failed checks and thrown errors, so
        // their absence means every row ran cleanly.
        assertFalse(run.out, run.out.contains("^^^"));
        return run;
    }

    /** Each verify row is a check that must fail. */
    private static SeleneseRunnerTest.Run eachCheckFails(String name, String[]... rows) throws Exception {
        SeleneseRunnerTest.Run run = CHROME.execute(name, rows);
        // Only rows whose operator starts with verify are counted; a failed waitFor would make the
        // parser abort the remaining rows, so failing sets hold only verify checks plus rows such
        // as hideErrors.
        int checks = 0;
        for (String[] row : rows) {
            if (row[0].startsWith("verify")) checks++;
        }
        // Status 1 is expected for a run with failures, and the failure count must equal the
        // number of verify rows, so one check that unexpectedly passes fails the test.
        assertEquals(1, run.status);
        assertEquals(run.out, checks, run.failures());
        return run;
    }

    @Test
    public void elementStates() throws Exception {
        // The click between verifyNotChecked and verifyChecked toggles the subscribe checkbox.
        passes("states", OPEN,
                new String[] {"verifyNotChecked", SUBSCRIBE},
                new String[] {"click", SUBSCRIBE},
                new String[] {"verifyChecked", SUBSCRIBE},
                new String[] {"verifyVisible", COUNT_BUTTON},
                new String[] {"verifyNotVisible", HIDDEN},
                new String[] {"waitForVisible", COUNT_BUTTON},
                new String[] {"waitForNotVisible", HIDDEN},
                new String[] {"verifyElementPresent", HIDDEN},
                new String[] {"verifyElementNotPresent", "scLocator=//Canvas[ID=\"missing\"]"},
                new String[] {"verifyTextPresent", "Drag me"},
                new String[] {"verifyTextNotPresent", "Nowhere on the page"},
                new String[] {"verifyTitle", "Stand-in application"},
                new String[] {"verifyNotTitle", "Another title"},
                new String[] {"verifyElementClickable", COUNT_BUTTON},
                new String[] {"verifyNotElementClickable", DISABLED_BUTTON},
                new String[] {"waitForNotElementClickable", DISABLED_BUTTON},
                new String[] {"verifyElementReadyForKeyPresses", COUNT_BUTTON},
                new String[] {"verifyNotElementReadyForKeyPresses", HIDDEN});
        eachCheckFails("statesFail", OPEN,
                new String[] {"verifyChecked", SUBSCRIBE},
                new String[] {"verifyVisible", HIDDEN},
                new String[] {"verifyNotVisible", COUNT_BUTTON},
                new String[] {"verifyElementPresent", "scLocator=//Canvas[ID=\"missing\"]"},
                new String[] {"verifyTextNotPresent", "Drag me"},
                new String[] {"verifyTitle", "Another title"},
                new String[] {"verifyNotTitle", "Stand-in application"},
                new String[] {"verifyElementClickable", DISABLED_BUTTON},
                new String[] {"verifyNotElementReadyForKeyPresses", COUNT_BUTTON});
    }

    @Test
    public void sizesAndPositionsWithinTheirTolerances() throws Exception {
        // Without stored tolerances, a difference of one already fails: width 211 against 210,
        // height 69 against 70, position 8,9 against 8,8.
        eachCheckFails("geometryFail", OPEN,
                new String[] {"verifyElementWidth", RESIZABLE, "211"},
                new String[] {"verifyNotElementWidth", RESIZABLE, "210"},
                new String[] {"verifyElementHeight", RESIZABLE, "69"},
                new String[] {"verifyNotElementHeight", RESIZABLE, "70"},
                new String[] {"verifyElementPosition", COUNT_BUTTON, "8,9"},
                new String[] {"verifyNotElementPosition", COUNT_BUTTON, "8,8"});
        // After the three store rows set the tolerances to 2, a difference of 2 passes (212 and 68
        // against 210 and 70, 10,6 against 8,8) while 3 or more is caught by the verifyNot rows
        // (213, 67, 11,8).
        passes("geometry", OPEN,
                new String[] {"verifyElementWidth", RESIZABLE, "210"},
                new String[] {"verifyElementHeight", RESIZABLE, "70"},
                new String[] {"verifyElementPosition", COUNT_BUTTON, "8,8"},
                new String[] {"store", "2", "canvasWidthTolerance"},
                new String[] {"store", "2", "canvasHeightTolerance"},
                new String[] {"store", "2", "elementTolerance"},
                new String[] {"verifyElementWidth", RESIZABLE, "212"},
                new String[] {"verifyNotElementWidth", RESIZABLE, "213"},
                new String[] {"verifyElementHeight", RESIZABLE, "68"},
                new String[] {"verifyNotElementHeight", RESIZABLE, "67"},
                new String[] {"verifyElementPosition", COUNT_BUTTON, "10,6"},
                new String[] {"verifyNotElementPosition", COUNT_BUTTON, "11,8"});
    }

    /** Plain locators fall back to the element's value; an unmapped key code is only warned about. */
    @Test
    public void plainLocatorsAndUnmappedKeys() throws Exception {
        passes("plain", OPEN,
                new String[] {"type", "name=firstName", "Ada"},
                new String[] {"verifyText", "name=firstName", "Ada"},
                new String[] {"keyDown", "name=firstName", "65"},
                new String[] {"keyUp", "name=firstName", "65"});
    }

    @Test
    public void valuesOfEveryType() throws Exception {
        // The amount field holds 2.5 and scores holds [1, 2.5]. The row checking 3 sits between
        // hideErrors and showErrors: it still counts as a failure, but its message is kept out of
        // err, while the row checking 4 after showErrors is reported.
        SeleneseRunnerTest.Run run = eachCheckFails("valuesFail", OPEN,
                new String[] {"verifyValue", AMOUNT, "2.55"},
                new String[] {"verifyValue", SCORES, "[1, 2]"},
                new String[] {"verifyValue", SUBSCRIBE, "true"},
                new String[] {"hideErrors"},
                new String[] {"verifyValue", AMOUNT, "3"},
                new String[] {"showErrors"},
                new String[] {"verifyValue", AMOUNT, "4"});
        // Storing valueTolerance 0.1 lets 2.55 match 2.5, while 2.7 is 0.2 away and stays a
        // mismatch; the checkbox value reads false until the click.
        passes("values", OPEN,
                new String[] {"verifyValue", AMOUNT, "2.5"},
                new String[] {"store", "0.1", "valueTolerance"},
                new String[] {"verifyValue", AMOUNT, "2.55"},
                new String[] {"verifyNotValue", AMOUNT, "2.7"},
                new String[] {"verifyValue", SCORES, "[1, 2.5]"},
                new String[] {"verifyValue", SUBSCRIBE, "false"},
                new String[] {"click", SUBSCRIBE},
                new String[] {"verifyValue", SUBSCRIBE, "true"});
        assertTrue(run.err, run.err.contains("Expected: '[1, 2]', found: '[1, 2.5]'"));
        assertFalse(run.err, run.err.contains("Expected: '3'"));
        assertTrue(run.err, run.err.contains("Expected: '4', found: '2.5'"));
    }

    @Test
    public void mouseDragsAndHover() throws Exception {
        // mouseDownAt, mouseMoveAt and mouseUpAt make the same drop as dragAndDropToObject, and
        // OPEN loads the page again between them so the second verifyText checks the second drag.
        // Dragging the right edge by +50,0 takes the width from 210 to 260, and the bottom edge by
        // 0,+20 takes the height from 70 to 90.
        passes("mouse", OPEN,
                new String[] {"mouseDownAt", DRAG_ME, "10,10"},
                new String[] {"mouseMoveAt", DROP_TARGET, "20,20"},
                new String[] {"mouseUpAt", DROP_TARGET, "20,20"},
                new String[] {"verifyText", DROP_TARGET, "Dropped dragMe"},
                OPEN,
                new String[] {"dragAndDropToObject", DRAG_ME, DROP_TARGET},
                new String[] {"verifyText", DROP_TARGET, "Dropped dragMe"},
                new String[] {"dragAndDrop", RESIZABLE + "/edge[R]", "+50,0"},
                new String[] {"verifyElementWidth", RESIZABLE, "260"},
                new String[] {"dragAndDrop", RESIZABLE + "/edge[B]", "0,+20"},
                new String[] {"verifyElementHeight", RESIZABLE, "90"},
                new String[] {"mouseMove", "scLocator=//Canvas[ID=\"hoverMe\"]"},
                new String[] {"waitForHoverText", "Hover text for hoverMe"});
        passes("reopen", OPEN);
        // After the page is reopened, the drag is made with ScActions directly on the shared
        // driver, finding elements by DOM id rather than through a Selenese run.
        WebElement target = CHROME.driver.findElement(By.id("dropTarget"));
        new ScActions(CHROME.driver).dragAndDrop(CHROME.driver.findElement(By.id("dragMe")), target).perform();
        assertEquals("Dropped dragMe", target.getText());
    }
}
