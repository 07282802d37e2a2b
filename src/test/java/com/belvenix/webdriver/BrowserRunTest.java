/*
 * Runs the SeleneseRunnerTest example file through each way of getting a driver: command-line runs
 * with Chrome, Firefox or Internet Explorer, a driver the caller passes in, a wrapped
 * RemoteWebDriver, a driver class, and Edge.
 */
package com.belvenix.webdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Executes the README's example against the stand-in page, through each way of making a driver.
 */
public class BrowserRunTest {

    private static final String EXAMPLE = SeleneseRunnerTest.EXAMPLE;

    @Test
    public void runnerExecutesAndTranslatesInChrome() throws Exception {
        // webdriver.chrome.driver is one of the keys SeleneseWebDriverProperties moves out of its
        // properties into a JVM system property, which is where the Chrome driver looks for its
        // executable.
        String props = StandInPage.write(".properties", "webdriver.chrome.driver=" + StandInPage.DRIVER + "\n");
        SeleneseRunnerTest.Run run = SeleneseRunnerTest.run("-ch", "-p", props, "-s", "-", StandInPage.baseUrl(), EXAMPLE);
        assertEquals(run.err, 0, run.status);
        // visitTag prints each translated operation after four spaces with println, so the
        // expected text includes the indent and the line end.
        assertTrue(run.out, run.out.contains("    driver.click(ByScLocator.scLocator(\"//Button[ID='countButton']\"));\n"));
        assertTrue(run.out, run.out.contains("with status: PASS"));
    }

    @Test
    public void failedVerifyFailsTheRunQuietly() throws Exception {
        String example = new String(Files.readAllBytes(Paths.get(EXAMPLE)), StandardCharsets.UTF_8);
        // Changing the expected label to Clicked 2 times makes the verify row fail, since after
        // one click the page shows Clicked 1 time, as the expected err message states.
        String failing = StandInPage.write(".rctest.html", example.replace("Clicked 1 time*", "Clicked 2 times"));
        String props = StandInPage.write(".properties", "webdriver.chrome.driver=" + StandInPage.DRIVER + "\n");
        SeleneseRunnerTest.Run run = SeleneseRunnerTest.run("-q", "-ch", "-p", props, StandInPage.baseUrl(), failing);
        assertNotEquals(0, run.status);
        // With -q nothing reaches out, while the verify failure is still reported on err.
        assertEquals("", run.out);
        assertTrue(run.err, run.err.contains("Expected: 'Clicked 2 times', found: 'Clicked 1 time'"));
    }

    @Test
    public void firefoxRunsFromThePropertiesFile() throws Exception {
        // canonicalize turns legacyMode=false into Boolean.FALSE, which addToOptions needs for its
        // cast; firefox_binary stays behind as an ordinary property.
        String props = StandInPage.write(".properties", "legacyMode=false\n"
                + "webdriver.gecko.driver=" + StandInPage.DRIVER + "\nfirefox_binary=" + StandInPage.DRIVER + "\n");
        SeleneseRunnerTest.Run run = SeleneseRunnerTest.run("-ff", "-p", props, StandInPage.baseUrl(), EXAMPLE);
        assertEquals(run.err, 0, run.status);
        assertTrue(run.out, run.out.contains("with status: PASS"));
    }

    @Test
    public void internetExplorerCannotBeCreatedHere() throws Exception {
        SeleneseRunnerTest.Run run = SeleneseRunnerTest.run("-ie", StandInPage.baseUrl(), EXAMPLE);
        assertNotEquals(0, run.status);
        assertTrue(run.err, run.err.contains("!!! Failed to create driver class"));
    }

    @Test
    public void executesWithTheCallersDriver() throws Exception {
        SmartClientWebDriver driver = new SmartClientChromeDriver(StandInPage.chromeService());
        try {
            SeleneseRunnerTest.Run run = StandInPage.execute(EXAMPLE, driver, new SeleneseTestOptions());
            assertEquals(run.err, 0, run.status);
            assertTrue(run.out, run.out.contains("    driver.verifyText("));
        } finally {
            // The caller created the driver, so the test quits it in finally, even when an
            // assertion fails.
            driver.quit();
        }
    }

    @Test
    public void executesWithAWrappedRemoteDriver() throws Exception {
        ChromeDriverService service = StandInPage.chromeService();
        // The service must be started before getUrl is passed to RemoteWebDriver, and is stopped
        // only after the driver has quit.
        service.start();
        SmartClientWebDriver driver = new SmartClientRemoteWebDriver(new RemoteWebDriver(service.getUrl(), new ChromeOptions()));
        try {
            assertEquals(0, StandInPage.execute(EXAMPLE, driver, new SeleneseTestOptions()).status);
        } finally {
            driver.quit();
            service.stop();
        }
    }

    @Test
    public void executesWithADriverClassAndCapabilities() throws Exception {
        System.setProperty(ChromeDriverService.CHROME_DRIVER_EXE_PROPERTY, StandInPage.DRIVER);
        assertTrue(SeleneseRunner.executeSelenese(StandInPage.baseUrl(), EXAMPLE, SmartClientChromeDriver.class,
                new DesiredCapabilities()));
    }

    @Test
    public void executesTheTextOfASeleneseFile() throws Exception {
        System.setProperty(ChromeDriverService.CHROME_DRIVER_EXE_PROPERTY, StandInPage.DRIVER);
        String content = new String(Files.readAllBytes(Paths.get(EXAMPLE)), StandardCharsets.UTF_8);
        // The file's text, not its path, is passed as the second argument.
        assertTrue(SeleneseRunner.executeSelenese(StandInPage.baseUrl(), content, SmartClientChromeDriver.class));
    }

    @Test
    public void executesInEdgeThroughTheStandIn() throws Exception {
        // The properties object is built only for its side effect: applyEnvVars copies
        // webdriver.edge.driver into a system property before the Edge driver is created.
        new SeleneseWebDriverProperties(StandInPage.write(".properties", "webdriver.edge.driver=" + StandInPage.DRIVER));
        SmartClientWebDriver driver = new SmartClientEdgeDriver();
        try {
            assertEquals(0, StandInPage.execute(EXAMPLE, driver, new SeleneseTestOptions()).status);
        } finally {
            driver.quit();
        }
    }
}
