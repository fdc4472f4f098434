package zone

/** Newest friend requests first. */
class FriendReqByAtDescending : Comparator<FriendReq> {
  /**
   * Operands swapped to sort descending; equal `at` values compare as zero.
   */
  override fun compare(a: FriendReq, b: FriendReq) = b.at.compareTo(a.at)
}
