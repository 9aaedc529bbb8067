/*
 * Stand-in: where an outbound link tracked by the stand-in Analytics was opened from.
 */
package tracking.analytics.model;

public enum LinkSource {
    link
}
