package zone

/**
 * A paid-verification request (verifRequests/{uid}, one per user). proof is the URL of the
 * payment receipt image. Every field has a default, so the class can be created with no arguments.
 */
data class VerifReq(
    val id: String = "",
    val uid: String = "",
    val name: String = "",
    val avatar: String = "",
    val note: String = "",
    val proof: String = "",
    val createdAt: Long = 0L
)
