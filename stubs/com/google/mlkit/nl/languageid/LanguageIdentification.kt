// Stand-in for ML Kit language identification (com.google.mlkit.nl.languageid), which Maven
// Central does not serve. A plain stand-in without a model: it names the language of the text's
// dominant script (Arabic script "ar", Thai "th", Han "zh", Devanagari "hi", Bengali "bn",
// Latin "en"), and "und" when there is none or the script is not one of those.
package com.google.mlkit.nl.languageid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.Closeable

interface LanguageIdentifier : Closeable {
    /** A language code, or "und" when undetermined. */
    fun identifyLanguage(text: String): Task<String>
    override fun close()
}

object LanguageIdentification {
    private const val UNDETERMINED = "und"

    private val BY_SCRIPT = mapOf(
        Character.UnicodeScript.ARABIC to "ar", Character.UnicodeScript.THAI to "th",
        Character.UnicodeScript.HAN to "zh", Character.UnicodeScript.DEVANAGARI to "hi",
        Character.UnicodeScript.BENGALI to "bn", Character.UnicodeScript.LATIN to "en",
    )

    @JvmStatic
    fun getClient(): LanguageIdentifier = ByScript

    private object ByScript : LanguageIdentifier {
        override fun identifyLanguage(text: String): Task<String> {
            val counts = HashMap<Character.UnicodeScript, Int>()
            var i = 0
            while (i < text.length) {
                val cp = text.codePointAt(i)
                if (Character.isLetter(cp)) Character.UnicodeScript.of(cp).let { counts[it] = (counts[it] ?: 0) + 1 }
                i += Character.charCount(cp)
            }
            val top = counts.maxByOrNull { it.value }?.key
            return Tasks.forResult(BY_SCRIPT[top] ?: UNDETERMINED)
        }

        override fun close() {}
    }
}
