package com.belvenix.webdriver;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * WebDriver capability properties applicable to SmartClient testing.
 * Values may be converted to Boolean, Integer or Long instances.
 *
 */
public class SeleneseRunnerProperties extends Properties {
    /**
     * Load properties from file
     * @param fileName file name to load
     * @throws IOException if cannot load from provided file
     */
    public SeleneseRunnerProperties(String fileName) throws IOException {
        try (FileInputStream inStream = new FileInputStream(fileName)) {
            load(inStream);
        }
    }

    /**
     * Converts all values to be either strings, booleans (if used string equals ignoring case: "true" or "false" accordingly) or integers or longs (if used string is parseable as either int/long)
     * @return capabilities built from this instance
     */
    public DesiredCapabilities getConfiguredCapabilities() {
        for (Object key : keySet()) {
            String stringVal = String.valueOf(get(key));
            if ("true".equalsIgnoreCase(stringVal)) put(key,true);
            else if ("false".equalsIgnoreCase(stringVal)) put(key,false);
            else if (Operation.isInteger(stringVal)) put(key, Integer.parseInt(stringVal));
            else if (Operation.isLong(stringVal)) put(key, Long.parseLong(stringVal));
        }
        return new DesiredCapabilities((Map) this);
    }
}
