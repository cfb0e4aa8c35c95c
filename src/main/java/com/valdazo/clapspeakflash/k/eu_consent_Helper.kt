/*
 * The const values are the key names that MyApplication seeds in FastSave. The var fields start
 * empty and live for the whole process, so a value one screen sets is seen by every other screen.
 */
package com.valdazo.clapspeakflash.k

/** Ad settings: the FastSave key names, the ad unit ids read under them, and fixed values. */
object eu_consent_Helper {
    const val banner_code = "banner_code"
    const val interstitial_code = "interstitial_code"
    const val native_code = "native_code"
    const val reward_code = "reward_code"
    const val open_code = "open_code"
    const val adtype = "adtype"
    const val pub_id_code = "pub_id_code"

    var admob_banner_ad_unit = ""
    var admob_interstial_ad_id = ""
    var ad_mob_native_ad_id = ""
    var ad_mob_reward_ad_id = ""
    var ad_mob_open_ad_id = ""
    var ad_type = ""
    var pub_id = ""
    const val admob_rectangle_ad_unit = "ca-app-pub-3940256099942544/6300978111"

    /**
     * Read by AppOpenManager each time the app comes to the front.
     */
    var is_show_open_ad = true

    const val roboto_font_path = "fonts/Roboto-Regular.ttf"
    const val rate_url = "https://play.google.com/store/apps/details?id="
    const val remove_ads_sku = "remove_ads"
}
