/*
 * A logging contract that takes a tag plus any number of arguments to record.
 */
package app.sdk.log;

public interface Logger {
   void log(String tag, Object... args);
}
