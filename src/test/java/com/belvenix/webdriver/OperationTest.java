/*
 * Builds small Selenese tables in memory, runs them through the htmlparser lexer into a
 * SeleneseTestCaseParser that has no driver, and compares the Java it prints with the expected
 * translation. translate also stores the parser's result in the passed field, so a test reads
 * passed only after calling translate. The edge-locator test calls ByScLocator directly and parses
 * no table.
 */
package com.belvenix.webdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.htmlparser.Parser;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.lexer.Page;
import org.junit.Test;

/**
 * How the parser and Operation turn Selenese rows into driver calls, translated without a driver
 * as the runner does with -s and no base URL.
 */
public class OperationTest {

    /**
     * The Selenese form puts double quotes around the ID, while the expected Java form below uses
     * single quotes inside the Java string literal.
     */
    private static final String LOCATOR = "scLocator=//Canvas[ID=\"c\"]";
    private static final String JAVA_LOCATOR = "ByScLocator.scLocator(\"//Canvas[ID='c']\")";

    /**
     * Holds getResult from the latest translate call, so it is meaningful only after translate has
     * run.
     */
    private boolean passed;

    /**
     * Each row becomes one tr with exactly three cells. Missing operands become empty cells and
     * elements after the third are dropped, so a two-element click row still gets an empty third
     * cell.
     */
    private String translate(String[]... rows) throws Exception {
        StringBuilder content = new StringBuilder("<html><body><table>");
        for (String[] row : rows) {
            content.append("<tr>");
            for (int i = 0; i < 3; i++) {
                content.append("\t<td>").append(i < row.length ? row[i] : "").append("</td>");
            }
            content.append("</tr>");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The PrintStream flushes automatically, so the printed translation is in the byte buffer
        // when it is read back below.
        SeleneseTestCaseParser visitor = new SeleneseTestCaseParser(null, null, new PrintStream(out, true), false,
                new SeleneseTestOptions(), false);
        new Parser(new Lexer(new Page(content.append("</table></body></html>").toString(), "UTF-8")))
                .visitAllNodesWith(visitor);
        // Read after visitAllNodesWith returns, once every row has been visited.
        passed = visitor.getResult();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void commandsWithoutADriverMethodAreCommentedOut() throws Exception {
        // The unknown command comes out as a commented-out line, the following click is still
        // translated, and passed stays true, so a command with no driver method does not fail the
        // translation.
        String java = translate(new String[] {"frobnicate", LOCATOR}, new String[] {"click", LOCATOR});
        assertEquals("//    driver.frobnicate(" + JAVA_LOCATOR + ");\n    driver.click(" + JAVA_LOCATOR + ");\n", java);
        assertTrue(passed);
    }

    @Test
    public void rowsThatAreNotCommandsAreNoTest() throws Exception {
        // Unlike translate and StandInPage.selenese, this table has no tab before each cell and no
        // output stream, and getResult comes out false for it.
        String content = "<html><body><table><tr><td>open</td><td>/</td><td></td></tr></table></body></html>";
        SeleneseTestCaseParser visitor = new SeleneseTestCaseParser(null, null, null, false, new SeleneseTestOptions(), false);
        new Parser(new Lexer(new Page(content, "UTF-8"))).visitAllNodesWith(visitor);
        assertFalse(visitor.getResult());
    }

    @Test
    public void operatorsAreRenamedToDriverMethods() throws Exception {
        // Traced against the expected text: assertText becomes verifyText; clickAndWait becomes
        // click plus a commented-out 3000 ms pause; ${KEY_ENTER} becomes a concatenated
        // Keys.ENTER; verifyNot rows become negated verify calls; the numeric operand 20 becomes
        // 20L; "+4,-1" becomes the ints 4 and -1 on clickAndHoldAt; storing into valueTolerance
        // becomes setValueTolerance; exampleOpen becomes a get of the explorer page with the hash
        // grid.
        String java = translate(
                new String[] {"assertText", LOCATOR, "x"},
                new String[] {"clickAndWait", LOCATOR},
                new String[] {"sendKeys", LOCATOR, "abc${KEY_ENTER}"},
                new String[] {"verifyNotTitle", "Title"},
                new String[] {"verifyNotElementWidth", LOCATOR, "20"},
                new String[] {"mouseDownAt", LOCATOR, "+4,-1"},
                new String[] {"store", "2", "valueTolerance"},
                new String[] {"exampleOpen", "explorer", "grid"});
        assertEquals("    driver.verifyText(" + JAVA_LOCATOR + ", \"x\");\n"
                + "    driver.click(" + JAVA_LOCATOR + ");\n//    driver.pause(3000L);\n"
                + "    driver.sendKeys(" + JAVA_LOCATOR + ", \"abc\" + Keys.ENTER);\n"
                + "    !driver.verifyTitle(\"Title\");\n"
                + "    !driver.verifyElementWidth(" + JAVA_LOCATOR + ", 20L);\n"
                + "    driver.clickAndHoldAt(" + JAVA_LOCATOR + ", 4, -1);\n"
                + "    driver.setValueTolerance(\"2\");\n"
                + "    driver.get(\"SmartClient_Explorer.html?autotest=selenese#grid\", false);\n", java);
    }

    @Test
    public void edgeLocatorsGrabTheMiddleOfTheirMargin() {
        ByScLocator corner = (ByScLocator) ByScLocator.scLocator("//Canvas[ID='c']/edge[TL]");
        ByScLocator right = (ByScLocator) ByScLocator.scLocator("//Canvas[ID='c']/edge[R]");
        ByScLocator bottom = (ByScLocator) ByScLocator.scLocator("//Canvas[ID='c']/edge[B]");
        assertTrue(corner.isEdgeLocator());
        // Width 100, height 50 and margin 6 here: TL sits half the margin in from each side,
        // giving 3 and 3.
        assertEquals(3, corner.getEdgeOffsetX(100, 6));
        assertEquals(3, corner.getEdgeOffsetY(50, 6));
        // R sits half the margin in from the right, 100 - 3 = 97, and halfway down, 50 / 2 = 25.
        assertEquals(97, right.getEdgeOffsetX(100, 6));
        assertEquals(25, right.getEdgeOffsetY(50, 6));
        // B sits halfway across, 100 / 2 = 50, and half the margin up from the bottom, 50 - 3 =
        // 47.
        assertEquals(50, bottom.getEdgeOffsetX(100, 6));
        assertEquals(47, bottom.getEdgeOffsetY(50, 6));
        // An edge name other than the ones above, or "edge" used only as an item name, does not
        // make an edge locator.
        assertFalse(((ByScLocator) ByScLocator.scLocator("//Canvas[ID='c']/edge[X]")).isEdgeLocator());
        assertFalse(((ByScLocator) ByScLocator.scLocator("//DynamicForm[ID='f']/item[name=edge]")).isEdgeLocator());
    }
}
