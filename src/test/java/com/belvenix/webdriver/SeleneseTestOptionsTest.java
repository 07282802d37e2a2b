/*
 * Each test sets one option on a fresh SeleneseTestOptions object, writes its rows to a Selenese
 * file with StandInPage.selenese, and runs that file in-process against the class-wide Chrome
 * driver. The checks then look at the status, the translation printed to out, or the messages
 * printed to err.
 */
package com.belvenix.webdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.ClassRule;
import org.junit.Test;
import org.openqa.selenium.TimeoutException;

/**
 * Each test option, set by a caller of executeSelenese, acting on a run against the stand-in page.
 */
public class SeleneseTestOptionsTest {

    private static final String FIRST_NAME = "scLocator=//DynamicForm[ID=\"form\"]/item[name=firstName]";
    private static final String[] OPEN = {"open", "/index.html"};

    @ClassRule
    public static final StandInPage.Chrome CHROME = new StandInPage.Chrome();

    @Test
    public void timeoutEndsTheRun() throws Exception {
        SeleneseTestOptions options = new SeleneseTestOptions();
        // The timeout is in seconds. The 1500 ms pause outlasts one second, so the run throws
        // TimeoutException before it reaches the second open.
        options.setTimeout(1);
        String file = StandInPage.selenese("timeout", OPEN, new String[] {"pause", "1500"}, OPEN);
        try {
            StandInPage.execute(file, CHROME.driver, options);
            fail("no timeout");
        } catch (TimeoutException e) {
            // The message reports that no check had failed before the time ran out.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Timed out in 1 seconds with no failures"));
        }
    }

    @Test
    public void maximizeReachesOpen() throws Exception {
        SeleneseTestOptions options = new SeleneseTestOptions();
        options.setMaximize(true);
        SeleneseRunnerTest.Run run = StandInPage.execute(StandInPage.selenese("maximize", OPEN), CHROME.driver, options);
        assertEquals(run.err, 0, run.status);
        // Maximize shows up as true in the second argument of get, where OperationTest's
        // translation without options has false.
        assertTrue(run.out, run.out.contains("    driver.get(\"/index.html\", true);\n"));
    }

    @Test
    public void showcaseAndMappedIdOverrideExampleOpen() throws Exception {
        SeleneseTestOptions options = new SeleneseTestOptions();
        // With these set, exampleOpen with "other" still lands on /index.html with the sc_selenium
        // query and the mapped id grid as the hash, which waitForEval confirms.
        options.setShowcase("smartgwt");
        options.setMappedId("grid");
        String file = StandInPage.selenese("exampleOpen", new String[] {"exampleOpen", "explorer", "other"},
                new String[] {"waitForEval", "location.pathname + location.search + location.hash",
                        "/index.html?autotest=selenese&amp;sc_selenium=true#grid"});
        // Called directly with the base URL plus a trailing slash, and the result is the pass or
        // fail boolean.
        assertTrue(SeleneseRunner.executeSelenese(StandInPage.baseUrl() + "/", file, CHROME.driver, options, null, null));
    }

    @Test
    public void saveMessagesPrintsTheClientLog() throws Exception {
        SeleneseTestOptions options = new SeleneseTestOptions();
        options.setSaveMessages(true);
        // The warning that the page logs through isc.logWarn is expected on err under the
        // ISC_DEVELOPER_MESSAGES heading.
        String file = StandInPage.selenese("messages", OPEN, new String[] {"runScript", "isc.logWarn('careful now')"});
        SeleneseRunnerTest.Run run = StandInPage.execute(file, CHROME.driver, options);
        assertEquals(0, run.status);
        // (?s) lets .* match across newlines, because the heading and the message are on different
        // lines.
        assertTrue(run.err, run.err.matches("(?s).*ISC_DEVELOPER_MESSAGES: \n.*\"careful now\".*"));
    }

    @Test
    public void serverLogModeRecordsEachFetch() throws Exception {
        SeleneseTestOptions options = new SeleneseTestOptions();
        options.setServerLogMode("TRACE");
        String file = StandInPage.selenese("serverLog", OPEN,
                new String[] {"click", "scLocator=//Button[ID=\"refreshButton\"]"},
                new String[] {"waitForGridDone", "scLocator=//ListGrid[ID=\"grid\"]"});
        SeleneseRunnerTest.Run run = StandInPage.execute(file, CHROME.driver, options);
        assertEquals(run.err, 0, run.status);
        // Clicking the refresh button leads to a fetch of gridData.json, which the TRACE server
        // log reports by name.
        assertTrue(run.err, run.err.contains("ISC_SERVER_LOG_MESSAGES: \n[TRACE] fetch gridData.json\n"));
    }

    @Test
    public void advancedVarsComputeStoredValuesInThePage() throws Exception {
        SeleneseTestOptions options = new SeleneseTestOptions();
        // With this option stored values live in the page's storedVars. Here x = 21 gives y = 21 *
        // 2 = 42, and storeValue copies the typed "Ada" into storedVars.name, both of which
        // waitForEval checks in the page.
        options.setAdvancedVars(true);
        String file = StandInPage.selenese("advanced", OPEN,
                new String[] {"store", "21", "x"},
                new String[] {"storeEval", "storedVars['x'] * 2", "y"},
                new String[] {"waitForEval", "storedVars['y']", "42"},
                new String[] {"type", FIRST_NAME, "Ada"},
                new String[] {"storeValue", FIRST_NAME, "name"},
                new String[] {"waitForEval", "storedVars.name", "Ada"});
        SeleneseRunnerTest.Run run = StandInPage.execute(file, CHROME.driver, options);
        assertEquals(run.err, 0, run.status);
        // storeEval is translated as a storeEval call wrapped in storeVariable rather than
        // getEval.
        assertTrue(run.out, run.out.contains("    y = driver.storeVariable(\"y\", driver.storeEval(\"storedVars['x'] * 2\"));\n"));
    }
}
