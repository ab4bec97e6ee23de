/*
 * Bridges a Flutter method channel to the device camera. A 'take_picture' call stores its reply in
 * pendingResult, and takePicture then either starts the capture activity at once or first asks
 * PermissionChecker for the camera permission. The host activity must forward its activity results
 * and permission results to handleActivityResult and handlePermissionResult, because the photo and
 * the permission answers only arrive through them. On RESULT_OK the photo at the path kept by
 * imagePicker is decoded, turned upright before Android 10, compressed to JPEG and sent back
 * through pendingResult. Cancels and failures answer that same reply with an ERROR.
 */
package app.channels;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.fazzcard.android.R;

import app.permission.PermissionChecker;
import app.webview.FileChooserHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.view.FlutterView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

/**
 * Native module to access camera from Flutter code.
 *
 * This module subscribes to the camera CHANNEL and handles 'take_picture' call.
 * When the call is received, the module asks for the camera permission if needed and
 * starts the camera activity to take a picture.
 *
 * The taken picture is sent back to Flutter as JPEG bytes.
 */
public final class CameraChannel {

    /**
     * Reply for the current picture request. Every new request overwrites it, so only one picture
     * request can be answered at a time. It stays null until the first request arrives.
     */
    public MethodChannel.Result pendingResult;

    /**
     * Used to check permissions, look up the rationale string, open the content resolver for
     * decoding and start the capture activity.
     */
    public final Activity activity;

    /**
     * Binary messenger that registerMethodChannel binds the camera channel to.
     */
    public final FlutterView flutterView;

    /**
     * Builds the capture intent and remembers the photo path that handleActivityResult reads back.
     * It also parses result intents when no path is known.
     */
    public final FileChooserHandler imagePicker;

    /**
     * takePicture and the forwarded results all use this one instance, so a permission request it
     * starts can still be answered when the system's results come back.
     */
    public final PermissionChecker permissionHelper;

    static {
        new Companion(null);
    }

    /**
     * Construction does not register the channel. registerMethodChannel must be called before
     * Flutter calls can reach this object.
     */
    public CameraChannel(FlutterView flutterView, Activity activity) {
        this.flutterView = flutterView;
        this.activity = activity;
        this.permissionHelper = new PermissionChecker(this.activity);
        imagePicker = new FileChooserHandler();
    }

    /**
     * If every permission is already held, the camera opens immediately. Otherwise the three
     * callbacks below are handed to checkAndRequest, which decides which one runs. Every path
     * either opens the camera or fails pendingResult.
     */
    public final void takePicture() throws PackageManager.NameNotFoundException {
        if (permissionHelper.hasAllPermissions()) {
            launchCamera();
        } else {
            // Wraps launchCamera as a Kotlin Function0 so PermissionChecker can call it. invoke
            // returns Unit.INSTANCE because Function0 must return a value.
            final class PermissionGrantedAction extends Lambda implements Function0 {

                public PermissionGrantedAction() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    invokeGrantedAction();
                    return Unit.INSTANCE;
                }

                public final void invokeGrantedAction() {
                    CameraChannel.callLaunchCamera(CameraChannel.this);
                }
            }

            // Fails the pending reply with "Camera permission is denied". It does nothing when no
            // reply is stored.
            final class PermissionDeniedAction extends Lambda implements Function0 {

                public PermissionDeniedAction() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    invokeDeniedAction();
                    return Unit.INSTANCE;
                }

                public final void invokeDeniedAction() {
                    Result pendingResult = CameraChannel.getPendingResult(CameraChannel.this);
                    if (pendingResult != null) pendingResult.error
                            ("ERROR", "Camera permission is denied", null);
                }
            }

            // Re-reads the permission state instead of assuming an outcome. It opens the camera if
            // all permissions are now held, and otherwise fails the pending reply the same way as
            // the denied action.
            final class PermissionRetryAction extends Lambda implements Function0 {

                public PermissionRetryAction() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    invokeRetryAction();
                    return Unit.INSTANCE;
                }

