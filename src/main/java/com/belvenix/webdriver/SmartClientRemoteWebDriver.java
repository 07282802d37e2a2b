package com.belvenix.webdriver;

import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Adds custom SmartClient operations to Selenium's {@link org.openqa.selenium.remote.RemoteWebDriver}
 * by wrapping a given {@link org.openqa.selenium.remote.RemoteWebDriver}.
 */
public class SmartClientRemoteWebDriver extends SmartClientWebDriver {

  /**
   * The given driver is wrapped as is; no capabilities are added.
   */
  public SmartClientRemoteWebDriver(RemoteWebDriver driver) {
    super(driver);
  }

}
