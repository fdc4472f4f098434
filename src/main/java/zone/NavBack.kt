/*
 * Wraps a call to nav.back() as a reusable no-argument function object.
 */
package zone

private class NavBack(private val nav: Nav) : () -> Unit { override fun invoke() = nav.back() }
