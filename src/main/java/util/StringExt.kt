package util

import app.hira.ImageUtils

/** "NTFC_STA_DD" to "ntfcStaDd": the column name as the JSON key the bridge uses. */
fun String.snakeToCamel(): String = ImageUtils.snakeToCamel(this)
