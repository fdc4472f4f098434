/*
 * Deletes an award by id and silently discards any failure.
 */
package zone

/** حذف وسام. */
suspend fun deleteAwardAction(id: String) {
    runCatching { Official.deleteAward(id) }
}
