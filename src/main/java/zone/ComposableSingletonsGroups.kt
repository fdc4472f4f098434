/*
 * Holds the group screens' fixed composable content (icons, labels, titles, button bodies and list
 * items) as properties of one object, so each lambda is built once and the same instance is handed
 * over on every recomposition. No lambda here captures caller state. Their only inputs are tr
 * keys, the current MaterialTheme colours and, for click handlers, Nav.go with a Route. Some
 * lambdas pass others as slot content, but they read them inside their bodies, so each reference
 * resolves when the lambda runs, not while the object initialises. The receiver type decides where
 * each property fits: RowScope for button content, LazyItemScope for list items, none for plain
 * slots.
 */
package zone

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared, non-capturing composable lambdas used by the group screens.
internal object ComposableSingletonsGroups {
    /**
     * Content for createGroupAction: an 18dp Add icon, a 4dp gap, then the create_group text. The
     * icon has a null contentDescription, so it is treated as decorative and only the text is
     * announced.
     */
    internal val createGroupButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
        imageVector = Icons.Filled.Add,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
      )
      Spacer(modifier = Modifier.width(4.dp))
      Text(tr("create_group"))
    }

    /**
     * TextButton that calls Nav.go(Route.CreateGroup(null)) and takes createGroupButtonContent as
     * its content, so icon and text come from that one shared instance; the RowScope receiver is
     * not used by the body.
     */
    internal val createGroupAction: @Composable RowScope.() -> Unit = {
      TextButton(onClick = fun () {
        Nav.go(Route.CreateGroup(null))
      }
    , content = createGroupButtonContent)
    }

    /**
     * searchGroupsLabel and searchIcon have no receiver, so they fit any plain composable slot;
     * the Search icon is decorative.
     */
    internal val searchGroupsLabel: @Composable () -> Unit = {
      Text(tr("search_groups"))
    }

    internal val searchIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = null,
      )
    }

    /**
     * One list item holding two ExploreTile entries in a Row with a 10dp gap; one navigates to
     * Route.RequestsBoard and the other to Route.Leaderboard.
     */
    internal val exploreTilesItem: @Composable LazyItemScope.() -> Unit = {
      Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        ExploreTile(
          emoji = "\uD83D\uDCCB",
          title = tr("req_board"),
          sub = tr("req_board_sub"),
          modifier = Modifier.weight(1f),
          onClick = fun () {
          Nav.go(Route.RequestsBoard)
        }
        ,
        )
        ExploreTile(
          emoji = "\uD83C\uDFC6",
          title = tr("leaders"),
          sub = tr("leaders_sub"),
          modifier = Modifier.weight(1f),
          onClick = fun () {
          Nav.go(Route.Leaderboard)
        }
        ,
        )
      }
    }

    /**
     * eventsSectionItem, myGroupsTitle and discoverGroupsTitle take LazyItemScope, so each can be
     * passed directly as the content of one list item.
     */
    internal val eventsSectionItem: @Composable LazyItemScope.() -> Unit = {
      EventsSection()
    }

    internal val myGroupsTitle: @Composable LazyItemScope.() -> Unit = {
      SectionTitle(tr("my_groups"))
    }

    internal val discoverGroupsTitle: @Composable LazyItemScope.() -> Unit = {
      SectionTitle(tr("discover_groups"))
    }

    internal val createGroupLabel: @Composable RowScope.() -> Unit = {
      Text(tr("create_group"))
    }

    /**
     * Goes to the same Route.CreateGroup(null) as createGroupAction, but as a filled Button
     * showing text only from createGroupLabel.
     */
    internal val noGroupsAction: @Composable () -> Unit = {
      Button(onClick = fun () {
        Nav.go(Route.CreateGroup(null))
      }
    , content = createGroupLabel)
    }

    /**
     * Empty-list item with the Groups icon and noGroupsAction as its button; privateGroupItem and
     * noEventsItem omit action and fall back to EmptyState's default for it.
     */
    internal val noGroupsItem: @Composable LazyItemScope.() -> Unit = {
      EmptyState(
        icon = Icons.Filled.Groups,
        title = tr("no_groups"),
        sub = tr("no_groups_hint"),
        action = noGroupsAction,
      )
    }

    internal val acceptRulesLabel: @Composable RowScope.() -> Unit = {
      Text(tr("g_rules_ok"))
    }

    /**
     * Joins a fixed prefix and a space to the g_rules text, so the prefix stays the same whatever
     * tr returns.
     */
    internal val rulesTitle: @Composable () -> Unit = {
      Text("\uD83D\uDCDC " + tr("g_rules"))
    }

    internal val sendJoinRequestLabel: @Composable RowScope.() -> Unit = {
      Text(tr("send"))
    }

    /**
     * cancelJoinLabel and titleCancelLabel have identical bodies but are separate instances, so
     * editing one leaves the other unchanged.
     */
    internal val cancelJoinLabel: @Composable RowScope.() -> Unit = {
      Text(tr("cancel"))
    }

    internal val requestJoinTitle: @Composable () -> Unit = {
      Text(tr("g_request_join"))
    }

    internal val joinAnswerLabel: @Composable () -> Unit = {
      Text(tr("g_answer"))
    }

    /**
     * groupMenuIcon and memberMenuIcon are identical MoreVert icons kept as separate properties.
     */
    internal val groupMenuIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.MoreVert,
        contentDescription = null,
      )
    }

    internal val editGroupText: @Composable () -> Unit = {
      Text(tr("g_edit"))
    }

    internal val editGroupIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Edit,
        contentDescription = null,
      )
    }

    internal val addEventText: @Composable () -> Unit = {
      Text(tr("g_add_event"))
    }

    internal val addEventIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Event,
        contentDescription = null,
      )
    }

    /**
     * deleteGroupText and deleteGroupIcon both read colorScheme.error while composing, so this
     * entry takes its colour from whichever theme is active and changes with it.
     */
    internal val deleteGroupText: @Composable () -> Unit = {
      Text(
        tr("g_delete"),
        color = MaterialTheme.colorScheme.error,
      )
    }

    internal val deleteGroupIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error,
      )
    }

    /**
     * writePostButtonContent, joinedButtonContent and requestedButtonContent share one layout, an
     * 18dp icon, a 6dp gap, then text, differing only in icon and key; createGroupButtonContent
     * uses a 4dp gap instead.
     */
    internal val writePostButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
        imageVector = Icons.Filled.Edit,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
      )
      Spacer(modifier = Modifier.width(6.dp))
      Text(tr("g_write"))
    }

    internal val joinedButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
        imageVector = Icons.Filled.Check,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
      )
      Spacer(modifier = Modifier.width(6.dp))
      Text(tr("g_joined"))
    }

    internal val requestedButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
        imageVector = Icons.Filled.HourglassTop,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
      )
      Spacer(modifier = Modifier.width(6.dp))
      Text(tr("g_requested"))
    }

    /**
     * Shown as a list item in place of content, with the Lock icon and no action button.
     */
    internal val privateGroupItem: @Composable LazyItemScope.() -> Unit = {
      EmptyState(
        icon = Icons.Filled.Lock,
        title = tr("g_private_notice"),
        sub = tr("g_private_hint"),
      )
    }

    /**
     * pinnedIcon and mutedIcon are fixed at 16dp, smaller than the 18dp icons in the button
     * contents.
     */
    internal val pinnedIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.PushPin,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
      )
    }

    internal val mutedIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.VolumeOff,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
      )
    }

    /**
     * Unlike the other button contents, the Add icon here has no size modifier, so it takes Icon's
     * default size.
     */
    internal val addEventButtonContent: @Composable RowScope.() -> Unit = {
      Icon(imageVector = Icons.Filled.Add, contentDescription = null)
      Spacer(modifier = Modifier.width(6.dp))
      Text(tr("g_add_event"))
    }

    internal val noEventsItem: @Composable LazyItemScope.() -> Unit = {
      EmptyState(
        icon = Icons.Filled.Event,
        title = tr("g_no_events"),
        sub = tr("g_events_hint"),
      )
    }

    /**
     * The only icon in this object with a non-null contentDescription, the delete text, so
     * accessibility services announce it; every other icon here is decorative.
     */
    internal val deleteEventIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = tr("delete"),
        tint = MaterialTheme.colorScheme.error,
      )
    }

    /**
     * titleNextLabel and dateNextLabel, and dateBackLabel and timeBackLabel, are identical pairs
     * kept apart, so a change to one label of a pair does not reach its twin.
     */
    internal val titleNextLabel: @Composable RowScope.() -> Unit = {
      Text(tr("next"))
    }

    internal val titleCancelLabel: @Composable RowScope.() -> Unit = {
      Text(tr("cancel"))
    }

    internal val addEventTitle: @Composable () -> Unit = {
      Text(tr("g_add_event"))
    }

    internal val eventTitlePlaceholder: @Composable () -> Unit = {
      Text(tr("g_event_title_hint"))
    }

    internal val dateNextLabel: @Composable RowScope.() -> Unit = {
      Text(tr("next"))
    }

    internal val dateBackLabel: @Composable RowScope.() -> Unit = {
      Text(tr("back"))
    }

    internal val saveEventLabel: @Composable RowScope.() -> Unit = {
      Text(tr("save"))
    }

    internal val timeBackLabel: @Composable RowScope.() -> Unit = {
      Text(tr("back"))
    }

    internal val eventTimeTitle: @Composable () -> Unit = {
      Text(tr("g_event_time"))
    }

    /**
     * The member menu entries pair a Text lambda with an Icon lambda each, every icon decorative
     * with a null contentDescription.
     */
    internal val memberMenuIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.MoreVert,
        contentDescription = null,
      )
    }

    internal val makeAdminText: @Composable () -> Unit = {
      Text(tr("g_make_admin"))
    }

    internal val makeAdminIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Shield,
        contentDescription = null,
      )
    }

    internal val makeModText: @Composable () -> Unit = {
      Text(tr("g_make_mod"))
    }

    internal val makeModIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Star,
        contentDescription = null,
      )
    }

    internal val makeMemberText: @Composable () -> Unit = {
      Text(tr("g_make_member"))
    }

    internal val makeMemberIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Person,
        contentDescription = null,
      )
    }

    internal val unmuteText: @Composable () -> Unit = {
      Text(tr("unmute_user"))
    }

    internal val unmuteIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.VolumeUp,
        contentDescription = null,
      )
    }

    /**
     * muteDayIcon and muteWeekIcon draw the same VolumeOff icon, so only the mute_1d and mute_7d
     * texts tell the two entries apart.
     */
    internal val muteDayText: @Composable () -> Unit = {
      Text(tr("mute_1d"))
    }

    internal val muteDayIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.VolumeOff,
        contentDescription = null,
      )
    }

    internal val muteWeekText: @Composable () -> Unit = {
      Text(tr("mute_7d"))
    }

    internal val muteWeekIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.VolumeOff,
        contentDescription = null,
      )
    }

    /**
     * removeMemberText and removeMemberIcon use colorScheme.error, matching the colour of the
     * delete-group entry.
     */
    internal val removeMemberText: @Composable () -> Unit = {
      Text(
        tr("g_remove_member"),
        color = MaterialTheme.colorScheme.error,
      )
    }

    internal val removeMemberIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.PersonRemove,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error,
      )
    }

    /**
     * The reject label is tinted with the error colour while acceptRequestLabel keeps the default
     * text colour, so the two actions differ by colour as well as text.
     */
    internal val rejectRequestLabel: @Composable RowScope.() -> Unit = {
      Text(
        tr("reject"),
        color = MaterialTheme.colorScheme.error,
      )
    }

    internal val acceptRequestLabel: @Composable RowScope.() -> Unit = {
      Text(tr("g_accept"))
    }
}
