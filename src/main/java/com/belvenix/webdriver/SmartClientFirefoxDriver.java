/*
 * Wraps a Selenium FirefoxDriver for SmartClientWebDriver. Every constructor ends in the
 * FirefoxOptions constructor. That constructor first lets augmentOptions fill in the options, then
 * records their legacy flag, and only then creates the FirefoxDriver and hands it to setDriver.
 * The deprecated constructors put their capabilities, profile or binary into fresh options through
 * augmentOptions.
 */
package com.belvenix.webdriver;

import org.openqa.selenium.Capabilities;
import org.openqa.selenium.firefox.FirefoxBinary;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.remote.DesiredCapabilities;

public class SmartClientFirefoxDriver extends SmartClientWebDriver {

  /**
   * Whether the new or legacy driver implementation is in use.
   */
  private boolean legacyMode;

  /**
   * Reports the legacy flag recorded from the options the driver was built with.
   */
  @Override
  protected boolean isLegacy() {
    return legacyMode;
  }

  private static FirefoxOptions augmentOptions(FirefoxOptions options, 
                                               Capabilities capabilities, 
                                               FirefoxProfile profile, 
                                               FirefoxBinary binary) {
    // With no options passed, fresh options with legacy mode on are used. So the no-argument and
    // all deprecated constructors, which pass null, get a legacy driver.
    if (options == null) options = new FirefoxOptions().setLegacy(true);
    if (profile != null) options.setProfile(profile);
    if (binary != null) options.setBinary(binary);
    return options.addCapabilities(augmentCapabilities(capabilities));
  }

  /**
   * Null becomes a new DesiredCapabilities. A non-null argument must itself be a
   * DesiredCapabilities, or the cast below throws ClassCastException. The caller's object is
   * changed in place to carry nativeEvents set to true.
   */
  private static Capabilities augmentCapabilities(Capabilities capabilities) {
    if (capabilities == null) capabilities = new DesiredCapabilities();
    ((DesiredCapabilities) capabilities).setCapability("nativeEvents", true);
    return capabilities;
  }

  /**
   * @see org.openqa.selenium.firefox.FirefoxDriver#FirefoxDriver()
   */
  public SmartClientFirefoxDriver() {
    // The cast picks the FirefoxOptions overload. A bare null would be ambiguous among the
    // single-argument constructors.
    this((FirefoxOptions) null);
  }

  /**
   * @see org.openqa.selenium.firefox.FirefoxDriver#FirefoxDriver(Capabilities)
   * @deprecated Replaced by the options object.
   */
  @Deprecated
  public SmartClientFirefoxDriver(Capabilities capabilities) {
    this(augmentOptions(null, capabilities, null, null));
  }

  /**
   * @see org.openqa.selenium.firefox.FirefoxDriver#FirefoxDriver(FirefoxProfile)
   * @deprecated Replaced by the options object.
   */
  @Deprecated
  public SmartClientFirefoxDriver(FirefoxProfile profile) {
    this(augmentOptions(null, null, profile, null));
  }

  /**
   * @see org.openqa.selenium.firefox.FirefoxDriver#FirefoxDriver(FirefoxBinary)
   * @deprecated Replaced by the options object.
   */
  @Deprecated
  public SmartClientFirefoxDriver(FirefoxBinary binary) {
    this(augmentOptions(null, null, null, binary));
  }

  /**
   * @see org.openqa.selenium.firefox.FirefoxDriver#FirefoxDriver(FirefoxBinary, FirefoxProfile)
   * @deprecated Replaced by the options object.
   */
  @Deprecated
  public SmartClientFirefoxDriver(FirefoxBinary binary, FirefoxProfile profile) {
    this(augmentOptions(null, null, profile, binary));
  }

  /**
   * @see org.openqa.selenium.firefox.FirefoxDriver#FirefoxDriver(FirefoxOptions)
   */
  public SmartClientFirefoxDriver(FirefoxOptions options) {
    options = augmentOptions(options, null, null, null);
    // Read after augmentOptions, so null options yield true here. Set before setDriver, so the
    // flag is already in place when the driver is attached.
    this.legacyMode = options.isLegacy();
    setDriver(new FirefoxDriver(options));
  }

  /**
   * @see org.openqa.selenium.firefox.FirefoxDriver#FirefoxDriver(FirefoxOptions)
   */
  public SmartClientFirefoxDriver(boolean legacy) {
    // Options are non-null here, so augmentOptions keeps the given legacy value, for example false
    // for the newer driver.
    this(new FirefoxOptions().setLegacy(legacy));
  }

}
