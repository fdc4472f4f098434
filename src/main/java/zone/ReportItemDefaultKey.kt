package zone

// Default item key for the reports list: no explicit key.
object ReportItemDefaultKey : (Any?) -> Nothing? {
  /**
   * Null lets the lazy list key items by position.
   */
  override fun invoke(it: Any?) = null
}
