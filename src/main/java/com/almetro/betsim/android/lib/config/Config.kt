package com.almetro.betsim.android.lib.config

/**
 * App-wide settings: the Remote Config defaults read through Betsim.Application.getConfig, the
 * legal documents by language and the run-time flags shared between screens.
 */
object Config {
    /**
     * The runtime type of each default picks the Remote Config getter: Boolean, Double and Long
     * keep their type, anything else is read as a string (numeric strings come back as Int).
     */
    val DEFAULT_SETTINGS: Map<String, Any> = mapOf(
        "bank_init" to 10000,
        "bet_amount_min" to 100,
        "bonus_rate_rewarded" to 10,
        "cache_token" to "betsim-cache",
        "invite_bonus" to 1000,
        "invite_rate" to 0.05,
        "invite_bonus_max" to 0.5,
        "require_min_android_version" to "{\"name\":\"2.0.6.2\",\"code\":251}",
        "reward_video_min" to 50,
        "reward_video_max" to 500,
        "shield_multiaccount" to true,
        "show_mask_in_profit" to true,
        "time_countdown_video_rewarded" to 30
    )

    val URL_DOC_TERMS: Map<String, String> = mapOf(
        "es" to "https://app.example/es/terms",
        "en" to "https://app.example/en/terms",
        "pt" to "https://app.example/pt/terms"
    )

    val URL_DOC_POLICY_PRIVATE: Map<String, String> = mapOf(
        "es" to "https://app.example/es/privacy",
        "en" to "https://app.example/en/privacy",
        "pt" to "https://app.example/pt/privacy"
    )

    /** Display names of players and teams, loaded from R.xml.players at login. */
    var dataDisplayPlayers: Map<String, String> = mapOf()

    /** Set from the admin database's maintenance flag. */
    var MODE_MAINTENANCE = false
    const val MODE_TAG_MAINTENANCE = "maintenance"

    const val COMPETITION_ID_FIFA_WORLD_CUP = 12010714
}
