/*
 * Turns a set of reminder-related flags into user-facing diagnostic lines that explain why the
 * evening wellbeing notification might not arrive. lines() emits one ReminderLine per check in a
 * fixed order, and each line carries an attention flag for conditions that can suppress the
 * reminder. The scheduling line embeds the time produced by formatNextRun. Today's date and the
 * zone are passed in, so the output depends only on the arguments.
 */
package ru.velvitec.core

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Диагностика напоминания о самочувствии: отвечает на вопрос «почему уведомление не пришло?».
 * Чистая логика, без Android-зависимостей.
 */
object ReminderStatus {

    /**
     * Times use a 24-hour clock with hours and minutes zero-padded; dates show an unpadded day, a
     * two-digit month and no year.
     */
    private val timeFormat = DateTimeFormatter.ofPattern("HH:mm")
    private val dateFormat = DateTimeFormatter.ofPattern("d.MM")

    /** Когда сработает следующее напоминание: «сегодня в 20:00» / «завтра в 20:00» / «28.12 в 20:00». */
    fun formatNextRun(epochMs: Long, today: LocalDate, zone: ZoneId): String {
        // A zero or negative timestamp is treated as having no known next run.
        if (epochMs <= 0) return "неизвестно"
        val moment = Instant.ofEpochMilli(epochMs).atZone(zone)
        val time = timeFormat.format(moment)
        // Days are compared in the given zone; a moment before today also falls through to the
        // day.month branch.
        return when (moment.toLocalDate()) {
            today -> "сегодня в $time"
            today.plusDays(1) -> "завтра в $time"
            else -> "${dateFormat.format(moment)} в $time"
        }
    }

    /**
     * attention marks a line that points to a possible cause of a missed reminder.
     */
    data class ReminderLine(val text: String, val attention: Boolean)

    /** Строки диагностики в порядке проверки пользователем. */
    fun lines(
        reminderEnabled: Boolean,
        workScheduled: Boolean,
        nextRunEpochMs: Long,
        permissionGranted: Boolean,
        appNotificationsEnabled: Boolean,
        channelKnown: Boolean,
        channelImportance: Int,
        batteryUnrestricted: Boolean,
        markedToday: Boolean,
        today: LocalDate,
        zone: ZoneId,
    ): List<ReminderLine> = buildList {
        add(
            ReminderLine(
                if (reminderEnabled) "Напоминание: включено"
                else "Напоминание: выключено (галочка «Напоминать вечером» в редакторе Самочувствия)",
                attention = !reminderEnabled,
            ),
        )
        // nextRunEpochMs is read only when the work is scheduled.
        add(
            ReminderLine(
                if (workScheduled) "Задача напоминания: запланирована, следующий запуск ${formatNextRun(nextRunEpochMs, today, zone)}"
                else "Задача напоминания: не запланирована",
                attention = !workScheduled,
            ),
        )
        add(
            ReminderLine(
                if (permissionGranted) "Разрешение на уведомления: выдано"
                else "Разрешение на уведомления: НЕ выдано",
                attention = !permissionGranted,
            ),
        )
        add(
            ReminderLine(
                if (appNotificationsEnabled) "Уведомления приложения: включены"
                else "Уведомления приложения: выключены в настройках телефона",
                attention = !appNotificationsEnabled,
            ),
        )
        add(
            ReminderLine(
                when {
                    // An unknown channel is never flagged and its importance is ignored:
                    // channelKnown false with importance 0 still yields this text with attention
                    // false.
                    !channelKnown -> "Категория «Самочувствие»: появится при первом напоминании"
                    channelImportance <= 0 ->
                        "Категория «Самочувствие»: выключена в настройках телефона"
                    else -> "Категория «Самочувствие»: включена"
                },
                attention = channelKnown && channelImportance <= 0,
            ),
        )
        add(
            ReminderLine(
                if (batteryUnrestricted) "Экономия батареи: для приложения ограничений нет"
                else "Экономия батареи: работает - телефон может откладывать напоминание на ночь или утро",
                attention = !batteryUnrestricted,
            ),
        )
        // This line is added only when today is marked and is always flagged, so the list holds
        // six or seven lines.
        if (markedToday) {
            add(
                ReminderLine(
                    "Сегодняшний день уже отмечен - вечернее напоминание промолчит",
                    attention = true,
                ),
            )
        }
    }
}