                public final void invokeRetryAction() {
                    if (CameraChannel.getPermissionHelper(CameraChannel.this).hasAllPermissions())
                        launchCamera();
                    else {
                        Result pendingResult = CameraChannel.getPendingResult(CameraChannel.this);
                        if (pendingResult != null) pendingResult.error
                                ("ERROR", "Camera permission is denied", null);
                    }
                }
            }

            // Only CAMERA is requested, with the localized reason string shown to the user.
            permissionHelper.checkAndRequest(
                    8,
                    9,
                    new String[]{Manifest.permission.CAMERA},
                    activity.getString(R.string.reason_camera),
                    new PermissionGrantedAction(),
                    new PermissionDeniedAction(),
                    new PermissionRetryAction()
            );
        }
    }

    /**
     * Only request code 7, the code launchCamera uses, is treated as a picture result. Every
     * result, including code 7, is then passed to permissionHelper, so it also sees results of
     * activities it started itself.
     */
    public final void handleActivityResult(int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 7) {
            // Any code other than RESULT_OK, including a cancel, reports the picture as
            // canceled.
            if (resultCode == Activity.RESULT_OK) {
                // With a recorded photo path the file is decoded directly. Without one, the else
                // branch falls back to reading the result intent.
                if (imagePicker.getCurrentPhotoPath() != null) {
                    String currentPhotoPath = imagePicker.getCurrentPhotoPath();

                    // When decoding the file fails, the failure is routed through
                    // handlePickedImageResult, which tries the result intent instead. The
                    // exception text only becomes the error message if the intent yields no image
                    // either.
                    final class PickerErrorCallback extends Lambda implements Function1 {

                        public PickerErrorCallback() {
                            super(1);
                        }

                        @Override
                        public Object invoke(Object obj) {
                            forwardError((Exception) obj);
                            return Unit.INSTANCE;
                        }

                        public final void forwardError(Exception e) {
                            CameraChannel.callHandleResult(CameraChannel.this, resultCode, data, e);
                        }
                    }


                    sendBitmapFromFile(currentPhotoPath, new PickerErrorCallback());
                } else {
                    // Mask 4 makes callHandleResult replace the exception with null, so an empty
                    // intent gives the default message "There is a problem with phone's camera".
                    callHandleResult(this, resultCode, data, null, 4, null);
                }

            } else {
                Result pendingResult = this.pendingResult;
                if (pendingResult != null) {
                    pendingResult.error("ERROR", "Taking picture is canceled", null);
                }
            }
        }
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the first URI from parseResult is sent. For a null or empty result, the reply gets
     * e.toString() when an exception exists; for example, a missing file gives its IOException
     * text. With no exception it gets the default camera message.
     */
    public final void handlePickedImageResult(final int resultCode, final Intent data, Exception e) {

        Uri[] result = imagePicker.parseResult(activity, resultCode, data);
        if (result != null && result.length != 0) {
            sendBitmapFromUri(result[0]);
        } else {
            Result pendingResult = this.pendingResult;
            if (pendingResult != null) {
                pendingResult.error("ERROR", e == null || e.toString() == null ? "There is a problem with phone's camera" : e.toString(), null);
            }
        }
    }

    /**
     * The host must pass its permission results here for permissionHelper to learn the user's
     * answer.
     */
    public final void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * No EXIF rotation is applied on this path. Any exception, including a failed decode, becomes
     * an ERROR carrying its message, or the default text when the message is null.
     */
    public final void sendBitmapFromUri(Uri uri) {
        try {
            //After the user choose the image, we parse it to a Bitmap. The bitmap will be returned to
            // Flutter. Flutter will take it as UInt8List objects.
            Bitmap bitmap = decodeBitmap(uri);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG quality is 50 on the 0–100 scale, which keeps the byte array sent over the
            // channel smaller than full quality would.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byteArray = stream.toByteArray();
            Result pendingResult = this.pendingResult;
            if (pendingResult != null) {
                pendingResult.success(byteArray);
            }
        } catch (Exception e) {
            Result pendingResult2 = this.pendingResult;
            if (pendingResult2 != null) {
                String message = e.getMessage();
                pendingResult2.error("ERROR", message == null ? "There is a problem with phone's camera" : message, null);
            }
        }
    }

    /**
     * Orientation is read from the file before decoding. Exceptions go to onError instead of the
     * reply, so the caller chooses the fallback; handleActivityResult retries through the result
     * intent.
     */
    public final void sendBitmapFromFile(String file, Function1<? super Exception, Unit> onError) {
        try {
            // Throws IOException if the file cannot be read, which sends the whole call to onError
            // before any decoding starts.
            ExifInterface exif = new ExifInterface(file);
            //get the orientation
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            Bitmap bitmap = decodeBitmap(Uri.fromFile(new File(file)));

            // ImageDecoder (API 29 and above) already turns the photo by its EXIF orientation;
            // MediaStore does not. Without this step a ROTATE_90 photo decoded at 4000x3000 would
            // reach Flutter sideways. After it, the bitmap is 3000x4000.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                bitmap = rotateBitmapByOrientation(bitmap, orientation);
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byteArray = stream.toByteArray();
            Result pendingResult = this.pendingResult;
            if (pendingResult != null) {
                pendingResult.success(byteArray);
            }
        } catch (Exception e) {
            onError.invoke(e);
        }
    }

    /**
     * From Android 10 (API 29, Q) ImageDecoder reads the URI through the content resolver. Older
     * versions use MediaStore.Images.Media.getBitmap. Either path can throw IOException to the
     * caller.
     */
    public final Bitmap decodeBitmap(Uri uri) throws IOException {
        Bitmap bitmap;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ImageDecoder.Source source = ImageDecoder.createSource(activity.getContentResolver(), uri);
            bitmap = ImageDecoder.decodeBitmap(source);
        } else {
            // MediaStore (and general)
            bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
        }
        return bitmap;
    }

    /**
     * Each 'take_picture' call overwrites pendingResult before takePicture runs. Every later
     * callback therefore answers the most recent call, and an earlier unanswered call never gets a
     * reply.
     */
    public final void registerMethodChannel() {
        new MethodChannel(flutterView, "com.ixrozo.Fazzcard/camera").setMethodCallHandler(
                new MethodCallHandler() {
                    @Override
                    public final void onMethodCall(MethodCall call, Result result) {
                        String method = call.method;
                        // Only a picture request replaces the pending reply; any other call gets
                        // FAILED.
                        if (method != null && method.equals("take_picture")) {
                            setPendingResult(CameraChannel.this, result);
                            try {
                                callTakePicture(CameraChannel.this);
                            } catch (PackageManager.NameNotFoundException e) {
                                // onMethodCall cannot throw a checked exception, so
                                // NameNotFoundException is rethrown unchecked.
                                throw new RuntimeException(e);
                            }
                        } else {
                            result.error("FAILED", "Method " + method + " not implemented in CHANNEL com.ixrozo.Fazzcard/camera", null);
                        }

                    }
                });
    }

    /**
     * Request code 7 ties the returned result to the check in handleActivityResult.
     * createCaptureIntent also sets the photo path read back there.
     */
    public final void launchCamera() {
        Intent takePictureIntent = imagePicker.createCaptureIntent(activity, true);
        activity.startActivityForResult(takePictureIntent, 7);
    }

    /**
     * Only the three pure rotation tags turn the bitmap. NORMAL, UNDEFINED, mirrored and
     * transposed tags all return the original bitmap unchanged; for example,
     * ORIENTATION_FLIP_HORIZONTAL gives back the input.
     */
    public final Bitmap rotateBitmapByOrientation(Bitmap bitmap, int orientation) {
        Bitmap rotatedBitmap = bitmap;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedBitmap = rotateBitmap(bitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedBitmap = rotateBitmap(bitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedBitmap = rotateBitmap(bitmap, 270);
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                rotatedBitmap = bitmap;
        }
        return rotatedBitmap;
    }

    /**
     * createBitmap applies the matrix to a new bitmap. A 90 or 270 degree turn swaps width and
     * height, while 180 keeps them, so 4000x3000 stays 4000x3000. Passing true filters the pixels
     * while transforming.
     */
    public final Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    /**
     * This and the static helpers below let the local callback classes reach an instance through
     * an explicit reference. Each one only delegates or reads a field.
     */
    public static final void callTakePicture(CameraChannel channel) throws PackageManager.NameNotFoundException {
        channel.takePicture();
    }

    public static final void callHandleResult
            (CameraChannel channel, int resultCode, Intent data, Exception e) {
        channel.handlePickedImageResult(resultCode, data, e);
    }

    /**
     * Bit 4 of mask clears e before delegating; obj is not read. The call in handleActivityResult
     * passes 4, so it never forwards an exception.
     */
    public static void callHandleResult(CameraChannel channel, int resultCode,
                                        Intent data, Exception e, int mask, Object obj) {
        if ((mask & 4) != 0) {
            e = null;
        }

        channel.handlePickedImageResult(resultCode, data, e);
    }

    public static final void setPendingResult(CameraChannel channel, MethodChannel.Result result) {
        channel.pendingResult = result;
    }

    public static final MethodChannel.Result getPendingResult(CameraChannel channel) {
        return channel.pendingResult;
    }

    public static final PermissionChecker getPermissionHelper(CameraChannel channel) {
        return channel.permissionHelper;
    }

    public static final void callLaunchCamera(CameraChannel channel) {
        channel.launchCamera();
    }

    public final static class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
