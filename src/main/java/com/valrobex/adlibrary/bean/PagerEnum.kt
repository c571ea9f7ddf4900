package com.valrobex.adlibrary.bean

import com.renlalio.baselibrary.utils.SPUtil

/**
 * Pages that show an ad. The companion holds the last ad config from the server (AdUtil.askADConfig),
 * kept across starts; until one has come, ads stay off and the reward gate stays on.
 */
enum class PagerEnum {
    start_page;

    companion object {
        var adStatus
            get() = SPUtil.getInstance().getBoolean("ad_status", false)
            set(value) { SPUtil.getInstance().putBoolean("ad_status", value) }

        // Seconds in the background before the splash ad shows again; 0 never shows it.
        var splashAdTime
            get() = SPUtil.getInstance().getInt("splash_ad_time", 0)
            set(value) { SPUtil.getInstance().putInt("splash_ad_time", value) }

        var incentiveVideoState
            get() = SPUtil.getInstance().getBoolean("incentive_video_state", true)
            set(value) { SPUtil.getInstance().putBoolean("incentive_video_state", value) }
    }
}
