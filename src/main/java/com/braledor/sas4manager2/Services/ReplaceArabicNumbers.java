/*
 * Turns Arabic-Indic and Persian digits into ASCII by taking each one's offset from the zero of
 * its block.
 */
package com.braledor.sas4manager2.Services;

/** Arabic-Indic (٠-٩) and Persian (۰-۹) digits as ASCII digits; other characters stay. */
public class ReplaceArabicNumbers {

    public static String REPLACE(String text) {
        // Null in, null out.
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '\u0660' && c <= '\u0669') out.append((char) ('0' + c - '\u0660'));
            else if (c >= '\u06F0' && c <= '\u06F9') out.append((char) ('0' + c - '\u06F0'));
            else out.append(c);
        }
        return out.toString();
    }
}
