/*
 * Declares an empty utility class with no fields or methods.
 */
package com.app.fiwilinkz.util;

public class AppDialogs {
}
