/*
 * Wraps a newly launched Edge browser session in SmartClientWebDriver, with one constructor for
 * each EdgeDriver overload, so callers may supply options, a driver service, both, or neither.
 */
package com.belvenix.webdriver;

import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.edge.EdgeDriverService;
import org.openqa.selenium.edge.EdgeOptions;

@SuppressWarnings("unused")
public class SmartClientEdgeDriver extends SmartClientWebDriver {

    public SmartClientEdgeDriver() {
        super(new EdgeDriver());
    }

    public SmartClientEdgeDriver(EdgeOptions options) {
        super(new EdgeDriver(options));
    }

    public SmartClientEdgeDriver(EdgeDriverService service) {
        super(new EdgeDriver(service));
    }

    /**
     * The service governs the separate driver process Selenium talks to, while the options
     * configure the browser it starts.
     */
    public SmartClientEdgeDriver(EdgeDriverService service, EdgeOptions options) {
        super(new EdgeDriver(service, options));
    }

}
