package zone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Общие экземпляры содержимого кнопок для Voice.kt.
 */
internal object ComposableSingletonsVoice {

    /** Содержимое кнопки «Отмена». Слот: `TextButton`. */
    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(tr("cancel"), color = MaterialTheme.colorScheme.error)
    }

    /** Содержимое кнопки «Отправить». Слот: `Button`. */
    val sendLabel: @Composable RowScope.() -> Unit = { Text(tr("send")) }
}
