/*
 * Checks the global Nav stack under Robolectric: switching tabs puts a route above Feed, and back
 * presses never pop Feed itself.
 */
package zone

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuildChainTest {
    @Test
    fun navKeepsFeedAtTheBottomAndNeverEmpties() {
        Nav.tab(Route.Feed)
        // Back on a stack holding only Feed must leave it unchanged rather than empty it.
        Nav.back()
        assertEquals(listOf<Route>(Route.Feed), Nav.stack.toList())
        Nav.tab(Route.Settings)
        assertEquals(listOf(Route.Feed, Route.Settings), Nav.stack.toList())
        Nav.back(); Nav.back()
        assertEquals(listOf<Route>(Route.Feed), Nav.stack.toList())
    }
}
