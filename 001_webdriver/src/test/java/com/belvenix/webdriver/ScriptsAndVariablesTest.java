package com.belvenix.webdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptsAndVariablesTest {

    private static final String FIRST_NAME = "scLocator=//DynamicForm[ID=\"form\"]/item[name=firstName]";

    @Test
    public void scriptsAndStoredVariablesRunAndTranslate() throws Exception {
        String file = StandInPage.selenese("scripts",
                new String[] {"open", "/index.html"},
                new String[] {"store", "Ada", "who"},
                new String[] {"storeEval", "1+2", "three"},
                new String[] {"storeExpression", "javascript{storedVars['three'] * 2}", "six"},
                new String[] {"runScript", "document.title = 'Title ' + storedVars['six']"},
                new String[] {"waitForEval", "document.title", "Title 6"},
                new String[] {"type", FIRST_NAME, "${who} ${three}"},
                new String[] {"verifyValue", FIRST_NAME, "Ada 3"});
        SmartClientWebDriver driver = new SmartClientChromeDriver(StandInPage.chromeService());
        try {
            SeleneseRunnerTest.Run run = StandInPage.execute(file, driver, new SeleneseTestOptions());
            assertEquals(run.err, 0, run.status);
            assertTrue(run.out, run.out.contains("    who = \"Ada\";\n    three = driver.getEval(\"1+2\");\n"
                    + "    six = driver.getEval(\"\" + three + \" * 2\");\n"));
            assertTrue(run.out, run.out.contains("    driver.type(ByScLocator.scLocator(\"//DynamicForm[ID='form']"
                    + "/item[name=firstName]\"), \"\" + who + \" \" + three);\n"));
        } finally {
            driver.quit();
        }
    }
}
