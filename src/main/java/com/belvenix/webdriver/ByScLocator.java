package com.belvenix.webdriver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.Point;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebElement;

/**
 * Resolves SmartClient locator strings by calling isc.AutoTest in the page, so the search context
 * must also be a JavascriptExecutor.
 */
public class ByScLocator extends By {

	private static final int WAIT_TIMEOUT_MILLIS = 5000;
	private static final int WAIT_QUANTUM_MILLIS = 200;

	/**
	 * The && chain yields a falsy value instead of throwing while isc or AutoTest is not yet
	 * loaded in the page.
	 */
	public final static String AUTOTEST_LOADED = "window.isc && isc.AutoTest && isc.AutoTest.methodsApplied";
	public final static String GET_ELEMENT = AUTOTEST_LOADED + "&& isc.AutoTest.getElement";
	public final static String GET_PAGE_COORDS = AUTOTEST_LOADED + "&& isc.AutoTest.getPageCoords";

	private final String scLocator;
	/**
	 * Read only by the constructor, so a new default applies to locators created afterwards, not
	 * to existing ones.
	 */
	private static Duration defaultTimeout = Duration.ofMillis(WAIT_TIMEOUT_MILLIS);
	private Duration timeout;

	ByScLocator(String scLocator) {
		// Normalize quotes to single quotes
		this.scLocator = scLocator.replaceAll("\\\"", "'").replaceAll("\\'", "'").trim();
		timeout = defaultTimeout;
	}

	public static void setDefaultWaitTimeout(int timeoutInSeconds) {
		if(timeoutInSeconds > 0) {
			defaultTimeout = Duration.ofSeconds(timeoutInSeconds);
		} else {
			throw new IllegalArgumentException("The default timeout must be positive");
		}
	}

	public void setWaitTimeout(int timeoutInSeconds) {
		if(timeoutInSeconds > 0) {
			timeout = Duration.ofSeconds(timeoutInSeconds);
		} else {
			throw new IllegalArgumentException("The default timeout must be positive");
		}
	}

	/**
	 * A single attempt with no waiting; the list holds at most one element.
	 */
	public List<WebElement> findElements(SearchContext context) {
		JavascriptExecutor js = (JavascriptExecutor)context;
		ArrayList<WebElement> list = new ArrayList<WebElement>();

		Object el = js.executeScript("return " + GET_ELEMENT + "(\"" + scLocator + "\")");
		if (el != null) {
			list.add((WebElement)el);
		}
		return list;
	}

	public WebElement findElement(SearchContext context) {
		JavascriptExecutor js = (JavascriptExecutor)context;
		// With the 5-second default, 5000 / 200 = 25, so ticks 0 to 25 give 26 attempts and about
		// 5.2 seconds of sleeping before giving up.
		long maximumTicks = timeout.toMillis() / WAIT_QUANTUM_MILLIS;
		try {
			for (int tick = 0; tick <= maximumTicks; tick++) {
				Object el = js.executeScript("return " + GET_ELEMENT + "(\"" + scLocator + "\")");
				if (el != null) {
					return (WebElement)el;
				}
				Thread.sleep(WAIT_QUANTUM_MILLIS);
			}
		} catch (InterruptedException e) {
        	// Any failure is logged and then ends as the NoSuchElementException below; an
        	// interruption also keeps the thread's interrupt status for the caller.
        	System.err.println("ByScLocator.findElement interrupted:" + e);
        	Thread.currentThread().interrupt();
        } catch (Exception e) {
        	System.err.println("ByScLocator.findElement failed: " + e);
        }

		throw new NoSuchElementException(scLocator);
	}

    public Point findElementCoordinates(JavascriptExecutor js) {
		// Here the locator goes in as a script argument, so it needs no quoting; null comes back
		// unless exactly two coordinates are returned.
		String command = GET_PAGE_COORDS + "(arguments[0])";
		@SuppressWarnings("unchecked")
		List<Number> coords = (List<Number>)js.executeScript("return " + command, scLocator);
		if(coords != null && coords.size() == 2) {
			Number x = coords.get(0), y = coords.get(1);
			// coordinates may come back as Double or Long
			Long xCoord = x instanceof Double ? Math.round((Double)x) : (Long)x;
			Long yCoord = y instanceof Double ? Math.round((Double)y) : (Long)y;
			return new Point(xCoord.intValue(), yCoord.intValue());
		}
		return null;
	}

	public String toJavaString() {
        return "ByScLocator.scLocator(\"" + scLocator.replace("\"", "\\\"") + "\")";
    }

    public String toString() {
        return "By.scLocator: " + scLocator;
    }

    public String getLocatorString() {
        return scLocator.replace("\\", "");
    }

    public static By scLocator(String scLocator) {
        if (scLocator == null) {
            throw new IllegalArgumentException("Cannot find elements with a null scLocator attribute.");
        }
        return new ByScLocator(scLocator);
    }

    /**
     * Returns the base locator of the current scLocator,
     * that is, everything up to the last / character.
     */
    String getBaseLocator() {
    	// Requires at least one '/': otherwise lastIndexOf gives -1 and substring throws
    	// StringIndexOutOfBoundsException.
    	return this.scLocator.substring(0, this.scLocator.lastIndexOf('/'));
    }

    /**
     * Returns the part locator of the current scLocator,
     * that is, everything after the last / character.
     */
    private String getPartLocator() {
    	if(this.scLocator == null || !this.scLocator.contains("/")) {
    		return "";
    	}
    	return this.scLocator.substring(this.scLocator.lastIndexOf('/') + 1);
    }

    /**
     * Returns whether the part locator names an edge or corner, such as edge[R] or edge[TL].
     */
    boolean isEdgeLocator() {
    	return getPartLocator().matches("edge\\[(T|B|L|R|TL|TR|BL|BR)\\]");
    }

    /**
     * Returns the horizontal offset from the element's left to the middle of the edge margin,
     * or to the middle of the element for a top or bottom edge.
     */
    int getEdgeOffsetX(long width, long margin) {
    	String side = getPartLocator();
    	if (side.endsWith("L]")) return (int) (margin / 2);
    	if (side.endsWith("R]")) return (int) (width - margin / 2);
    	return (int) (width / 2);
    }

    /**
     * Returns the vertical offset from the element's top to the middle of the edge margin,
     * or to the middle of the element for a left or right edge.
     */
    int getEdgeOffsetY(long height, long margin) {
    	String side = getPartLocator();
    	if (side.startsWith("edge[T")) return (int) (margin / 2);
    	if (side.startsWith("edge[B")) return (int) (height - margin / 2);
    	return (int) (height / 2);
    }
}
