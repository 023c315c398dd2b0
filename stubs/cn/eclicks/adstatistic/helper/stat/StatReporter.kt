// Stand-in for the ad statistics SDK (cn.eclicks.adstatistic): records the reported events.
package cn.eclicks.adstatistic.helper.stat

object StatReporter {
    val reported = mutableListOf<String>()
    private var rewardZoneId = ""

    @JvmStatic
    fun report(event: String) {
        reported.add(event)
    }

    @JvmStatic
    fun getRewardZoneId(): String = rewardZoneId

    @JvmStatic
    fun setRewardZoneId(zoneId: String) {
        rewardZoneId = zoneId
    }
}
