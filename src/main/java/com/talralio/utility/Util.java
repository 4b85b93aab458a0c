/*
 * A public class with no fields or methods.
 */
package com.talralio.utility;

public class Util {

}
