/*
 * Drives ReminderActionReceiver through real broadcasts under Robolectric and checks what it
 * leaves in the wellbeing_draft and wellbeing_records preferences and in app.log. Each send
 * delivers the intent, runs the main looper and then blocks on the receiver's pending result, so
 * every assertion sees the finished work. The preference names must match those WellbeingReminder
 * writes to, since the tests read the stored values directly.
 */
package ru.velvitec.data

import android.content.Context
import android.content.Intent
import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.LocalDate
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ReminderActionReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val draft = app.getSharedPreferences("wellbeing_draft", Context.MODE_PRIVATE)
    private val records = app.getSharedPreferences("wellbeing_records", Context.MODE_PRIVATE)

    /** Sends the broadcast to the receiver that the manifest registers and waits until it finishes. */
    private fun send(action: String, field: String? = null, delta: Int? = null) {
        val intent = Intent(action).setClass(app, ReminderActionReceiver::class.java)
        field?.let { intent.putExtra(ReminderActionReceiver.EXTRA_FIELD, it) }
        delta?.let { intent.putExtra(ReminderActionReceiver.EXTRA_DELTA, it) }
        app.sendBroadcast(intent)
        // The broadcast is only delivered once the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test unless exactly one registered receiver is a
        // ReminderActionReceiver.
        val receiver = shadowOf(app).registeredReceivers.single { it.broadcastReceiver is ReminderActionReceiver }
        // The pending result completes only when the receiver finishes its broadcast, and get
        // throws if that takes longer than five seconds, so a receiver that never finishes fails
        // the test.
        shadowOf(shadowOf(receiver.broadcastReceiver).originalPendingResult).future.get(5, TimeUnit.SECONDS)
    }

    private fun press(field: String?, delta: Int? = null) = send(ReminderActionReceiver.ACTION_FIELD, field, delta)

    @Test
    fun pressesAddDeltaToDraftFields() {
        press("mood", 1)
        press("mood", 2)
        press("sleep", -1)
        // A press with no delta still creates the field, stored as 0.
        press("energy")
        assertEquals(mapOf("mood" to 3, "sleep" to -1, "energy" to 0), draft.all)
    }

    @Test
    fun pressWithoutFieldAndUnknownActionChangeNothing() {
        press("mood", 2)
        // Without a field the delta of 5 is dropped, and the unknown action at 157 changes nothing
        // either, so mood stays 2 and no record is saved.
        press(null, 5)
        send("ru.velvitec.reminder.OTHER", "mood", 5)
        assertEquals(mapOf("mood" to 2), draft.all)
        assertEquals(emptyMap<String, Any>(), records.all)
    }

    @Test
    fun saveStoresTodaysRecordAndClearsDraft() {
        press("mood", 4)
        send(ReminderActionReceiver.ACTION_SAVE)
        assertEquals(emptyMap<String, Any>(), draft.all)
        press("sleep", 2)
        send(ReminderActionReceiver.ACTION_SAVE)
        val today = LocalDate.now().toString()
        // Both saves fall on the same date, so the second replaces the first; it holds only sleep
        // because the first save cleared mood from the draft.
        assertEquals(setOf(today), records.all.keys)
        val record = JSONObject(records.getString(today, null)!!)
        assertEquals(listOf("sleep"), record.keys().asSequence().toList())
        assertEquals(2, record.getInt("sleep"))
    }

    @Test
    fun failedPressIsLoggedAndBroadcastFinishes() {
        // A string stored under mood makes the integer read in adjustDraft throw a
        // ClassCastException, so each press fails.
        draft.edit().putString("mood", "good").commit()
        press("mood", 1)
        press("mood", 1)
        val log = File(app.filesDir, "app.log").readLines()
        // Each of the two failed presses writes one log line, and the stored string stays
        // unchanged.
        assertEquals(2, log.size)
        assertTrue(log[0], log[0].contains("Ошибка: напоминание: кнопка не сработала"))
        assertEquals("good", draft.getString("mood", null))
    }
}
