package com.belvenix.webdriver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Parser;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.lexer.Page;
import org.htmlparser.util.ParserException;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.remote.DesiredCapabilities;

public class SeleneseRunner {
    private static final String SOURCE_OUT_LABEL = "*** Generating WebDriver Java to: ";
    private static final String CAPABILITIES_IN_LABEL = "*** Setting driver capabilities from properties file: ";

    public static final class Entry {
        protected String description;
        protected int count;
        protected String title;
    }

    public static void main(String[] args) throws ParserException, IOException {
        boolean allPassed = true;
        boolean quiet = false;
        boolean debug = false;
        String baseUrl = null;
        PrintStream sourceOut = null;
        SeleneseWebDriverProperties driverProps = null;
        List<String> testFiles = new LinkedList<String>();
        Class driverClass = SmartClientFirefoxDriver.class;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if ("-ff".equals(arg) || "-firefox".equals(arg)) {
                driverClass = SmartClientFirefoxDriver.class;
            } else if ("-ie".equals(arg) || "-internetexplorer".equals(arg)) {
                driverClass = SmartClientIEDriver.class;
            } else if ("-ch".equals(arg) || "-chrome".equals(arg)) {
                driverClass = SmartClientChromeDriver.class;
            } else if ("-d".equals(arg) || "-debug".equals(arg)) {
                debug = true;
            } else if ("-q".equals(arg) || "-quiet".equals(arg)) {
                quiet = true;
            } else if ("-p".equals(arg)) {
                if (++i >= args.length)
                    usageError();
                else
                    try {
                        arg = args[i];
                        driverProps = new SeleneseWebDriverProperties(arg);
                        if (!quiet)
                            System.out.println(CAPABILITIES_IN_LABEL + arg);
                    } catch (FileNotFoundException e) {
                        System.err.println("!!! Config file not found: " + arg + "\n");
                        usageError();
                    }
            } else if ("-s".equals(arg)) {
                String sourceOutBanner = SOURCE_OUT_LABEL;
                if (++i >= args.length)
                    usageError();
                else {
                    arg = args[i];
                    if ("-".equals(arg)) {
                        sourceOut = System.out;
                        sourceOutBanner += "STDOUT";
                    } else {
                        sourceOut = new PrintStream(arg);
                        sourceOutBanner += arg;
                    }
                    if (!quiet)
                        System.out.println(sourceOutBanner);
                }
            } else
                testFiles.add(arg);
        }
        if (testFiles.size() < 1)
            usageError();
        else {
            Pattern urlPattern = Pattern.compile("(https?|ftp):.*");
            Matcher urlMatcher = urlPattern.matcher(testFiles.get(0));
            if (urlMatcher.matches()) {
                baseUrl = testFiles.remove(0);
                if (!quiet)
                    System.out.println("*** Using baseUrl: " + baseUrl);
            } else {
                if (debug) {
                    debug = false;
                    System.err.println("!!! No browser will be opened - ignoring debug option");
                }
            }
        }
        if (baseUrl == null && sourceOut == null)
            usageError();
        String action = (baseUrl != null ? "translation & execution" : "translation");
        for (String fileName : testFiles) {
            if (!quiet) System.out.println("*** Beginning " + action + " of " + fileName);
            String content = getTestContent(fileName);
            if (sourceOut != null)
                sourceOut.println("@Test\npublic void " + getTestName(fileName) + "() {");
            boolean passed = parseEntry(driverClass, driverProps, baseUrl, content, new SeleneseTestOptions(), sourceOut, debug);
            if (!quiet) System.out.println("*** Finished " + fileName + " with status: " + (passed ? "PASS" : "FAIL"));
            if (sourceOut != null) sourceOut.println("}\n");
            allPassed &= passed;
        }
        System.exit((allPassed ? 0 : -1));
    }

    private static String getTestContent(String fileName) throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(fileName));
        } catch (FileNotFoundException e) {
            System.err.println("!!! File not found: " + fileName + "\n");
            usageError();
        }
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) builder.append(line);
        reader.close();
        return builder.toString();
    }

    private static String getTestName(String fileName) {
        fileName = new File(fileName).getName();
        int index = fileName.indexOf(".rctest.html");
        if (index < 0) usageError();
        String baseName = fileName.substring(0, index);
        return baseName.replace("-", "_");
    }

    private static void usageError() {
        System.err.println(
                "Usage: [-ff|-ie|-ch] [-d|-debug] [-q|-quiet] [-p <testConfigFile>] [-s <sourceFile>] [<baseUrl>] <testFile>..."
        );
        System.err.println(" -ff | -ie | -ch to specify the browser to be used. Default is FireFox");
        System.err.println(" -d | -debug outputs actions being executed and inserts a 5 second delay between each");
        System.err.println(" -q | -quiet means that results are not reported. Exit status of 0 implies all successful");
        System.err.println(" -s <sourceFile> : approximate java code for JUnit type testing is produced");
        System.err.println("");
        System.err.println(
                "Note that baseUrl must be provided if you want the script to execute, and that it's required"
        );
        System.err.println(
                "if you don't provide the sourceFile argument, since otherwise SeleneseRunner will have "
        );
        System.err.println("nothing to do.  Test files must adhere to the standard naming pattern [Test Name].rctest.html");
        System.exit(1);
    }

    /**
     * Return the properly-projected SmartClient implementation; if driverProps is non-null, bundle this into the
     * constructor call.
     *
     * @param driverClass class of driver
     * @param driverProps optional driver properties
     * @return SmartClientWebDriver implementation
     */
    @SuppressWarnings( { "unchecked" })
    private static SmartClientWebDriver getWebDriver(Class driverClass, SeleneseWebDriverProperties driverProps) {
        SmartClientWebDriver driver = null;
        try {
            if (driverClass == SmartClientFirefoxDriver.class) {
                FirefoxOptions options = new FirefoxOptions().setLegacy(true);
                driver = new SmartClientFirefoxDriver(driverProps != null ? driverProps.addToOptions(options) : options);
            } else if (driverProps != null) {
                Constructor driverCons = driverClass.getConstructor(Capabilities.class);
                Capabilities capabilities = driverProps.getConfiguredCapabilities();
                driver = (SmartClientWebDriver) driverCons.newInstance(capabilities);
            } else {
                Constructor driverCons = driverClass.getConstructor();
                driver = (SmartClientWebDriver) driverCons.newInstance();
            }
        } catch (Exception e) {
            System.err.println("!!! Failed to create driver class " + driverClass + ":");
            e.printStackTrace();
        }
        return driver;
    }

    private static boolean parseEntry(
            SmartClientWebDriver driver,
            String baseUrl,
            String content,
            SeleneseTestOptions options,
            PrintStream sourceOut,
            boolean debug,
            boolean close
    ) throws ParserException {
        SeleneseTestCaseParser visitor = new SeleneseTestCaseParser(driver, baseUrl, sourceOut, debug, options, close);
        Parser parser = new Parser(new Lexer(new Page(content, "UTF-8")));
        parser.visitAllNodesWith(visitor);
        return visitor.getResult();
    }


    private static boolean parseEntry(
            Class driverClass,
            SeleneseWebDriverProperties driverProps,
            String baseUrl,
            String content,
            SeleneseTestOptions testOptions,
            PrintStream sourceOut,
            boolean debug
    ) throws ParserException {
        SmartClientWebDriver driver = null;
        if (baseUrl != null) {
            driver = getWebDriver(driverClass, driverProps);
            if (driver == null) return false;
        }
        return parseEntry(driver, baseUrl, content, testOptions, sourceOut, debug, true);
    }

    /**
     * This is provided for browser client-side (LocalTest) to remotely execute misc. Selenese files using default web
     * driver implementation - does not allow spitting out source translation or debug flags.
     *
     * @param baseUrl     base URL of application to be tested
     * @param content     source of Selenese file to be executed
     * @param driverClass class of driver to be used, Firefox if null
     * @return true if Selenese files ran to completion and passed
     * @throws org.htmlparser.util.ParserException - on failure to parse test file HTML
     */
    public static boolean executeSelenese(String baseUrl, String content, Class driverClass) throws ParserException {
        if (driverClass == null) driverClass = SmartClientFirefoxDriver.class;
        content = content.replaceAll("[\r\n]", ""); // as getTestContent reads a file, line breaks dropped
        return parseEntry(driverClass, null, baseUrl, content, new SeleneseTestOptions(), null, false);
    }

    /**
     * This is provided for browser client-side (LocalTest) to remotely execute misc. Selenese files using default web
     * driver implementation - does not allow spitting out source translation or debug flags.
     *
     * @param baseUrl     base URL of application to be tested
     * @param content     source of Selenese file to be executed
     * @return true if Selenese files ran to completion and passed
     * @throws org.htmlparser.util.ParserException - on failure to parse test file HTML
     */
    public static boolean executeSelenese(String baseUrl, String content) throws ParserException {
        return executeSelenese(baseUrl, content, null);
    }

    /**
     * This is here only for remotely-driven tests (LocalWebDriverTest) to execute misc. SC regression tests with
     * specific driver class and DesiredCapabilites to be used on remote Selenium Grid nodes... does not allow spitting
     * out source translation.
     *
     * @param baseUrl     base URL of application to be tested
     * @param testFile    file to be used in test
     * @param driverClass class of driver to be used on remote test - note abstract
     *                    {@link com.belvenix.webdriver.SmartClientWebDriver} implementations are preferred (e.g.
     *                    {@link com.belvenix.webdriver.SmartClientFirefoxDriver} or
     *                    {@link com.belvenix.webdriver.SmartClientChromeDriver}).
     * @param capabilities {@link org.openqa.selenium.remote.DesiredCapabilities} point of control for test properties
     *                    used with the Selenium Grid Node to be used
     * @return true if Selenese files ran to completion and passed
     * @throws org.htmlparser.util.ParserException - on failure to parse test file HTML
     * @throws java.io.IOException - on everything else
     */
    public static boolean executeSelenese(
            String baseUrl,
            String testFile,
            Class driverClass,
            DesiredCapabilities capabilities
    ) throws ParserException, IOException {
        if (driverClass == null) driverClass = SmartClientFirefoxDriver.class;
        return parseEntry(
                driverClass,
                new SeleneseWebDriverProperties(capabilities),
                baseUrl,
                getTestContent(testFile),
                new SeleneseTestOptions(),
                null,
                false
        );
    }

    /**
     * Run content of testFile with a specific driver.
     *
     * @param baseUrl base URL of application to be tested
     * @param testFile path to test content
     * @param driver {@link com.belvenix.webdriver.SmartClientWebDriver} to be used with Selenium Grid Node to be used
     * @param testOptions allows for globalization of test file for use with current test
     * @param out PrintStream
     * @param err PrintStream
     * @return true if Selenese files ran to completion and passed
     * @throws java.io.IOException - on everything else
     */
    public static boolean executeSelenese(
            String baseUrl,
            String testFile,
            SmartClientWebDriver driver,
            SeleneseTestOptions testOptions,
            PrintStream out,
            PrintStream err
    ) throws IOException {
        PrintStream origErr = System.err;
        try {
            if (err != null) System.setErr(err);
            return parseEntry(
                    driver,
                    baseUrl,
                    getTestContent(testFile),
                    testOptions, out != null ? out : System.out,
                    false,
                    false
            );
        } catch (ParserException p) {
            System.err.println("!!! Encountered syntax error reading test " + testFile);
            p.printStackTrace();
        } finally {
            if (err != null) {
                System.setErr(origErr);
                err.flush();
            }
        }
        return false;
    }
}
