/*
 * Appends timestamped lines to app.log in the app's files dir; earlier lines stay.
 */
package ru.velvitec.data

import android.content.Context
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** Журнал приложения: одна строка на событие. */
object AppLog {
    private val timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    @Synchronized
    fun append(context: Context, level: String, message: String) {
        File(context.filesDir, "app.log").appendText("${timeFormat.format(LocalDateTime.now())} $level: $message\n")
    }
}
