package com.belvenix.webdriver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.By;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.HasInputDevices;
import org.openqa.selenium.interactions.Interactive;
import org.openqa.selenium.interactions.Keyboard;
import org.openqa.selenium.interactions.Mouse;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.logging.LogEntry;
import org.openqa.selenium.logging.LogType;
import org.openqa.selenium.remote.CapabilityType;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * This class wrapper around a WebDriver instance to add features related to
 * testing SmartClient applications.
 */
public abstract class SmartClientWebDriver
        implements WebDriver, HasInputDevices, Interactive, TakesScreenshot, JavascriptExecutor, ValueComparator
{
    /**
     * Timeout, in milliseconds, for most waitFor... methods
     */
    private static final int WAIT_TIMEOUT_MILLIS = 30000;
    /**
     * Timeout, in milliseconds, to wait between polls in most waitFor... methods
     */
    private static final int WAIT_QUANTUM_MILLIS = 100;

    /**
     * base URL for this test run
     */
    private String baseUrl = "";
    /**
     * server log mode handed to each page opened, or null for none
     */
    private String serverLogMode;
    /**
     * Convenient alias to driver
     */
    private JavascriptExecutor js;
    /**
     * The actual WebDriver instance we're running under
     */
    private RemoteWebDriver driver;
    /**
     * actions builder used to give us more fine-grained control over user events
     */
    private ScActions actions;
    /**
     * If the text content is empty, should we use the value as the text
     */
    private boolean useFrameworkValueAsFallback = true;

    private int timeoutInMillis = WAIT_TIMEOUT_MILLIS;

    /**
     * Tolerances of verifyValue, verifyElementPosition, verifyElementWidth and verifyElementHeight
     */
    private double valueTolerance;
    private int elementTolerance;
    private int canvasWidthTolerance;
    private int canvasHeightTolerance;
    /**
     * Whether value mismatches are printed
     */
    private boolean showErrors = true;

    /**
     * Construct an SCST object whose driver is set later through {@link #setDriver(RemoteWebDriver)}
     */
    SmartClientWebDriver() {
    }

    /**
     * Construct an SCST object
     * @param driver the selenium remote-web driver we're running under
     */
    SmartClientWebDriver(RemoteWebDriver driver) {
        setDriver(driver);
    }

    /**
     * Set the driver we're running under
     * @param driver the selenium remote-web driver we're running under
     */
    void setDriver(RemoteWebDriver driver) {
        this.driver = driver;
        this.driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
        js = driver;
        // Make sure JavaScript is flagged as enabled on the driver's capabilities
        Capabilities capabilities = driver.getCapabilities();
        ((MutableCapabilities) capabilities).setCapability(CapabilityType.SUPPORTS_JAVASCRIPT, true);
        actions = new ScActions(this);
    }

    /**
     * @return whether the legacy driver implementation is in use
     */
    protected boolean isLegacy() {
        return false;
    }

    //<editor-fold desc="Append the query parameter to a given URL">
    private String appendScSeleniumQueryToURL(String url) {
        String baseUrl = url;
        String fragment = "";
        int index;
        if ((index = url.indexOf('#')) >= 0) {
            fragment = url.substring(index);
            baseUrl = url.substring(0, index);
        }
        if ((index = baseUrl.indexOf('?')) >= 0) { // a URL query string already exists in the initial baseUrl
            baseUrl = baseUrl + "&" + "sc_selenium=true";
        } else {
            baseUrl = baseUrl + "?" + "sc_selenium=true";
        }
        return baseUrl + fragment;
    }
    //</editor-fold>

    //<editor-fold desc="Allow optional timeout arguments">
    /**
     * Set the default time to wait for the various waitFor methods
     * @param timeoutInSeconds the new timeout to use
     */
    public void setDefaultWaitTimeout(int timeoutInSeconds) {
        if (timeoutInSeconds > 0) {
            timeoutInMillis = timeoutInSeconds * 1000;
        } else {
            throw new IllegalArgumentException("The default timeout must be positive");
        }
    }

    /**
     * Set how far a number that verifyValue finds may be from the expected one
     * @param tolerance the tolerance, as a number
     */
    public void setValueTolerance(String tolerance) {
        valueTolerance = Operation.parseDouble(tolerance);
    }

    /**
     * Set how many pixels an element's position may be from the expected one
     * @param tolerance the tolerance in pixels
     */
    public void setElementTolerance(String tolerance) {
        elementTolerance = Operation.parseInt(tolerance);
    }

    /**
     * Set how many pixels an element's width may be from the expected one
     * @param tolerance the tolerance in pixels
     */
    public void setCanvasWidthTolerance(String tolerance) {
        canvasWidthTolerance = Operation.parseInt(tolerance);
    }

    /**
     * Set how many pixels an element's height may be from the expected one
     * @param tolerance the tolerance in pixels
     */
    public void setCanvasHeightTolerance(String tolerance) {
        canvasHeightTolerance = Operation.parseInt(tolerance);
    }


    /**
     * Wait for a locator to be in a clickable state and return true, or false if the timeout was exceeded
     * @param locator the locator to use
     * @return true if the new state was achieved
     */
    public boolean waitForElementClickable(final By locator) {
        return waitForElementClickable(locator, 0);
    }

    /**
     * Wait for a locator to be in a clickable state and return true, or false if the supplied timeout was exceeded
     * @param locator the locator to use
     * @param secondsToWait the timeout to use, in seconds
     * @return true if the new state was achieved
     */
    public boolean waitForElementClickable(final By locator, final int secondsToWait) {
        return waitForJavascriptFunction(locator, "isElementClickable", secondsToWait * 1000);
    }

    /**
     * Wait for a locator to be in a "ready for keypresses" state and return true, or false if the timeout was exceeded
     * @param locator the locator to use
     * @return true if the new state was achieved
     */
    public boolean waitForElementReadyForKeyPresses(final By locator) {
        return waitForElementReadyForKeyPresses(locator, 0);
    }

    /**
     * Wait for a locator to be in a "ready for keypresses" state and return true, or false if the supplied timeout was exceeded
     * @param locator the locator to use
     * @param secondsToWait the timeout to use, in seconds
     * @return true if the new state was achieved
     */
    public boolean waitForElementReadyForKeyPresses(final By locator, final int secondsToWait) {
        return waitForJavascriptFunction(locator, "isElementReadyForKeyPresses", secondsToWait * 1000);
    }

    /**
     * Wait for a locator to be in a "gridDone" state and return true, or false if the timeout was exceeded
     * @param locator the locator to use
     * @return true if the new state was achieved
     */
    public boolean waitForGridDone(final By locator) {
        return waitForGridDone(locator, 0);
    }

    /**
     * Wait for grid DOM element to appear, then for it to populate and render.
     * Grid must have a default id.  The grid will appear as given by the element locator.
     *
     * @param locator the locator to use
     * @param secondsToWait the timeout to use, in seconds
     * @return true if the new state was achieved
     */
    public boolean waitForGridDone(final By locator, final int secondsToWait) {
        return waitForJavascriptFunction(locator, "isGridDone", secondsToWait * 1000);
    }

    /**
     * Wait until no "slow events" detected. Such slow events are often time-based automatic events
     * such as an automatic validation event that attempts to perform a server transaction.
     *
     * @return true if all activity completed within the expected timeout.
     * @see #waitForSystemDone(int)
     */
    public boolean waitForSystemDone() {
        return waitForSystemDone(0);
    }

    /**
     * Wait until no "slow events" detected (with custom timeout). Such slow events are often
     * transient events that do not alter the DOM as all screen transitions will alter the DOM.
     *
     * @param secondsToWait the time allowed for the operation to complete before a failure/false
     *            is returned. 0 to user the current default wait time
     * @return true if all activity completed within the expected timeout.
     * @see #waitForSystemDone()
     */
    public boolean waitForSystemDone(final int secondsToWait) {
        return waitForJavascriptFunction(null, "isSystemDone", secondsToWait * 1000);
    }

    /**
     * Wait for an element identified by a given locator and return true, or false if the timeout was exceeded
     * @param locator the locator to use
     * @return true if an element was found in the allotted time
     */
    public boolean waitForElementPresent(final By locator) {
        return waitForElementPresent(locator, 0);
    }

    /**
     * Wait for an element identified by a given locator and return true,
     * or false if the supplied timeout was exceeded
     * @param locator the locator to use
     * @param secondsToWait the timeout to use, in seconds
     * @return true if an element was found in the allotted time
     */
    public boolean waitForElementPresent(final By locator, int secondsToWait) {
        return new Waiter(secondsToWait * 1000) {
            @Override
            boolean success(List<WebElement> elements, String commandName) {
                return elements.size() > 0;
            }
        }.waitFor(null, locator);
    }

    /**
     * Wait for all elements identified by the given locator to be absent
     * @param locator the way to locate the elements
     * @return true if all elements were gone within the timeout period
     */
    public boolean waitForElementNotPresent(final By locator) {
        return waitForElementNotPresent(locator, 0);
    }

    /**
     * Wait for all elements identified by the given locator to disappear within a given timeframe
     * @param locator the strategy for locating the element(s)
     * @param secondsToWait the maximum number of seconds to wait
     * @return true if all elements disappeared within the timeframe
     */
    public boolean waitForElementNotPresent(final By locator, int secondsToWait) {
        return new Waiter(secondsToWait * 1000) {
            @Override
            boolean success(List<WebElement> elements, String commandName) {
                return elements.size() == 0;
            }
        }.waitFor(null, locator);
    }

    /**
     * Wait for an element to contain a given string and return true, or false it the timeout was exceeded
     * @param locator the locator to use
     * @param text the text to wait for
     * @return true if found in the allotted time
     */
    public boolean waitForText(final By locator, final String text) {
        return waitForText(locator, text, 0);
    }

    /**
     * Wait for an element to contain a given string and return true, or false it the timeout was exceeded
     * @param locator the locator to use
     * @param text the text to wait for
     * @param secondsToWait the timeout to use, in seconds
     * @return true if found in the allotted time
     */
    public boolean waitForText(final By locator, final String text, final int secondsToWait) {
        return new Waiter(secondsToWait * 1000) {
            @Override
            boolean success(List<WebElement> elements, String commandName) {
                return (elements.size() > 0 && text.equals(elements.get(0).getText()));
            }
        }.waitFor(text, locator);
    }

    /**
     * @deprecated please use {@link #waitForText(By, String)} instead for consistency
     */
    @Deprecated
    public boolean waitForText(String text, By locator) {
        return waitForText(locator, text);
    }

    /**
     * Wait for a given condition to be met and return true, or false if the supplied timeout was exceeded
     * @param script the boolean expression or function to use
     * @return true if the condition occurred within the alloted time
     */
    public boolean waitForCondition(String script) {
        return waitForCondition(script, 0);
    }

    /**
     * Wait for a given condition to be met and return true, or false if the supplied timeout was exceeded
     * @param script the boolean expression or function to use
     * @param secondsToWait if non-zero, the timeout to use, in seconds
     * @return true if the condition occurred within the alloted time
     */
    public boolean waitForCondition(String script, int secondsToWait) {
        script = script.replace("selenium.browserbot.getCurrentWindow().", "");
        return new Waiter(secondsToWait * 1000) {
            @Override
            boolean success(List<WebElement> elements, String script) {
                try {
                    Object result = js.executeScript(script);
                    if (! Boolean.TRUE.equals(result)) {
                        return false;
                    }
                } catch (Exception e) {
                    System.err.println("Exception in WebDriver."+script+":"+e);
                    e.printStackTrace(System.err);
                    return false;
                }
                return true;
            }
        }.waitFor("return " + script, null);
    }

    /**
     * Wait for an element to be present and visible and return true, or false if the timeout was exceeded
     * @param locator the locator to use
     * @return true if the element was visible within the allotted time
     */
    public boolean waitForElementVisible(final By locator) {
        return new Waiter(0) {
            @Override
            boolean success(List<WebElement> elements, String commandName) {
                return isVisible(elements);
            }
        }.waitFor(null, locator);
    }

    /**
     * Wait for an element to be hidden or absent and return true, or false if the timeout was exceeded
     * @param locator the locator to use
     * @return true if the element was not visible within the allotted time
     */
    public boolean waitForElementNotVisible(final By locator) {
        return new Waiter(0) {
            @Override
            boolean success(List<WebElement> elements, String commandName) {
                return !isVisible(elements);
            }
        }.waitFor(null, locator);
    }

    /**
     * Wait for an element to be absent or no longer clickable and return true, or false if the timeout was exceeded
     * @param locator the locator to use
     * @return true if the element was not clickable within the allotted time
     */
    public boolean waitForElementNotClickable(final By locator) {
        return new Waiter(0) {
            @Override
            boolean success(List<WebElement> elements, String commandName) {
                return elements.size() == 0 || !performJavascriptFunction(elements.get(0), commandName);
            }
        }.waitFor("isElementClickable", locator);
    }

    /**
     * Wait for the page's hover to show a given text and return true, or false if the timeout was exceeded
     * @param text the text to wait for
     * @return true if the hover showed the text within the allotted time
     */
    public boolean waitForHoverText(final String text) {
        return new Waiter(0) {
            @Override
            boolean success(List<WebElement> elements, String commandName) {
                return text.equals(js.executeScript("return isc.AutoTest.getHoverText()"));
            }
        }.waitFor(text, null);
    }

    /**
     * Wait for a script's value, as text, to be the expected text and return true, or false if the timeout was exceeded
     * @param script the expression or function body to evaluate
     * @param expectedValue the text to wait for
     * @return true if the value was reached within the allotted time
     */
    public boolean waitForEval(final String script, final String expectedValue) {
        return new Waiter(0) {
            @Override
            boolean success(List<WebElement> elements, String commandName) {
                return expectedValue.equals(String.valueOf(getEval(script)));
            }
        }.waitFor(script, null);
    }

    /**
     * @see #waitForEval(String, String)
     * @param script the expression or function body to evaluate
     * @param expectedValue the number to wait for
     * @return true if the value was reached within the allotted time
     */
    public boolean waitForEval(String script, Long expectedValue) {
        return waitForEval(script, expectedValue.toString());
    }

    private boolean waitForJavascriptFunction(final By locator, String functionName, int timeoutInMillis) {
        return new Waiter(timeoutInMillis) {
            @Override
            boolean success(List<WebElement> elements, String commandName) {
                return (locator == null
                        ? performJavascriptFunction(null, commandName)
                        : (elements.size() > 0 && performJavascriptFunction(elements.get(0), commandName)));
            }
        }.waitFor(functionName, locator);
    }

    private abstract class Waiter {
        private int timeoutInMillis = SmartClientWebDriver.this.timeoutInMillis;

        public Waiter(int timeoutInMillis) {
            if (timeoutInMillis > 0) {
                this.timeoutInMillis = timeoutInMillis;
            }
        }

        // returns true once the condition this waiter is waiting for holds
        abstract boolean success(List<WebElement> elements, String commandName);
        
        List<WebElement> operation(By locator) {
            return locator == null ? Collections.<WebElement>emptyList() : findElements(locator);
        }

        public boolean waitFor(String commandName, By locator) {
            final int maximumTicks = timeoutInMillis / WAIT_QUANTUM_MILLIS;
                try {
                    for (int tick = 0; tick <= maximumTicks; tick ++) {
                        List<WebElement> elements = operation(locator);

                        if (success(elements, commandName)) {
                            return true;
                        }

                        Thread.sleep(WAIT_QUANTUM_MILLIS);
                    }
                    return false;
                } catch (InterruptedException e) {
                    System.err.println("WebDriver.waiter interrupted: " + e);
                    return false;
                }
        }
    }

    private boolean performJavascriptFunction(WebElement e, String jsFunction) {
        try {
            Boolean result = (Boolean)
                    js.executeScript("return isc.AutoTest." + jsFunction + "(arguments[0])", e);
            if (! Boolean.TRUE.equals(result)) {
                return false;
            }
        } catch (Exception ex) {
            System.err.println("Exception in WebDriver."+jsFunction+":"+ex);
            ex.printStackTrace(System.err);
            return false;
        }

        return true;
    }

    /**
     * Wait for a frame with a given id to load
     * @param frameId The id of the frame
     * @param secondsToWait The number of seconds to wait for the frame to load
     * @return True if the frame was located before the 'secondsToWait' timeout
     */
    public boolean waitForFrameToLoad(String frameId, int secondsToWait) {
        WebDriverWait wait = new WebDriverWait(this.driver, secondsToWait);
        try {
            wait.until(ExpectedConditions.frameToBeAvailableAndSwitchToIt(frameId));
            return true;
        } catch (TimeoutException ex) {
            return false;
        }
    }

    /**
     * Sleeps the current thread for the given number of milliseconds
     * @param sleepInMillis the time to sleep
     */
    public void pause(long sleepInMillis) {
        try {
            Thread.sleep(sleepInMillis);
        } catch (InterruptedException ex) {
            // Ignore
        }
    }

    /** 
     * Set the base URL for this test run
     * @param newBaseUrl The new base URL
     */
    public void setBaseUrl(String newBaseUrl) {
        this.baseUrl = newBaseUrl;
    }

    /**
     * Set the server log mode handed to every page that {@link #get(String, boolean)} opens
     * @param mode the text each server fetch logs, or null to capture no server logs
     */
    public void setServerLogMode(String mode) {
        this.serverLogMode = mode;
    }

    /**
     * Retrieve the server log lines the page recorded while a server log mode was set
     * @return the log lines, empty if no server log mode is set
     */
    @SuppressWarnings("unchecked")
    public List<String> getServerLogs() {
        if (serverLogMode == null) {
            return Collections.emptyList();
        }
        return (List<String>) js.executeScript("return isc.AutoTest.getServerLogs()");
    }

    /**
     * Retrieve the browser's console messages, such as isc.logWarn output and JavaScript errors
     * @return the messages
     */
    public List<String> getClientLogs() {
        List<String> messages = new ArrayList<String>();
        for (LogEntry entry : driver.manage().logs().get(LogType.BROWSER)) {
            messages.add(entry.getMessage());
        }
        return messages;
    }

    /**
     * Store a variable in the page's storedVars, where scripts run later can read it
     * @param name the variable name
     * @param value the value to store
     * @return the value
     */
    public Object storeVariable(String name, Object value) {
        js.executeScript("(window.storedVars = window.storedVars || {})[arguments[0]] = arguments[1];", name, value);
        return value;
    }
    
    /**
     * private reset for internal "this control was used" accounting
     */
    private void reset() {
        for (int i = 0; i < keysDown.length; i++) {
            keysDown[i] = 0;
        }
    }

    /**
     * Virtual go to a URL.  Handles cleanup of side effects from prior page loads
     * @param url the URL to go to
     */
    public void get(String url) {
        get(url, true);
    }

    /**
     * Virtual go to a URL.  Handles cleanup of side effects from prior page loads
     * @param url the URL to go to
     * @param maximizeWindow if true, set the browser to maximum
     */
    public void get(String url, boolean maximizeWindow) {
        driver.get(baseUrl + appendScSeleniumQueryToURL(url));
        if (serverLogMode != null) {
            js.executeScript("isc.AutoTest.setServerLogMode(arguments[0])", serverLogMode);
        }
        if (driver.getCapabilities().getCapability("nativeEvents") == null) {
            System.err.println(
                    "*** Warning: Native events are not enabled. You may need to update your WebDriver version ***");
        }
        if (maximizeWindow) {
            this.driver.manage().window().maximize();
        }
        reset();
    }

    /**
     * Open the SmartClient developer console.
     */
    public void showConsole() {
        js.executeScript("isc.showConsole()");
    }

    /**
     * Set SmartClient log level for a supplied log category
     * @param category The log category to configure
     * @param levelNumeric int The new priority level
     */
    public void setClientLogLevel(String category, int levelNumeric) {
        js.executeScript("isc.Log.setPriority(arguments[0], arguments[1])", category, levelNumeric);
    }

    /**
     * Set SmartClient log level for a supplied log category
     * @param category The log category to configure
     * @param levelName String name of the new priority level
     */
    public void setClientLogLevel(String category, String levelName) {
        js.executeScript("isc.Log.setPriority(arguments[0], isc.Log[arguments[1]])", category, levelName);
    }

    /**
     * Set SmartClient server log level for a supplied log category
     * @param category The log category to configure
     * @param levelNumeric The new priority level
     */
    public void setServerLogLevel(String category, String levelNumeric) {
        // Dispatch a DOM event carrying the category and level as a request to configure server logging
        js.executeScript(
                "var requestElement = document.createElement('IscSeleniumConfigureServerLogsElement');" +
                "requestElement.setAttribute('arguments', [arguments[0], arguments[1]]);" +
                "document.documentElement.appendChild(requestElement);" +
                "var autWindowEvent = document.createEvent('Events');" +
                "autWindowEvent.initEvent('IscSeleniumConfigureServerLogsEvent', true, false);" +
                "requestElement.dispatchEvent(autWindowEvent);", category, levelNumeric);
    }

    /**
     * Simulate key presses.  If an element is found for the 'by' argument, the SmartClient
     * canvas containing it is focused before the keys are sent.
     *
     * @param by by which locator to use
     * @param keys keys to send
     * @return the WebDriver to use
     */
    public SmartClientWebDriver sendKeys(By by, CharSequence... keys) {
        WebElement element = findElement(by);
        if (element != null) {
            js.executeScript("var canvas = isc.AutoTest.locateCanvasFromDOMElement(arguments[0]);" +
                    " if (canvas) canvas.setFocus(true);", element);
        }
        actions.sendKeys(element, keys).perform();
        return this;
    }

    /**
     * Send a string of keys to the element identified by the 'by' argument.
     * @see #sendKeys(org.openqa.selenium.By, CharSequence[]) 
     * @param by the way to locate the element to type into 
     * @param keys the keys to send
     * @return the WebDriver to use
     */
    public SmartClientWebDriver sendKeys(By by, String keys) {
        return sendKeys(by, new CharSequence[]{keys});
    }

    /**
     * type default string
     * @param by by which locator to use
     * @return the WebDriver to use
     */
    public SmartClientWebDriver type(By by) {
        return type(by, "");
    }

    /**
     * type any value
     * @param by by which locator to use
     * @param value to input
     * @return the WebDriver to use
     */
    public SmartClientWebDriver type(By by, String value){
        WebElement e = findElement(by);
        actions.moveToElement(e).perform();
        findElement(by).click();
        findElement(by).clear();
        findElement(by).sendKeys(value);
        return this;
    }
    
    /**
     * @see #type(org.openqa.selenium.By, String)
     * @param by the way to find the element to send the keys to 
     * @param value the characters to send
     * @return the WebDriver to use
     */
    public SmartClientWebDriver type(By by, Long value){
        type(by, value.toString());
        return this;
    }

    /**
     * a simple accounting mechanism so multiple keyDown('x')/keyUp('x') calls will
     * function as expected with WebDriver - that is, a keyUp('y') in the middle of
     * a sequence of keyDown('x') will not prematurely keyUp('x')
     */
    private int[] keysDown = new int[256];

    /**
     * Mimic the browser *key press method.  The key is only sent if it is not currently held down.
     *
     * @param by by which locator to use
     * @param charToSend the character to send
     * @return the WebDriver to use
     */
    public SmartClientWebDriver keyPress(By by, Long charToSend){
        Keys key = getWebDriverKey(charToSend.intValue());
        if (keysDown[charToSend.intValue()] <= 0) {
            actions.sendKeys(null, key).perform();
        }

        return this;
    }

    /**
     * @see #keyPress(org.openqa.selenium.By,Long)
     * @param by the way to find the element to send the keys to
     * @param charToSend the characters to send
     * @return the WebDriver to use
     */
    public SmartClientWebDriver keyPress(By by, String charToSend){
        actions.sendKeys(null, charToSend).perform();
        return this;
    }

    /**
     * Mimic the browser *key down method
     *
     * @param by by which locator to use
     * @param charToSend the character to send.  keyDown and keyUp on this character will be matched as a set.
     * @return the WebDriver to use
     */
    public SmartClientWebDriver keyDown(By by, Long charToSend){
        Keys key = getWebDriverKey(charToSend.intValue());

        if (Keys.ENTER.equals(key)) {
            actions.sendKeys(findElement(by), key).perform();
            return this;
        }

        try {
            if (keysDown[charToSend.intValue()] == 0) {
                keyDown(null, key);
            }

            keysDown[charToSend.intValue()]++;
        } catch (IllegalArgumentException iae) {
            System.err.println("Warning: keyDown ignored for: " + charToSend + " @ " + by);
            iae.printStackTrace(System.err);
        }

        return this;
    }

    /**
     * Map the given selenium keyCode constant (JavaScript keyCode values) to a WebDriver key
     * @param seleniumCode the keycode to map
     * @return the WebDriver key constant, or null if the code is not mapped
     */
    private Keys getWebDriverKey(int seleniumCode) {
        switch(seleniumCode){
            case 35: return Keys.END;
            case 36: return Keys.HOME;
            case 16: return Keys.SHIFT;
            case 46: return Keys.DELETE;
            case 8: return Keys.BACK_SPACE;
            case 32: return Keys.SPACE;
            case 9: return Keys.TAB;
            case 17: return Keys.CONTROL;
            case 13: return Keys.ENTER;
            case 37: return Keys.ARROW_LEFT;
            case 38: return Keys.ARROW_UP;
            case 39: return Keys.ARROW_RIGHT;
            case 40: return Keys.ARROW_DOWN;
            default:
                System.err.println("Unmapped selenium keyCode: " + seleniumCode);
                return null;
        }

    }
    
    /**
     * Mimic the browser *keyUp method
     *
     * @param by by which locator to use
     * @param charToSend the character to send.  keyDown and keyUp on this character will be matched as a set.
     * @return the WebDriver to use
     */
    public SmartClientWebDriver keyUp(By by, Long charToSend){
        Keys key = getWebDriverKey(charToSend.intValue());
        
        try {
            keysDown[charToSend.intValue()]--;
            
            if (keysDown[charToSend.intValue()] == 0) {
                keyUp(null, key);
            }
        } catch (IllegalArgumentException iae) {
            System.err.println("Warning: keyUp ignored for: " + charToSend + " @ " + by);
        }

        return this;
    }

    /**
     * Mimic the browser keydown method
     *
     * @param by by which locator to use
     * @param theKey the key to send
     * @return the WebDriver to use
     */
    public SmartClientWebDriver keyDown(By by, Keys theKey){
        actions.keyDown(findElement(by), theKey).perform();
        return this;
    }

    /**
     * Mimics the browser keyup method
     *
     * @param by by which locator to use
     * @param theKey the key to send
     * @return the WebDriver to use
     */
    public SmartClientWebDriver keyUp(By by, Keys theKey){
        actions.keyUp(findElement(by), theKey).perform();
        return this;
    }
    
    SmartClientWebDriver shiftKeyDown(By by){
        return keyDown(null, 16L);
    }
    
    SmartClientWebDriver shiftKeyUp(By by){
        return keyUp(null, 16L);
    }

    /**
     * Mimics the browser shiftKeyDown method
     * @return the WebDriver to use
     */
    public SmartClientWebDriver shiftKeyDown() {
        return shiftKeyDown(null);
    }

    /**
     * Mimics the browser shiftKeyUp method
     *
     * @return the WebDriver to use
     */
    public SmartClientWebDriver shiftKeyUp() {
        return shiftKeyUp(null);
    }

    /**
     * Mimics the browser controlKeyDown method
     * @return the WebDriver to use
     */
    public SmartClientWebDriver controlKeyDown(){
        return keyDown(null, 17L);
    }

    /**
     * Mimics the browser controlKeyUp method
     * @return the WebDriver to use
     */
    public SmartClientWebDriver controlKeyUp(){
        return keyUp(null, 17L);
    }

    /**
     * Internally click on a given locator, safely handling StaleElementReferenceExceptions
     * @param by the way to locate the element to click on
     */
    private void internalClick(By by){
        WebElement element = findElement(by);
        try {
            // click at the coordinates supplied by an SC locator, if any
            Point coordinates = by instanceof ByScLocator
                    ? ((ByScLocator) by).findElementCoordinates(js)
                    : null;
            actions.click(element, coordinates).perform();
        } catch(StaleElementReferenceException staleElement){
            System.err.println("Unable to click on coordinates offset from element "+element);
            staleElement.printStackTrace(System.err);
            element.click();
        }
    }

    public SmartClientWebDriver click(By by){
        // Initialize isc.EH._isSecondClick to false unless it is already set
        js.executeScript("if (isc.EH._isSecondClick == null){ isc.EH._isSecondClick = false;}");
        internalClick(by);
        // Reset Flag
        js.executeScript("isc.EH._isSecondClick = null;");
        return this;
    }

    /**
     * Perform a second (or higher) click of a double-click action.
     * @param by the target to click
     * @return the WebDriver to use
     */
    public SmartClientWebDriver secondClick(By by){
        js.executeScript("isc.EH._isSecondClick = true;");
        internalClick(by);
        // Reset Flag
        js.executeScript("isc.EH._isSecondClick = null;");
        return this;
    }

    /**
     * Mimic the browser doubleClick method
     * @param by by which locator to use
     * @return the WebDriver to use
     */
    public SmartClientWebDriver doubleClick(By by){
        return click(by).secondClick(by);
    }

    /**
     * Mimic the browser *mouse down method
     * @param by by which locator to use
     * @return the WebDriver to use
     */
    public SmartClientWebDriver clickAndHold(By by){
        Point coordinates = by instanceof ByScLocator
                ? ((ByScLocator) by).findElementCoordinates(js)
                : null;
        actions.clickAndHold(findElement(by), coordinates).perform();
        return this;
    }

    /**
     * Mimic the browser mouseUp() method
     *
     * @param by by which locator to use
     * @return the WebDriver to use
     */
    public SmartClientWebDriver release(By by){
        Point coordinates = by instanceof ByScLocator
                ? ((ByScLocator) by).findElementCoordinates(js)
                : null;
        actions.release(findElement(by), coordinates).perform();
        return this;
    }

    /**
     * Supporting method for context menu popups
     * @param by by which locator to use
     * @return the WebDriver to use
     */
    public SmartClientWebDriver contextClick(By by){
        Point coordinates = by instanceof ByScLocator
                ? ((ByScLocator) by).findElementCoordinates(js)
                : null;
        actions.contextClick(findElement(by), coordinates).perform();
        return this;
    }

    /**
     * Supporting method for canvas.hover like functionality
     * @param by by which locator to use
     * @return the WebDriver to use
     */
    public SmartClientWebDriver mouseMove(By by){
        actions.moveToElement(driver.findElement(by)).perform();
        return this;
    }

    /**
     * The page point at an offset from an element's left and top
     */
    private Point getOffsetPoint(WebElement element, int xOffset, int yOffset) {
        return element.getLocation().moveBy(xOffset, yOffset);
    }

    /**
     * Mimic the browser mouseDownAt method
     * @param by by which locator to use
     * @param xOffset horizontal offset from the element's left
     * @param yOffset vertical offset from the element's top
     * @return the WebDriver to use
     */
    public SmartClientWebDriver clickAndHoldAt(By by, int xOffset, int yOffset){
        WebElement element = findElement(by);
        actions.clickAndHoldAt(element, getOffsetPoint(element, xOffset, yOffset)).perform();
        return this;
    }

    /**
     * Mimic the browser mouseUpAt method
     * @param by by which locator to use
     * @param xOffset horizontal offset from the element's left
     * @param yOffset vertical offset from the element's top
     * @return the WebDriver to use
     */
    public SmartClientWebDriver releaseAt(By by, int xOffset, int yOffset){
        WebElement element = findElement(by);
        actions.releaseAt(element, getOffsetPoint(element, xOffset, yOffset)).perform();
        return this;
    }

    /**
     * Mimic the browser mouseMoveAt method
     * @param by by which locator to use
     * @param xOffset horizontal offset from the element's left
     * @param yOffset vertical offset from the element's top
     * @return the WebDriver to use
     */
    public SmartClientWebDriver mouseMoveAt(By by, int xOffset, int yOffset){
        WebElement element = findElement(by);
        actions.moveToElement(element, getOffsetPoint(element, xOffset, yOffset)).perform();
        return this;
    }

    /**
     * Drag and drop-based interactions.  Not suitable for drag/select
     * as WebDriver's standard implementation is 3 clicks:  mouseDown on the target, mouseMove to the target,
     * and mouseUp on the target.
     * @param sourceBy by which locator to use
     * @param targetBy by which locator to use
     * @return the WebDriver to use
     */
    public SmartClientWebDriver dragAndDrop(By sourceBy, By targetBy){
        WebElement source = findElement(sourceBy);
        WebElement target = findElement(targetBy);
        Dimension sourceSize = source.getSize(), targetSize = target.getSize();
        Point from = getOffsetPoint(source, sourceSize.width / 2, sourceSize.height / 2);
        Point to = getOffsetPoint(target, targetSize.width - 1, targetSize.height - 1);
        actions.dragAndDropBy(source, from, to.x - from.x, to.y - from.y).perform();
        return this;
    }

    /**
     * Supporting method for canvas.moveBy like functionality.  Offset is in 'x,y notation', for example
     * canvas1 locator id=canvas1 would use offset 5,5
     * @param sourceBy by which locator to use
     * @param offset move to offset from source
     * @return the WebDriver to use
     */
    public SmartClientWebDriver dragAndDrop(By sourceBy, String offset){
        String[] xy = offset.split(",");
        return dragAndDropBy(sourceBy, Integer.parseInt(xy[0].replace("+", "")), Integer.parseInt(xy[1].replace("+","")));
    }    

    
    /**
     * Supporting method for canvas.moveBy like functionality
     * @param sourceBy by which locator to use
     * @param xOffset x offset to move to
     * @param yOffset y offset to move to
     * @return the WebDriver to use
     */
    public SmartClientWebDriver dragAndDropBy(By sourceBy, int xOffset, int yOffset){
        if (sourceBy instanceof ByScLocator && ((ByScLocator) sourceBy).isEdgeLocator()) {
            ByScLocator locator = (ByScLocator) sourceBy;
            long width = ((Long) js.executeScript(
                "return isc.AutoTest.locateCanvasFromDOMElement(isc.AutoTest.getElement(arguments[0])).getVisibleWidth()",
                locator.getBaseLocator()));
            long height = ((Long) js.executeScript(
                "return isc.AutoTest.locateCanvasFromDOMElement(isc.AutoTest.getElement(arguments[0])).getVisibleHeight()",
                locator.getBaseLocator()));
            long margin = ((Long) js.executeScript(
                "return isc.AutoTest.locateCanvasFromDOMElement(isc.AutoTest.getElement(arguments[0])).edgeMarginSize",
                locator.getBaseLocator()));
            System.err.println("dims: "+width+","+height+","+margin);
            WebElement element = findElement(sourceBy);
            actions.dragAndDropBy(element, getOffsetPoint(element, locator.getEdgeOffsetX(width, margin),
                    locator.getEdgeOffsetY(height, margin)), xOffset, yOffset).perform();
            return this;
        } else {
            actions.dragAndDropBy(findElement(sourceBy), xOffset, yOffset).perform();
        }
        return this;
    }
    //</editor-fold>

    //<editor-fold desc="Add support for verifyValue and storeValue">

    /**
     * Stop printing value mismatches
     */
    public void hideErrors() {
        showErrors = false;
    }

    /**
     * Print value mismatches to System.err, as is the default
     */
    public void showErrors() {
        showErrors = true;
    }

    /**
     * Print a value mismatch, unless {@link #hideErrors()} was called
     * @param message the message to print
     */
    public void printErr(String message) {
        if (showErrors) {
            System.err.println(message);
        }
    }

    private boolean report(boolean isMatch, Object expectedValue, Object storedValue) {
        if (! isMatch) {
            // diagnostic output on mismatch
            printErr("Expected: '" + expectedValue + "', found: '" + storedValue + "'");
        }
        return isMatch;
    }

    /**
     * @return whether a number, or a list of numbers, is within the value tolerance of the expected one
     */
    private boolean isWithinTolerance(Object expectedValue, Object storedValue) {
        if (expectedValue instanceof Double && storedValue instanceof Number) {
            return Math.abs((Double) expectedValue - ((Number) storedValue).doubleValue()) <= valueTolerance;
        }
        if (!(expectedValue instanceof List && storedValue instanceof List)
                || ((List) expectedValue).size() != ((List) storedValue).size()) {
            return false;
        }
        for (int i = 0; i < ((List) expectedValue).size(); i++) {
            if (!isWithinTolerance(((List) expectedValue).get(i), ((List) storedValue).get(i))) {
                return false;
            }
        }
        return true;
    }

    public boolean compare(Object expectedValue, Object storedValue) {
        return report(expectedValue == null ? storedValue == null : expectedValue.equals(storedValue),
                expectedValue, storedValue);
    }

    public boolean compare(Long expectedValue, String storedValue) {
        return compare(expectedValue == null ? null : expectedValue.toString(), storedValue);
    }

    public boolean compare(Long expectedValue, Integer storedValue) {
        return compare(expectedValue == null ? null : expectedValue.intValue(), storedValue);
    }

    public boolean compare(Long expectedValue, Double storedValue) {
        return report(expectedValue != null && isWithinTolerance(expectedValue.doubleValue(), storedValue),
                expectedValue, storedValue);
    }

    public boolean compare(String expectedValue, Integer storedValue) {
        return compare(expectedValue == null ? null : Integer.parseInt(expectedValue), storedValue);
    }

    public boolean compare(String expectedValue, Long storedValue) {
        return compare(expectedValue == null ? null : Long.parseLong(expectedValue), storedValue);
    }

    public boolean compare(String expectedValue, Double storedValue) {
        return report(expectedValue != null && Operation.isDouble(expectedValue)
                && isWithinTolerance(Operation.parseDouble(expectedValue), storedValue), expectedValue, storedValue);
    }

    public boolean compare(String expectedValue, Boolean storedValue) {
        return report(Operation.isBoolean(expectedValue) && Boolean.valueOf(expectedValue).equals(storedValue),
                expectedValue, storedValue);
    }

    public boolean compare(String expectedValue, List storedValue) {
        return report(expectedValue != null && Operation.isDoubleList(expectedValue)
                && isWithinTolerance(Operation.parseDoubleList(expectedValue), storedValue), expectedValue, storedValue);
    }

    public boolean compare(String expectedValue, String storedValue) {
        return compare((Object) expectedValue, (Object) storedValue);
    }

    private static boolean haveIntegers(String expectedValue, Object storedObject) {
        return storedObject instanceof Integer && Operation.isInteger(expectedValue);
    }

    private static boolean haveLongs(String expectedValue, Object storedObject) {
        return storedObject instanceof Long && Operation.isLong(expectedValue);
    }
    
    /**
     * Return the framework-level "value" of an element, if available (for example, the value retured by getValue()
     * or getValues() for a form item); for a locator other than a {@link ByScLocator}, the element's "value" attribute.
     * @param scLocator the way to locate the element
     * @return the value of the item or null if it does not appear to have a value 
     */
    public Object getValue(By scLocator ){
        if (!(scLocator instanceof ByScLocator)) {
            return findElement(scLocator).getAttribute("value");
        }
        return js.executeScript("return isc.AutoTest.getValue(arguments[0])",
            ((ByScLocator) scLocator).getLocatorString());
    }
    
    /**
     * Compares the value of an element to a boolean value
     * @param scLocator
     * @param expectedValue
     * @return true if the value matched
     */
    public boolean verifyValue( By scLocator, Boolean expectedValue ){
        Object value = getValue( scLocator );
        if( value instanceof Boolean ){
            return compare(expectedValue, (Boolean)value);
        } else {
            printErr("Non-Boolean found: '" + value + "'");
            return false;
        }
    }
    
    /**
     * Compares the value of an element to the given long
     * @param scLocator
     * @param expectedValue
     * @return true if the value matched
     */
    public boolean verifyValue( By scLocator, Long expectedValue ){
        Object value = getValue( scLocator );
        if( value instanceof Long ){
            return compare(expectedValue, (Long)value);
        }
        else if( value instanceof String ){
            return compare(expectedValue, (String)value);
        }
        else if( value instanceof Integer ){
            return compare(expectedValue, (Integer)value);
        }
        else if( value instanceof Double ){
            return compare(expectedValue, (Double)value);
        }
        else{
            printErr("Non-Long found: '" + value + "'");
            return false;
        }
    }

    public boolean verifyValue(By scLocator, Integer value) {
        return verifyValue(scLocator, new Long(value.intValue()));
    }

    public boolean verifyValue( By scLocator, String expectedValue ){
        Object value = getValue( scLocator );
        if( value instanceof String ){
            return compare(expectedValue, (String)value);
        } else if (haveIntegers(expectedValue, value)) {
            return compare(expectedValue, (Integer) value);
        } else if (haveLongs(expectedValue, value)) {
            return compare(expectedValue, (Long) value);
        } else if (value instanceof Double) {
            return compare(expectedValue, (Double) value);
        } else if (value instanceof Boolean) {
            return compare(expectedValue, (Boolean) value);
        } else if (value instanceof List) {
            return compare(expectedValue, (List) value);
        } else{
            printErr("Non-String found: '" + value + "'");
            return false;
        }
    }

    /**
     * Run a script in the page and return its value
     * @param script a plain expression, such as "1+2", or a function body that returns its result
     * @return the value of the script
     */
    public Object getEval(String script) {
        return js.executeScript("var f; try { f = new Function('return (' + arguments[0] + '\\n)'); }"
                + " catch (e) { f = new Function(arguments[0]); } return f();", script);
    }

    /**
     * Evaluate a script as {@link #getEval(String)} does, for storeEval with advanced variables
     * @param script the expression or function body
     * @return the value of the script
     */
    public Object storeEval(String script) {
        return getEval(script);
    }

    /**
     * Fetch an element's value as {@link #getValue(By)} does, for storeValue with advanced variables
     * @param scLocator the way to locate the element
     * @return the value of the element
     */
    public Object storeValue(By scLocator) {
        return getValue(scLocator);
    }

    private static final String GET_CURRENT_WINDOW = "selenium.browserbot.getCurrentWindow().";

    public boolean assertEval(String script, Boolean expectedValue) {
        Object storedValue = getEval(script.replace(GET_CURRENT_WINDOW, ""));
        boolean isValueEqual = expectedValue == null ? storedValue == null : expectedValue.equals(storedValue);
        if (! isValueEqual) {
            // diagnostic output on mismatch
            System.err.println("Expected: '" + expectedValue + "', found: '" + storedValue + "'");
        }
        return isValueEqual;
    }

    public boolean assertNotEval(String script, Boolean expectedValue) {
        Object storedValue = getEval(script.replace(GET_CURRENT_WINDOW, ""));
        boolean isValueEqual = expectedValue == null ? storedValue == null : expectedValue.equals(storedValue);
        if (isValueEqual) {
            // diagnostic output on match
            System.err.println("Expected not: '" + expectedValue + "', found: '" + storedValue + "'");
        }
        return ! isValueEqual;
    }

    //</editor-fold>
    
    //<editor-fold desc="Add support for getText">
    /**
     * Fetch the text contained in the DOM element identified by the scLocator, after scrolling
     * it into view.  If the element's text is empty, either the framework value or the
     * "value" attribute is used instead, depending on {@link #setUseFrameworkValueAsFallback(boolean)}.
     * @param scLocator the way to identify the desired DOM element
     * @return the text, the fallback value as a string, an empty string if there is no fallback
     * value, or `null` if no locator was given
     */
    public String getText(By scLocator){
        WebElement element = findElement(scLocator);
        if (element == null) {
            return null;
        }

        js.executeScript("arguments[0].scrollIntoView(true);", element);

        String text = element.getText();
        if (text != null && text.length() > 0) {
            return text;
        }

        Object value = useFrameworkValueAsFallback
                ? getValue(scLocator)
                : element.getAttribute("value");

        return value != null
                ? value.toString()
                : "";
    }
    
    /**
     * Checks if the text contained in an element is blank
     * @param scLocator
     * @return true if blank
     */
    public boolean verifyText( By scLocator ){
        return verifyText( scLocator, "" );
    }
    
    /**
     * Check if the text extracted from the DOM element matches a given string.
     * Asterisks and question marks are treated as wildcard characters.
     * @param scLocator the way to identify the desired DOM element
     * @param expectedValue
     * @return true if the expected value matched
     */
    public boolean verifyText( By scLocator, String expectedValue){
        String value = getText(scLocator);
        
        if (expectedValue == null) {
            return value == null;
        } else if (value == null) {
            return false;
        }
        
        String expectedPattern = expectedValue.replaceAll ("([-.,{}()|#\\^$\\[\\]\\\\+])", Matcher.quoteReplacement("\\")+"$1");
        expectedPattern = expectedPattern.replace("*", ".*");
        expectedPattern = expectedPattern.replace("?", ".");
        
        final boolean isValueEqual = Pattern.matches(expectedPattern.trim(), value.trim());
        if (! isValueEqual) {
            // diagnostic output on mismatch
            System.err.println("Expected: '" + expectedValue + "', found: '" + value + "'");
        }
        return isValueEqual;
    }

    /**
     * return the "value" of a specific cell, using the standard Framework values rules.
     * @param scLocator the way to locate a table (or grid)
     * @param rowNum the row to find the cell within
     * @param colNum the cell to return the value from
     * @return the value, or null if the cell cannot be located
     */
    public String getTable(By scLocator, long rowNum, long colNum){
        WebElement element = findElement(scLocator);
        if (element == null) {
            return null;
        }
        return (String)js.executeScript("return isc.AutoTest.getTableCellValue(arguments[0],arguments[1],arguments[2])", element,
            rowNum, colNum);
    }
    
    /**
     * Check if the contents of the table cell matches a value.
     * Asterisks and question marks are treated as wildcard characters.
     * @param scLocator
     * @param rowNum
     * @param colNum
     * @param expected
     * @return true if the value matched
     */
    public boolean verifyTable(By scLocator, long rowNum, long colNum, String expected){
        WebElement element = findElement(scLocator);
        if (element == null) {
            return expected == null;
        }
        String valueCell = getTable(scLocator, rowNum, colNum);

        if (valueCell == null) {
            return expected == null;
        } else if (expected == null) {
            return false;
        }

        String expectedPattern = expected.replaceAll ("([-.,{}()|#\\^$\\[\\]\\\\+])", Matcher.quoteReplacement("\\")+"$1");
        expectedPattern = expectedPattern.replace("*", ".*");
        expectedPattern = expectedPattern.replace("?", ".");

        final boolean isValueEqual = Pattern.matches(expectedPattern.trim(), valueCell.trim());
        if (! isValueEqual) {
            // diagnostic output on mismatch
            System.err.println("Expected: '" + expected + "', found: '" + valueCell + "'");
        }
        return isValueEqual;
    }
    
    /**
     * Checks if the contents of a specific table cell is blank
     * @param scLocator
     * @param rowNum
     * @param colNum
     * @return true if blank
     */
    public boolean verifyTable(By scLocator, long rowNum, long colNum){
        return verifyTable(scLocator, rowNum, colNum , "");
    }

    /**
     * Check if an element, such as a checkbox, is selected
     * @param by the way to locate the element
     * @return true if selected
     */
    public boolean verifyElementSelected(By by) {
        return findElement(by).isSelected();
    }

    /**
     * Check if an element is present and visible
     * @param by the way to locate the element
     * @return true if visible
     */
    public boolean verifyElementVisible(By by) {
        return isVisible(findElements(by));
    }

    private static boolean isVisible(List<WebElement> elements) {
        return elements.size() > 0 && elements.get(0).isDisplayed();
    }

    /**
     * Check if an element is present
     * @param by the way to locate the element
     * @return true if present
     */
    public boolean verifyElementPresent(By by) {
        return findElements(by).size() > 0;
    }

    /**
     * Check if the page's text contains a given text
     * @param text the text to look for
     * @return true if present
     */
    public boolean verifyTextPresent(String text) {
        return driver.findElement(By.tagName("body")).getText().contains(text);
    }

    /**
     * Check if the page's title is a given title
     * @param title the expected title
     * @return true if the title matched
     */
    public boolean verifyTitle(String title) {
        String found = getTitle();
        return report(title.equals(found), title, found);
    }

    /**
     * Check if an element is in a clickable state
     * @param by the way to locate the element
     * @return true if clickable
     */
    public boolean verifyElementClickable(By by) {
        return performJavascriptFunction(findElement(by), "isElementClickable");
    }

    /**
     * Check if an element is in a "ready for keypresses" state
     * @param by the way to locate the element
     * @return true if ready for keypresses
     */
    public boolean verifyElementReadyForKeyPresses(By by) {
        return performJavascriptFunction(findElement(by), "isElementReadyForKeyPresses");
    }

    /**
     * Check if an element's width is the expected one, within the canvas width tolerance
     * @param by the way to locate the element
     * @param width the expected width in pixels
     * @return true if the width matched
     */
    public boolean verifyElementWidth(By by, Long width) {
        int found = findElement(by).getSize().width;
        return report(Math.abs(found - width) <= canvasWidthTolerance, width, found);
    }

    /**
     * Check if an element's height is the expected one, within the canvas height tolerance
     * @param by the way to locate the element
     * @param height the expected height in pixels
     * @return true if the height matched
     */
    public boolean verifyElementHeight(By by, Long height) {
        int found = findElement(by).getSize().height;
        return report(Math.abs(found - height) <= canvasHeightTolerance, height, found);
    }

    /**
     * Check if an element's page position is the expected one, within the element tolerance
     * @param by the way to locate the element
     * @param position the expected left and top, as "x,y"
     * @return true if the position matched
     */
    public boolean verifyElementPosition(By by, String position) {
        String[] xy = position.split(",");
        Point found = findElement(by).getLocation();
        return report(Math.abs(found.x - Operation.parseInt(xy[0])) <= elementTolerance
                && Math.abs(found.y - Operation.parseInt(xy[1])) <= elementTolerance, position, found.x + "," + found.y);
    }
    
    /**
     * configures how getText handles a DOM element with no text.
     * If set to "true", then the framework value for the locator is used.
     * If set to "false" then the "value" attribute from the DOM is used
     * @param useFrameworkValue
     */
    public void setUseFrameworkValueAsFallback( boolean useFrameworkValue){
        this.useFrameworkValueAsFallback  = useFrameworkValue;
    }

    /**
     * @see #setUseFrameworkValueAsFallback(boolean) 
     * @deprecated please use #setUseFrameworkValueAsFallback
     */
    @Deprecated
    public void setUseValueAsTextFallback(boolean useFrameworkValue) {
        setUseFrameworkValueAsFallback(useFrameworkValue);
    }
    
//</editor-fold>    

    /**
     * Retrieve the URL currently loaded in the browser
     * @return the URL
     */
    public String getCurrentUrl() {
        return driver.getCurrentUrl();
    }

    /**
     * retrieve the page title
     * @return the title
     */
    public String getTitle() {
        return driver.getTitle();
    }

    /**
     * Retrieve a list of all matching elements given a locator
     * @param by by which locator to use
     * @return the elements in the DOM
     */
    public List<WebElement> findElements(By by) {
        return driver.findElements(by);
    }

    /**
     * Get an element on the current page, if present
     * @param by by which locator to use
     * @return the element
     */
    public WebElement findElement(By by) {
        if (by == null) { //Validate Input
            return null;
        }
        return driver.findElement(by);
    }

    /**
     * Retrieve the page source currently loaded in the remote browser.  Please note this
     * does not match a view-source: of the page.
     * @return the page source
     */
    public String getPageSource() {
        return driver.getPageSource();
    }

    /**
     * Close the browser
     */
    public void close() {
        driver.close();
    }

    /**
     * stop the browser
     */
    public void quit() {
        driver.quit();
    }

    /**
     * Get the set of browser/tab window handles
     * @return window handles in the browser
     */
    public Set<String> getWindowHandles() {
        return driver.getWindowHandles();
    }

    /**
     * get the current window handle
     * @return the window handle
     */
    public String getWindowHandle() {
        return driver.getWindowHandle();
    }

    /**
     * switch selenium focus to a different window
     * @return the held target
     */
    public TargetLocator switchTo() {
        return driver.switchTo();
    }

    /**
     * switch browser requests to a different navigation object (to go back/forward or direct
     * loads of URLs)
     * @return the navigation object
     */
    public Navigation navigate() {
        return driver.navigate();
    }

    /**
     * Retrieve a management object to set time outs, wait times, and manage screen size
     * @return the manage object
     */
    public Options manage() {
        return driver.manage();
    }

    //<editor-fold desc="WebDriver support">
    /**
     * Retrieve the remote browser's keyboard
     * @return the keyboard
     */
    public Keyboard getKeyboard() {
        return driver.getKeyboard();
    }

    /**
     * Retrieve the remote browser's mouse device
     * @return the mouse device
     */
    public Mouse getMouse() {
        return driver.getMouse();
    }

    /**
     * Perform W3C action sequences on the remote browser
     * @param actions the sequences to perform
     */
    public void perform(Collection<Sequence> actions) {
        driver.perform(actions);
    }

    /**
     * Release all keys and buttons held down by W3C actions
     */
    public void resetInputState() {
        driver.resetInputState();
    }

    /**
     * Gets a screenshot as the given output type
     * @param outputType the screenshot
     * @throws WebDriverException if the remote browser/drivers encounter an error
     * @return the screenshot in the requested output type
     */
    public <X> X getScreenshotAs(OutputType<X> outputType) throws WebDriverException {
        return driver.getScreenshotAs(outputType);
    }

    /**
     * Run a supplied script in an asynchronous code block
     * @param script The script to execute
     * @param args additional arguments to pass to the code
     * @return the results of the execution
     */
    public Object executeAsyncScript(String script, Object... args) {
        return driver.executeAsyncScript(script, args);
    }

    /**
     * Run a supplied script on the remote browser
     * @param script The script to execute
     * @param args additional arguments to pass to the code
     * @return the results of the execution
     */
    public Object executeScript(String script, Object... args) {
        return driver.executeScript(script, args);
    }
    //</editor-fold>
}
