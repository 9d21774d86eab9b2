/*
 * Checks the user-facing text that ReminderStatus builds about the wellbeing reminder: how the
 * next run time is phrased relative to today in a given time zone, and which status lines are
 * produced and flagged for attention. A shared helper builds the line list with one boolean fed to
 * every flag argument, so each test can switch all conditions between good and bad at once.
 */
package ru.velvitec.core

import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset

class ReminderStatusTest {
    private val today = LocalDate.of(2026, 12, 23)
    private fun at(iso: String) = Instant.parse(iso).toEpochMilli()

    @Test
    fun formatNextRunNamesTheDayInTheGivenZone() {
        // A zero or negative time means no run is known, and both give the same placeholder.
        assertEquals("неизвестно", ReminderStatus.formatNextRun(0, today, ZoneOffset.UTC))
        assertEquals("неизвестно", ReminderStatus.formatNextRun(-1, today, ZoneOffset.UTC))
        val evening = at("2026-12-23T20:00:00Z")
        assertEquals("сегодня в 20:00", ReminderStatus.formatNextRun(evening, today, ZoneOffset.UTC))
        // The same instant 20:00 UTC is 05:00 the next day in Tokyo (UTC+9), so the day word
        // follows the zone passed in, not UTC.
        assertEquals("завтра в 05:00", ReminderStatus.formatNextRun(evening, today, ZoneId.of("Asia/Tokyo")))
        assertEquals("28.12 в 08:05", ReminderStatus.formatNextRun(at("2026-12-28T08:05:00Z"), today, ZoneOffset.UTC))
        // A date earlier than today also gets the day.month form, and the day is written without a
        // leading zero.
        assertEquals("1.12 в 09:00", ReminderStatus.formatNextRun(at("2026-12-01T09:00:00Z"), today, ZoneOffset.UTC))
    }

    /**
     * The next run is fixed at 20:00 UTC the day after today, so a good result reads "завтра в
     * 20:00".
     */
    private fun lines(ok: Boolean, markedToday: Boolean = false, channelKnown: Boolean = true, importance: Int = 3) =
        ReminderStatus.lines(ok, ok, at("2026-12-24T20:00:00Z"), ok, ok, channelKnown, importance, ok, markedToday,
            today, ZoneOffset.UTC)

    @Test
    fun linesFlagEachCauseAndAddTheMarkedDay() {
        val good = lines(ok = true)
        assertEquals(6, good.size)
        assertEquals(List(6) { false }, good.map { it.attention })
        assertEquals("Задача напоминания: запланирована, следующий запуск завтра в 20:00", good[1].text)

        // Marking today adds a seventh line; with every flag false and importance 0, all seven
        // must ask for attention.
        val bad = lines(ok = false, markedToday = true, importance = 0)
        assertEquals(List(7) { true }, bad.map { it.attention })
        assertEquals("Задача напоминания: не запланирована", bad[1].text)
        assertEquals("Сегодняшний день уже отмечен - вечернее напоминание промолчит", bad[6].text)
    }

    @Test
    fun channelLineHasThreeBranches() {
        // An unknown channel wins over importance 0 and is not flagged, while a known channel at
        // importance 0 is flagged.
        val unknown = lines(ok = true, channelKnown = false, importance = 0)[4]
        assertEquals(ReminderStatus.ReminderLine("Категория «Самочувствие»: появится при первом напоминании", false), unknown)
        val off = lines(ok = true, importance = 0)[4]
        assertEquals(ReminderStatus.ReminderLine("Категория «Самочувствие»: выключена в настройках телефона", true), off)
        val on = lines(ok = true)[4]
        assertEquals(ReminderStatus.ReminderLine("Категория «Самочувствие»: включена", false), on)
    }
}
