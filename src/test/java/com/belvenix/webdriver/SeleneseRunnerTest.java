/*
 * Launches SeleneseRunner as a child Java process with the current JVM and class path, captures
 * its stdout and stderr in temporary files, and checks the exit status and output. Run and run are
 * package-level so other browser tests can report their results in the same shape.
 */
package com.belvenix.webdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Starts SeleneseRunner as users do, in its own JVM, since it ends with System.exit.
 */
public class SeleneseRunnerTest {

    /**
     * This path is relative, and the child inherits the working directory, so it resolves there.
     */
    static final String EXAMPLE = "example/example.rctest.html";

    /** What one run of the runner printed, and its exit status. */
    static class Run {
        int status;
        String out;
        String err;

        /** How many checks the run reported as failed. */
        int failures() {
            // The caret is escaped because it is a regex anchor. The -1 limit keeps trailing empty
            // strings, so a marker at the very end still counts: "x Failed ^^^" splits into two
            // pieces, which gives 1.
            return out.split("Failed \\^\\^\\^", -1).length - 1;
        }
    }

    static Run run(String... args) throws Exception {
        // java.home/bin/java and java.class.path make the child run on the same JVM with the same
        // classes as the test.
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                SeleneseRunner.class.getName()));
        command.addAll(Arrays.asList(args));
        File out = File.createTempFile("runner", ".out");
        File err = File.createTempFile("runner", ".err");
        // Output goes to files rather than pipes, so the child never blocks on a pipe that nobody
        // is reading while waitFor waits.
        Process process = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start();
        Run run = new Run();
        // Both files are read only after the process has exited, so they hold its complete output.
        run.status = process.waitFor();
        run.out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        run.err = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
        out.delete();
        err.delete();
        return run;
    }

    @Test
    public void translatesTheExampleToJava() throws Exception {
        // With "-" as the -s target the translation goes to stdout, where the assertions below
        // look for it next to the run's PASS status.
        Run run = run("-s", "-", EXAMPLE);
        assertEquals(run.err, 0, run.status);
        assertTrue(run.out, run.out.contains("@Test\npublic void example() {\n"
                + "    driver.get(\"/index.html\", false);\n"));
        assertTrue(run.out, run.out.contains(
                "    driver.click(ByScLocator.scLocator(\"//Button[ID='countButton']\"));\n"));
        assertTrue(run.out, run.out.contains("    driver.verifyText(ByScLocator.scLocator("
                + "\"//Button[ID='countButton']\"), \"Clicked 1 time*\");\n"));
        // The table cell check translates to a row of 1L and a column of 0L.
        assertTrue(run.out, run.out.contains("    driver.verifyTable(ByScLocator.scLocator("
                + "\"//ListGrid[ID='grid']/body\"), 1L, 0L, \"Grace\");\n"));
        assertTrue(run.out, run.out.contains("with status: PASS"));
    }

    @Test
    public void writesTheTranslationToAFile() throws Exception {
        File java = File.createTempFile("example", ".java");
        // With -q and a file as the -s target, nothing reaches stdout and the translation is
        // written to the file, ending with the closing brace and a blank line.
        Run run = run("-q", "-s", java.getPath(), EXAMPLE);
        String source = new String(Files.readAllBytes(java.toPath()), StandardCharsets.UTF_8);
        java.delete();
        assertEquals(0, run.status);
        assertEquals("", run.out);
        assertTrue(source, source.startsWith("@Test\npublic void example() {\n    driver.get("));
        assertTrue(source, source.endsWith("\"Grace\");\n}\n\n"));
    }

    @Test
    public void printsUsageWithoutATestFile() throws Exception {
        // With no test file the runner exits with 1 and prints its usage on stderr.
        Run run = run("-s", "-");
        assertEquals(1, run.status);
        assertTrue(run.err, run.err.startsWith("Usage: "));
    }
}
