/*
 * Turns one Selenese command, an operator and up to two raw operand strings, into a call on
 * SmartClientWebDriver. The constructor first rewrites the operator name, then parses each operand
 * into a locator, Boolean, Long or String, then reshapes operator and operands: open becomes get,
 * storeXX becomes getXX with a target variable, and mouse "At" commands gain x/y offsets.
 * execute() expands variables in String operands and calls, by reflection, the driver method whose
 * name and argument types match, optionally negating or storing the result. toJavaString() emits
 * the equivalent Java statement. The shared parser supplies options, variables, the driver and the
 * command speed.
 */
package com.belvenix.webdriver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

class Operation {

    /**
     * Rewritten during construction until it is the SmartClientWebDriver method name that
     * execute() looks up, or the exact "store" handled without reflection.
     */
    private String operator;
    /**
     * Parsed values in call order; entries from the first operand always come before those from
     * the second.
     */
    private List<Object> operands;
    private String andStore;  // name of variable to store into
    private boolean andWait;  // whether to wait after executing
    /**
     * Applied in execute() only to Boolean results, and in toJavaString() as a leading "!".
     */
    private boolean invert;   // whether to invert true/false result

    /**
     * Used for options, variable expansion and storage, driver access and command speed.
     */
    private SeleneseTestCaseParser parser;

    // Operators whose operands are always kept as strings:
    private static String[] stringOnlyOperators = {
        "sendKeys",
        "type",
        "store",
        "verifyText",
        "verifyTable",
        "waitForText",
        "waitForEval"
    };

    /*
     * Variable names for which a "store" command is mapped to the
     * corresponding setter API.
     */
    private static String[] setterApiVariables = {
        "valueTolerance",
        "elementTolerance",
        "canvasWidthTolerance",
        "canvasHeightTolerance"
    };

    // Selenese operators for which their WebDriver counterpart is not the same
    private static Map<String, String> operatorMap = new HashMap<String, String>() {{
            // Consulted only in preConvertSeleneseCommandToWebDriver, after the Visible, mouseUp
            // and mouseDown rewrites have had their chance to return first.
            put("contextMenu", "contextClick");
            put("dragAndDropToObject", "dragAndDrop");
            put("verifyChecked","verifyElementSelected");
            put("waitForNotElementClickable", "waitForElementNotClickable");
        }};

    /**
     * The order of calls matters. parse() looks at the already rewritten operator (Table suffix,
     * sendKeys, string-only prefixes), and when parsing the second operand it sees how many
     * operands the first one added.
     */
    public Operation(String operator, String op1, String op2, SeleneseTestCaseParser parser) {
        this.parser = parser;
        this.operator = operator;
        this.operands = new ArrayList<Object>();
        preConvertSeleneseCommandToWebDriver();  // doesn't need to know operands
        Object parsed1 = parse(op1);
        // A Table scLocator yields a list that is flattened, so "scLocator=grid.2.5" adds the
        // locator for "grid", then 2L, then 5L.
        if (parsed1 instanceof List) {
            for (Object op : (List) parsed1) {
                this.operands.add(op);
            }
        } else if (parsed1 != null) {
            this.operands.add(parsed1);
        }
        Object parsed2 = parse(op2);
        if (parsed2 instanceof List) {
            for (Object op : (List) parsed2) {
                this.operands.add(op);
            }
        } else if (parsed2 != null) {
            this.operands.add(parsed2);
        }

        // Store swapping, setter mapping and offset handling all depend on the parsed operand
        // types and count.
        postConvertSeleneseCommandToWebDriver();   // does need to know operands
    }

