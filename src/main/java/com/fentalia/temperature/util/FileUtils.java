/*
 * Declares no fields or methods; only the implicit default constructor exists.
 */
package com.fentalia.temperature.util;

public class FileUtils {
}
