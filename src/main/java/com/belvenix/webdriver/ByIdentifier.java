/*
 * Finds elements whose id or name equals one identifier string, built from By.id and By.name
 * locators. A single lookup returns the id match if there is one and otherwise the name match. A
 * multi-element search returns every id match followed by every name match.
 */
package com.belvenix.webdriver;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebElement;

public class ByIdentifier extends By {
	private String identifier;
	private ById byId;
	private ByName byName;

    private ByIdentifier(String identifier) {
        this.identifier = identifier;
        byId = (ById)By.id(identifier);
        byName = (ByName)By.name(identifier);
    }

    public static ByIdentifier identifier(String identifier) {
        return new ByIdentifier(identifier);
    }

    public List<WebElement> findElements(SearchContext context) {
        List<WebElement> els = byId.findElements(context);
        // Duplicates are not removed, so an element whose id and name both equal the identifier
        // appears twice.
        els.addAll(byName.findElements(context));
        return els;
    }

    public WebElement findElement(SearchContext context) {
    	WebElement el;
    	try {
    		el = byId.findElement(context);
    	} catch (NoSuchElementException e) {
    		// no match by id; fall back to name
    		el = null;
    	}
    	// A missing id match leaves el null here, so the name lookup decides, and it throws if
    	// nothing matches by name either.
    	if(el != null) return el;

    	return byName.findElement(context);
    }

    public String toString() {
        return "ByIdentifier: " + identifier;
    }

}
