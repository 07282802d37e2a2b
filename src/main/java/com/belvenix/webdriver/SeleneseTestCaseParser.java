package com.belvenix.webdriver;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Tag;
import org.htmlparser.util.NodeList;
import org.htmlparser.visitors.NodeVisitor;
import org.openqa.selenium.TimeoutException;

/**
 * <p/>
 * Drive the parsing of an HTML test case file and handle the log output.
 */
class SeleneseTestCaseParser extends NodeVisitor {
  
  /**
   * Printed on its own line before the client log messages that getResult dumps to System.err.
   */
  private static final String DEVELOPER_MESSAGES_SEPARATOR = "ISC_DEVELOPER_MESSAGES: ";
  /**
   * Printed on its own line before the server log messages that getResult dumps to System.err.
   */
  private static final String SERVER_LOG_MESSAGES_SEPARATOR = "ISC_SERVER_LOG_MESSAGES: ";
  
  private SmartClientWebDriver driver;
  private boolean found = false;
  private boolean successful = true;

  private SeleneseTestOptions options;
  private PrintStream output;
  private boolean debug;
  private boolean close;
  private boolean abort;
  private long speed;
  private Date start;
  
  /**
   * Elapsed time counts from construction, not from the first row. False when there are no options
   * or no timeout. With a 30 second timeout it turns true once more than 30000 ms have passed.
   */
  public boolean timedOut() {
    if (options == null) return false;
    Integer seconds = options.getTimeout();
    if (seconds == null) return false;
    Date now = new Date();
    return now.getTime() - start.getTime() > seconds * 1000;
  }


  private Map<String, Object> varMap = new HashMap<String, Object>();
  
  /**
   * Updates scoped variable map and optionally updates the correspondent variable
   * in SmartClient via calls to {@link SmartClientWebDriver#storeVariable(String, Object)}.
   * 
   * @return The old value, or <code>null</code> if there was no old value.
   */
  protected Object storeVariable(String name, Object value, boolean updateSmartClient) {
    // The driver is updated before the local map. If that call throws, varMap keeps the old value.
    if (updateSmartClient) driver.storeVariable(name, value);
    return varMap.put(name, value);
  }


  /**
   * @param driver The WebDriver object with which to execute the tests, or <code>null</code> to use
   *               the one already on the page under test.
   * @param baseUrl The base URL to correspond to the one used in the test case, or <code>null</code>
   *                to use the <code>&lt;HEAD&gt;</code> element in the test case file.
   * @param output Where to write the transformed test case (in Java), or <code>null</code>
   *               for no output.
   * @param debug Are we in debug mode? If so Selenium would pause after each step. Which is very useful for debugging.
   * @param options Options for the test. 
   * @param close Should the WebDrivers be closed after the execution of the test is finished?
   */
  public SeleneseTestCaseParser(SmartClientWebDriver driver, String baseUrl, PrintStream output,
                                boolean debug, SeleneseTestOptions options, boolean close) {
    // The driver is kept even when its setup throws. The test is then marked failed but rows still
    // run. A non-null driver requires non-null options.
    if (driver != null) {
      try {
        this.driver = driver;
        if (baseUrl != null) driver.setBaseUrl(baseUrl);
        driver.setServerLogMode(options.getServerLogMode());
      }
      catch (Exception e) {
        e.printStackTrace();
        successful = false;
      }
    }
    this.options = options;
    this.output = output;
    this.debug = debug;
    this.close = close;
    this.start = new Date();
  }

