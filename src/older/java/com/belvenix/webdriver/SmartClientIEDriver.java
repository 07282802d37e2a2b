package com.belvenix.webdriver;

import org.openqa.selenium.Capabilities;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.ie.InternetExplorerDriverService;
import org.openqa.selenium.server.browserlaunchers.WindowsProxyManager;

/**
 * A subclass of {@link org.openqa.selenium.ie.InternetExplorerDriver} with a {@link SmartClient} implementation of the
 * {@link org.openqa.selenium.WebDriver} interface
 */
public class SmartClientIEDriver extends SmartClientWebDriver {

    /**
     * Construct a driver with the default settings.
     * 
     * See {@link org.openqa.selenium.ie.InternetExplorerDriver} for more information.
     */
    public SmartClientIEDriver() {
        super(new InternetExplorerDriver());
    }

    /**
     * See {@link org.openqa.selenium.ie.InternetExplorerDriver} for more information.
     * @param capabilities
     */
    public SmartClientIEDriver(Capabilities capabilities) {
        // This is the constructor the Selenese parser finds reflectively when driver properties
        // are given.
        super(new InternetExplorerDriver(capabilities));
    }

    /**
     * See {@link org.openqa.selenium.ie.InternetExplorerDriver} for more information.
     * @param port
     */
    public SmartClientIEDriver(int port) {
        // Connects on the given port, using the driver's defaults otherwise.
        super(new InternetExplorerDriver(port));
    }
    
    /**
     * See {@link org.openqa.selenium.ie.InternetExplorerDriver} for more information.
     * @param service
     */
    public SmartClientIEDriver(InternetExplorerDriverService service) {
        super(new InternetExplorerDriver(service));
    }
    
    /**
     * See {@link org.openqa.selenium.ie.InternetExplorerDriver} for more information.
     * @param service
     * @param capabilities
     */
    public SmartClientIEDriver(InternetExplorerDriverService service, Capabilities capabilities) {
        super(new InternetExplorerDriver(service, capabilities));
    }
    
    /**
     * See {@link org.openqa.selenium.ie.InternetExplorerDriver} for more information.
     * @param service
     * @param capabilities
     * @param port
     */
    public SmartClientIEDriver(InternetExplorerDriverService service, Capabilities capabilities, int port) {
        super(new InternetExplorerDriver(service, capabilities, port));
    }

    /**
     * Same as SmartClientIEDriver(InternetExplorerDriverService service, Capabilities capabilities, int port);
     * the proxy manager is ignored.
     *
     * @param manager
     * @param service
     * @param capabilities
     * @param port
     */
    public SmartClientIEDriver(WindowsProxyManager manager, InternetExplorerDriverService service,
        Capabilities capabilities, int port) {
        // Builds exactly as the service, capabilities and port constructor does.
        super(new InternetExplorerDriver(service, capabilities, port));
        // The proxy manager is only reported, never applied to the driver.
        System.err.println("Ignoring WindowsProxyManager " + manager);
    }
}
