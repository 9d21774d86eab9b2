/*
 * Keeps the draft of today's wellbeing record that the notification buttons change. The draft and
 * the saved records live in the app's SharedPreferences, so they outlast the process; a record is
 * stored under its date as a JSON object of the draft's values.
 */
package ru.velvitec.data

import android.content.Context
import org.json.JSONObject
import java.time.LocalDate

/** Черновик записи «Самочувствие» за сегодня и его сохранение. */
object WellbeingReminder {
    private const val DRAFT_PREFS = "wellbeing_draft"
    private const val RECORDS_PREFS = "wellbeing_records"

    /** Прибавляет delta к полю черновика; поле, которого ещё нет, считается равным 0. */
    @Synchronized
    fun adjustDraft(context: Context, field: String, delta: Int) {
        val draft = context.getSharedPreferences(DRAFT_PREFS, Context.MODE_PRIVATE)
        draft.edit().putInt(field, draft.getInt(field, 0) + delta).commit()
    }

    /** Сохраняет черновик как запись за сегодня (повторное сохранение её заменяет) и очищает его. */
    @Synchronized
    fun commitDraft(context: Context) {
        val draft = context.getSharedPreferences(DRAFT_PREFS, Context.MODE_PRIVATE)
        context.getSharedPreferences(RECORDS_PREFS, Context.MODE_PRIVATE).edit()
            .putString(LocalDate.now().toString(), JSONObject(draft.all).toString())
            .commit()
        draft.edit().clear().commit()
    }
}
