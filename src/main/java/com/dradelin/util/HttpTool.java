/*
 * Declares an empty class with no fields or methods.
 */
package com.dradelin.util;

public class HttpTool {
}
