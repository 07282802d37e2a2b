package com.belvenix.webdriver;

/**
 * Holds the options for a test.
 */
public class SeleneseTestOptions {

  /**
   * Null means no timeout. Once setTimeout is called, it can't go back to null.
   */
  private Integer timeout;
  private boolean maximize;
  private String showcase;
  private String mappedId;
  private boolean saveMessages;
  private String serverLogMode;
  private boolean advancedVars;

  public SeleneseTestOptions() {
    super();
  }

  /**
   * @return A timeout in seconds or <code>null</code> if no timeout was specified.
   */
  public Integer getTimeout() {
    // While this is null, the parser's timedOut is always false.
    return timeout;
  }
  /**
   * @param timeout The timeout length in seconds.
   */
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  /**
   * @return Should the browser window be maximized (defaults to <code>false</code>)?
   */
  public boolean getMaximize() {
    return maximize;
  }
  /**
   * @param maximize Maximize the browser window?
   */
  public void setMaximize(boolean maximize) {
    this.maximize = maximize;
  }

  /**
   * @return The path relative to the {@link SmartClientWebDriver#getBaseUrl() base URL}
   * which hosts a SmartClient application.
   */
  public String getShowcase() {
    return showcase;
  }
  /**
   * Set the showcase path.
   * @param path The path relative to the {@link SmartClientWebDriver#getBaseUrl() base URL}
   * which hosts a SmartClient application.
   */
  public void setShowcase(String path) {
    this.showcase = path;
  }

  /**
   * @return The ID to use on the client machine to map against the tests target IDs (defaults to <code>null</code>).
   * If <code>null</code>, that mapping isn't done (but is a common use case).
   */
  public String getMappedId() {
    return mappedId;
  }
  /**
   * Set the mapped ID for use in testing/debugging.
   * @param mappedId The mapped ID.
   */
  public void setMappedId(String mappedId) {
    this.mappedId = mappedId;
  }

  /**
   * @return Save the per-test messages, typically from the <code>window.isc.logWarn()</code> calls and
   * any JavaScript errors, for later output?
   */
  public boolean getSaveMessages() {
    // When true and a driver exists, getResult prints the client logs to System.err after the
    // test.
    return saveMessages;
  }
  /**
   * Set whether the messages from client should be logged to <code>System.err</code> at the end of the test.
   * @param saveMessages Save the messages?
   */
  public void setSaveMessages(boolean saveMessages) {
    this.saveMessages = saveMessages;
  }

  /**
   * @return The logging mode for the SmartClient Server messages. <code>null</code> means they will be logged
   * to the server and not captured by Selenium.
   */
  public String getServerLogMode() {
    // A non-null value is passed to the driver when the parser is created. It also makes getResult
    // print the server logs.
    return serverLogMode;
  }
  /**
   * Set the logging mode for the SmartClient Server messages. If not <code>null</code>
   * (which is the default), then each SmartClient server fetch will cause a log message
   * with that value to be written to the server log.
   * 
   * @param logMsgToPost What to add to the standard server messages.
   */
  public void setServerLogMode(String logMsgToPost) {
    this.serverLogMode = logMsgToPost;
  }

  /**
   * @return Add the JavaScript environment to the scope of the variable replacement regex?
   * This could cause may things to break (which is why <code>false</code> is default).
   */
  public boolean getAdvancedVars() {
    // When true, the parser ignores its jsOps flag, so only ${name} references are substituted.
    return advancedVars;
  }
  /**
   * Add the JavaScript environment to the scope of the variable replacement regex?
   * @param advancedVars This could cause may things to break (which is why <code>false</code> is default).
   */
  public void setAdvancedVars(boolean advancedVars) {
    this.advancedVars = advancedVars;
  }
}
