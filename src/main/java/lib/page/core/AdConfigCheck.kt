package lib.page.core

/** Whether a banner network's key set is switched on in the ad CMS ("use"). */
object AdConfigCheck {
    fun check(config: AdConfig3.KeysetConfig?) = config?.enabled == true
    fun isEnabled(config: AdConfig3.KeysetConfig?) = check(config)
    fun isValid(config: AdConfig3.KeysetConfig?) = check(config)
    fun isAvailable(config: AdConfig3.KeysetConfig?) = check(config)
}
