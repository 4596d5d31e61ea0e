/*
 * Writes a database type code to the log under a DbType prefix.
 */
package com.pribevel.logging

import com.pribevel.utils.Logger

object LogUtils {
    fun handleSetDbTypeEvent(dbTypeCode: String) {
        Logger.log("DbType-> set db type code: $dbTypeCode")
    }
}
