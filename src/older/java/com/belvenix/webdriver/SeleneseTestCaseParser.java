package com.belvenix.webdriver;

import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Tag;
import org.htmlparser.util.NodeList;
import org.htmlparser.visitors.NodeVisitor;
import org.openqa.selenium.Capabilities;

/**
 * A visitor class that parses Selenese and interacts with a WebDriver to execute the tests
 */
class SeleneseTestCaseParser extends NodeVisitor {

    /** Driver class to create for web test */
    private Class driverClass;
    /** The {@link SmartClientWebDriver} currently in use */
    private SmartClientWebDriver driver;
    /** Have the beginning of a valid selenese table yet been found? */
    private boolean found = false;
    /** Was the test successfully run? */
    private boolean successful = true;
    /** The output destination to print Java command equivalents to Selenese commands */
    private PrintStream output;
    /** Run in debug mode? */
    private boolean debug;

    /**
     * Create a new visitor to interact with real SmartClient
     * @param driverClass class implementation of a {@link SmartClientWebDriver}.  Must
     * have a public no-arg constructor, or a public constructor taking {@link Capabilities}
     * when driver properties are given
     * @param driverProps properties to pass into Selenium to configure
     * the driver, if supported.  See {@link SeleneseRunnerProperties}.  Null safe for no specified properties
     * @param baseUrl the AUT's base URL; no driver is created if null
     * @param print the output print stream where Java code is directed, can be null
     * @param debug
     */
    public SeleneseTestCaseParser(Class driverClass, SeleneseRunnerProperties driverProps, String baseUrl,
        PrintStream print, boolean debug) {
        // If baseUrl is null no driver is created, so each operation later runs against a null
        // driver.
        super();
        this.driverClass = driverClass;
        if (baseUrl != null) {
            try {
                // Null or empty properties use the public no-arg constructor. Any other properties
                // need a public constructor taking Capabilities, and its absence is caught below.
                if (driverProps == null || driverProps.isEmpty()) {
                    Constructor driverCons = driverClass.getConstructor();
                    driver = (SmartClientWebDriver) driverCons.newInstance();
                } else {
                    Constructor driverCons = driverClass.getConstructor(Capabilities.class);
                    Capabilities capabilities = driverProps.getConfiguredCapabilities();
                    driver = (SmartClientWebDriver) driverCons.newInstance(capabilities);
                }
                // Reached only when construction succeeded, so driver is non-null here.
                driver.setBaseUrl(baseUrl);
            } catch (Exception e) {
                e.printStackTrace();
                successful = false;
            }
        }
        this.output = print;
        this.debug = debug;
    }

