package zone

import androidx.compose.runtime.MutableState

/** تعديل وسام. */
fun setEditingAward(award: Award, editing: MutableState<Award?>) =
    { editing.value = award }