  /**
   * The interesting part of the html file is where we find
   * commands in a table with:
   * <pre>
   * &lt;tr&gt;
   *   &lt;td&gt;command&lt;/td&gt;
   *   &lt;td&gt;target&lt;/td&gt;
   *   &lt;td&gt;value&lt;/td&gt;
   * &lt;/tr&gt;
   * </pre>
   */
  public void visitTag(Tag tag) {
    // Set after a failed waitFor. Every later row is then ignored.
    if (abort) return;
    Object ret = null;
    Operation operation = null;
    String detail = null;
    boolean validOp = true;
    
    String name = tag.getTagName();
    if ("tr".equalsIgnoreCase(name)) {
      NodeList list = tag.getChildren();
      // Only rows with exactly six child nodes count as commands. Other rows are skipped and don't
      // set found.
      if (list.size() == 6) {
        found = true;
        try {
          // create an operation and add to the driver
          // A new visitor per row keeps the column state from carrying over between rows.
          RowVisitor visitor = new RowVisitor(output);
          list.visitAllNodesWith(visitor);
          operation = visitor.getOperation(this);
          if (debug) System.err.println(operation.toString());

          // execute the operation
          ret = operation.execute();
        }
        catch (NoSuchMethodException e) {
          // no WebDriver operator available, comment out and continue
          String op = "skipping";
          // An unmappable command doesn't fail the test. It is only marked invalid so it is
          // written out commented.
          if ((output != null) && (operation != null)) op = "adding a comment and " + op;
          System.err.println("!!! Unable to map a command from the Selenium HTML file - " + op + ".  " + e.getMessage());
          validOp = false;
        }
        catch (Throwable e) {
          // Reflective calls wrap the real error. Unwrapping reports the actual exception class
          // and message.
          if (e instanceof InvocationTargetException) {
            Throwable cause = e.getCause();
            if (cause != null) e = cause;
          }
          if ((output != null) && (operation != null)) {
            detail = "^^^ " + e.getClass().getCanonicalName() + " ^^^";
            String message = e.getMessage();
            if (message != null) {
              // Only the first line of a multi-line message goes into the generated comment.
              String[] lines = message.split("(\r)?\n");
              if (lines.length > 0) detail += ": " + lines[0];
            }
          }
          e.printStackTrace();
          // Any other error fails the test, but processing goes on with the next row unless a
          // waitFor stops it.
          successful = false;
        }

        // guard check, just in case something broke
        if (operation == null) return;

        // output the Java if wanted
        if (output != null) {
          // Invalid commands are still emitted, as commented-out Java.
          if (!validOp) output.print("//");
          output.println("    " + operation.toJavaString());
          if (operation.getAndWait()) output.println("//    driver.pause(3000L);");
          if (detail != null) output.println("//  " + detail);
        }

        // update the test status
        if (operation.isVerify() || operation.isWaitFor() || operation.isAssert()) {
          // Check operations are expected to return a Boolean. A null result counts as false.
          if (ret == null) ret = Boolean.FALSE;
          // successful is sticky: once false it never returns to true.
          successful = successful && (Boolean) ret;

          // output failure if wanted
          if (ret.equals(Boolean.FALSE) && validOp && (output != null)) {
            output.println("//  ^^^ " + operation.getOperator() + " Failed ^^^");
          }
        }

        // check if execution should continue
        if (operation.isWaitFor() && !(Boolean) ret) {
          abort = true;
          return;
        }

        // check if we're exceeding the timeout
        if (timedOut()) {
          String status = successful ? "no failures" : "failures";
          throw new TimeoutException("Timed out in "
                          + options.getTimeout() + " seconds with " + status);
        }
        
        // initialize the screen refresh rate
        long speed = debug ? 5000 : this.speed;
        if (speed > 0) {
          // add in a wait for the screen to refresh
          try {
            // The pause is best-effort; an interrupt just ends it early.
            Thread.sleep(speed);
          }
          catch (InterruptedException e) {
            // gulp
          }
        }
      }
    }
  }

  /**
   * @return Did we find some HTML/Selenese to process and have no
   * failures?
   */
  public boolean getResult() {
    // This has side effects: it prints logs and may quit the driver, so call it once, at the end.
    // It returns false when no command row was found, even with no failures.
    if (!found) System.err.println("!!! No valid selenese found");
    // Reads options, so options must be set whenever a driver is present.
    if ((driver != null) && options.getSaveMessages()) {
      List<String> messages = driver.getClientLogs();
      if (!messages.isEmpty()) System.err.println(DEVELOPER_MESSAGES_SEPARATOR + "\n" + String.join("\n", messages));
    }
    if ((driver != null) && options.getServerLogMode() != null) {
      List<String> messages = driver.getServerLogs();
      if (!messages.isEmpty()) System.err.println(SERVER_LOG_MESSAGES_SEPARATOR + "\n" + String.join("\n", messages));
    }
    if ((driver != null) && close) driver.quit();
    return successful && found;
  }

  /**
   * Set the sleep time after commands for the screen refresh.
   * 
   * @param milliseconds Sleep time for the screen refresh after commands.
   */
  void setSpeed(long milliseconds) {
    // Zero or a negative value means no pause between commands.
    speed = milliseconds;
  }

  /**
   * @return SeleneseTestOptions specified options for this test.
   */
  SeleneseTestOptions getOptions() {
    return options;
  }

  /**
   * @return boolean true if the parser has a WebDriver to use for testing.
   */
  boolean hasDriver() {
    return driver != null;
  }

  /**
   * @return WebDriver the one to run tests on.
   */
  SmartClientWebDriver getDriver() {
    return driver;
  }

