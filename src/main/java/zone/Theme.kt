/*
 * Builds the app's Material 3 theme from an AppConfig and the user's preferences. appIsDark
 * chooses dark or light from Prefs.themeOverride first and cfg.mode second, checking the hour once
 * a minute for the time-of-day option. AppTheme derives a whole colour scheme from one primary
 * colour with parseHex, lerp and onColor, adds rounded shapes and the layout direction, and wraps
 * content in them.
 */
package zone

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import java.util.Calendar
import kotlinx.coroutines.delay

/**
 * Twelve hex strings, each in a form parseHex accepts.
 */
val COLOR_PRESETS = listOf(
    "#3A7D44", "#1E88E5", "#3949AB", "#8E24AA", "#D81B60",
    "#E53935", "#F4511E", "#FB8C00", "#00897B", "#546E7A",
    "#5D4037", "#212121"
)

/** Parses a colour string, falling back to [fallback] when it is blank or invalid. */
fun parseHex(s: String, fallback: Color): Color = try {
    // parseColor throws on strings it cannot read, and the catch below turns that into the
    // fallback; trim drops surrounding spaces first.
    if (s.isBlank()) fallback else Color(AndroidColor.parseColor(s.trim()))
} catch (_: Exception) {
    fallback
}

/**
 * Dark text goes on light colours: white has luminance 1.0 and gets Black, while pure red is about
 * 0.21 and gets White.
 */
fun onColor(c: Color): Color = if (c.luminance() > 0.5f) Color.Black else Color.White

/** True when the app should render its dark variant - from the theme override, the config's
 *  mode, or the time of day for the "time" option.
 */
@Composable
fun appIsDark(cfg: AppConfig): Boolean {
    val sys = isSystemInDarkTheme()
    // The hour is held in state so that the polling loop below triggers recomposition when it
    // changes.
    var time by remember { mutableStateOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) }
    // The loop runs only while the override is "time"; switching away leaves this branch and
    // cancels the effect.
    if (Prefs.themeOverride.value == "time") {
        LaunchedEffect(Unit) {
            while (true) {
                time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                delay(60_000)
            }
        }
    }
    // An override of "dark", "light", "system" or "time" wins; any other value falls back to
    // cfg.mode, where unknown modes mean light. For "time", hour 6 is dark, hours 7 to 18 are
    // light, and hour 19 is dark.
    return when (Prefs.themeOverride.value) {
        "dark" -> true
        "light" -> false
        "system" -> sys
        "time" -> time < 7 || time >= 19
        else -> when (cfg.mode) {
            "dark" -> true
            "system" -> sys
            else -> false
        }
    }
}

@Composable
fun AppTheme(cfg: AppConfig, content: @Composable () -> Unit) {
    val dark = appIsDark(cfg)
    // A blank or unreadable cfg.primary falls back to the first preset green.
    val primary = parseHex(cfg.primary, Color(0xFF3A7D44))
    // Dark mode moves primary 20% toward white so it reads on near-black, while light mode keeps
    // it as is and fades its container 82% toward white.
    val scheme = if (dark) darkColorScheme(
        primary = lerp(primary, Color.White, 0.2f),
        onPrimary = onColor(lerp(primary, Color.White, 0.2f)),
        primaryContainer = lerp(primary, Color.Black, 0.5f),
        onPrimaryContainer = Color.White,
        secondary = lerp(primary, Color.White, 0.3f),
        background = Color(0xFF121214),
        surface = Color(0xFF121214),
        surfaceVariant = Color(0xFF26262A),
        outlineVariant = Color(0xFF34343A),
        surfaceContainer = Color(0xFF1C1C20),
        surfaceContainerHigh = Color(0xFF232327),
        surfaceContainerLow = Color(0xFF19191C)
    ) else lightColorScheme(
        primary = primary,
        onPrimary = onColor(primary),
        primaryContainer = lerp(primary, Color.White, 0.82f),
        onPrimaryContainer = lerp(primary, Color.Black, 0.5f),
        secondary = lerp(primary, Color.Black, 0.1f),
        background = Color(0xFFF2F4F3),
        onBackground = Color(0xFF1B1B1F),
        surface = Color(0xFFF2F4F3),
        outlineVariant = Color(0xFFDADEDC),
        surfaceContainer = Color.White,
        surfaceContainerHigh = Color(0xFFEAECEB),
        surfaceContainerLow = Color.White
    )
    val shapes = Shapes(
        extraSmall = RoundedCornerShape(6.dp()),
        small = RoundedCornerShape(10.dp()),
        medium = RoundedCornerShape(16.dp()),
        large = RoundedCornerShape(22.dp()),
        extraLarge = RoundedCornerShape(28.dp())
    )
    // Mirror the whole layout for right-to-left languages.
    val layout = if (isRtl()) LayoutDirection.Rtl else LayoutDirection.Ltr
    // Layout direction is outermost so every descendant, including MaterialTheme content, is
    // mirrored.
    CompositionLocalProvider(LocalLayoutDirection provides layout) {
        MaterialTheme(colorScheme = scheme, shapes = shapes) {
            // Default content colour follows the scheme's onBackground.
            CompositionLocalProvider(LocalContentColor provides scheme.onBackground) {
                content()
            }
        }
    }
}

/**
 * Builds a Dp directly from an Int.
 */
private fun Int.dp(): Dp = Dp(this.toFloat())
