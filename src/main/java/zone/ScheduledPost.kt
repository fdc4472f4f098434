/*
 * Immutable record of a post's text, topic, scheduled time and pin hours.
 */
package zone

data class ScheduledPost(val id:String, val text:String, val topic:String, val at:Long, val pinHours:Int)
