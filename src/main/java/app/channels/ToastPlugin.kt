/*
 * Connects a Flutter method channel to Android toasts. registerChannel must be called first; it
 * attaches a handler on the given FlutterView that sends "toast" calls to handleToast and answers
 * any other method with an error. handleToast needs both string arguments "message" and
 * "duration". With both present it shows the toast and replies "success"; otherwise it reports
 * which argument was missing.
 */
package app.channels

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import app.notification.NotificationHelper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView

class ToastPlugin(
	val flutterView: FlutterView
) {

	companion object

	fun registerChannel(context: Context) {
		val channel = MethodChannel(flutterView, "com.example.walletapp/toastChannel")
		channel.setMethodCallHandler { call, result ->
			when (call.method) {
				"toast" -> handleToast(call, result, context)
				else -> {
					result.error("FAILED","Method ${call.method} not implemented in CHANNEL com.example.walletapp/toastChannel", null)
				}
			}
		}
	}

	fun handleToast(call: MethodCall, result: MethodChannel.Result, context: Context) {
		val message = call.argument<String>("message")
		val errorMessage: String
		if (message != null) {
			val duration = call.argument<String>("duration")
			if (duration != null) {
				// Any duration other than exactly "short", such as "long" or "3", gives
				// LENGTH_LONG.
				val length = if(duration == "short") {
					Toast.LENGTH_SHORT
				}else {
					Toast.LENGTH_LONG
				}
				val toast = Toast.makeText(context, message, length)
				// A text toast has no view for apps that target Android 11 or above; the system
				// then draws it in its own font, and the toast is shown all the same.
				val toastLayout = toast.view as? ViewGroup
				// The font is changed only when the view's first child is a TextView; otherwise
				// the toast keeps its default font.
				val toastTV = toastLayout?.getChildAt(0) as? TextView
				toastTV?.typeface = NotificationHelper.loadRegularFont(context)
				toast.show()
				result.success("success")
				return
			} else {
				errorMessage = "Failed to get duration"
			}
		}else {
			errorMessage = "Failed to get message"
		}
		// Reached only when an argument is missing; message is checked first, so if both are
		// absent the error names the message.
		result.error("FAILED", errorMessage, null)
	}
}
