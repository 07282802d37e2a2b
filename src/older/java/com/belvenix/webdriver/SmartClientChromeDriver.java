package com.belvenix.webdriver;

import org.openqa.selenium.Capabilities;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

/**
 * A subclass of {@link org.openqa.selenium.chrome.ChromeDriver} with a {@link SmartClient} implementation of the
 * {@link org.openqa.selenium.WebDriver} interface
 */
public class SmartClientChromeDriver extends SmartClientWebDriver{

    /**
     * Uses ChromeDriver's own defaults.
     */
    public SmartClientChromeDriver() {
        super(new ChromeDriver());
    }

    /**
     * Full constructor. See {@link org.openqa.selenium.chrome.ChromeDriver} for more information.
     *
     * @param chromeDriverService driver service to use to control the browser.
     * @param capabilities       capabilities to customize the Chrome browser.
     */
    public SmartClientChromeDriver(ChromeDriverService chromeDriverService,ChromeOptions capabilities) {
        super(new ChromeDriver(chromeDriverService, capabilities));
    }

    /**
     * Full constructor. See {@link org.openqa.selenium.chrome.ChromeDriver} for more information.
     *
     * @param chromeDriverService driver service to use to control the browser.
     */
    public SmartClientChromeDriver(ChromeDriverService chromeDriverService) {
        // Supplies an empty ChromeOptions so the service-plus-options constructor does the work.
        this(chromeDriverService, new ChromeOptions());
    }

    /**
     * Constructor. See {@link org.openqa.selenium.chrome.ChromeDriver} for more information.
     *
     * @param capabilities capabilities to automatically customize the service with.
     */
    public SmartClientChromeDriver(Capabilities capabilities) {
        // This is the constructor the Selenese parser finds reflectively when driver properties
        // are given. Each call creates a new default driver service.
        this(ChromeDriverService.createDefaultService(), capabilities);
    }

    /**
     * Constructor. See {@link org.openqa.selenium.chrome.ChromeDriver} for more information.
     *
     * @param capabilities capabilities to automatically customize the service with.
     */
    public SmartClientChromeDriver(ChromeOptions capabilities) {
        this(ChromeDriverService.createDefaultService(), capabilities);
    }

    /**
     * Constructor. See {@link org.openqa.selenium.chrome.ChromeDriver} for more information.
     *
     * @param chromeDriverService driver service to use to control the browser.
     * @param capabilities capabilities to automatically customize the service with.
     */
    public SmartClientChromeDriver(ChromeDriverService chromeDriverService,Capabilities capabilities) {
        // Shared target of the Capabilities-based constructors above.
        super(new ChromeDriver(chromeDriverService, capabilities));
    }
}
