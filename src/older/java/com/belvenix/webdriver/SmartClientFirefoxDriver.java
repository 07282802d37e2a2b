package com.belvenix.webdriver;

import org.openqa.selenium.Capabilities;
import org.openqa.selenium.firefox.FirefoxBinary;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * A subclass of {@link org.openqa.selenium.firefox.FirefoxDriver} with a {@link SmartClient} implementation of the
 * {@link org.openqa.selenium.WebDriver} interface
 */
public class SmartClientFirefoxDriver extends SmartClientWebDriver {

    /**
     * One profile is shared by every driver built without an explicit profile. Changes made to it
     * affect all of them.
     */
    private static FirefoxProfile defaultProfile = new FirefoxProfile();
    
    private static FirefoxProfile augmentProfile(FirefoxProfile profile) {
        // Mutates the given profile in place and returns the same instance.
        profile.setEnableNativeEvents(true);
        return profile;
    }
    
    private static Capabilities augmentCapabilities(Capabilities desiredCapabilities) {
        // The capabilities must be a DesiredCapabilities, or the cast throws. The caller's object
        // is modified and returned unchanged in identity.
        ((DesiredCapabilities) desiredCapabilities).setCapability("nativeEvents", true);
        return desiredCapabilities;
    }
    
    /**
     * See {@link org.openqa.selenium.firefox.FirefoxDriver} for more information.
     */
    public SmartClientFirefoxDriver() {
        // Goes through augmentProfile, so the shared default profile gets native events turned on.
        this(defaultProfile);
    }

    /**
     * See {@link org.openqa.selenium.firefox.FirefoxDriver} for more information.
     * @param capabilities
     */
    public SmartClientFirefoxDriver(Capabilities capabilities) {
        // This is the constructor the Selenese parser finds reflectively when driver properties
        // are given.
        super(new FirefoxDriver(augmentCapabilities(capabilities)));
    }

    /**
     * See {@link org.openqa.selenium.firefox.FirefoxDriver} for more information.
     * @param profile
     */
    public SmartClientFirefoxDriver(FirefoxProfile profile) {
        super(new FirefoxDriver(augmentProfile(profile)));
    }

    /**
     * See {@link org.openqa.selenium.firefox.FirefoxDriver} for more information.
     * @param binary
     */
    public SmartClientFirefoxDriver(FirefoxBinary binary) {
        super(new FirefoxDriver(binary, augmentProfile(defaultProfile)));
    }

    /**
     * See {@link org.openqa.selenium.firefox.FirefoxDriver} for more information.
     * @param binary
     * @param profile
     */
    public SmartClientFirefoxDriver(FirefoxBinary binary, FirefoxProfile profile) {
        super(new FirefoxDriver(binary, augmentProfile(profile)));
    }

}
