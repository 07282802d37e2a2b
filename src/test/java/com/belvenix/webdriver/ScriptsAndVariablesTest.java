package com.belvenix.webdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

public class ScriptsAndVariablesTest {

    private static final String[] OPEN = {"open", "/index.html"};
    private static final String FIRST_NAME = "scLocator=//DynamicForm[ID=\"form\"]/item[name=firstName]";
    private static final String GRID = "scLocator=//ListGrid[ID=\"grid\"]";

    /**
     * As a class rule it starts one driver before the first test and quits it after the last.
     */
    @ClassRule
    public static final StandInPage.Chrome CHROME = new StandInPage.Chrome();

    @Test
    public void scriptsAndStoredVariablesRunAndTranslate() throws Exception {
        // Traced: who = "Ada"; three = 1+2 = 3; six = 3 * 2 = 6; runScript sets the title to
        // "Title 6", which waitForEval then waits for; type fills in "${who} ${three}" as "Ada 3",
        // which verifyValue checks.
        SeleneseRunnerTest.Run run = CHROME.execute("scripts", OPEN,
                new String[] {"store", "Ada", "who"},
                new String[] {"storeEval", "1+2", "three"},
                new String[] {"storeExpression", "javascript{storedVars['three'] * 2}", "six"},
                new String[] {"runScript", "document.title = 'Title ' + storedVars['six']"},
                new String[] {"waitForEval", "document.title", "Title 6"},
                new String[] {"type", FIRST_NAME, "${who} ${three}"},
                new String[] {"verifyValue", FIRST_NAME, "Ada 3"});
        // Passing run.err as the message shows the runner's error text when the status is not 0.
        assertEquals(run.err, 0, run.status);
        // store becomes a plain assignment and storeEval becomes getEval. Inside the javascript{}
        // body, storedVars['three'] becomes the Java variable three joined into the expression
        // string.
        assertTrue(run.out, run.out.contains("    who = \"Ada\";\n    three = driver.getEval(\"1+2\");\n"
                + "    six = driver.getEval(\"\" + three + \" * 2\");\n"));
        // Each ${name} becomes the Java variable concatenated into a string that starts with "".
        assertTrue(run.out, run.out.contains("    driver.type(ByScLocator.scLocator(\"//DynamicForm[ID='form']"
                + "/item[name=firstName]\"), \"\" + who + \" \" + three);\n"));
    }

    /** Only the last row's value differs; the numbers before it still reach their driver methods. */
    @Test
    public void numbersStayTextAfterAStore() throws Exception {
        SeleneseRunnerTest.Run run = CHROME.execute("numbers", OPEN,
                new String[] {"waitForGridDone", GRID},
                new String[] {"store", "Ada", "who"},
                new String[] {"verifyTable", GRID + "/body.0.1", "1815"},
                new String[] {"store", "20", "canvasWidthTolerance"},
                new String[] {"verifyElementWidth", "scLocator=//Canvas[ID=\"resizable\"]", "195"},
                new String[] {"verifyTable", GRID + "/body.0.1", "9999"});
        // Status 1 with exactly one "Failed ^^^" marker, and the message shows the same cell that
        // matched 1815 three rows earlier.
        assertEquals(1, run.status);
        assertEquals(run.out, 1, run.failures());
        assertTrue(run.err, run.err.contains("Expected: '9999', found: '1815'"));
    }

    @Test
    public void assertEvalTakesExpressionsAndBodies() throws Exception {
        // A bare expression and a body with return both pass as assertEval. assertNotEval with
        // clicks == 5 passes, and the last row fails because the found value equals the one that
        // was not expected.
        SeleneseRunnerTest.Run run = CHROME.execute("asserts", OPEN,
                new String[] {"assertEval", "clicks == 0", "true"},
                new String[] {"assertEval", "return clicks == 0", "true"},
                new String[] {"assertNotEval", "clicks == 5", "true"},
                new String[] {"assertNotEval", "clicks == 0", "true"});
        assertEquals(1, run.status);
        assertEquals(run.out, 1, run.failures());
        assertTrue(run.err, run.err.contains("Expected not: 'true', found: 'true'"));
    }
}
