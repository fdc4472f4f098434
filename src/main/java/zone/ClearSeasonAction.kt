/*
 * Reuses Official.setSeason with an empty season name and zero days, not a separate call.
 */
package zone

suspend fun clearSeasonAction() {
    Official.setSeason("", 0)
}
