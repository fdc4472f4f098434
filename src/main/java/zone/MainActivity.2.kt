/*
 * Decides which top-level screen the signed-in app shows and hosts the navigation stack. It also
 * sets up Firebase App Check. App reads several Repo state flows and checks gates in a fixed
 * order: splash, sign-in, email verification, username setup, maintenance, forced update,
 * onboarding. Each gate returns early, so only the first one that matches is composed. Past the
 * gates, every entry in Nav.stack stays composed, and ScreenFor maps each route to its screen,
 * turning admin routes without permission into the feed. initAppCheckFor wraps Firebase start-up
 * and provider choice in a Result.
 */
package zone

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.pm.PackageInfoCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.AppCheckProviderFactory
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory

@Composable
fun App() {
	// Each collected flow recomposes App when it emits, so every gate below is re-evaluated on
	// login, profile edits and config changes.
	val config = Repo.config.collectAsState().value
	val profile = Repo.myProfile.collectAsState().value
	val authVersion = Repo.authVersion.collectAsState().value
	// إلى أن يكتمل التحقق الأوّل من الجلسة نُبقي شاشة البداية.
	val authReady = Repo.authReady.collectAsState().value
	val user = Repo.user.collectAsState().value
	// The role checks are cached and recomputed only when the profile or authVersion changes, not
	// on every recomposition.
	val isAdmin = remember(profile, authVersion) { Repo.isAdmin() }
	val isStaff = remember(profile, authVersion) { Repo.isStaff() }
	// عند تغيّر المستخدم (دخول/خروج) نعود إلى الصفحة الرئيسية (فيد). لا يحدث هذا
	// عند فتح التطبيق وأنت أصلًا مسجَّل (أوّل قيمة لـ UID تُتجاهَل).
	val firstLoginThisSession = remember { mutableListOf(true) }
	LaunchedEffect(user?.uid) {
		// The flag sits in a plain list, so flipping it does not trigger recomposition. The first
		// uid this effect sees only clears the flag, and each later uid change resets the stack to
		// a single Feed entry.
		if (firstLoginThisSession[0]) firstLoginThisSession[0] = false
		else { Nav.stack.clear(); Nav.stack.add(Route.Feed) }
	}
	AppTheme(config) {
		// Returning from the AppTheme lambda stops composing everything below it, so the gate
		// order here sets their priority.
		if (!authReady) { Splash(config); return@AppTheme }
		// زوّار (بلا حساب): شاشة تسجيل الدخول
		if (user == null) {
			Scaffold(containerColor = MaterialTheme.colorScheme.background) { pad ->
				Box(Modifier.padding(pad)) { AuthScreen() }
			}
			return@AppTheme
		}
		// Cached per user and authVersion, so a finished verification is picked up once
		// authVersion changes.
		val needsVerify = remember(user, authVersion) { Repo.needsEmailVerification() }
		if (needsVerify) { VerifyEmailScreen(); return@AppTheme }
		// إلزام إتمام الحساب: حساب Google بلا اسم مستعار لا يستخدم التطبيق
		// حتى يختار المستخدم اسمًا.
		val needsSetup = profile != null && profile.handle.isBlank() && !profile.deleted &&
			remember(user, authVersion) { Repo.isGoogleUser() }
		// Setup is required only when all four conditions hold: a loaded profile, a blank handle,
		// a profile that is not deleted, and a Google sign-in. A missing profile never blocks.
		if (needsSetup) { UsernameSetupScreen(); return@AppTheme }
		val ctx = LocalContext.current
		val versionCode = remember {
			// Any failure reading package info gives 0. In that case any positive minVersion sends
			// non-admins to the update screen.
			runCatching { PackageInfoCompat.getLongVersionCode(ctx.packageManager.getPackageInfo(ctx.packageName, 0)).toInt() }.getOrDefault(0)
		}
		// الإدارة معفاة دائمًا من فحص وضع الصيانة وإجبار التحديث.
		if (!isAdmin && config.maintenance) { MaintenanceScreen(config); return@AppTheme }
		// Example: with minVersion 12 and an installed versionCode of 10, a non-admin sees
		// UpdateRequiredScreen, while an admin continues.
		if (!isAdmin && config.minVersion > versionCode) { UpdateRequiredScreen(config); return@AppTheme }
		// طلب إذن الإشعارات فور الدخول (أندرويد 13+) — لعرض إشعارات الرسائل
		val notifPerm = rememberLauncherForActivityResult(
			ActivityResultContracts.RequestPermission()
		) { }
		// Keyed on uid, so the channels, push registration and permission check run again for each new account.
		setupNotifications(user.uid, ctx, notifPerm)
		// ترحيل مرّة لكل جهاز
		LaunchedEffect(Unit) { if (Prefs.get("claims_v1") != "1") Repo.migrateClaims() }
		// Runs again whenever the account or its role changes, not only once per session.
		LaunchedEffect(user.uid, profile?.role) { Repo.attestFlags() }
		// The owner account claims the official account's slot.
		LaunchedEffect(user.uid) { claimOwnership() }
		MiuiBubbleHint()
		// انظر OnboardingScreen — تُعرَض مرة واحدة على هذا الجهاز
		val onboarded = remember { mutableStateOf(Prefs.get("onboarded") == "1") }
		if (!onboarded.value) { OnboardingScreen { Prefs.put("onboarded", "1"); onboarded.value = true }; return@AppTheme }
		UpdatePrompt()
		// رابط معلّق (من رابط دعوة) ← يُستهلك بعد عرض الصفحة الرئيسية
		val pendingRef = DeepLink.pending
		val ctx2 = LocalContext.current
		// Keyed on the pending value itself. A successful claim writes "", which restarts the
		// effect, and the blank check then returns at once. A failed claim keeps the value, so it
		// is retried only when the value changes.
		LaunchedEffect(pendingRef.value) {
			val ref = pendingRef.value?.takeIf { it.isNotBlank() } ?: return@LaunchedEffect
			if (Repo.tryClaimInviteReward(ctx2, ref)) pendingRef.value = ""
		}
		// The stack must never be empty here, because last() throws on an empty list.
		val backStack = Nav.stack.last()
		val canBack = Nav.stack.size > 1
		// Back is intercepted only when there is an entry to pop. At the root, the system's
		// default back behaviour applies.
		BackHandler(canBack) { Nav.back() }
		Scaffold(
			topBar = {
				if (backStack in MAIN_TABS) MainHeader(backStack)
			},
			containerColor = MaterialTheme.colorScheme.background
		) { pad ->
			Column(Modifier.fillMaxSize().padding(pad).consumeWindowInsets(pad)) {
				BanBanner(profile)
				Box(
					Modifier.fillMaxSize()
						.clipToBounds()
						.then(if (backStack in MAIN_TABS) Modifier.tabSwipe(backStack, user != null) else Modifier)
				) {
					// مكدّس تنقّل فعلي: كل عنصر شاشته تبقى موجودة = حالتها تبقى، ويُزاح
					// غير العلوي خارج الشاشة.
					Nav.stack.forEachIndexed { i, route ->
						key(i, route) {
							// Non-top screens stay composed and keep their state, but are pushed
							// 100,000 pixels to the right. clipToBounds on the parent keeps them
							// off screen.
							val top = i == Nav.stack.lastIndex
							Box(Modifier.fillMaxSize().offset { IntOffset(if (top) 0 else 100_000, 0) }) {
								ScreenFor(route, isStaff)
							}
						}
					}
					// طبقة الموسم على التبويبات الرئيسية فقط
					if (backStack in MAIN_TABS) SeasonOverlay()
				}
			}
		}
	}
}

