/*
 * Supplies a default ChatNav through a composition local, sending profile opens and back presses
 * to Nav.
 */
package zone

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Being static, providing a different ChatNav recomposes the whole provided subtree.
 */
val LocalChatNav: ProvidableCompositionLocal<ChatNav> = staticCompositionLocalOf {
    ChatNav(openProfile = { username -> Nav.go(Route.Profile(username)) },
        back = { Nav.back() })
}
