/*
 * Top-level lambdas for an update prompt, each created once and reused on every recomposition;
 * RowScope ones fit button content slots, the others fit title and body slots.
 */
package zone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

val updateLaterTextButton: @Composable RowScope.() -> Unit = {
    Text(tr("upd_later"))
}

val updateNowButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("upd_now"))
}

/**
 * Same key as updateLaterTextButton, kept as a separate lambda instance.
 */
val updateLaterTextButtonAlt: @Composable RowScope.() -> Unit = {
    Text(tr("upd_later"))
}

val newUpdateTitle: @Composable () -> Unit = {
    Text("🎉 ${tr("upd_new_title")}", fontWeight = FontWeight.Bold)
}

val newUpdateBody: @Composable () -> Unit = {
    Text(tr("upd_new_body"))
}
