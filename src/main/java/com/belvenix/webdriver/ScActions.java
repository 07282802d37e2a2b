package com.belvenix.webdriver;

import java.time.Duration;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

/**
 * A way to extend the selenium web driver confinement model by adding
 * in offset method calls. This allows one to drive ones-self outside the canvas
 * where SmartClient elements reside.
 *
 * Actions is also substituted with this to allow for moveToElement's to react
 * to canvas information to assure those actions are sent properly to HTML targets.
 * 
 */
public class ScActions {

    private Actions actions;
    private boolean isLegacy;
    private JavascriptExecutor js;
    private boolean boundedMotion;

    /**
     * ScActions constructor
     * @param driver driver source
     */
    public ScActions(SmartClientWebDriver driver) {
        isLegacy = driver.isLegacy();
        actions = new Actions(driver);
        js=driver;
    }

    /**
     * Indicates that free-form cursor movement is allowed.
     */
    protected void bestMotion() {
        boundedMotion = false;
    }

    /**
     * Forces cursor movement to be bounded by the previous bounds.
     * @see #bestMotion
     */
    protected void boundedMotion() {
        boundedMotion = true;
    }

    private void moveIfNecessaryTo(WebElement element) {
        if (element != null) {
            actions.moveToElement(element);
        }
    }

    private void moveIfNecessaryTo(WebElement element, Point coords) {
        if (element == null) return;
        if (coords == null) {
            moveIfNecessaryTo(element);
        } else {
            Point leftTop = element.getLocation();
            int xElementOrigin = leftTop.x;
            int yElementOrigin = leftTop.y;
            if (!isLegacy) {
                Dimension size = element.getSize();
                xElementOrigin += (size.width / 2);
                yElementOrigin += (size.height / 2);
                if (size.width % 2 == 1 && xElementOrigin < coords.x)
                    xElementOrigin++;
                if (size.height % 2 == 1 && yElementOrigin < coords.y)
                    yElementOrigin++;
                if (!boundedMotion)
                   actions.moveToElement(element);
            }
            actions.moveToElement(element, coords.x - xElementOrigin, coords.y - yElementOrigin);
        }
    }

    /**
     * Sends provided keys to selected element after moving to the element
     * if necessary.
     * @param element the element to receive the keystrokes
     * @param keysToSend the key to send
     * @return this instance
     */
    public ScActions sendKeys(WebElement element, CharSequence... keysToSend) {
        // only move when the element's canvas is not already the last event target
        if (element != null) {
            final Boolean moveToElement = (Boolean) js.executeScript(
                    "return isc.EH.lastTarget != isc.AutoTest.locateCanvasFromDOMElement(arguments[0]);",
                    new Object[]{element});
            if (moveToElement) {
                actions.moveToElement(element);
            }
        }
        actions.sendKeys(keysToSend);
        return this;
    }

    /**
     * Sends keyDown to selected element after moving to the element
     * if necessary.
     * @param element the element to receive the keystrokes
     * @param keys the key to send
     * @return this instance
     */
    public ScActions keyDown(WebElement element, Keys keys) {
        moveIfNecessaryTo(element);
        actions.keyDown(keys);
        return this;
    }

    /**
     * Sends keyUp to selected element after moving to the element
     * if necessary.
     * @param element the element to receive the keystrokes
     * @param keys the key to send
     * @return this instance
     */
    public ScActions keyUp(WebElement element, Keys keys) {
        moveIfNecessaryTo(element);
        actions.keyUp(keys);
        return this;
    }

    /**
     * Left clicks at element after moving to the element
     * if necessary.
     * @param element the element to receive the click
     * @return this instance
     */
    public ScActions click(WebElement element) {
        moveIfNecessaryTo(element);
        actions.click();
        return this;
    }

    /**
     * Left clicks at absolute position localized to element after moving to the element
     * if necessary.
     * @param element the element to receive the click
     * @param coordinates the position on element to click
     * @return this instance
     */
    public ScActions clickAt(WebElement element, Point coordinates) {
        moveIfNecessaryTo(element, coordinates);
        actions.click();
        return this;
    }

