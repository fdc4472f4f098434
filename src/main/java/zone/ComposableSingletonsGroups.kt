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
internal object `ComposableSingletons$GroupsKt` {
    /**
     * Each value here is built once and lives as long as the object, so a lambda must not capture
     * screen state. tr and MaterialTheme are called inside each body, so they are evaluated on
     * every composition rather than frozen at creation. A null contentDescription leaves this icon
     * out of accessibility, and the text beside it is what gets announced.
     */
    internal val `lambda$559136106`: @Composable RowScope.() -> Unit = {
      Icon(
        imageVector = Icons.Filled.Add,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
      )
      Spacer(modifier = Modifier.width(4.dp))
      Text(tr("create_group"))
    }

    internal val `lambda$1903832301`: @Composable RowScope.() -> Unit = {
      TextButton(onClick = fun () {
        Nav.go(Route.CreateGroup(null))
      }
    , content = `lambda$559136106`)
    }

    internal val `lambda$1981748905`: @Composable () -> Unit = {
      Text(tr("search_groups"))
    }

    internal val `lambda$_1882301590`: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = null,
      )
    }

    /**
     * Both tiles take weight(1f), so they split the row width equally after the 10.dp gap. For
     * example, a 360.dp row gives each tile (360 - 10) / 2 = 175.dp. Changing one weight alone
     * makes the tiles unequal.
     */
    internal val `lambda$_1589232900`: @Composable LazyItemScope.() -> Unit = {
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

    internal val `lambda$158387749`: @Composable LazyItemScope.() -> Unit = {
      EventsSection()
    }

    internal val `lambda$_1404788699`: @Composable LazyItemScope.() -> Unit = {
      SectionTitle(tr("my_groups"))
    }

    internal val `lambda$_975734473`: @Composable LazyItemScope.() -> Unit = {
      SectionTitle(tr("discover_groups"))
    }

    internal val `lambda$1855693632`: @Composable RowScope.() -> Unit = {
      Text(tr("create_group"))
    }

    /**
     * Its content is the text-only label at 105, not the icon-and-text row at 40, so this button
     * shows no Add icon.
     */
    internal val `lambda$1821214000`: @Composable () -> Unit = {
      Button(onClick = fun () {
        Nav.go(Route.CreateGroup(null))
      }
    , content = `lambda$1855693632`)
    }

    /**
     * The empty state's action is the Button at 109, so creating a group is reachable here as well
     * as from the TextButton at 50. Both paths navigate to the same Route.CreateGroup(null).
     */
    internal val `lambda$2002141060`: @Composable LazyItemScope.() -> Unit = {
      EmptyState(
        icon = Icons.Filled.Groups,
        title = tr("no_groups"),
        sub = tr("no_groups_hint"),
        action = `lambda$1821214000`,
      )
    }

    internal val `lambda$1751128017`: @Composable RowScope.() -> Unit = {
      Text(tr("g_rules_ok"))
    }

    /**
     * The prefix is joined to the translated text outside tr, so it appears the same in every
     * language.
     */
    internal val `lambda$_1339249091`: @Composable () -> Unit = {
      Text("\uD83D\uDCDC " + tr("g_rules"))
    }

    internal val `lambda$_174405294`: @Composable RowScope.() -> Unit = {
      Text(tr("send"))
    }

    internal val `lambda$518859171`: @Composable RowScope.() -> Unit = {
      Text(tr("cancel"))
    }

    internal val `lambda$1030184894`: @Composable () -> Unit = {
      Text(tr("g_request_join"))
    }

    internal val `lambda$1168461390`: @Composable () -> Unit = {
      Text(tr("g_answer"))
    }

    internal val `lambda$_1682800766`: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.MoreVert,
        contentDescription = null,
      )
    }

    internal val `lambda$877013099`: @Composable () -> Unit = {
      Text(tr("g_edit"))
    }

    internal val `lambda$_69072978`: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Edit,
        contentDescription = null,
      )
    }

    internal val `lambda$1802951010`: @Composable () -> Unit = {
      Text(tr("g_add_event"))
    }

    internal val `lambda$_1147669531`: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Event,
        contentDescription = null,
      )
    }

    /**
     * The error color is applied to both this text and the icon at 185. Changing only one of them
     * leaves the delete entry with mismatched colors.
     */
    internal val `lambda$417795718`: @Composable () -> Unit = {
      Text(
        tr("g_delete"),
        color = MaterialTheme.colorScheme.error,
      )
    }

    internal val `lambda$_1974274551`: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error,
      )
    }

    /**
     * The icons at 193, 203 and 213 share an 18.dp size and a 6.dp gap, so these buttons line up
     * when one replaces another. The create button at 40 uses a 4.dp gap instead.
     */
    internal val `lambda$_653799966`: @Composable RowScope.() -> Unit = {
      Icon(
        imageVector = Icons.Filled.Edit,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
      )
      Spacer(modifier = Modifier.width(6.dp))
      Text(tr("g_write"))
    }

    internal val `lambda$1229054463`: @Composable RowScope.() -> Unit = {
      Icon(
        imageVector = Icons.Filled.Check,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
      )
      Spacer(modifier = Modifier.width(6.dp))
      Text(tr("g_joined"))
    }

    internal val `lambda$_1551072919`: @Composable RowScope.() -> Unit = {
      Icon(
        imageVector = Icons.Filled.HourglassTop,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
      )
      Spacer(modifier = Modifier.width(6.dp))
      Text(tr("g_requested"))
    }

    internal val `lambda$_748327162`: @Composable LazyItemScope.() -> Unit = {
      EmptyState(
        icon = Icons.Filled.Lock,
        title = tr("g_private_notice"),
        sub = tr("g_private_hint"),
      )
    }

    /**
     * The icons at 231 and 239 are 16.dp, smaller than the 18.dp button icons. They keep their own
     * size because they are not inside a button row.
     */
    internal val `lambda$_870196402`: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.PushPin,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
      )
    }

    internal val `lambda$_574639021`: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.VolumeOff,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
      )
    }

    internal val `lambda$1350030656`: @Composable RowScope.() -> Unit = {
      Icon(imageVector = Icons.Filled.Add, contentDescription = null)
      Spacer(modifier = Modifier.width(6.dp))
      Text(tr("g_add_event"))
    }

    internal val `lambda$809438085`: @Composable LazyItemScope.() -> Unit = {
      EmptyState(
        icon = Icons.Filled.Event,
        title = tr("g_no_events"),
        sub = tr("g_events_hint"),
      )
    }

    /**
     * Unlike the other icons in this object, this one has a description, so accessibility services
     * announce it. Keep the description if the icon is shown without a text label next to it.
     */
    internal val `lambda$37928854`: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = tr("delete"),
        tint = MaterialTheme.colorScheme.error,
      )
    }

    internal val `lambda$661772387`: @Composable RowScope.() -> Unit = {
      Text(tr("next"))
    }

    internal val `lambda$1473586804`: @Composable RowScope.() -> Unit = {
      Text(tr("cancel"))
    }

    internal val `lambda$761670607`: @Composable () -> Unit = {
      Text(tr("g_add_event"))
    }

    internal val `lambda$_1998363755`: @Composable () -> Unit = {
      Text(tr("g_event_title_hint"))
    }

    internal val `lambda$_1603579770`: @Composable RowScope.() -> Unit = {
      Text(tr("next"))
    }

    internal val `lambda$1279802709`: @Composable RowScope.() -> Unit = {
      Text(tr("back"))
    }

    internal val `lambda$6743660`: @Composable RowScope.() -> Unit = {
      Text(tr("save"))
    }

    internal val `lambda$2126021821`: @Composable RowScope.() -> Unit = {
      Text(tr("back"))
    }

    internal val `lambda$_1074715432`: @Composable () -> Unit = {
      Text(tr("g_event_time"))
    }

    internal val `lambda$1967531867`: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.MoreVert,
        contentDescription = null,
      )
    }

    internal val `lambda$_1143802182`: @Composable () -> Unit = {
      Text(tr("g_make_admin"))
    }

    internal val `lambda$835819133`: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Shield,
        contentDescription = null,
      )
    }

    internal val `lambda$_1518242767`: @Composable () -> Unit = {
      Text(tr("g_make_mod"))
    }

    internal val `lambda$_1772671180`: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Star,
        contentDescription = null,
      )
    }

    internal val `lambda$310963570`: @Composable () -> Unit = {
      Text(tr("g_make_member"))
    }

    internal val `lambda$56535157`: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Person,
        contentDescription = null,
      )
    }

    internal val `lambda$1498669617`: @Composable () -> Unit = {
      Text(tr("unmute_user"))
    }

    internal val `lambda$1244241204`: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.VolumeUp,
        contentDescription = null,
      )
    }

    internal val `lambda$_2062922602`: @Composable () -> Unit = {
      Text(tr("mute_1d"))
    }

    /**
     * Both mute durations use the same VolumeOff icon. Only the text at 356 and 367 tells the two
     * entries apart.
     */
    internal val `lambda$1260019545`: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.VolumeOff,
        contentDescription = null,
      )
    }

    internal val `lambda$_1457634547`: @Composable () -> Unit = {
      Text(tr("mute_7d"))
    }

    internal val `lambda$729067792`: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.VolumeOff,
        contentDescription = null,
      )
    }

    /**
     * Like the delete entry, this text and the icon at 385 both use the error color and should
     * change together.
     */
    internal val `lambda$775631639`: @Composable () -> Unit = {
      Text(
        tr("g_remove_member"),
        color = MaterialTheme.colorScheme.error,
      )
    }

    internal val `lambda$_196393510`: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.PersonRemove,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error,
      )
    }

    /**
     * Only reject is drawn in the error color. The accept label at 400 keeps the default color.
     */
    internal val `lambda$30518008`: @Composable RowScope.() -> Unit = {
      Text(
        tr("reject"),
        color = MaterialTheme.colorScheme.error,
      )
    }

    internal val `lambda$551770853`: @Composable RowScope.() -> Unit = {
      Text(tr("g_accept"))
    }
}