    // converts a Selenese operand into a locator, Boolean, Long or String
    private Object parse(String operand) {
        // A null operand adds nothing to the operand list.
        if (operand == null) return null;

        // Values returned as strings keep the original text, leading backslash included. Locator,
        // Boolean and Long checks use the stripped form.
        String stringOperand = operand;
        // strip a leading escape backslash
        if (operand.startsWith("\\")) {
            operand = operand.substring(1);
        }
        // a bare XPath operand; convert to proper form
        if (operand.startsWith("//")) {
            operand = "xpath=" + operand;
        }
        String lcOperand = operand.toLowerCase();
        // various kinds of scLocators
        if (lcOperand.startsWith("sclocator=")) {
            // Prefixes are matched case-insensitively on lcOperand, but the remainder keeps its
            // case. 10 is the length of "scLocator=".
            operand = operand.substring(10);
            if (operator.endsWith("Table")) {
                // The greedy group takes everything before the last two dot-separated integers.
                final Pattern pattern = Pattern.compile("(.*)\\.(\\d+)\\.(\\d+)");
                final Matcher matcher = pattern.matcher(operand);
                if (matcher.find()) {
                    return new ArrayList<Object>() {{
                            add(ByScLocator.scLocator(matcher.group(1)));
                            add(Long.parseLong(matcher.group(2)));
                            add(Long.parseLong(matcher.group(3)));
                        }};
                }
            }
            return ByScLocator.scLocator(operand);
        } else if (lcOperand.startsWith("id=")) {
            // The substring offsets 3, 5, 11 and 6 are the lengths of the matched prefixes.
            return By.id(operand.substring(3));
        } else if (lcOperand.startsWith("name=")) {
            return By.name(operand.substring(5));
        } else if (lcOperand.startsWith("identifier=")) {
            return ByIdentifier.identifier(operand.substring(11));
        } else if (lcOperand.startsWith("xpath=")) {
            return By.xpath(operand.substring(6));
        } else if (isSendKeys()) {
            // map Selenese key names to their WebDriver Keys names
            stringOperand = stringOperand.replaceAll("\\$\\{KEY_ESC\\}", "\\${KEY_ESCAPE}");
            // ESCAPE and CONTROL are the Keys constant names, so Keys.valueOf in
            // convertSeleneseKeysToWebDriver can resolve the rewritten placeholders.
            stringOperand = stringOperand.replaceAll("\\$\\{KEY_CTRL\\}", "\\${KEY_CONTROL}");
        }
        // This is a prefix test, so operators such as verifyTextPresent or storeValue also keep
        // their operands as strings.
        for (int i=0; i < stringOnlyOperators.length; i++) {
            if (operator.startsWith(stringOnlyOperators[i])) {
                return stringOperand;
            }
        }

        // the first operand of a JavaScript-taking operator stays a string
        if ((("waitForHoverText".equals(operator)) || takesJavaScript()) && this.operands.size() == 0) {
            return stringOperand;
        } else if (isBoolean(operand)) {
            return Boolean.valueOf(operand);
        } else if (isLong(operand)) {
            return Long.parseLong(operand);
        } else {
            return stringOperand;
        }
    }

    protected static boolean isBoolean(String op) {
        // allow true/false
        return ("true".equalsIgnoreCase(op) || "false".equalsIgnoreCase(op));
    }