    /**
     * Left double-clicks at element after moving to the element
     * if necessary.
     * @param element the element to receive the click
     * @return this instance
     */
    public ScActions doubleClick(WebElement element) {
        moveIfNecessaryTo(element);
        actions.doubleClick();
        return this;
    }

    /**
     * Left double-clicks at absolute position localized to element after moving to the element
     * if necessary.
     * @param element the element to receive the click
     * @param coordinates the position on element to click
     * @return this instance
     */
    public ScActions doubleClickAt(WebElement element, Point coordinates) {
        moveIfNecessaryTo(element, coordinates);
        actions.doubleClick();
        return this;
    }

    /**
     * Left mouse down at element after moving to the element
     * if necessary.
     * @param element the element to receive the click
     * @return this instance
     */
    public ScActions clickAndHold(WebElement element) {
        moveIfNecessaryTo(element);
        actions.clickAndHold();
        return this;
    }

    /**
     * Left mouse down at absolute position localized to element after moving to the element
     * if necessary.
     * @param element the element to receive the click
     * @param coordinates the position on element to mouse down
     * @return this instance
     */
    public ScActions clickAndHoldAt(WebElement element, Point coordinates) {
        moveIfNecessaryTo(element, coordinates);
        actions.clickAndHold();
        return this;
    }

    /**
     * Left mouse up at element after moving to the element
     * if necessary.
     * @param element the element to receive the click
     * @return this instance
     */
    public ScActions release(WebElement element) {
        moveIfNecessaryTo(element);
        actions.release();
        return this;
    }

    /**
     * Left mouse up at absolute position localized to element after moving to the element
     * if necessary.
     * @param element the element to receive the click
     * @param coordinates the position on element to mouse up
     * @return this instance
     */
    public ScActions releaseAt(WebElement element, Point coordinates) {
        moveIfNecessaryTo(element, coordinates);
        actions.release();
        return this;
    }

    /**
     * Left mouse up at relative position from current
     * @param xOffset relative horizontal position from current
     * @param yOffset relative vertical position from current
     * @return this instance
     */
    public ScActions releaseAt(int xOffset, int yOffset) {
        actions.moveByOffset(xOffset, yOffset);
        if (!isLegacy) {
            int maxOffset = Math.max(Math.abs(xOffset), Math.abs(yOffset));
            actions.pause(Duration.ofMillis(200).plusMillis(maxOffset));
        }
        actions.release();
        return this;
    }

    /**
     * Right click at absolute position localized to element after moving to the element
     * if necessary.
     * @param element the element
     * @param coordinates the position on element to right click
     * @return this instance
     */
    public ScActions contextClickAt(WebElement element, Point coordinates) {
        moveIfNecessaryTo(element, coordinates);
        actions.contextClick();
        return this;
    }

    /**
     * Move to the center of element
     * @param element the element to receive the click
     * @return this instance
     */
    public ScActions moveToElement(WebElement element) {
        moveIfNecessaryTo(element);
        return this;
    }

    /**
     * Moves to absolute position localized to element.
     * @param element the element
     * @param coordinates the position on element to move to
     * @return this instance
     */
    public ScActions moveToElement(WebElement element, Point coordinates) {
        moveIfNecessaryTo(element, coordinates);
        return this;
    }

    /**
     * Drag and drop source by a relative offset.
     * @param source the source element
     * @param xOffset the horizontal offset
     * @param yOffset the vertical offset
     * @return this instance
     */
    public ScActions dragAndDropBy(WebElement source, int xOffset, int yOffset) {
        moveIfNecessaryTo(source);
        actions.dragAndDropBy(source, xOffset, yOffset);
        return this;
    }

