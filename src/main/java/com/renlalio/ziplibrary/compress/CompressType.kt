/*
 * Lists archive formats with upper-case extension labels; formatZip and formatZipx share "ZIP", so
 * label lookups find formatZip first.
 */
package com.renlalio.ziplibrary.compress

enum class CompressType(val label:String) {
    formatZip("ZIP"),
    formatRar("RAR"),
    format7z("7Z"),
    formatTar("TAR"),
    formatWim("WIM"),
    formatSwm("SWM"),
    formatZipx("ZIP"),
    formatJar("JAR"),
    formatXpi("XPI"),
    formatOdt("ODT"),
    formatOds("ODS"),
    formatEpub("EPUB")
}
