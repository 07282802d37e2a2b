/*
 * Each constructor builds a Selenium ChromeDriver from its arguments and passes it to the
 * SmartClientWebDriver superclass constructor, so the superclass operations run against that
 * Chrome session. Constructors given only options or only capabilities fill in
 * ChromeDriverService.createDefaultService(), and the service-only one fills in an empty
 * ChromeOptions.
 */
package com.belvenix.webdriver;

import org.openqa.selenium.Capabilities;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

public class SmartClientChromeDriver extends SmartClientWebDriver {

  /**
   * @see org.openqa.selenium.chrome.ChromeDriver#ChromeDriver()
   */
  public SmartClientChromeDriver() {
    super(new ChromeDriver());
  }

  /**
   * @see org.openqa.selenium.chrome.ChromeDriver#ChromeDriver(ChromeDriverService, ChromeOptions)
   */
  public SmartClientChromeDriver(ChromeDriverService service, ChromeOptions options) {
    super(new ChromeDriver(service, options));
  }

  /**
   * @see org.openqa.selenium.chrome.ChromeDriver#ChromeDriver(ChromeDriverService)
   */
  public SmartClientChromeDriver(ChromeDriverService service) {
    // Chains to the service-and-options constructor, so Chrome starts with no options set.
    this(service, new ChromeOptions());
  }

  /**
   * @see org.openqa.selenium.chrome.ChromeDriver#ChromeDriver(Capabilities)
   * @deprecated Replaced by the options object.
   */
  @Deprecated
  public SmartClientChromeDriver(Capabilities capabilities) {
    // The static type Capabilities makes this call resolve to the deprecated
    // service-and-capabilities constructor below, not the options one.
    this(ChromeDriverService.createDefaultService(), capabilities);
  }

  /**
   * @see org.openqa.selenium.chrome.ChromeDriver#ChromeDriver(ChromeOptions)
   */
  public SmartClientChromeDriver(ChromeOptions options) {
    this(ChromeDriverService.createDefaultService(), options);
  }

  /**
   * @see org.openqa.selenium.chrome.ChromeDriver#ChromeDriver(ChromeDriverService, Capabilities)
   * @deprecated Replaced by the options object.
   */
  @Deprecated
  public SmartClientChromeDriver(ChromeDriverService service, Capabilities capabilities) {
    super(new ChromeDriver(service, capabilities));
  }

}