@Composable
private fun ScreenFor(route: Route, isStaff: Boolean) {
	// بوابة مسارات الإدارة: من لا يملك الصلاحية المطلوبة يُعاد إلى الفيد.
	val gatedAdmin = route::class.simpleName?.startsWith("Admin") == true && when {
		// The when block is reached only for routes whose class name starts with "Admin".
		// Route.Admin needs staff status, and the three named routes need specific permissions.
		route == Route.Admin -> !isStaff
		route == Route.AdminReports -> !Repo.can("reports")
		route == Route.AdminVerifs -> !Repo.can("verify")
		// AdminMembers opens with either permission. For example, an account with "verify" but not
		// "users" gets in.
		route == Route.AdminMembers -> !Repo.can("users") && !Repo.can("verify")
		else -> !Repo.isAdmin()
	}
	// A denied route shows the feed in place, without changing Nav.stack, so the entry stays on
	// the stack.
	if (gatedAdmin) { FeedScreen(); return }
	when (route) {
		Route.Feed -> FeedScreen()
		Route.Explore -> ExploreScreen()
		Route.Search -> SearchScreen()
		Route.Account -> AccountScreen()
		Route.Settings -> SettingsScreen()
		Route.SettingsAccount -> SettingsAccountScreen()
		Route.SettingsPrivacy -> SettingsPrivacyScreen()
		Route.SettingsLook -> SettingsLookScreen()
		Route.Blocked -> BlockedScreen()
		Route.Auth -> AuthScreen()
		Route.EditProfile -> EditProfileScreen()
		Route.Notifications -> NotificationsScreen()
		Route.Messages -> MessagesScreen()
		Route.NewMessage -> NewMessageScreen()
		Route.CreateStory -> CreateStoryScreen()
		Route.Saved -> SavedScreen()
		Route.RequestVerify -> RequestVerifyScreen()
		is Route.CreatePost -> CreatePostScreen(route.editId, route.groupId)
		Route.Groups -> GroupsScreen()
		is Route.Group -> GroupScreen(route.id)
		is Route.CreateGroup -> CreateGroupScreen(route.editId)
		is Route.PostDetail -> PostDetailScreen(route.id)
		is Route.Profile -> ProfileScreen(route.uid)
		is Route.Topic -> TopicScreen(route.id)
		is Route.Chat -> ChatScreen(route.otherUid)
		is Route.Hashtag -> HashtagScreen(route.tag)
		is Route.Ratings -> RatingsScreen(route.uid)
		Route.VerifiedStyle -> VerifiedStyleScreen()
		Route.RequestsBoard -> RequestsBoardScreen()
		Route.Leaderboard -> LeaderboardScreen()
		Route.AdminStats -> AdminStatsScreen()
		Route.NotifSettings -> NotifSettingsScreen()
		Route.FriendRequests -> FriendRequestsScreen()
		Route.StickerStore -> StickerStoreScreen()
		is Route.CreateStickerPack -> CreateStickerPackScreen(route.editId)
		Route.Privacy -> PrivacyScreen()
		is Route.People -> PeopleScreen(route.uid, route.kind)
		Route.Admin -> AdminHomeScreen()
		Route.AdminSettings -> AdminSettingsScreen()
		Route.AdminTopics -> AdminTopicsScreen()
		Route.AdminReports -> AdminReportsScreen()
		Route.AdminMembers -> AdminMembersScreen()
		Route.Studio -> StudioScreen()
		Route.Staff -> StaffScreen()
		Route.ModLog -> ModLogScreen()
		Route.OfficialStats -> OfficialStatsScreen()
		Route.Awards -> AwardsScreen()
		Route.AdminVerifs -> AdminVerifsScreen()
	}
}

