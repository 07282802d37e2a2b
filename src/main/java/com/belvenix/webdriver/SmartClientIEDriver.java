/*
 * Wraps Internet Explorer for SmartClientWebDriver. Each constructor builds an
 * InternetExplorerDriver from exactly the arguments it receives and passes it to the superclass
 * constructor. No service, options or capabilities are filled in here, so whatever the chosen
 * InternetExplorerDriver constructor does for missing pieces applies.
 */
package com.belvenix.webdriver;

import org.openqa.selenium.Capabilities;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.ie.InternetExplorerDriverService;
import org.openqa.selenium.ie.InternetExplorerOptions;

public class SmartClientIEDriver extends SmartClientWebDriver {

  /**
   * @see org.openqa.selenium.ie.InternetExplorerDriver#InternetExplorerDriver()
   */
  public SmartClientIEDriver() {
    // Leaves the choice of service and options entirely to InternetExplorerDriver.
    super(new InternetExplorerDriver());
  }

  /**
   * @see org.openqa.selenium.ie.InternetExplorerDriver#InternetExplorerDriver(int)
   * @deprecated Replaced by the options object.
   */
  @Deprecated
  public SmartClientIEDriver(int port) {
    // Only the port is fixed; everything else comes from InternetExplorerDriver itself.
    super(new InternetExplorerDriver(port));
  }

  /**
   * @see org.openqa.selenium.ie.InternetExplorerDriver#InternetExplorerDriver(InternetExplorerOptions)
   */
  public SmartClientIEDriver(InternetExplorerOptions options) {
    super(new InternetExplorerDriver(options));
  }

  /**
   * @see org.openqa.selenium.ie.InternetExplorerDriver#InternetExplorerDriver(InternetExplorerDriverService)
   */
  public SmartClientIEDriver(InternetExplorerDriverService service) {
    super(new InternetExplorerDriver(service));
  }

  /**
   * @see org.openqa.selenium.ie.InternetExplorerDriver#InternetExplorerDriver(InternetExplorerDriverService, InternetExplorerOptions)
   */
  public SmartClientIEDriver(InternetExplorerDriverService service, InternetExplorerOptions options) {
    // Both a service and options are given. Each other non-deprecated constructor supplies one of
    // the two or neither.
    super(new InternetExplorerDriver(service, options));
  }

  /**
   * @see org.openqa.selenium.ie.InternetExplorerDriver#InternetExplorerDriver(Capabilities)
   * @deprecated Replaced by the options object.
   */
  @Deprecated
  public SmartClientIEDriver(Capabilities capabilities) {
    // Capabilities go straight through, without being turned into InternetExplorerOptions first.
    super(new InternetExplorerDriver(capabilities));
  }

  /**
   * @see org.openqa.selenium.ie.InternetExplorerDriver#InternetExplorerDriver(InternetExplorerDriverService, Capabilities)
   * @deprecated Replaced by the options object.
   */
  @Deprecated
  public SmartClientIEDriver(InternetExplorerDriverService service, Capabilities capabilities) {
    super(new InternetExplorerDriver(service, capabilities));
  }

  /**
   * @see org.openqa.selenium.ie.InternetExplorerDriver#InternetExplorerDriver(InternetExplorerDriverService, Capabilities, int)
   * @deprecated Replaced by the options object.
   */
  @Deprecated
  public SmartClientIEDriver(InternetExplorerDriverService service, Capabilities capabilities, int port) {
    // Widest deprecated form, fixing service, capabilities and port together in one call.
    super(new InternetExplorerDriver(service, capabilities, port));
  }

}
