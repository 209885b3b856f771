/*
 * Final class with no members.
 */
package app.ad.manager;

public final class AdUtils {
}