@Composable
private fun Splash(config: AppConfig) {
	Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background), contentAlignment = Alignment.Center) {
		// A non-blank configured logo is shown as an 84 dp avatar. Otherwise the drawn logo is
		// shown at 96 dp.
		Column(horizontalAlignment = Alignment.CenterHorizontally) {
			// شعار التطبيق المرفوع، وإلا شعار حسّة المرسوم
			if (config.logo.isNotBlank()) Avatar("", config.logo, 84.dp) else HassaLogo(96.dp)
			Spacer(Modifier.height(12.dp))
			// اسم المنصة المضبوط
			Text(
				config.name(),
				color = MaterialTheme.colorScheme.primary, fontSize = 34.sp, fontWeight = FontWeight.ExtraBold
			)
			Spacer(Modifier.height(20.dp))
			CircularProgressIndicator(Modifier.size(28.dp))
		}
	}
}

/**
 * تهيئة Firebase + App Check.
 */
fun initAppCheckFor(ctx: Context): Result<Unit> = runCatching {
	// Firebase must be initialised before FirebaseAppCheck.getInstance is called. Any exception in
	// this block becomes a failed Result instead of being thrown.
	FirebaseApp.initializeApp(ctx)
	val ac = FirebaseAppCheck.getInstance()
	// البناء التطويري يستخدم مزوّد التصحيح، والبناء الإصداري يستخدم Play Integrity
	val debug = (ctx.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
	// The debug factory is looked up by class name through reflection, so there is no compile-time
	// reference to it. If the class is missing or the call throws, factory is null and Play
	// Integrity is installed.
	val factory: AppCheckProviderFactory? = if (debug) {
		runCatching {
			Class.forName("com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory")
				.getMethod("getInstance").invoke(null) as AppCheckProviderFactory
		}.getOrNull()
	} else null
	ac.installAppCheckProviderFactory(
		factory ?: PlayIntegrityAppCheckProviderFactory.getInstance()
	)
}

/** تنبيه بأن المحادثة تخص حسابًا آخر. */
internal fun Context.toastOther() {
	// Uses the translated text for this message and shows it for the long duration.
	Toast.makeText(this, tr("other_account_chat"), Toast.LENGTH_LONG).show()
}
