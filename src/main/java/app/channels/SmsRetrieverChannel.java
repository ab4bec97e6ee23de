/*
 * Streams one-time passwords read from SMS to Dart over an event channel. When Dart subscribes,
 * onListen keeps the event sink and registers an SmsRetrieverReceiver for the SMS-retrieved
 * broadcast, with this object as its listener. It then starts the Play services SMS retriever. The
 * receiver calls back onOtpReceived or onTimeout, which push a value or an error into the sink,
 * and onCancel unregisters the receiver.
 */
package app.channels;

import android.app.Activity;
import android.content.IntentFilter;
import android.util.Log;

import io.flutter.plugin.common.EventChannel;
import io.flutter.view.FlutterView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.sms.SmsRetrieverReceiver;

public final class SmsRetrieverChannel implements SmsRetrieverReceiver.SmsListener, EventChannel.StreamHandler {
    public final String tag;
    /**
     * Set in onListen and not cleared on cancel. Both receiver callbacks skip sending while it is
     * null.
     */
    public EventChannel.EventSink eventSink;
    public SmsRetrieverReceiver smsReceiver;
    public final FlutterView flutterView;
    public final Activity activity;

    @Override
    public void onTimeout() {
        EventChannel.EventSink sink = this.eventSink;
        if (sink != null) {
            // A timeout reaches Dart as a stream error with code "ERROR", not as a value.
            sink.error("ERROR", "Sms Retriver Timeout", null);
        }

    }

    @Override
    public void onOtpReceived(String otp) {
        EventChannel.EventSink sink = this.eventSink;
        if (sink != null) {
            sink.success(otp);
        }

    }

    /**
     * Each call creates a new receiver and overwrites smsReceiver, which is the reference onCancel
     * unregisters.
     */
    public final void registerReceiver() {
        this.smsReceiver = new SmsRetrieverReceiver();
        SmsRetrieverReceiver receiver = this.smsReceiver;
        if (receiver != null) {
            receiver.setListener(this);
        }

        IntentFilter smsRetrieverActionFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        this.activity.registerReceiver(this.smsReceiver, smsRetrieverActionFilter);
    }

    public final void setUpChannel() {
        (new EventChannel(this.flutterView, "com.ixrozo.Fazzcard/sms-retriver")).setStreamHandler(this);
    }

    /**
     * The receiver is registered before the retriever starts, so it is already in place when the
     * broadcast arrives. Success or failure of starting is only logged; neither reaches the event
     * sink.
     */
    public final void startListening() {
        this.registerReceiver();
        Task<Void> task = SmsRetriever.getClient(this.activity).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public final void onSuccess(Void voided) {
                Log.d(SmsRetrieverChannel.this.tag, "Listen SMS Success");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public final void onFailure(Exception it) {
                Log.d(SmsRetrieverChannel.this.tag, "Listen SMS Failure");
            }
        });

    }

    @Override
    public void onCancel(Object arguments) {
        // Nothing is unregistered if onListen never registered a receiver.
        SmsRetrieverReceiver receiver = this.smsReceiver;
        if (receiver != null) {
            this.activity.unregisterReceiver(receiver);
        }

    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // A null sink is ignored, so no receiver is registered and the retriever is not started.
        if (events != null) {
            this.eventSink = events;
            this.startListening();
        }

    }

    public SmsRetrieverChannel(FlutterView flutterView, Activity activity) {
        this.flutterView = flutterView;
        this.activity = activity;
        // The simple class name, "SmsRetrieverChannel", serves as the log tag.
        this.tag = SmsRetrieverChannel.class.getSimpleName();
    }

    public static final class Companion {

        public Companion() {
        }
    }
}
