/*
 * Gives the UI four ways to reach the user: a system notification that by default reopens
 * ExploreActivity, dialogs with one or two buttons that run caller callbacks, and a Snackbar
 * queue. The notification and dialogs keep no state. The Snackbar path shares a companion-level
 * stack and a shown flag, which each queued Snackbar's callback updates as it appears and
 * disappears.
 */
package com.almetro.betsim.android.ui.helpers

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import com.google.android.material.snackbar.Snackbar
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import java.util.Stack

class Notify
{
	companion object
	{
		fun push(context: Context, title: String, description: String, pendingIntent: PendingIntent? = null, icon: Int? = null, color: Int? = null)
		{
			var intentHandler = pendingIntent;

			// Without a caller PendingIntent, a tap opens ExploreActivity and clears activities
			// above it.
			if (pendingIntent == null) {
				val notificationIntent = Intent(context, ExploreActivity::class.java)
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				intentHandler = PendingIntent.getActivity(context, View.generateViewId(), notificationIntent, PendingIntent.FLAG_ONE_SHOT)
			}

			val notificationBuilder = NotificationCompat.Builder(context, "service")
				.setContentTitle(title).setContentText(description).setAutoCancel(true)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setSmallIcon(icon ?: R.drawable.ic_currency)
				.setContentIntent(intentHandler)
				.setColor(Util.getColor(context, color ?: R.color.colorPrimary))

			val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

			// A fresh id per call makes each push a separate notification instead of replacing an
			// earlier one.
			notificationManager.notify(View.generateViewId(), notificationBuilder.build())
		}

		fun modal(title: String, message: String? = null, context: Context, callback: ()->Unit = {}, textButton: Int = R.string.ui_label_close)
		{
			val builder = AlertDialog.Builder(context)

			builder.setTitle(title)

			if (message != null)
				builder.setMessage(message)

			// The dialog cannot be cancelled, so it closes only through the button, which closes
			// it and then runs callback.
			builder.setCancelable(false)
				.setPositiveButton(textButton) { dialog, _ ->
					dialog.cancel()
					callback()
				}

			// Exceptions from creating or showing the dialog are swallowed, and no dialog appears.
			try
			{
				val alert = builder.create()
				alert.show()
			}
			catch (e: Exception) {}
		}

		fun modal(title: Int, message: Int, context: Context, callback: ()->Unit = {}) = modal(context.getString(title), context.getString(message), context, callback)

		fun modalConfirm(context: Context, title: String, content: Any?, textConfirm: Int = R.string.ui_action_confirm, textCancel: Int = R.string.ui_action_cancel, callbackConfirm: ()->Unit = {}, callbackCancel: ()->Unit = {})
		{
			val builder = AlertDialog.Builder(context)

			builder.setTitle(title)
			when (content)
			{
				// Null content gives a dialog with only a title; a String becomes the message and
				// a View becomes the body.
				null -> {}
				is String -> builder.setMessage(content)
				is View -> builder.setView(content)
				else -> {
					// Any other content type logs a warning and returns without showing anything.
					Log.w("Notify.modalConfirm", "Not loaded")
					return
				}
			}

			builder.setPositiveButton(textConfirm) { dialog, _ ->
					dialog.cancel()
					callbackConfirm()
				}.setCancelable(false).setNegativeButton(textCancel) { dialog, _ ->
					dialog.cancel()
					callbackCancel()
				}

			val alert = builder.create()
			alert.show()
		}

		val DELAY_SNACKBAR = 5000
		val queueSnackBar = Stack<Snackbar>()
		var snackBarIsShown = false
		// Called with a Snackbar to enqueue it, or with none to try the head of the queue, as
		// onDismissed does.
		fun showSnackBar(snackbar: Snackbar? = null)
		{
			if (snackbar != null)
			{
				snackbar.addCallback(object: Snackbar.Callback() {
					override fun onShown(sb: Snackbar?) {
						super.onShown(sb)
						snackBarIsShown = true
					}

					override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
						super.onDismissed(transientBottomBar, event)
						queueSnackBar.remove(snackbar)
						snackBarIsShown = false
						showSnackBar()
					}
				})

				queueSnackBar.add(snackbar)
			}

			val handler = Handler()
			val runnable = Runnable {
				if (queueSnackBar.size == 0)
					return@Runnable

				if (!snackBarIsShown)
					queueSnackBar[0].show()
			}
			// A second attempt runs 6000 ms later (5000 + 1000) and shows the head only if nothing
			// is showing then.
			handler.postDelayed(runnable, DELAY_SNACKBAR.toLong() + 1000)

			// Index 0 of a Stack is its oldest element, so Snackbars are shown first in, first
			// out.
			if (!snackBarIsShown && queueSnackBar.size > 0)
			{
				queueSnackBar[0].show()
				snackBarIsShown = true
				queueSnackBar.remove(queueSnackBar[0])
			}
		}
	}
}
