/*
 * Listens for SMS Retriever broadcasts, pulls a one-time code from a successful message and hands
 * it, or a timeout, to a registered SmsListener. setListener must be called before a broadcast
 * arrives; with no listener, results are dropped.
 */
package app.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class SmsRetrieverReceiver : BroadcastReceiver() {

    private var listener: SmsListener? = null

    // The first run of six digits in the SMS is taken as the OTP
    private fun extractOtp(message: String): String {
        val regex = "(\\d{6})".toRegex()
        val otpMatches = regex.find(message)
        // When no six-digit run exists the result is an empty string, and a longer run such as
        // 1234567 yields 123456.
        return otpMatches?.value ?: ""
    }

    fun setListener(listener: SmsListener) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent?.action) {
            val extras = intent?.extras
            // Status codes other than SUCCESS and TIMEOUT are ignored.
            when ((extras?.get(SmsRetriever.EXTRA_STATUS) as Status).statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    val message = extras?.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String
                    val otp = extractOtp(message)
                    listener?.onOtpReceived(otp)
                }
                CommonStatusCodes.TIMEOUT -> {
                    listener?.onTimeout()
                }
                else -> {}
            }
        }
    }

    interface SmsListener {

        fun onOtpReceived(otp: String)

        fun onTimeout()
    }
}
