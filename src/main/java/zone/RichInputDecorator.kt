/*
 * Wraps a text field in 12dp padding and shows a one-line placeholder behind it while the field's
 * TextFieldState is empty.
 */
package zone

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class RichInputDecorator(
    private val state: TextFieldState,
    private val placeholder: String,
    private val color: Color,
) : TextFieldDecorator {

    @Composable
    override fun Decoration(inner: @Composable () -> Unit) {
        Box(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Reading state.text here makes the placeholder appear or vanish as the text turns
            // empty or non-empty.
            if (state.text.isEmpty()) {
                // The given color at 55% alpha marks this as a hint.
                Text(
                    text = placeholder,
                    color = color.copy(alpha = .55f),
                    maxLines = 1
                )
            }
            // Drawn after the placeholder, so the field sits on top, both aligned to the start.
            inner()
        }
    }
}
