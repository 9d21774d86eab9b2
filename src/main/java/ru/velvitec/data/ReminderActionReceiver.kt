/*
 * Handles notification button presses off the main thread: goAsync keeps the broadcast alive while
 * an IO coroutine changes or saves the reminder draft through WellbeingReminder, and the finally
 * block releases it on every path. Unknown actions do nothing, and failures are logged through
 * AppLog.
 */
package ru.velvitec.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Сюда приходят нажатия кнопок прямо из шторки. */
class ReminderActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pending = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                when (intent.action) {
                    ACTION_FIELD -> {
                        // A missing field extra ends the coroutine early, and finish still runs in
                        // finally.
                        val field = intent.getStringExtra(EXTRA_FIELD) ?: return@launch
                        // An absent delta defaults to 0.
                        WellbeingReminder.adjustDraft(context, field, intent.getIntExtra(EXTRA_DELTA, 0))
                    }
                    ACTION_SAVE -> WellbeingReminder.commitDraft(context)
                }
            } catch (e: Exception) {
                AppLog.append(context, "Ошибка", "напоминание: кнопка не сработала: ${e.message}")
            } finally {
                pending.finish()
            }
        }
    }

    companion object {
        const val ACTION_FIELD = "ru.velvitec.reminder.FIELD"
        const val ACTION_SAVE = "ru.velvitec.reminder.SAVE"
        const val EXTRA_FIELD = "field"
        const val EXTRA_DELTA = "delta"
    }
}
