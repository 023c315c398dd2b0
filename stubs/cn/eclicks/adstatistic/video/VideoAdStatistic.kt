// Stand-in for the ad statistics SDK (cn.eclicks.adstatistic): the reward video zone ids and the tracked video events.
package cn.eclicks.adstatistic.video

object VideoAdStatistic {
    /**
     * Comma-separated reward video zone ids.
     */
    var zoneIds = ""
    val tracked = mutableListOf<String>()

    @JvmStatic
    fun zoneIds(): String = zoneIds

    @JvmStatic
    fun trackEvent(event: String) {
        tracked.add(event)
    }
}
