/*
 * A key function that returns null for every item it receives.
 */
package zone

internal object ModLogItemNoKey : (ModLogItem) -> Nothing? {
    override fun invoke(item: ModLogItem): Nothing? = null
}