    /**
     * Custom processing for HTML tags
     *  @param tag HTML tag
     */
    public void visitTag(Tag tag) {
        String name = tag.getTagName();
        Operation operation = null;
        boolean mapped = true;
        String op = null;
        Object result = null;
        if ("tr".equalsIgnoreCase(name)) {
            // Only table rows with six child nodes are treated as Selenese commands
            NodeList nodes = tag.getChildren();
            // Rows with any other child count are ignored and do not set found.
            if (nodes.size() == 6) {
                // Set before parsing, so a row whose command later fails still counts as a
                // Selenese body for getResult.
                this.found = true;
                RowVisitor rowVisitor = null;
                try {
                    // A fresh visitor per row keeps the column counter and operands from leaking
                    // into the next row. The output stream is not used by it.
                    rowVisitor = new RowVisitor(this.output);
                    nodes.visitAllNodesWith(rowVisitor);
                    operation = rowVisitor.getOperation();
                    if(this.debug){
                        System.err.println(operation.toString());
                    }
                    result = operation.execute(this.driver, this.driverClass);
                } catch (NoSuchMethodException e) {
                    String s = "skipping";
                    if (this.output != null && operation != null) {
                        s = "adding a comment and " + s;
                    }
                    System.err.println("!!! Unable to map a command from the Selenium HTML file - " + s + ".  " +
                        e.getMessage());
                    mapped = false;
                } catch (Throwable t) {
                    // Reflective calls wrap the real error, so report the cause when there is one.
                    if (t instanceof InvocationTargetException) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            t = cause;
                        }
                    }
                    if (this.output != null && operation != null) {
                        op = "^^^ " + t.getClass().getCanonicalName() + " ^^^";
                        String message = t.getMessage();
                        if (message != null) {
                            // Only the first line of the message is kept, splitting on LF or CRLF,
                            // so the generated Java comment stays on one line.
                            String[] lines = message.split("(\r)?\n");
                            if (lines.length > 0) {
                                op += ": " + lines[0];
                            }
                        }
                    }
                    t.printStackTrace();
                    this.successful = false;
                }
                // No operation means the row could not be parsed, so nothing is printed or
                // checked.
                if(operation == null) {
                    return;
                }
                if (this.output != null) {
                    if (!mapped) {
                        this.output.print("//");
                    }
                    this.output.println("    " + operation.toJavaString());
                    // Commands ending in AndWait get a commented-out pause after them.
                    if(operation.getAndWait()){
                        this.output.println("//    driver.pause(3000L);");
                    }
                    if (op != null) {
                        this.output.println("//  " + op);
                    }
                }
                // For checking commands a null result counts as false, which includes unmapped
                // ones. Any non-null result must be a Boolean.
                if (operation.isVerify() || operation.isWaitFor() || operation.isAssert()) {
                    if (result == null) {
                        result = Boolean.FALSE; 
                    }
                    this.successful = this.successful && (Boolean) result;
                    // Unmapped rows already carry a comment, so no extra failure line is written
                    // for them.
                    if (result.equals(Boolean.FALSE) && mapped && this.output != null) {
                        this.output.println("//  ^^^ " + operation.getOperator() + " Failed ^^^");
                    }
                }
                // Debug mode pauses 5 seconds after each row. An interrupt just ends the pause
                // early.
                if(this.debug){
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException ie) {
                        /* Do nothing */
                    }                    
                }
            }
        }
    }

    /**
     * Is the result valid?  Also closes and quits the driver, if one was created.
     * @return true if a Selenese body was found and the test ran successfully
     */
    public boolean getResult() {
        if (!this.found) {
            System.err.println("!!! No valid selenese found");
        }
        // Close and quit the driver. After this the parser cannot run more rows.
        if (this.driver != null) {
            this.driver.close();
            this.driver.quit();
        }
        // Passing needs both a Selenese row to have been found and no failure recorded.
        return this.successful && this.found;
    }
    
    /**
     * A visitor class for parsing and interacting with each selenese row
     */
    private static class RowVisitor extends NodeVisitor {
        
        /**
         * Counts td cells within a row: 0 is the operator, 1 and 2 are operands. It resets to 0
         * after the third.
         */
        private int col = 0;
        private String operator;
        private String operand1;
        private String operand2;
        
        public RowVisitor(PrintStream output) {}
        
        public void reset() {
            this.col = 0;
        }
        
        public Operation getOperation() {
            return new Operation(this.operator, this.operand1, this.operand2);
        }
        
        public void visitTag(Tag tag) {
            String name = tag.getTagName();
            if ("td".equalsIgnoreCase(name)) {
                if (this.col == 0) {
                    // The operator is taken verbatim, without prefix stripping or HTML unescaping.
                    this.operator = tag.getChildren().asString();
                    this.col++;
                } else if (this.col == 1) {
                    if (tag.getChildren() != null) {
                        // Every "scLocator=" is removed before unescaping. For example,
                        // "scLocator=//Button[ID=&quot;x&quot;]" becomes //Button[ID="x"].
                        this.operand1 = tag.getChildren().asString().replace("scLocator=", "");
                        this.operand1 = StringEscapeUtils.unescapeHtml(operand1);
                    } else {
                        // A cell with no children gives a null operand.
                        this.operand1 = null;
                    }
                    this.col++;
                } else if (this.col == 2) {
                    if (tag.getChildren() != null) {
                        this.operand2 = tag.getChildren().asString().replace("scLocator=", "");
                        this.operand2 = StringEscapeUtils.unescapeHtml(operand2);
                    } else {
                        this.operand2 = null;
                    }
                    // After the third cell the counter restarts, so a fourth td would overwrite
                    // the operator.
                    reset();
                }
            }
        }
    }
}
