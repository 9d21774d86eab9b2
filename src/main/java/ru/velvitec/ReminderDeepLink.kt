package ru.velvitec

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Состояние для перехода из уведомления напоминания в раздел «Самочувствие». */
object ReminderDeepLink {
    /** Перейти к записи за сегодняшний день. */
    var focusToday by mutableStateOf(false)

    /** Сразу открыть редактор записи «Самочувствие». */
    var openWellbeingEditor by mutableStateOf(false)
}
