package zone

import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.Translator
import com.google.mlkit.nl.translate.TranslatorOptions
import kotlinx.coroutines.tasks.await
import java.util.Locale

// client-side language detection + on-device MLKit Translation
object Translate {
    private val langCache = HashMap<String, String>()   // text.take(300) -> lang tag ("" = undetermined)
    private val textCache = HashMap<String, String>()    // "src>tgt:text" -> translated text
    private val translators = HashMap<String, Translator>() // "src>tgt" -> translator
    private val identifier by lazy { LanguageIdentification.getClient() } // initialized only on first use

    fun target(): String {
        val sys = Locale.getDefault().language                    // ISO 639-1, e.g. "fr"
        val pref = Prefs.lang.value
        // an "ar"/"en" preference gives way to a supported system language other than those two
        val tag = if ((pref != "ar" && pref != "en") || sys == "ar" || sys == "en" ||
            TranslateLanguage.fromLanguageTag(sys) == null) pref else sys
        return TranslateLanguage.fromLanguageTag(tag) ?: TranslateLanguage.ENGLISH
    }

    suspend fun detect(text: String): String? {
        // Texts sharing their first 300 characters share one detected language.
        val key = text.take(300)
        langCache[key]?.let { return it.ifBlank { null } }
        val tag = runCatching { identifier.identifyLanguage(key).await() }.getOrElse { return null }
                  .takeIf { it != "und" }
        val code = tag?.let { TranslateLanguage.fromLanguageTag(it) }   // unsupported/und -> null
        // Undetermined results are cached as "" so later calls skip the identifier and still
        // return null.
        langCache[key] = code ?: ""
        return code
    }

    suspend fun translate(text: String, src: String, tgt: String): String {
        val ck = "$src>$tgt:$text"
        textCache[ck]?.let { return it }
        val mt = translators.getOrPut("$src>$tgt") {
            Translation.getClient(TranslatorOptions.Builder().setSourceLanguage(src).setTargetLanguage(tgt).build())
        }
        // A failed download makes await throw out of translate, and nothing gets cached.
        mt.downloadModelIfNeeded(DownloadConditions.Builder().build()).await()
        val join = if (tgt == TranslateLanguage.CHINESE) "" else " " // Chinese joins without spaces
        // Blank lines translate to empty strings, so line breaks stay in place.
        val out = text.split("\n").map { chunks(it).mapNotNull { c ->
                mt.translate(c).await().trim().ifEmpty { null } }
                   .joinToString(join) }.joinToString("\n")
        textCache[ck] = out
        return out
    }

    // splits a line into sentences; sentences over 10 words are cut into even word groups
    private fun chunks(line: String): List<String> {
        if (line.isBlank()) return emptyList()
        val sent = Regex("[^.!?؟…،,;؛。！？]+[.!?؟…،,;؛。！？]*").findAll(line)
            .map { it.value.trim() }.filter { it.isNotEmpty() }.toList().ifEmpty { listOf(line.trim())  } // break after each sentence
        return sent.flatMap { s ->
            val words = s.split(Regex("\\s+")).filter { it.isNotEmpty() }
            if (words.size <= 10) return@flatMap listOf(s)
            // 11 words give 2 groups of 6 then 5; 20 words give 3 groups of 7, 7 and 6.
            val parts = (words.size + MAX_GROUP_WORDS - 1) / MAX_GROUP_WORDS                // number of groups, at most MAX_GROUP_WORDS words each
            val nl = (words.size + parts - 1) / parts                      // even group size, no orphan tail
            List((words.size + nl - 1) / nl) { words.subList(it * nl, minOf((it + 1) * nl, words.size)).joinToString(" ") }
        }
    }

    private const val MAX_GROUP_WORDS = 8
}