    protected static boolean isInteger(String op) {
        try {
            Integer.parseInt(op);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    protected static boolean isLong(String op) {
        try {
            Long.parseLong(op);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
    
    protected static boolean isDouble(String op) {
        try {
            Double.parseDouble(op);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Trims before parsing and yields 0 for non-numeric text, so " 4" gives 4 and "x" gives 0.
     */
    protected static Integer parseInt(String op) {
        try {
            return Integer.parseInt(op.trim());
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Same fallback as parseInt: non-numeric text yields 0.0.
     */
    protected static Double parseDouble(String op) {
        try {
            return Double.parseDouble(op.trim());
        } catch (NumberFormatException nfe) {
            return 0.0D;
        }
    }	
    
    /**
     * Thrown by getElements on unbalanced brackets and caught in isDoubleList.
     */
    private static class ArrayFormatException extends RuntimeException {}

    /**
     * Splits on top-level commas only, keeping bracketed parts whole. "1, [2, 3], 4" gives "1",
     * "[2, 3]", "4". Empty content gives an empty list, and a trailing comma adds no empty
     * element.
     */
    private static List<String> getElements(String content) {

        List<String> elements = new ArrayList<String>();
        
        int offset = 0;
        int search_offset = 0;
        
        while (offset < content.length()) {
            
            int comma = content.indexOf(",", search_offset);
            int array = content.indexOf("[", search_offset);
            
            if (comma < 0) {
                elements.add(content.substring(offset).trim());
                break;                    
            }
            
            // A comma before any bracket ends an element. Otherwise the bracket group is skipped
            // and the next pass looks for the comma after it, with offset still at the element's
            // start.
            if (array < 0 || comma < array) {
                elements.add(content.substring(offset, comma).trim());
                offset = search_offset = comma + 1;
            }
            else {
                    
                // skip past the matching closing bracket
                int array_depth = 0;
                search_offset = array;
                
                while (search_offset < content.length()) {
                    switch (content.charAt(search_offset++)) {
                        case '[':
                            ++array_depth;
                            continue;
                        case ']':
                            // This break leaves only the switch; the break after the switch then
                            // ends the scan just past the matching ']'.
                            if (--array_depth == 0)
                                break;
                            continue;
                        default:
                            continue;
                    }
                    break;
                }
                
                // A nonzero depth means the scan ran off the end without closing every bracket.
                if (array_depth != 0)
                    throw new ArrayFormatException();
            }
        }
        
        return elements;
    }

    /**
     * Accepts one outer bracket pair, with optional surrounding whitespace, whose elements are
     * each a double or, recursively, such a list. "[]" counts as a list.
     */
    protected static boolean isDoubleList(String op) {

        if (!op.matches("(?:\\s)*\\[.*\\](?:\\s)*")) {
            return false;
        }
        
        // Strips only the outermost brackets, so "[1, [2]]" becomes "1, [2]".
        op = op.replaceFirst("(?:\\s)*\\[(.*)\\](?:\\s)*", "$1");
        
        try {        
            
            Iterator<String> i = getElements(op).iterator();
            
            while (i.hasNext()) {
                String element = i.next();
                if (!isDouble(element) && !isDoubleList(element)) {
                    return false;
                }
            }        
        }
        catch (ArrayFormatException e) {
            return false;
        }
                
        return true;
    }
    
    
    /**
     * Expects text that passes isDoubleList. Builds nested lists of Double, so "[1, [2.5]]" gives
     * [1.0, [2.5]].
     */
    protected static List parseDoubleList(String op) {
        
        op = op.replaceFirst("(?:\\s)*\\[(.*)\\](?:\\s)*", "$1");
        
        List result = new ArrayList();
        
        for (String element : getElements(op)) {
            result.add(isDouble(element) ? parseDouble(element) : parseDoubleList(element));
        }
        
        return result;
    }
    
    /**
     * Returns whether we should create advanced variables.
     * @return true if the advancedVars option is set and there is only one operand.
     */
    private boolean useAdvancedVars() {
        return parser.getOptions().getAdvancedVars() && this.operands.size() == 1;
    }

    /**
     * With must true, only the exact "store" operator matches; otherwise any store-prefixed
     * operator does.
     */
    public boolean isStore(boolean must) {
        return (must
                ? "store".equals(operator)
                : operator.startsWith("store"));
    }

    public boolean isVerify() {
        return operator.startsWith("verify");
    }

    public boolean isWaitFor() {
        return operator.startsWith("waitFor");
    }

    public boolean isAssert() {
        return operator.startsWith("assert");
    }

    public boolean isSendKeys() {
        return operator.startsWith("sendKeys");
    }

    public boolean isMouseUp() {
        return operator.startsWith("mouseUp");
    }

    public boolean isMouseDown() {
        return operator.startsWith("mouseDown");
    }

    public boolean isWaitForVisible() {
        return isWaitFor() && operator.contains("Visible");
    }
    
    public boolean isVerifyNotValue() {
        return operator.startsWith("verifyNotValue");
    }

    /**
     * Swaps only when the first operand looks like a bare variable name and the second does not.
     * store "count" "5" becomes ("5", "count"), which puts the variable name second.
     */
    public boolean shouldSwapStoreOperands(Object op1, Object op2 ) {
        return
            !( op2 instanceof String && ( (String) op2 ).matches( "[A-Za-z_]+" ) ) 
            && op1 instanceof String && ( (String) op1 ).matches( "[A-Za-z_]+" );
    }
    public boolean isVerifyNotElementSizeOrPosition() {
    
        return operator.startsWith("verifyNotElementWidth")
               || operator.startsWith("verifyNotElementHeight")
               || operator.startsWith("verifyNotElementPosition");    
           
    }

    /*
     * Returns whether the current operation takes JavaScript as its
     * first argument.
     */
    public boolean takesJavaScript() {
        // Any operator containing "Eval" matches, including storeEval, getEval and the verify
        // forms.
        if (operator.contains("Eval")) {
            return true;
        }
        switch (operator) {
        case "runScript":
        case "waitForCondition": return true;
            default: return false;
        }
    }

    /**
     * Invokes the matching SmartClientWebDriver method with the expanded
     * operands and returns its result.
     */
    public Object execute() throws Exception {
        List<Object> args = new ArrayList<Object>();
        List<Class<?>> types = new ArrayList<Class<?>>();
        for (Object operand : this.operands) {
            // Key placeholders are replaced before variable expansion, so ${KEY_...} never reaches
            // expandVariables.
            if (isSendKeys() && operand instanceof String) {
                operand = convertSeleneseKeysToWebDriver((String)operand);
            }
            if (operand instanceof String) {
                // Only the first argument of a JavaScript-taking operator is expanded in
                // JavaScript mode; the expanded value is then forced to a String to match the
                // driver's parameter.
                boolean targetJavaScript = takesJavaScript() && args.isEmpty();
                operand = this.parser.expandVariables((String)operand, targetJavaScript);
                if (targetJavaScript) {
                    operand = operand.toString();
                }
            }
            args.add(operand);
            // The runtime classes collected here drive overload matching below.
            types.add(operand.getClass());
        }

        // plain store: save the first argument directly into the variable
        if (isStore(true) && andStore != null) {
            this.parser.storeVariable(andStore, args.get(0), useAdvancedVars());
            return true;
        }

        Class[] typesArray = new Class[types.size()];
        typesArray = types.toArray(typesArray);
        Class driverClass = SmartClientWebDriver.class;
        // getDeclaredMethods covers only methods declared on SmartClientWebDriver itself, in no
        // guaranteed order. The first method whose name, arity and argument types fit is used.
        // Autoboxing is allowed, so Long and Integer arguments match long and int parameters.
        for (Method method : driverClass.getDeclaredMethods()) {
            if (method.getName().equals(operator)) {
                Class<?> params[] = method.getParameterTypes();
                if (params.length == typesArray.length &&
                    ClassUtils.isAssignable(typesArray, params, true)) {
                    try {
                        Object result;
                        // Without a driver, nothing is invoked and the result is true.
                        if (this.parser.hasDriver()) {
                            result = method.invoke(this.parser.getDriver(), args.toArray());

                            // invert boolean results of "Not" commands
                            if (invert && (result instanceof Boolean)) {
                                result = !((Boolean) result);
                            }
                            if (andStore != null) {
                                this.parser.storeVariable(andStore, result, useAdvancedVars());
                            }
                            return result;
                        } else {
                            return true;
                        }
                    } catch(Exception exn) {
                        System.err.println("!!! Problem executing: " + this);
                        throw exn;
                    } finally {
                        // Runs on success or failure. The 3-second sleep happens only with a
                        // driver present.
                        if (andWait) {
                            System.err.println("!!! Webdriver implictly waits and doesn't 100% support: " + operator + "AndWait");
                            if (parser.hasDriver()) Thread.sleep(3000);
                        }
                    }
                }
            }
        }
        throw new NoSuchMethodException("No match for: " + this);
    }

    public boolean getAndWait() {
        return this.andWait;
    }

    /**
     * Manipulate operator names before the operands are parsed.
     */
    private void preConvertSeleneseCommandToWebDriver() {
        // clickAndWait becomes click, with andWait recording the suffix.
        if (operator.endsWith("AndWait")) {
            operator = operator.substring(0, operator.indexOf("AndWait"));
            this.andWait = true;
        }

        // Only assertEval and assertNotEval keep "assert". assertNotText, for example, becomes
        // verifyNotText and is then inverted below.
        switch (operator.replace("Not", "")) {
        case "assertEval":  // weird argument pattern
            break;
        default:
            // assert commands map to their verify counterparts
            operator = operator.replace("assert", "verify");
        }

        // Some verify commands have invert=true by default, but the
        // WebDriver backend has those methods without the "Not".
        switch (operator) {
        case "verifyNotText":
        case "verifyNotTitle":
        case "verifyNotVisible":
        case "verifyNotChecked":
        case "verifyTextNotPresent":
        case "verifyElementNotPresent":
        case "verifyNotElementClickable":
        case "verifyNotElementReadyForKeyPresses":
            // verifyTextNotPresent becomes verifyTextPresent with invert set. verifyNotVisible
            // becomes verifyVisible here and is then renamed to verifyElementVisible further down.
            operator = operator.replace("Not", "");
            this.invert = true;
        }

        // verifyNotElementWidth, for example, becomes verifyElementWidth with the result inverted.
        if (isVerifyNotValue() || isVerifyNotElementSizeOrPosition()) {
            operator = operator.replace("Not", "");
            this.invert = true;
        } 
        else {
            // verifyVisible maps to verifyElementVisible
            switch (operator) {
            case "verifyVisible":
                // substring(6) of "verifyVisible" is "Visible", giving "verifyElementVisible".
                operator = "verifyElement" + operator.substring(6);
            }
            // waitForXVisible maps to waitForElementXVisible
            if (isWaitForVisible()) {
                // waitForNotVisible becomes waitForElementNotVisible.
                operator = operator.replace("waitFor", "waitForElement");
                return;
            }
            if (this.isMouseUp()) {
                // mouseUpAt becomes releaseAt, and mouseDownAt becomes clickAndHoldAt;
                // post-conversion then appends the offsets for these.
                operator = operator.replace("mouseUp", "release");            
                return;
            }
            if (isMouseDown()) {
                operator = operator.replace("mouseDown","clickAndHold");            
                return;
            }
            if (operatorMap.containsKey(this.operator)) {
                this.operator = operatorMap.get(this.operator);
                return;
            }
        }
    }

    /**
     * Manipulate operator and operands after the operands are parsed.
     */
    private void postConvertSeleneseCommandToWebDriver() {
        SeleneseTestOptions options = this.parser.getOptions();
        int nOperands = this.operands.size();
        Object operand1 = (nOperands >= 1 ? this.operands.get(0) : null);
        Object operand2 = (nOperands >= 2 ? this.operands.get(1) : null);

        // Each set returns the replaced value, so after these two lines operand1 and operand2
        // again match positions 0 and 1.
        if (isStore(false) && nOperands == 2 && this.shouldSwapStoreOperands(operand1, operand2)) {
            operand2 = this.operands.set(0, operand2);
            operand1 = this.operands.set(1, operand1);
        }

        switch (this.operator) {
        // Showcase and mapped id from the options override the operands. A smartgwt showcase gives
        // "index.html?autotest=selenese#<id>"; any other gives SmartClient_Explorer.html. Without
        // options or two operands, the operands stay unchanged.
        case "exampleOpen":
            // Translate to "open" with the example URL
            if (options != null && nOperands == 2) {
                String showcase = options.getShowcase();
                if (showcase == null) {
                    showcase = (String) operand1;
                }
                String mappedId = options.getMappedId();
                if (mappedId == null) {
                    mappedId = (String) operand2;
                }
                this.operands.clear();
                String url = ("smartgwt".equals(showcase)
                              ? "index.html"
                              : "SmartClient_Explorer.html");
                this.operands.add(url + "?autotest=selenese#" + mappedId);
            }
            // Fall through to open...
        case "open":
            // Translate to "get" with url, passing the maximize option as final param
            this.operator = "get";
            if (options != null) {
                // The maximize option becomes the last argument of get.
                this.operands.add(options.getMaximize());
            }
            break;
        case "store":
            // store "5" "valueTolerance" becomes setValueTolerance("5"). Its single operand keeps
            // it out of the store-target handling below.
            if (nOperands == 2 && operand2 instanceof String &&
                    ArrayUtils.contains(setterApiVariables, (String) operand2)) {
                this.operator = "set" + StringUtils.capitalize((String) operand2);
                this.operands.remove(1);
            }
            break;
        case "storeExpression":
            if (operand1 instanceof String) {
                String operand = (String) operand1;
                if (operand.startsWith("javascript{") && operand.endsWith("}")) {
                    // 11 is the length of "javascript{", so "javascript{1+1}" becomes storeEval
                    // with "1+1".
                    this.operands.set(0, operand.substring(11, operand.length() - 1));
                    this.operator = "storeEval";
                }
            }
            break;
        case "runScript":
            if (operand1 instanceof String) {
                String operand = (String) operand1;
                // The script runs inside a try/catch that discards errors, and the call becomes
                // getEval, which still counts as JavaScript-taking.
                this.operands.set(0, "try { " + operand + "; return; } catch (e) {}");
                this.operator = "getEval";
            }
            break;
        case "setSpeed":
            if (operand1 instanceof Long) {
                // Only a Long operand changes the parser's speed; the operator stays setSpeed for
                // execution.
                this.parser.setSpeed((Long) operand1);
                System.err.println("!!! Emulation will now add a " + operand1 + "ms delay between Selenese commands");
            }
            break;
        // mouse operators get explicit x/y offsets
        case "releaseAt":
        case "mouseMoveAt":
        case "clickAndHoldAt":
            // Without a second operand, offsets of 0,0 are appended.
            int xOffset = 0;
            int yOffset = 0;
            if (nOperands == 2) {
                // E.g. mouseMoveAt - 4,-1
                String[] xy = ((String) operand2).replace("+","").split(",");
                // "+4,-1" loses the plus signs and yields 4 and -1; the offsets are appended as
                // Integer values.
                xOffset = parseInt(xy[0]);
                yOffset = parseInt(xy[1]);
                this.operands.remove(1);
            }
            this.operands.add(xOffset);
            this.operands.add(yOffset);
        }

        // after possibly modifying operands, re-fetch them
        nOperands = this.operands.size();
        operand1 = (nOperands >= 1 ? this.operands.get(0) : null);
        operand2 = (nOperands >= 2 ? this.operands.get(1) : null);

        // storeXX commands: the second operand names the variable to store into
        if (isStore(false) && nOperands == 2) {
            switch (this.operator) {
            case "storeEval":
            case "storeValue":
                // With advanced variables, storeEval and storeValue keep their names and first
                // operand. Otherwise they fall through to the getter rename.
                if (options.getAdvancedVars()) { this.operands.remove(1); break; }
                // otherwise convert to the getter like other storeXX commands
            default:
                // storeXX becomes getXX, whose result is stored
                this.operator = "get" + operator.substring(5);
            // Reached by fallthrough from the default case too, so storeText becomes getText
            // called with only the first operand.
            case "store":
                this.operands.clear();
                this.operands.add(operand1);
            }
            this.andStore = (String) operand2;

        }
    }

    /**
     * Convert Selenese sendKeys string to webdriver equivalent
     */
    private String convertSeleneseKeysToWebDriver(String op) {
        // The matcher is rebuilt after each replacement because the text changes. Keys.valueOf
        // throws IllegalArgumentException for a name that is not a Keys constant.
        final Pattern KEY_PATTERN = Pattern.compile("\\$\\{KEY_([A-Z_]+)\\}");
        Matcher matcher = KEY_PATTERN.matcher(op);
        while (matcher.find()) {
            Keys key = Keys.valueOf(matcher.group(1));
            op = matcher.replaceFirst(key.toString());
            matcher = KEY_PATTERN.matcher(op);
        }
        return op;
    }

    /**
     * Generate the Java statement equivalent to this Operation.
     */
    public String toJavaString() {
        // storeText into "t" gives "t = driver.getText(...);". A plain store omits "driver.", as
        // in "x = \"5\";". With advanced variables, the value is wrapped in driver.storeVariable.
        String result = "";
        for (int i = 0; i < this.operands.size(); i++) {
            if (i > 0) result += ", ";
            Object operand = this.operands.get(i);
            result += toJavaString(operand, this.operator, i);
        }
        if (!isStore(true)) {
            result = "driver." + this.operator + "(" + result + ")";
        }
        if (this.invert) {
            result = "!" + result;
        }
        if (this.andStore != null) {
            if (useAdvancedVars()) {
                result = "driver.storeVariable(\"" + this.andStore + "\", " + result + ")";
            }
            result = this.andStore + " = " + result;
        }
        return result + ";";
    }

    /**
     * Strings are quoted with inner quotes escaped. sendKeys strings get key expressions instead
     * of variable replacement. Long values gain an "L" suffix, and everything else uses its
     * toString.
     */
    private String toJavaString(Object operand, String operator, int i) {
        boolean targetJavaScript = ((i == 0) && takesJavaScript());
        if (operand instanceof ByScLocator) {
            return ((ByScLocator)operand).toJavaString();
        } else if (operand instanceof String) {
            operand = "\"" + ((String)operand).replace("\"", "\\\"") + "\"";
            if (isSendKeys()) {
                return seleneseKeysToJavaString((String)operand);
            } else {
                return this.parser.replaceVarsWithJava((String)operand, targetJavaScript);
            }
        } else if (operand instanceof Long) {
            return operand.toString() + "L";
        } else {
            return operand.toString();
        }
    }

    /**
     * The input is already quoted. "\"a${KEY_ENTER}\"" becomes "\"a\" + Keys.ENTER" once the empty
     * trailing string is trimmed.
     */
    private String seleneseKeysToJavaString(String op) {
        final Pattern KEY_PATTERN = Pattern.compile("\\$\\{KEY_([A-Z_]+)\\}");
        Matcher matcher = KEY_PATTERN.matcher(op);
        if (!matcher.find()) {
            return op;
        }
        String result = matcher.replaceAll("\" + Keys.$1 + \"");
        result = result.replaceAll("^\"\"\\s*\\+\\s*|\\s*\\+\\s*\"\"$", "");
        // Joins adjacent keys, so "Keys.TAB + \"\" + Keys.ENTER" becomes "Keys.TAB + Keys.ENTER".
        result = result.replaceAll("\\s*\\+\\s*\"\"\\s*\\+\\s*", " + ");
        if (result.indexOf("\"") < 0) {
            // With no literal left, the prefix keeps the expression of String type, as in "\"\" +
            // Keys.TAB".
            result = "\"\" + " + result;
        }
        return result;
    }

    /**
     * Describes the operator and its operands with their types.
     */
    public String toString() {
        // Produces text such as "get(x/String, true/Boolean)", which appears in execute()'s error
        // messages.
        String result = operator + "(";
        for (int i = 0; i < this.operands.size(); i++) {
            if (i > 0) result += ", ";
            Object op = this.operands.get(i);
            result += op + "/" + op.getClass().getSimpleName();
        }
        return result + ")";
    }

    public String getOperator() {
        return this.operator;
    }
}
