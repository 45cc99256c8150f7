/*
 * Supplies the current time as a long from an interchangeable source.
 */
package app.clock;

public interface Clock {
   long now();
}
