/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.elnerel.bluebox.common.sina.login;

public class SinaLoginUtil {
}
