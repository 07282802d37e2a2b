package com.belvenix.webdriver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;
import org.openqa.selenium.chrome.ChromeDriverService;

import com.sun.net.httpserver.HttpServer;

/**
 * Serves stubs/, the stand-in application page, on a free local port, and writes the files that
 * the browser tests hand to the runner.
 */
class StandInPage {

    /** The driver server stand-in that Selenium's driver services start. */
    static final String DRIVER = new File("stubs/driver-standin").getAbsolutePath();

    private static String baseUrl;

    /** A driver service that starts the stand-in in front of chromedriver. */
    static ChromeDriverService chromeService() {
        return new ChromeDriverService.Builder().usingDriverExecutable(new File(DRIVER)).usingAnyFreePort().build();
    }

    /** A Chrome driver through the stand-in, started before a test class and quit after it. */
    static class Chrome extends ExternalResource {
        SmartClientWebDriver driver;

        @Override
        protected void before() {
            driver = new SmartClientChromeDriver(chromeService());
        }

        @Override
        protected void after() {
            driver.quit();
        }

        /** Runs the given command rows, written as a Selenese file, with default options. */
        SeleneseRunnerTest.Run execute(String name, String[]... rows) throws IOException {
            return StandInPage.execute(selenese(name, rows), driver, new SeleneseTestOptions());
        }
    }

    static synchronized String baseUrl() throws IOException {
        if (baseUrl == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                File file = new File("stubs", exchange.getRequestURI().getPath());
                if (file.isFile()) {
                    String name = file.getName();
                    exchange.getResponseHeaders().set("Content-Type", name.endsWith(".js") ? "text/javascript"
                            : name.endsWith(".json") ? "application/json" : "text/html; charset=UTF-8");
                    exchange.sendResponseHeaders(200, file.length());
                    try (OutputStream body = exchange.getResponseBody()) {
                        Files.copy(file.toPath(), body);
                    }
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            });
            server.start();
            baseUrl = "http://localhost:" + server.getAddress().getPort();
        }
        return baseUrl;
    }

    /** Writes text to a new temporary file with the given suffix and returns its path. */
    static String write(String suffix, String text) throws IOException {
        File file = File.createTempFile("test", suffix);
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** A Selenese file holding the given command rows, each a command and up to two operands. */
    static String selenese(String name, String[]... rows) throws IOException {
        StringBuilder table = new StringBuilder("<html><body><table>\n<tr><td colspan=\"3\">" + name + "</td></tr>\n");
        for (String[] row : rows) {
            table.append("<tr>\n");
            for (int i = 0; i < 3; i++) {
                table.append("\t<td>").append(i < row.length ? row[i] : "").append("</td>\n");
            }
            table.append("</tr>\n");
        }
        File file = new File(System.getProperty("java.io.tmpdir"), name + ".rctest.html");
        file.deleteOnExit();
        Files.write(file.toPath(), table.append("</table></body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** Runs a Selenese file with the given driver and options: status 0 when it passed. */
    static SeleneseRunnerTest.Run execute(String testFile, SmartClientWebDriver driver, SeleneseTestOptions options)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
        SeleneseRunnerTest.Run run = new SeleneseRunnerTest.Run();
        run.status = SeleneseRunner.executeSelenese(baseUrl(), testFile, driver, options,
                new PrintStream(out, true), new PrintStream(err, true)) ? 0 : 1;
        run.out = new String(out.toByteArray(), StandardCharsets.UTF_8);
        run.err = new String(err.toByteArray(), StandardCharsets.UTF_8);
        return run;
    }
}
