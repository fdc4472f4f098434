/*
 * Holds the fixed pieces of inbox UI (icons, texts, a navigation button, dialog titles and list
 * section headers) as single shared values, so callers reuse one lambda object each time they
 * compose instead of creating a new one. Most entries are wrapped with composableLambdaInstance
 * and cast to a plain no-argument composable. The RowScope entries fit button content slots, and
 * the LazyItemScope entries are lazy-list item content. Every value is created once, when the
 * object is first accessed, and none of them holds mutable state.
 */
package zone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/** Shared composable lambda instances used by the inbox screens. */
internal object ComposableSingletonsInbox {
    /**
     * The first argument is the key the Compose runtime uses for this lambda's group, and false
     * marks the instance as untracked. The cast hands callers an ordinary composable function
     * type.
     */
    internal val backIcon = composableLambdaInstance(1898116092, false, @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, tr("back"))
    }) as @Composable () -> Unit

    internal val newMessageIcon = composableLambdaInstance(-483527404, false, @Composable {
        Icon(Icons.Filled.EditNote, tr("new_message"))
    }) as @Composable () -> Unit

    internal val searchChatsLabel = composableLambdaInstance(266587664, false, @Composable {
        Text(tr("search_chats"))
    }) as @Composable () -> Unit

    internal val clearSearchIcon = composableLambdaInstance(-1833462514, false, @Composable {
        // The null content description gives this icon no spoken label of its own, so any label
        // comes from the enclosing control.
        Icon(Icons.Filled.Close, null)
    }) as @Composable () -> Unit

    /**
     * This lambda is not wrapped. It is typed with RowScope to match Button's content parameter,
     * and newMessageButton below passes it as its content.
     */
    internal val newMessageButtonContent: @Composable RowScope.() -> Unit = {
        Text(tr("new_message"))
    }

    internal val newMessageButton = composableLambdaInstance(450905645, false, @Composable {
        // A click calls Nav.go with Route.NewMessage.
        Button({ Nav.go(Route.NewMessage) }, content = newMessageButtonContent)
    }) as @Composable () -> Unit

    internal val pinChatIcon = composableLambdaInstance(-915933197, false, @Composable {
        Icon(Icons.Filled.PushPin, null)
    }) as @Composable () -> Unit

    internal val setNickLabel = composableLambdaInstance(-893053273, false, @Composable {
        Text(tr("set_nick"))
    }) as @Composable () -> Unit

    internal val setNickIcon = composableLambdaInstance(2127714794, false, @Composable {
        Icon(Icons.Filled.Badge, null)
    }) as @Composable () -> Unit

    internal val deleteChatLabel = composableLambdaInstance(1578726760, false, @Composable {
        // Using the theme's error color marks the action as destructive and follows theme changes.
        Text(tr("delete_chat"), color = MaterialTheme.colorScheme.error)
    }) as @Composable () -> Unit

    internal val deleteChatIcon = composableLambdaInstance(304527531, false, @Composable {
        Icon(Icons.Filled.Delete, null, tint = MaterialTheme.colorScheme.error)
    }) as @Composable () -> Unit

    /**
     * These RowScope lambdas match the content slot of Material buttons, so they can be passed
     * straight in as button content.
     */
    internal val saveLabel: @Composable RowScope.() -> Unit = {
        Text(tr("save"))
    }

    internal val removeNickLabel: @Composable RowScope.() -> Unit = {
        Text(tr("nick_remove"))
    }

    internal val nickCancelLabel: @Composable RowScope.() -> Unit = {
        Text(tr("cancel"))
    }

    internal val setNickTitle = composableLambdaInstance(-523564738, false, @Composable {
        Text(tr("set_nick"))
    }) as @Composable () -> Unit

    internal val confirmDeleteLabel: @Composable RowScope.() -> Unit = {
        Text(tr("delete"), color = MaterialTheme.colorScheme.error)
    }

    internal val deleteCancelLabel: @Composable RowScope.() -> Unit = {
        Text(tr("cancel"))
    }

    internal val deleteChatTitle = composableLambdaInstance(-316874276, false, @Composable {
        Text(tr("delete_chat_q"))
    }) as @Composable () -> Unit

    internal val deleteChatText = composableLambdaInstance(891043899, false, @Composable {
        Text(tr("delete_chat_hint"))
    }) as @Composable () -> Unit

    /**
     * This draws the same icon as backIcon, but it is a separate instance with its own key, so
     * each keeps a distinct group.
     */
    internal val backIconAlt = composableLambdaInstance(-260241519, false, @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, tr("back"))
    }) as @Composable () -> Unit

    /**
     * SectionHeader receives the text from tr, and the LazyItemScope receiver lets the lambda
     * serve as lazy-list item content.
     */
    internal val newSectionHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(tr("n_new"))
    }

    internal val earlierSectionHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(tr("n_earlier"))
    }
}
