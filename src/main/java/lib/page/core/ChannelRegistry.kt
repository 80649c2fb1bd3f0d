/*
 * Builds, once when the class loads, an insertion-ordered set of top-level channel ids from six
 * constant names, plus a separate default channel id; both are exposed as JVM static fields.
 */
package lib.page.core

class ChannelRegistry {
    companion object {
        @JvmField
        val channelIds: LinkedHashSet<ChannelId>
        @JvmField
        val defaultChannelId: ChannelId

        init {
            val channels = arrayOf<FqName>(
                ChannelConstants.FIRST_CHANNEL, ChannelConstants.SECOND_CHANNEL, ChannelConstants.THIRD_CHANNEL, ChannelConstants.FOURTH_CHANNEL, ChannelConstants.FIFTH_CHANNEL, ChannelConstants.SIXTH_CHANNEL
            )
            // LinkedHashSet keeps the listed order and drops any duplicate id.
            val linkedHashSet = LinkedHashSet<ChannelId>()
            for (fqName in CommonUtils.toList(*channels)) {
                linkedHashSet.add(ChannelId.topLevel(fqName))
            }
            channelIds = linkedHashSet
            val defaultFq = ChannelConstants.DEFAULT_CHANNEL
            defaultChannelId = ChannelId.topLevel(defaultFq)
        }
    }
}
