/*
 * Immutable friend-request value holding uid, name, avatar string and a Long at; equality compares
 * all four fields.
 */
package zone

data class FriendReq(val uid: String, val name: String, val avatar: String, val at: Long)
