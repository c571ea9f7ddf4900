package com.valrobex.adlibrary.bean

/**
 * Pages that show an ad. The companion holds the ad config from the server (AdUtil.askADConfig);
 * until it answers, ads stay off and the reward gate stays on.
 */
enum class PagerEnum {
    start_page;

    companion object {
        var adStatus = false

        // Seconds in the background before the splash ad shows again; 0 never shows it.
        var splashAdTime = 0

        var incentiveVideoState = true
    }
}
