/*
 * Drives the camera channel's take_picture through every path of the capture and permission flow,
 * with request code 7 for the capture, 8 for the permission request and 9 for the app settings
 * screen. The system's answer is played by granting in the shadow application, setting whether a
 * rationale may be shown, and calling onRequestPermissionsResult. A denial with a rationale is a
 * refusal; one without is a permanent rejection that leads to a dialog and the settings screen.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.fazzcard.android.R;

import app.permission.PermissionChecker;

import io.flutter.view.FlutterView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics make Bitmap compress and decode work on real pixels, which the size check after
 * rotation needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends AppTest {
    private static final String CAMERA = Manifest.permission.CAMERA;

    private ShadowActivity.IntentForResult nextStartedForResult() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Grants first, so that a later permission check by the channel agrees with the result it is
     * handed.
     */
    private void answerPermission(boolean granted, boolean systemMayAskAgain) {
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        }
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, systemMayAskAgain);
        activity.onRequestPermissionsResult(8, new String[]{CAMERA},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void thePhotoComesBackUprightAsJpeg() throws Exception {
        // The permission is already granted, so take_picture skips the request and starts the
        // capture at once.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        FlutterView.Replies replies = send("camera", "take_picture");
        ShadowActivity.IntentForResult capture = nextStartedForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(7, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.example.walletapp.provider", output.getAuthority());

        // the camera app writes a 40x30 photo, marked to be shown turned by 90 degrees
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // Writes where the output Uri should lead: the app's external Pictures folder, under the
        // Uri's last path segment.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The answer arrives only with this result, in the Replies that send returned earlier.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        byte[] jpeg = (byte[]) replies.values.get(0);
        Bitmap upright = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // 40 by 30 turned by 90 degrees is 30 wide and 40 high, so these sizes show that the reply
        // follows the EXIF orientation.
        assertEquals(30, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }

    @Test
    public void aCancelledPhotoIsAnError() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        FlutterView.Replies replies = send("camera", "take_picture");
        shadowOf(activity).receiveResult(nextStartedForResult().intent, Activity.RESULT_CANCELED, null);
        assertError("ERROR", "Taking picture is canceled", replies.values.get(0));
    }

    @Test
    public void theSystemIsAskedAndItsAnswerFollowed() {
        send("camera", "take_picture");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(8, request.requestCode);
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
        answerPermission(true, false);
        // A grant carries on to the capture, code 7, without a second take_picture.
        assertEquals(7, nextStartedForResult().requestCode);

        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        FlutterView.Replies replies = send("camera", "take_picture");
        // A denial while the system may still ask again counts as a refusal and is answered with
        // an error.
        answerPermission(false, true);
        assertError("ERROR", "Camera permission is denied", replies.values.get(0));
    }

    @Test
    public void aPermanentlyRejectedPermissionLeadsToTheAppSettings() {
        send("camera", "take_picture");
        // A denial with no rationale allowed is a permanent rejection: a dialog with its title and
        // message appears instead of an error.
        answerPermission(false, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_permanently_rejected_title),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(activity.getString(R.string.dialog_permanently_rejected_message),
                ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // OK closes the dialog and opens this app's details screen for result, with code 9.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult settings = nextStartedForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.fazzcard.android", settings.intent.getDataString());
        assertEquals(9, settings.requestCode);

        // allowed in the settings screen: coming back checks again and opens the camera
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // The result code does not decide the outcome: the permission is checked again and, now
        // granted, the capture starts even on RESULT_CANCELED.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(7, nextStartedForResult().requestCode);
    }

    /**
     * Kotlin function types seen from Java must return Unit.INSTANCE.
     */
    private static Function0<Unit> record(List<String> outcome, String name) {
        return () -> {
            outcome.add(name);
            return Unit.INSTANCE;
        };
    }

    @Test
    public void aCancelledOrPartlyDeniedRequestIsARefusalNotAPermanentRejection() throws Exception {
        // an interrupted request gives empty results
        FlutterView.Replies replies = send("camera", "take_picture");
        // The system request itself is recorded as a start with code 8, so the assertNull below
        // proves that no capture followed.
        assertEquals(8, nextStartedForResult().requestCode);
        // Empty arrays, as from an interrupted request, count as a plain refusal.
        activity.onRequestPermissionsResult(8, new String[0], new int[0]);
        assertError("ERROR", "Camera permission is denied", replies.values.get(0));
        assertNull(nextStartedForResult());

        // of two permissions, one granted and one denied that the system may ask for again
        PermissionChecker checker = new PermissionChecker(activity);
        List<String> outcome = new ArrayList<>();
        String[] both = {CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        // 3 is the code that the result must carry to be handled, as the call below shows.
        checker.checkAndRequest(3, 4, both, null, record(outcome, "allowed"), record(outcome, "rejected"), record(outcome, "settings"));
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // One denied permission with a rationale makes the whole request a refusal, although the
        // camera was granted. Neither allowed nor settings runs, and no dialog opens.
        checker.onRequestPermissionsResult(3, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList("rejected"), outcome);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theRationaleIsShownAndOkAsksAgain() {
        // With a rationale due before asking, the channel shows the reason first, with only the
        // message and the title hidden. OK then goes on to the system request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        send("camera", "take_picture");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.reason_camera),
                ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_title).getVisibility());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
