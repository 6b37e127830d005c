/*
 * Holds one shared string constant, KEY, for in-app purchase security code.
 */
package inapppurchase.security;

public class Constants {
    public static final String KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
