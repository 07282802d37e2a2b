/*
 * Declares compare overloads for specific type pairs, which Java picks by the static argument
 * types, with compare(Object, Object) for any other pair. The interface also declares switches to
 * show or hide errors and a printErr method for messages.
 */
package com.belvenix.webdriver;

import java.util.List;

/**
 * Value comparison.
 */
interface ValueComparator {

  public void showErrors();

  public void hideErrors();

  public void printErr(String message);

  public boolean compare(Object val1, Object val2);

  public boolean compare(Long val1, String val2);

  public boolean compare(Long val1, Integer val2);

  public boolean compare(Long val1, Double val2);

  public boolean compare(String val1, Integer val2);

  public boolean compare(String val1, Long val2);

  public boolean compare(String val1, Double val2);

  public boolean compare(String val1, Boolean val2);

  public boolean compare(String val1, List val2);

  public boolean compare(String val1, String val2);

}