  /**
   * Get the regular expression string used for var substitution.
   * 
   * @param jsOps Is this var substitution for JavaScript commands?
   * @return The regular expression string.
   */
  private String getMappedVarRegEx(boolean jsOps) {
    // Null means no variables are stored; callers then return their input unchanged.
    if (varMap.size() == 0) return null; // return early and avoid the heavy work

    // The JS form matches storedVars["name"], storedVars['name'] or storedVars[\"name\"]. The
    // other form matches ${name}.
    String prefix = jsOps ? "(?!=[A-Za-z_])storedVars\\[(?:\"|'|\\\\\")("  : "\\$\\{(";
    String suffix = jsOps ? ")(?:\"|'|\\\\\")\\]"                         : ")\\}";
    StringBuffer regex = new StringBuffer();
    for (String key : varMap.keySet()) {
      // Keys are joined unescaped into one group, so they are read as regex syntax. For keys a and
      // b the plain form gives \$\{(a|b)\}.
      regex.append((regex.length() > 0) ? "|" : prefix).append(key);
    }
    return regex.append(suffix).toString();
  }

  /**
   * Expand an arbitrary string which might contain a variable reference in
   * the ${var_name} form.
   * @param str The string to resolve.
   * @return The evaluated variable.
   */
  Object expandVariables(String str, boolean jsOps) {
    // With advanced vars on, only ${name} references are substituted, whatever jsOps says.
    if (options.getAdvancedVars()) jsOps = false;
    String regex = getMappedVarRegEx(jsOps);
    if (regex == null) return str; // return early and avoid the heavy work

    Pattern p = Pattern.compile(regex);
    Matcher m = p.matcher(str);
    StringBuffer sb = new StringBuffer();
    int start = 0, end = 0;
      while (m.find()) {
        start = m.start();
        if (end < start) sb.append(str.substring(end, start));
        end = m.end();
        // Reduces the matched span to the bare variable name, group 1.
        String var = str.substring(start, end).replaceFirst(regex, "$1");
        Object val = varMap.get(var);
        // In JS mode a string value becomes a double-quoted literal with inner quotes escaped.
        // Other values, null included, go through String.valueOf.
        if (jsOps && (val instanceof String)) {
          val = "\"" + ((String) val).replace("\"", "\\\"") + "\"";
        }
        else {
          val = String.valueOf(val);
        }
        sb.append(val);
      }
    if (end == 0) return str; // nothing was substituted, so the text stays a String
    if (end < str.length()) sb.append(str.substring(end));
    str = sb.toString();
    // With n stored as 5, "${n}0" becomes "50" and is returned as Long 50, because
    // Operation.isLong accepts it. Otherwise the String is returned.
    return Operation.isLong(str) ? Long.parseLong(str) : str;
  }

  /**
   * Replace any Selenese variables with the Java version.
   * @param target The source string to transform.
   * @return The transformed string.
   */
  String replaceVarsWithJava(String target, boolean jsOps) {
    if (options.getAdvancedVars()) jsOps = false;
    String regex = getMappedVarRegEx(jsOps);
    if (regex == null) return target; // return early and avoid the heavy work
    // Each reference becomes a Java concatenation, then + "" pieces are dropped. For example,
    // id_${n} becomes id_" + n + ".
    return target.replaceAll(regex, "\" + $1 + \"").replaceAll("(\\s)*\\+(\\s)*\"\"((\\s)*$)?", "");
  }

  /**
   * Listen for actions in an HTML table row and
   * create an {@link Operation}.
   */
  private static class RowVisitor extends NodeVisitor {
    /**
     * Cycles 0, 1, 2 over the td cells and wraps back to 0 after the third cell.
     */
    private int col = 0;
    private String operator;
    private String operand1;
    private String operand2;

    public RowVisitor(PrintStream output) {}

    public void reset() {
      col = 0;
    }

    public Operation getOperation(SeleneseTestCaseParser parser) {
      return new Operation(operator, operand1, operand2, parser);
    }

    public void visitTag(Tag tag) {
      String name = tag.getTagName();
      if ("td".equalsIgnoreCase(name)) {
        if (col == 0) {
          // The operator text is taken as is; only the two operands are HTML-unescaped.
          operator = tag.getChildren().asString();
          col++;
        }
        else if (col == 1) {
          if (tag.getChildren() != null) {
            operand1 = tag.getChildren().asString();
            operand1 = StringEscapeUtils.unescapeHtml(operand1);
          }
          else {
            // An empty cell yields a null operand rather than an empty string.
            operand1 = null;
          }
          col++;
        }
        else if (col == 2) {
          if (tag.getChildren() != null) {
            operand2 = tag.getChildren().asString();
            operand2 = StringEscapeUtils.unescapeHtml(operand2);
          }
          else {
            operand2 = null;
          }
          reset();
        }
      }
    }
  }
}
