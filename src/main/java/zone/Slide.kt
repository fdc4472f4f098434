/*
 * Holds one slide's emoji, title and body text as an immutable value.
 */
package zone

data class Slide(val emoji: String, val title: String, val body: String)
