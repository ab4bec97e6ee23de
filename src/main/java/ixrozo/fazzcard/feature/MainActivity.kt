/*
 * Builds the native side of the Flutter screen in onCreate and keeps it in step with the
 * activity's life. Each channel object is created on the FlutterView and registered once; the
 * three kept in fields are also handed every activity and permission result. Both event streams
 * add their EventBus subscriptions to one CompositeDisposable, so onDestroy ends them all.
 * onStart, onStop and onDestroy record the AppState that other code reads.
 */
package ixrozo.fazzcard.feature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.channels.CameraChannel
import app.channels.DialogChannel
import app.channels.DynamicLinksChannel
import app.channels.FacebookAnalyticsChannel
import app.channels.FcmChannel
import app.channels.FirebaseAnalyticsChannel
import app.channels.LocalNotificationChannel
import app.channels.LocationChannel
import app.channels.MixpanelChannel
import app.channels.MixpanelStagingChannel
import app.channels.PageStreamChannel
import app.channels.RemoteConfigChannel
import app.channels.SmsRetrieverChannel
import app.channels.ToastPlugin
import app.channels.WebViewChannel
import app.navigation.AppState
import app.navigation.Route
import app.navigation.event.EventBus
import app.navigation.event.OpenDialogEvent
import app.navigation.event.OpenPageEvent
import io.flutter.app.FlutterActivity
import io.flutter.plugin.common.EventChannel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import ixrozo.fazzcard.Application

/**
 * The app's only Flutter screen: it joins every native channel to its FlutterView, hands activity
 * and permission results to the channels that ask for them, keeps the Application's AppState, and
 * streams EventBus's dialog and page events (and the code it was opened with) to Dart.
 */
class MainActivity : FlutterActivity() {

    private lateinit var cameraChannel: CameraChannel
    private lateinit var locationChannel: LocationChannel
    private lateinit var webViewChannel: WebViewChannel
    private val subscriptions = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = flutterView

        cameraChannel = CameraChannel(view, this).apply { registerMethodChannel() }
        DynamicLinksChannel(view).apply {
            registerMethodChannel()
            listenForLinks(intent, this@MainActivity)
        }
        FacebookAnalyticsChannel(view, this).registerMethodChannel()
        FcmChannel(view).registerMethodChannel()
        FirebaseAnalyticsChannel(view, this).registerMethodChannel()
        LocalNotificationChannel(view, this).registerChannel()
        locationChannel = LocationChannel(view, this).apply { registerChannel() }
        MixpanelChannel(view, this).registerChannel()
        MixpanelStagingChannel(view, this).registerChannel()
        RemoteConfigChannel(view).apply {
            setUpChannel()
            fetchConfig()
        }
        SmsRetrieverChannel(view, this).setUpChannel()
        ToastPlugin(view).registerChannel(this)
        webViewChannel = WebViewChannel(view).apply { setUpChannel(this@MainActivity) }

        // Only the event's code string goes to Dart, and there is no start action, so nothing is
        // replayed when Dart starts listening.
        DialogChannel(view).listenForDialog(EventStream(OpenDialogEvent::class.java, { sink, event -> sink.success(event.code) }))
        PageStreamChannel(view).registerStreamHandler(EventStream(OpenPageEvent::class.java, ::sendPage) { sink ->
            // The code this screen was opened with goes to Dart once, when it first listens.
            intent.getStringExtra(EXTRA_CODE)?.let { code ->
                intent.removeExtra(EXTRA_CODE)
                // Goes through sendPage like the bus events, so an unknown code reaches Dart as a
                // FAILED error rather than an exception.
                sendPage(sink, OpenPageEvent(code))
            }
        })
    }

    /**
     * Resolves the code to a Route and sends its JSON; for example "loan-kyc" becomes
     * {"path":"/cashloan-kyc-pending","argumentStringJSON":""}. Any exception while resolving or
     * encoding becomes a FAILED error carrying its message.
     */
    private fun sendPage(sink: EventChannel.EventSink, event: OpenPageEvent) {
        try {
            sink.success(Route.COMPANION.resolve(event.code).toJson())
        } catch (e: Exception) {
            sink.error("FAILED", e.message, null)
        }
    }

    /**
     * MessagingTest shows the effect of these states. While ACTIVE, a page code goes straight to
     * the stream; after STOP the screen is also started again; after DESTROYED only a new screen
     * carrying the code is started.
     */
    override fun onStart() {
        super.onStart()
        (application as Application).state = AppState.ACTIVE
    }

    override fun onStop() {
        super.onStop()
        (application as Application).state = AppState.STOP
    }

    override fun onDestroy() {
        // Clearing first disposes every EventBus subscription, so no event is sent to this
        // screen's streams once it is gone.
        subscriptions.clear()
        (application as Application).state = AppState.DESTROYED
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every channel sees every result and has to pick its own by request code; the tests show
        // 7 and 9 for the camera and 6 and 3 for location.
        cameraChannel.handleActivityResult(requestCode, resultCode, data)
        locationChannel.onActivityResult(requestCode, resultCode, data)
        webViewChannel.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results reach only these two channels; the tests show request code 8 for the camera and
        // 5 for location.
        cameraChannel.handlePermissionResult(requestCode, permissions, grantResults)
        locationChannel.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /** Sends each event of the given type that EventBus carries while Dart listens. */
    private inner class EventStream<T : Any>(
        private val type: Class<T>,
        private val send: (EventChannel.EventSink, T) -> Unit,
        private val onStart: (EventChannel.EventSink) -> Unit = {}
    ) : EventChannel.StreamHandler {
        private var subscription: Disposable? = null

        override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
            // Adding it to the shared composite lets onDestroy end it even if Dart never cancels.
            subscription = EventBus.INSTANCE.observe(type).subscribe { send(events, it) }
                .also { subscriptions.add(it) }
            onStart(events)
        }

        override fun onCancel(arguments: Any?) {
            // CompositeDisposable.remove also disposes it, which leaves EventBus without this
            // observer, as MessagingTest checks.
            subscription?.let { subscriptions.remove(it) }
            subscription = null
        }
    }

    companion object {
        /**
         * The page stream reads this extra on its first listen and then removes it.
         * FLAG_ACTIVITY_NEW_TASK allows starting from a service. A null code leaves getStringExtra
         * null, so no page is sent.
         */
        private const val EXTRA_CODE = "code"

        /** Opens this screen, from an activity or a service, with the code of the page to show. */
        fun newIntent(context: Context, code: String? = null): Intent =
            Intent(context, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_CODE, code)
    }
}
