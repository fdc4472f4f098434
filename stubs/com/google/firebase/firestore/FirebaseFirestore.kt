// Stand-in for the Firestore SDK (not served by Maven Central): FirebaseFirestore, a working
// in-memory document database for this process, with atomic writes, transactions and listeners.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom
import java.util.TreeMap

class FirebaseFirestore private constructor() {
    private val lock = Any()
    /** Collection path -> document id -> fields. A stored map is never changed, only replaced. */
    private val store = HashMap<String, TreeMap<String, Map<String, Any?>>>()
    private val watches = ArrayList<Watch<*>>()
    /** Listener calls waiting to run, in commit order; run outside the lock by [deliver]. */
    private val pending = ArrayDeque<() -> Unit>()
    private var delivering = false

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, checkPath(collectionPath, collection = true))
    fun document(documentPath: String): DocumentReference = DocumentReference(this, checkPath(documentPath, collection = false))
    fun batch(): WriteBatch = WriteBatch(this)

    /**
     * Runs [function], then applies its writes all or nothing. If a document it read changed in
     * the meantime, it runs again after a short random pause (at most 5 runs, then ABORTED).
     */
    fun <TResult> runTransaction(function: Transaction.Function<TResult>): Task<TResult> {
        repeat(5) { attempt ->
            if (attempt > 0) Thread.sleep(random.nextInt(1 shl (2 * attempt)).toLong())   // back off, as the SDK does
            val tx = Transaction(this)
            val result = try { function.apply(tx) } catch (e: Exception) { return Tasks.forException(e) }
            val done = try {
                write(tx.writes) { tx.reads.all { (ref, seen) -> peek(ref) === seen } }
            } catch (e: FirebaseFirestoreException) {
                return Tasks.forException(e)
            }
            if (done) return Tasks.forResult(result)
        }
        return Tasks.forException(FirebaseFirestoreException("Transaction failed all retries.", FirebaseFirestoreException.Code.ABORTED))
    }

    internal fun commit(writes: List<Write>): Task<Void> = try {
        write(writes)
        Tasks.forResult<Void>(null)
    } catch (e: FirebaseFirestoreException) {
        Tasks.forException(e)
    }

    /**
     * Applies [writes] in order, all or nothing (an update of a missing document throws NOT_FOUND
     * before anything changes). Returns false, changing nothing, if [precondition] fails.
     */
    internal fun write(writes: List<Write>, precondition: () -> Boolean = { true }): Boolean {
        synchronized(lock) {
            if (!precondition()) return false
            val staged = LinkedHashMap<DocumentReference, Map<String, Any?>?>()
            for (w in writes) staged[w.ref] = w.applyTo(if (w.ref in staged) staged[w.ref] else peek(w.ref))
            for ((ref, doc) in staged) {
                val docs = store.getOrPut(ref.parentPath) { TreeMap() }
                if (doc == null) docs.remove(ref.id) else docs[ref.id] = doc
            }
            for (w in watches) if (staged.keys.any(w::covers)) w.refresh()
        }
        deliver()
        return true
    }

    internal fun stored(ref: DocumentReference): Map<String, Any?>? = synchronized(lock) { peek(ref) }
    internal fun <T> read(block: () -> T): T = synchronized(lock, block)

    /** Callers hold the lock. */
    internal fun peek(ref: DocumentReference): Map<String, Any?>? = store[ref.parentPath]?.get(ref.id)
    internal fun documents(collectionPath: String): Map<String, Map<String, Any?>> = store[collectionPath] ?: emptyMap()

    /**
     * Calls [emit] with [state] now and after every write to the collection (or to document [docId]
     * of it) that changes [state]. [state] runs under the lock.
     */
    internal fun <T> listen(collectionPath: String, docId: String?, state: () -> T, emit: (T) -> Unit): ListenerRegistration {
        val watch = Watch(collectionPath, docId, state, emit)
        synchronized(lock) {
            watches += watch
            watch.refresh()
        }
        deliver()
        return watch
    }

    /**
     * Runs the queued listener calls on this thread. A call queued while another thread (or an
     * outer call on this one, when a listener writes) is delivering is run by that delivery.
     */
    private fun deliver() {
        synchronized(lock) {
            if (delivering) return
            delivering = true
        }
        var failure: Throwable? = null
        while (true) {
            val next = synchronized(lock) { pending.removeFirstOrNull() ?: null.also { delivering = false } } ?: break
            try {
                next()
            } catch (t: Throwable) {
                if (failure == null) failure = t
            }
        }
        failure?.let { throw it }
    }

    private object Unset

    private inner class Watch<T>(
        val collectionPath: String, val docId: String?, val state: () -> T, val emit: (T) -> Unit,
    ) : ListenerRegistration {
        private var last: Any? = Unset
        @Volatile private var active = true

        fun covers(ref: DocumentReference) = ref.parentPath == collectionPath && (docId == null || docId == ref.id)

        /** Under the lock: queues a call if the result differs from the last one sent. */
        fun refresh() {
            val now = state()
            if (now == last) return
            last = now
            pending += { if (active) emit(now) }
        }

        override fun remove() {
            active = false
            synchronized(lock) { watches -= this }
        }
    }

    companion object {
        private val instance = FirebaseFirestore()
        private val random = SecureRandom()
        private const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        @JvmStatic fun getInstance(): FirebaseFirestore = instance

        internal fun autoId(): String = buildString { repeat(20) { append(ID_CHARS[random.nextInt(ID_CHARS.length)]) } }

        /** Slash-separated path with an odd (collection) or even (document) number of segments. */
        internal fun checkPath(path: String, collection: Boolean): String {
            val segments = path.trim('/').split('/')
            require(segments.all { it.isNotEmpty() } && (segments.size % 2 == 1) == collection) {
                "Invalid ${if (collection) "collection" else "document"} path: '$path'"
            }
            return segments.joinToString("/")
        }
    }
}
