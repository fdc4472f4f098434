/*
 * Orders pairs by the size of their second list, largest first; equal sizes compare as 0.
 */
package zone

private class ReactorsBySizeDescending : Comparator<Pair<*, List<*>>> {
    override fun compare(
        a: Pair<*, List<*>>,
        b: Pair<*, List<*>>,
    ): Int = compareValues(b.second.size, a.second.size)
}