    /**
     * Drag and drop relative offset with initial click at a specified location
     * 
     * @param source the source element
     * @param coordinates the coordinate within the source element
     * @param xOffset the horizontal offset
     * @param yOffset the vertical offset
     * @return this instance
     */
    public ScActions dragAndDropBy(WebElement source, Point coordinates, int xOffset, int yOffset) {
        final WebElement rootClip = (WebElement)js.executeScript(""
                + "var canvas = isc.AutoTest.locateCanvasFromDOMElement(arguments[0]);"
                + "if (canvas) canvas = canvas.getTopLevelCanvas(); "
                + "return canvas ? canvas.getClipHandle() : null",
            new Object[] {source});
        if (rootClip != null) {
            source = rootClip;
        }
        clickAndHoldAt(source, coordinates);
        releaseAt(xOffset, yOffset);
        return this;
    }

    
    /** Performs the accumulated actions. */
    public void perform() {
        actions.perform();
    }

    /**
     * use {@link ScActions#clickAt(WebElement, Point)} for more clarity.
     * @param element the element
     * @param coordinates the coordinates
     * @return the action object
     * @see ScActions#clickAt
     */
    @Deprecated
    public ScActions click(WebElement element, Point coordinates) {
        return clickAt(element, coordinates);
    }

    /**
     * use {@link ScActions#doubleClickAt(WebElement, Point)}  for more clarity.
     * @param element the element
     * @param coordinates the coordinates
     * @return the action object
     * @see ScActions#doubleClickAt
     */
    @Deprecated
    public ScActions doubleClick(WebElement element, Point coordinates) {
        return doubleClickAt(element, coordinates);
    }

    /**
     * use {@link ScActions#clickAndHoldAt(WebElement, Point)}  for more clarity.
     * @param element the element
     * @param coordinates the coordinates
     * @return the action object
     * @see ScActions#clickAndHoldAt
     */
    @Deprecated
    public ScActions clickAndHold(WebElement element, Point coordinates) {
        return clickAndHoldAt(element, coordinates);
    }

    /**
     * use {@link ScActions#releaseAt(WebElement, Point)} for more clarity.
     * @param element the element
     * @param coordinates the coordinates
     * @return the action object
     * @see ScActions#releaseAt(WebElement, Point)
     */
    @Deprecated
    public ScActions release(WebElement element, Point coordinates) {
        return releaseAt(element, coordinates);
    }

    /**
     * use {@link ScActions#contextClickAt(WebElement, Point)} for more clarity.
     * @param element the element
     * @param coordinates the coordinates
     * @return the action object
     * @see ScActions#contextClickAt(WebElement, Point)
     */
    @Deprecated
    public ScActions contextClick(WebElement element, Point coordinates) {
        return contextClickAt(element, coordinates);
    }

    /**
     * use {@link ScActions#moveToElement(WebElement)} for more clarity.
     * @param element the element
     * @return the action object
     * @see ScActions#moveToElement(WebElement)
     */
    @Deprecated
    public ScActions mouseMove(WebElement element) {
        return moveToElement(element);
    }

    @Deprecated
    public ScActions dragAndDrop(WebElement source, WebElement target) {
        moveIfNecessaryTo(source);
        Dimension size = target.getSize();
        actions.clickAndHold(source);
        Point leftTop = target.getLocation();
        moveIfNecessaryTo(target, new Point(leftTop.x + size.width - 1, leftTop.y + size.height - 1));
        actions.release();
        return this;
    }

    /**
     * 
     * @param webElement element to drag the edge of
     * @param deltaX horizontal offset from element left to grab the edge
     * @param deltaY vertical offset from element top to grab the edge
     * @param xOffset horizontal offset from final edge position  (i.e. this may be 
     *                an increase ('+') or a decrease ('-')).
     * @param yOffset vertical offset from final edge position
     * @return the action object
     */
    @Deprecated
    public ScActions dragEdgeAndDropBy(WebElement webElement, int deltaX, int deltaY, int xOffset, int yOffset) {
        moveIfNecessaryTo(webElement);
        //get to the edge
        actions.moveToElement(webElement, deltaX, deltaY);
        actions.clickAndHold();
        actions.moveByOffset(xOffset, yOffset);
        actions.release();
        return this;
    }
}
