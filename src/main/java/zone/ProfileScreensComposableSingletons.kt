/*
 * Holds fixed composable lambdas (icons, labels, button bodies, lazy-list items and card content)
 * that screens pass into Compose slots. Each val is built once, when the object is first used, and
 * keeps no state, so every caller gets the same lambda instance. The receiver type sets where a
 * lambda fits: plain lambdas go in icon, label and placeholder slots, RowScope ones go inside
 * buttons, LazyItemScope ones are list items, and the ColumnScope one is card content. Text comes
 * from tr with a string key, and the click handlers shown here call Nav.go with a Route. Like any
 * composable, each lambda must be invoked during composition.
 */
package zone

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PersonSearch
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.RssFeed
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object ProfileScreensComposableSingletons {
    /**
     * The icons in this object that pass a tr string as content description are this one,
     * shareProfileButtonContent, settingsIcon and settingsAction, so accessibility services can
     * announce them. The others pass null and are treated as decorative.
     */
    val messageIcon: @Composable () -> Unit = {
                        Icon(Icons.AutoMirrored.Filled.Chat, tr("messages"))
                    }
    
    /**
     * The null description means any accessible label for this icon has to come from the control
     * that hosts it.
     */
    val moreIcon: @Composable () -> Unit = {
                            Icon(Icons.Filled.MoreVert, null)
                        }
    
    /**
     * No tint is given, so Icon uses the ambient LocalContentColor. The icon takes the colour of
     * whatever menu item or button hosts it, as do reportIcon and muteIcon.
     */
    val blockIcon: @Composable () -> Unit = {
                                    Icon(Icons.Filled.Block, null)
                                }
    
    /**
     * No colour or style is set, so the label takes the ambient text style. This differs from
     * reportScamLabel, which forces the error colour.
     */
    val reportLabel: @Composable () -> Unit = {
                        Text(tr("report"))
                    }
    
    val reportIcon: @Composable () -> Unit = {
                                    Icon(Icons.Filled.Flag, null)
                                }
    
    val muteIcon: @Composable () -> Unit = {
                                    Icon(Icons.Filled.VolumeOff, null)
                                }
    
    /**
     * reportLabel, shareProfileLabel and manageAccountLabel are bare Text, and each pairs with an
     * icon val of the same prefix.
     */
    val shareProfileLabel: @Composable () -> Unit = {
                        Text(tr("share_profile"))
                    }
    
    /**
     * This uses the same QrCode2 glyph as shareProfileButtonContent. It has a null description,
     * while the button version carries one because it has no text beside it.
     */
    val shareProfileIcon: @Composable () -> Unit = {
                                    Icon(Icons.Filled.QrCode2, null)
                                }
    
    /**
     * The error colour is read from MaterialTheme during composition, so it follows the active
     * colour scheme, for example when switching between light and dark.
     */
    val reportScamLabel: @Composable () -> Unit = {
                                    Text(tr("report_scam"),
                                        color = MaterialTheme.colorScheme.error)
                                }
    
    /**
     * Pairs with reportScamLabel. Both take the error colour so the scam-report entry stands apart from
     * the neutral report and mute entries.
     */
    val reportScamIcon: @Composable () -> Unit = {
                                    Icon(Icons.Filled.Warning, null,
                                        tint = MaterialTheme.colorScheme.error)
                                }
    
    val manageAccountLabel: @Composable () -> Unit = {
                                    Text(tr("manage_account"))
                                }
    
    /**
     * The icon is untinted and follows the surrounding content colour, unlike the error-tinted
     * scam entry.
     */
    val manageAccountIcon: @Composable () -> Unit = {
                                    Icon(Icons.Filled.AdminPanelSettings, null)
                                }
    
    /**
     * The asymmetric padding (16dp start, 0 end, 8dp top, 4dp bottom) adds 12dp of vertical space
     * around the text. This keeps the header closer to the posts below it than to the content
     * above.
     */
    val postsHeaderItem: @Composable LazyItemScope.() -> Unit = {
                Text(
                    tr("posts_tab"),
                    modifier = Modifier.padding(start = 16.dp, end = 0.dp, top = 8.dp, bottom = 4.dp),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )
            }
    
    /**
     * Two strings are passed here, a title and a hint, where noPostsItem passes only a title.
     */
    val privateProfileItem: @Composable LazyItemScope.() -> Unit = {
                        EmptyState(
                            Icons.Filled.Lock,
                            tr("private_profile"),
                            tr("private_profile_hint")
                        )
                    }
    
    /**
     * This uses the Forum icon and the "no_posts" key. noPostsFoundItem reuses the same key with
     * the SearchOff icon, so the two empty states differ only by glyph.
     */
    val noPostsItem: @Composable LazyItemScope.() -> Unit = {
                        EmptyState(Icons.Filled.Forum, tr("no_posts"))
                    }
    
    /**
     * The gap here is 8dp, while the follow contents use 6dp. The edit and follow buttons are
     * therefore spaced differently even though their icons are both 18dp.
     */
    val editProfileButtonContent: @Composable RowScope.() -> Unit = {
                            Icon(
                                Icons.Filled.Edit,
                                null,
                                modifier = Modifier.size(18.dp)
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(tr("edit_profile"))
                        }
    
    /**
     * There is no Text, so the button is icon-only, and the tr("share_profile") description is its
     * only accessible label. The icon is 20dp, slightly larger than the 18dp icons in the labelled
     * buttons.
     */
    val shareProfileButtonContent: @Composable RowScope.() -> Unit = {
                    Icon(
                        Icons.Filled.QrCode2,
                        tr("share_profile"),
                        modifier = Modifier.size(20.dp)
                    )
                }
    
    /**
     * This uses the same 18dp icon and 6dp gap as followButtonContent, so switching between following and
     * follow changes only the glyph and the label. `maxLines = 1` keeps a longer translation from
     * wrapping and making the button taller.
     */
    val followingButtonContent: @Composable RowScope.() -> Unit = {
                        Icon(
                            Icons.Filled.Check,
                            null,
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(
                            tr("following"),
                            maxLines = 1
                        )
                    }
    
    /**
     * Only the RssFeed glyph and the "follow" key differ from followingButtonContent. Any change
     * to size, gap or maxLines should be made in both.
     */
    val followButtonContent: @Composable RowScope.() -> Unit = {
                        Icon(
                            Icons.Filled.RssFeed,
                            null,
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(
                            tr("follow"),
                            maxLines = 1
                        )
                    }
    
    /**
     * This is only the icon. settingsAction wraps the same icon in a button that navigates to settings.
     */
    val settingsIcon: @Composable () -> Unit = {
                            Icon(Icons.Filled.Settings, tr("a_settings"))
                        }
    
    /**
     * Clicking calls Nav.go with Route.Settings. The icon's description is the button's only
     * accessible label, since the button has no text.
     */
    val settingsAction: @Composable RowScope.() -> Unit = {
                        IconButton(onClick = { Nav.go(Route.Settings) }) {
                            Icon(Icons.Filled.Settings, tr("a_settings"))
                        }
                    }
    
    /**
     * No size modifier is set, so the Login icon keeps Icon's default size. This differs from the
     * 18dp icons in the edit and follow contents.
     */
    val loginButtonContent: @Composable RowScope.() -> Unit = {
                        Icon(Icons.Filled.Login, null)
                        Spacer(Modifier.width(8.dp))
                        Text(tr("login"))
                    }
    
    /**
     * This repeats loginButtonContent's content inline instead of reusing it. Change both if the login
     * button's look changes.
     */
    val loginButton: @Composable () -> Unit = {
                    Button(
                        onClick = { Nav.go(Route.Auth) },
                        modifier = Modifier.fillMaxWidth().height(50.dp)
                    ) { Icon(Icons.Filled.Login, null); Spacer(Modifier.width(8.dp)); Text(tr("login")) }
                }
    
    /**
     * MyProfileMissing is wrapped in a LazyItemScope lambda so that it can be passed directly as a
     * lazy-list item.
     */
    val myProfileMissingItem: @Composable LazyItemScope.() -> Unit = {
                MyProfileMissing()
            }
    
    /**
     * This has the same text as createPostButton, but without the Button and its onClick, so the
     * caller's button decides what a click does.
     */
    val newPostButtonContent: @Composable RowScope.() -> Unit = {
                Text(tr("new_post"))
            }
    
    /**
     * `Route.CreatePost` gets null here and in emptyFeedItem, so both entry points open it the same
     * way.
     */
    val createPostButton: @Composable () -> Unit = {
                Button(onClick = { Nav.go(Route.CreatePost(null)) }) { Text(tr("new_post")) }
            }
    
    /**
     * Unlike noPostsItem and noPostsFoundItem, this empty state offers an action button so an empty feed has
     * a next step.
     */
    val emptyFeedItem: @Composable LazyItemScope.() -> Unit = {
                EmptyState(
                    Icons.Filled.Forum, tr("no_posts"), tr("empty_feed_hint"),
                    action = {
                        Button(onClick = { Nav.go(Route.CreatePost(null)) }) { Text(tr("new_post")) }
                    }
                )
            }
    
    /**
     * verifyCheckButtonContent and verifyResendButtonContent differ only by key; both are bold
     * text with no icon.
     */
    val verifyCheckButtonContent: @Composable RowScope.() -> Unit = {
                                Text(tr("verify_check"), fontWeight = FontWeight.Bold)
                            }
    
    val verifyResendButtonContent: @Composable RowScope.() -> Unit = {
                                Text(tr("verify_resend"), fontWeight = FontWeight.Bold)
                            }
    
    /**
     * The icon tint and the text colour both use colorScheme.error, so the whole button body reads
     * as destructive whatever container colour the hosting button has.
     */
    val deleteAccountButtonContent: @Composable RowScope.() -> Unit = {
                    Icon(
                        Icons.Filled.DeleteForever, null,
                        tint = MaterialTheme.colorScheme.error
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        tr("delete_account"),
                        color = MaterialTheme.colorScheme.error
                    )
                }
    
    val unblockButtonContent: @Composable RowScope.() -> Unit = {
                                    Text(tr("unblock"))
                                }
    
    /**
     * Bold weight is set here and on the verify buttons, but not on unblockButtonContent, which
     * stays at the ambient weight.
     */
    val saveButtonContent: @Composable RowScope.() -> Unit = {
                        Text(tr("save"), fontWeight = FontWeight.Bold)
                    }
    
    /**
     * Although the lambda already runs in a ColumnScope, it builds its own Column so that the 16dp
     * padding sits inside the card's edges. The title keeps the ambient style and is bold, while
     * the message uses bodySmall.
     */
    val verifyPendingCardContent: @Composable ColumnScope.() -> Unit = {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        tr("verify_pending"),
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        tr("verify_pending_msg"),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
    
    /**
     * searchPlaceholder and searchIcon match the placeholder and leading-icon slots of a text
     * field. The icon has a null description, so the placeholder text is what is read out.
     */
    val searchPlaceholder: @Composable () -> Unit = {
                    Text(tr("search_hint"))
                }
    
    val searchIcon: @Composable () -> Unit = {
                    Icon(Icons.Filled.Search, null)
                }
    
    /**
     * The three tab texts differ only by key. postsTabText shares "posts_tab" with
     * postsHeaderItem, so the tab and the profile header show the same words.
     */
    val peopleTabText: @Composable () -> Unit = {
                                Text(tr("people"))
                            }
    
    val groupsTabText: @Composable () -> Unit = {
                                Text(tr("groups"))
                            }
    
    val postsTabText: @Composable () -> Unit = {
                                Text(tr("posts_tab"))
                            }
    
    /**
     * A single string is passed with the Groups icon, with no hint text, matching
     * searchPeopleHintItem's one-string form.
     */
    val groupSearchHintItem: @Composable LazyItemScope.() -> Unit = {
                            EmptyState(
                                Icons.Filled.Groups,
                                tr("gh_search_hint")
                            )
                        }
    
    /**
     * The loading rows here and in peopleLoadingItem are identical: full width, 24dp padding, with a
     * centred spinner. Keep them in step so both search lists look the same while loading.
     */
    val groupsLoadingItem: @Composable LazyItemScope.() -> Unit = {
                                Box(
                                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    CircularProgressIndicator()
                                }
                            }
    
    /**
     * noGroupsItem, noPeopleFoundItem and noPostsFoundItem all use SearchOff, so every empty
     * search result shares one glyph and only the key changes.
     */
    val noGroupsItem: @Composable LazyItemScope.() -> Unit = {
                            EmptyState(Icons.Filled.SearchOff, tr("no_groups"))
                        }
    
    /**
     * This uses the same Box, padding and spinner as groupsLoadingItem.
     */
    val peopleLoadingItem: @Composable LazyItemScope.() -> Unit = {
                                Box(
                                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    CircularProgressIndicator()
                                }
                            }
    
    val searchPeopleHintItem: @Composable LazyItemScope.() -> Unit = {
                            EmptyState(
                                Icons.Filled.PersonSearch,
                                tr("search_people_hint")
                            )
                        }
    
    val noPeopleFoundItem: @Composable LazyItemScope.() -> Unit = {
                            EmptyState(Icons.Filled.SearchOff, tr("no_people_found"))
                        }
    
    val noPostsFoundItem: @Composable LazyItemScope.() -> Unit = {
                        EmptyState(Icons.Filled.SearchOff, tr("no_posts"))
                    }
    
    /**
     * This is a plain label lambda with no icon or style, so the hosting field's label typography
     * applies.
     */
    val passwordLabel: @Composable () -> Unit = {
                        Text(tr("password"))
                    }
    
    /**
     * Only text is supplied; the click action and button style come from the button that hosts
     * this content.
     */
    val forgotPasswordButtonContent: @Composable RowScope.() -> Unit = {
                            Text(tr("forgot"))
                        }
    
    /**
     * `bodySmall` is shared with privacyLinkContent so the terms and privacy links match in size.
     */
    val termsLinkContent: @Composable RowScope.() -> Unit = {
                    Text(
                        tr("terms_link"),
                        style = MaterialTheme.typography.bodySmall
                    )
            }
    
    /**
     * Neither link content has an onClick. Like forgotPasswordButtonContent, these run inside a
     * caller's button, and that button supplies the click action.
     */
    val privacyLinkContent: @Composable RowScope.() -> Unit = {
                    Text(
                        tr("privacy_link"),
                        style = MaterialTheme.typography.bodySmall
                    )
            }
}
