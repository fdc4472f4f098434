/*
 * Holds the app's Compose-observable route stack; back keeps at least one entry, and tab rebuilds
 * the stack from Feed.
 */
package zone

import androidx.compose.runtime.mutableStateListOf

object Nav { val stack = mutableStateListOf<Route>(Route.Feed)
  fun go(r: Route) { stack.add(r) }
  fun back() { if (stack.size > 1) stack.removeAt(stack.lastIndex) }
  fun tab(r: Route) { stack.clear(); stack.add(Route.Feed); if (r != Route.Feed) stack.add(r) } }
