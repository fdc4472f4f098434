package zone

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.util.Locale

object Prefs {
  private lateinit var sp: SharedPreferences
  val lang = mutableStateOf("ar")
  val themeOverride = mutableStateOf("store")
  val pinnedChats = mutableStateOf<Set<String>>(emptySet())
  // bounded; lazy-loaded on first query, capped and trimmed so it can't grow forever.
  private var seenPostsLoaded = false
  private val seenPostsSet = LinkedHashSet<String>()
  // ids of posts whose images started loading (independent of seen), persisted across restarts.
  private var viewedLoaded = false
  private val viewedSet = HashSet<String>()
  val seenStories = mutableStateOf<Set<String>>(emptySet())

  fun init(ctx: Context) {
    sp = ctx.getSharedPreferences("zone_prefs", Context.MODE_PRIVATE)
    // default language follows the phone's locale when supported; English only as the fallback.
    val sys = Locale.getDefault().language.let { if (it == "in") "id" else it }
    val def = if (LANGS.any { it.code == sys }) sys else "en"
    lang.value = sp.getString("lang", def) ?: def
    themeOverride.value = sp.getString("theme", "store") ?: "store"
    // restore "seen stories"
    seenStories.value = sp.getStringSet("seen_stories", emptySet())?.toSet() ?: emptySet()
    // restore pinned chats
    pinnedChats.value = sp.getStringSet("pinned_chats", emptySet())?.toSet() ?: emptySet()
  }

  fun togglePinChat(threadId: String) {
    pinnedChats.value = if (threadId in pinnedChats.value) pinnedChats.value - threadId else pinnedChats.value + threadId
    if (::sp.isInitialized) sp.edit().putStringSet("pinned_chats", pinnedChats.value).apply()
  }

  // bounded set of seen post ids.
  fun seenPosts(): Set<String> {
    if (!seenPostsLoaded && ::sp.isInitialized) {
      seenPostsLoaded = true
      sp.getString("seen_posts", "")?.split(',')?.filter { it.isNotBlank() }?.let { seenPostsSet.addAll(it) }
    }
    return seenPostsSet
  }
  fun markPostSeen(id: String) {
    // The cast holds because seenPosts() returns the backing LinkedHashSet itself.
    val s = seenPosts() as LinkedHashSet<String>
    if (s.add(id)) {
      // Trims from 801 back to 600 by dropping the oldest entries, since LinkedHashSet iterates in
      // insertion order: 801 - 600 = 201 removed.
      if (s.size > 800) { val drop = s.size - 600; val iter = s.iterator(); repeat(drop) { iter.next(); iter.remove() } }
      // Saves only when the size is a multiple of 5, so up to four newest ids can be lost on
      // restart. A trim always lands on 600, which saves.
      if (::sp.isInitialized && s.size % 5 == 0) sp.edit().putString("seen_posts", s.joinToString(",")).apply()
    }
  }

  // bounded set of boost ids the user already saw.
  fun seenBoosts(): Set<String> = if (::sp.isInitialized) sp.getStringSet("seen_boosts", emptySet())?.toSet() ?: emptySet() else emptySet()
  fun markBoostSeen(id: String) {
    if (!::sp.isInitialized) return
    val s = seenBoosts().toMutableSet(); s.add(id)
    sp.edit().putStringSet("seen_boosts", if (s.size > 300) s.toList().takeLast(200).toSet() else s).apply()
  }

  // ids of posts whose images have ever started loading.
  fun viewedPost(id: String): Boolean {
    if (!viewedLoaded && ::sp.isInitialized) { viewedLoaded = true
      sp.getString("viewed_posts", "")?.split(',')?.filter { it.isNotBlank() }?.let { viewedSet.addAll(it) } }
    return id in viewedSet
  }
  fun markViewedPost(id: String) {
    // Forces the one-time load of stored ids first; otherwise the save below would overwrite the
    // stored list with only the ids added this session.
    viewedPost(id)
    viewedSet.add(id)
    if (viewedSet.size > 1500) { val keep = viewedSet.toList().takeLast(1000); viewedSet.clear(); viewedSet.addAll(keep) }
    if (::sp.isInitialized) sp.edit().putString("viewed_posts", viewedSet.joinToString(",")).apply()
  }

  fun markStorySeen(id: String) {
    if (id in seenStories.value) return
    val n = seenStories.value + id
    // At 601 entries, keeps the last 400 in iteration order.
    seenStories.value = if (n.size > 600) n.toList().takeLast(400).toSet() else n
    if (::sp.isInitialized) sp.edit().putStringSet("seen_stories", seenStories.value).apply()
  }

  fun setLang(v: String) {
    // Requires init() first; the lateinit sp throws otherwise.
    lang.value = v; sp.edit().putString("lang", v).apply()
  }

  fun setTheme(v: String) {
    themeOverride.value = v; sp.edit().putString("theme", v).apply()
  }

  // plain string key/value storage
  fun get(k: String): String = sp.getString(k, "") ?: ""
  fun put(k: String, v: String) { sp.edit().putString(k, v).apply() }
  // overlay toggle — ON by default. Safe to call before init.
  fun getChatHeads(): Boolean = try { sp.getBoolean("chat_heads", true) } catch (_: Throwable) { true }
  fun setChatHeads(v: Boolean) { sp.edit().putBoolean("chat_heads", v).apply() }
}
