/*
 * An empty final class that declares no fields, methods or constructors.
 */
package app.sdk.config;

public final class ConfigHolder {
}
