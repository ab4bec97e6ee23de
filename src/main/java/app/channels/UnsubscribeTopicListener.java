/*
 * Completes a Flutter reply when an FCM topic-unsubscribe task finishes. It answers "Success" on
 * success, and otherwise a FAILED error that includes the topic. The exception from the failed
 * task is not passed on to Flutter.
 */
package app.channels;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import io.flutter.plugin.common.MethodChannel.Result;

public final class UnsubscribeTopicListener implements OnCompleteListener<Void> {
    public final String topic;
    public final Result result;

    public UnsubscribeTopicListener(String topic, Result result) {
        this.topic = topic;
        this.result = result;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) {
            this.result.error("FAILED", "Failed subscribing to topic " + this.topic,
                    null);
        } else {
            this.result.success("Success");
        }

    }
}
