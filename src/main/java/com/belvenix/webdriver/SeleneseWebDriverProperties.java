package com.belvenix.webdriver;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Load a WebDriver properties file. 
 * Simplifies {@link DesiredCapabilities} generation.
 */
public class SeleneseWebDriverProperties extends Properties {

  private static final String LEGACY_MODE = "legacyMode";

  private static final String[] WEBDRIVER_ENVIRONMENT_VARS = {
    "webdriver.gecko.driver",
    "webdriver.chrome.driver",
    "webdriver.edge.driver",
    "webdriver.ie.driver"
  };

  /**
   * Null only when built from a properties file. getConfiguredCapabilities then builds
   * capabilities from the loaded properties.
   */
  private DesiredCapabilities explicitCapabilities;

  public SeleneseWebDriverProperties(DesiredCapabilities capabilities) {
    if (capabilities == null) capabilities = new DesiredCapabilities();
    this.explicitCapabilities = capabilities;
  }

  /**
   * Load properties from a <code>*.properties</code> file. Any
   * WebDriver environment variables will be applied.
   * @param propsFile The properties file name.
   * @throws IOException If the file can't opened/read/parsed.
   */
  public SeleneseWebDriverProperties(String propsFile) throws IOException {
    try (FileInputStream in = new FileInputStream(propsFile)) {
      load(in);
    }
    // Values are converted before driver paths are moved out, so those paths must stay plain
    // strings.
    canonicalize();
    applyEnvVars();
  }

  /**
   * If any property happens to be set which is a name of environment
   * variable specific to WebDriver and is intended to indicate location
   * of the corresponding driver, then it is set as JVM system property
   * and removed from the properties collection.
   */
  private void applyEnvVars() {
    for (String key : WEBDRIVER_ENVIRONMENT_VARS) {
      if (containsKey(key)) {
        // The path becomes a JVM system property, where the driver classes look for it. It is
        // removed so it isn't passed on as a capability.
        System.setProperty(key, (String) get(key));
        remove(key);
      }
    }
  }

  /**
   * Convert string values which are numbers or booleans to their Java
   * object equivalents.
   */
  private void canonicalize() {
    // Only values of existing keys are replaced, so iterating keySet while calling put is allowed.
    // true/false match case-insensitively, and other strings stay unchanged.
    for (Object key : keySet()) {
      String stringVal = (String) get(key);
      if ("true".equalsIgnoreCase(stringVal)) {
        put(key, Boolean.TRUE);
      }
      else if ("false".equalsIgnoreCase(stringVal)) {
        put(key, Boolean.FALSE);
      }
      else if (Operation.isInteger(stringVal)) {
        put(key, Integer.parseInt(stringVal));
      }
      else if (Operation.isLong(stringVal)) {
        put(key, Long.parseLong(stringVal));
      }
    }
  }

  /**
   * Get the available {@link DesiredCapabilities} based on what was the 
   * result of the previous call. Available and uninitialized properties of 
   * {@link FirefoxDriver} are NOT included.
   * @return Valid capabilities.
   */
  public DesiredCapabilities getConfiguredCapabilities() {
    return (explicitCapabilities != null)
         ? explicitCapabilities
         : new DesiredCapabilities((Map) this);
  }

  /**
   * Adds the {@link DesiredCapabilities} based on what was the result of the 
   * previous call despite the value of the property {@code legacyMode}, 
   * which is used to configure {@link FirefoxOptions} itself.
   * @param options Instance of Firefox options to be updated with settings.
   */
  public FirefoxOptions addToOptions(FirefoxOptions options) {
    if (containsKey(LEGACY_MODE)) {
      // The cast needs a Boolean, so the file value must be true or false. The key is removed so
      // it isn't copied into the capabilities, and a second call won't apply it again.
      options.setLegacy((Boolean) get(LEGACY_MODE));
      remove(LEGACY_MODE);
    }
    return options.addCapabilities(getConfiguredCapabilities());
  }

}
