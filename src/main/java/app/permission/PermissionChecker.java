/*
 * Runs Android's runtime-permission flow for one activity and reports the outcome through
 * caller-supplied callbacks held in a PermissionRequest. checkAndRequest stores the request,
 * checks that each permission is declared in the manifest, then calls the allowed callback, shows
 * a rationale dialog, or asks the system. The activity must forward onRequestPermissionsResult and
 * onActivityResult to this class. Those methods match on the stored request codes and choose the
 * allowed, rejected or permanently-rejected path; the last offers the app settings screen, and
 * onActivityResult handles the return from it. One PermissionRequest is reused, so each
 * checkAndRequest call replaces the previous codes and callbacks.
 */
package app.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fazzcard.android.R;
import app.notification.NotificationHelper;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class PermissionChecker {
    /**
     * The request starts with codes 999 and 998, no permissions and no-op callbacks until
     * checkAndRequest configures it.
     */
    public PermissionChecker(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
        this.permissionRequest = new PermissionRequest();
    }

    public final void requestPermissions() {
        // Uses the stored permissions and request code; the system answers through the activity's
        // onRequestPermissionsResult, which must be forwarded to this class.
        ActivityCompat.requestPermissions(this.activity, this.permissionRequest.getAskedPermissions(), this.permissionRequest.getRequestCode());
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.permissionRequest.getSettingsRequestCode()) {
            // Results with other request codes are ignored.
            Function0<Unit> callback = resultCode == Activity.RESULT_OK ? this.permissionRequest.getAllowedCallback() : this.permissionRequest.getOpenAppSettingsCallback();

            callback.invoke();
        }

    }

    public final void checkAndRequest(int requestCode, int settingsRequestCode, String[] permissions,
                                      String rationale, Function0<Unit> allowedCallback, Function0<Unit> rejectedCallback, Function0<Unit> openAppSettingsCallback)
            throws PackageManager.NameNotFoundException {
        boolean allGranted = true;
        boolean showRationale = false;
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(allowedCallback, "allowedCallback");
        Intrinsics.checkParameterIsNotNull(rejectedCallback, "rejectedCallback");
        Intrinsics.checkParameterIsNotNull(openAppSettingsCallback, "openAppSettingsCallback");

        // Below M, permissions are granted at install time, so the allowed callback runs at once
        // and the stored request is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            allowedCallback.invoke();
            return;
        }

        // requestedPermissions lists the permissions declared in the app's manifest; the not-null
        // check in the loop throws if the array is null.
        PackageInfo packageInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        String[] declaredPermission = packageInfo.requestedPermissions;
        // Stored before the loop, so the dialogs and result handlers that follow read this call's
        // codes and callbacks, even when the loop later throws.
        this.permissionRequest.configure(requestCode, settingsRequestCode, permissions, rationale, allowedCallback,
                rejectedCallback, openAppSettingsCallback);

        // For example, with {CAMERA, LOCATION} where CAMERA is granted and LOCATION was denied
        // before with a rationale supplied, allGranted ends false and showRationale true, so the
        // rationale dialog is shown. An undeclared permission throws IllegalStateException before
        // any callback runs.
        for (String permission : permissions) {
            Intrinsics.checkExpressionValueIsNotNull(declaredPermission, "declaredPermission");

            if (ArraysKt.indexOf(declaredPermission, permission) == -1) {
                throw new IllegalStateException("The permission " + permission + " must also be declared in your manifest");
            }

            if (ContextCompat.checkSelfPermission(this.activity, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                // A rationale is shown only when the system suggests one for at least one missing
                // permission and rationale text was supplied; a null rationale goes straight to
                // the system request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permission) && this.permissionRequest.getRationale() != null) {
                    showRationale = true;
                }
            }
        }

        // All granted wins first, then the rationale dialog, and otherwise the plain system
        // request.
        if (allGranted) {
            permissionRequest.getAllowedCallback().invoke();
        } else if (showRationale) {
            this.showRationaleDialog();
        } else {
            this.requestPermissions();
        }

    }

    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");

        // Results carrying any other request code are ignored.
        if (requestCode == this.permissionRequest.getRequestCode()) {
            boolean resultsGranted;
            if (grantResults.length != 0) {
                resultsGranted = true;

                // A single non-granted entry makes the whole request count as denied.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        resultsGranted = false;
                    }
                }
            } else {
                // Empty results, as after a cancelled request, count as denied
                resultsGranted = false;
            }

            if (resultsGranted) {
                this.permissionRequest.getAllowedCallback().invoke();
            } else {
                boolean canAskAgain = true;
                // One denied permission failing this check is enough to treat the request as
                // permanently rejected. A granted one shows no rationale and is passed over.
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(this.activity, permission) != PackageManager.PERMISSION_GRANTED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permission)) {
                        canAskAgain = false;
                    }
                }

                // In the permanently-rejected dialog, OK opens the app settings and Cancel runs
                // the rejected callback.
                if (!canAskAgain) {
                    this.showPermanentlyRejectedDialog();
                } else {
                    this.permissionRequest.getRejectedCallback().invoke();
                }
            }

        }
    }

    public final void showPermanentlyRejectedDialog() {
        // Reads the title and message from resources; only the message gets a not-null check.
        String title = this.activity.getResources().getString(com.fazzcard.android.R.string.dialog_permanently_rejected_title);
        String message = this.activity.getResources().getString(com.fazzcard.android.R.string.dialog_permanently_rejected_message);
        Intrinsics.checkExpressionValueIsNotNull(message, "activity.resources.getSt\u2026anently_rejected_message)");
        this.showDialog(title, message, new OpenSettingsAction(), new RejectedAction());
    }

    public final void showRationaleDialog() {
        // A null title hides the title view. checkAndRequest reaches this only with a non-null
        // rationale. OK retries the system request and Cancel runs the rejected callback.
        this.showDialog(null, String.valueOf(this.permissionRequest.getRationale()), 
			new RequestAction(), new RejectedAction());
    }

    public final void openAppSettings() {
        // Opens the system details screen for this app, chosen by the package URI; its result
        // comes back to onActivityResult under the stored settings request code.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        this.activity.startActivityForResult(intent, this.permissionRequest.getSettingsRequestCode());
    }

    /**
     * True only on M and later when the asked list is non-empty and every asked permission is both
     * declared and granted; before any checkAndRequest the list is empty, so the result is false.
     */
    public final boolean hasAllPermissions() {
        boolean result = false;

        try {
            PackageInfo packageInfo;
            String[] declaredPermission;
            check:
            {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return result;
                }

                if (this.permissionRequest.getAskedPermissions().length == 0) {
                    return result;
                }

                // getPackageInfo can throw the checked NameNotFoundException; the catch below
                // rethrows it through sneakyThrow, so this method needs no throws clause.
                packageInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), PackageManager.GET_PERMISSIONS);
                declaredPermission = packageInfo.requestedPermissions;
                String[] askedPermission = permissionRequest.getAskedPermissions();
                int count = askedPermission.length;
                int index = 0;

                // Reaching the end of the array sets result to true; leaving the labeled block
                // through break check keeps it false.
                while (true) {
                    if (index < count) {
                        String permission = askedPermission[index];
                        Intrinsics.checkExpressionValueIsNotNull(declaredPermission, "declaredPermission");
                        if (ArraysKt.indexOf(declaredPermission, permission) != -1 && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                            ++index;
                            continue;
                        }
                        // The first permission that is undeclared or not granted ends the scan.
                        break check;

                    }

                    result = true;
                    break;
                }
            }

            return result;
        } catch (Throwable thrown) {
            // sneakyThrow throws by itself, so this throw is never reached; it only lets the catch
            // block end without a return value.
            throw sneakyThrow(thrown);
        }

    }

    /**
     * Cancel action for both dialogs; it looks up the rejected callback when tapped, so it uses
     * whichever request is stored at that moment.
     */
    final class RejectedAction extends Lambda implements Function0 {
        RejectedAction() {
            super(0);
        }

        @Override
        public Object invoke() {
            runAction();
            return Unit.INSTANCE;
        }

        public final void runAction() {
            getPermissionRequest(PermissionChecker.this).getRejectedCallback().invoke();
        }
    }
    /**
     * OK action for the rationale dialog, which starts the system permission request.
     */
    final class RequestAction extends Lambda implements Function0 {
        RequestAction() {
            super(0);
        }

        @Override
        public Object invoke() {
            runAction();
            return Unit.INSTANCE;
        }

        public final void runAction() {
            triggerRequest(PermissionChecker.this);
        }
    }
    /**
     * OK action for the permanently-rejected dialog, which opens the app settings screen.
     */
    final class OpenSettingsAction extends Lambda implements Function0 {
        OpenSettingsAction() {
            super(0);
        }

        @Override
        public Object invoke() {
            runAction();
            return Unit.INSTANCE;
        }

        public final void runAction() {
            triggerOpenSettings(PermissionChecker.this);
        }
    }

    /**
     * Helper to show dialog with given [title] and [message]
     * Invokes the [positiveCallback] callback when the positive buttons is tapped,
     * [negativeCallback] otherwise
     */
    public final void showDialog(String title, String message, Function0<Unit> positiveCallback, Function0<Unit> negativeCallback) {
        AlertDialog.Builder builder;
        // Uses the Material light alert theme on Lollipop and later, and the default dialog theme
        // before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this.activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this.activity);
        }

        // Inflates the custom layout with no parent; the builder places it into the dialog through
        // setView.
        View view = this.activity.getLayoutInflater().inflate(com.fazzcard.android.R.layout.dialog_permission, null);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Intrinsics.checkExpressionValueIsNotNull(tv_title, "view.tv_title");
        tv_title.setTypeface(NotificationHelper.INSTANCE.loadBoldFont(this.activity));
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        Intrinsics.checkExpressionValueIsNotNull(btn_ok, "view.btn_ok");
        btn_ok.setTypeface(NotificationHelper.INSTANCE.loadBoldFont(this.activity));
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Intrinsics.checkExpressionValueIsNotNull(btn_cancel, "view.btn_cancel");
        btn_cancel.setTypeface(NotificationHelper.INSTANCE.loadBoldFont(this.activity));
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        Intrinsics.checkExpressionValueIsNotNull(tv_message, "view.tv_message");
        tv_message.setTypeface(NotificationHelper.INSTANCE.loadRegularFont(this.activity));
        tv_message.setText(message);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        Intrinsics.checkExpressionValueIsNotNull(tv_title, "view.tv_title");
        // String.valueOf turns a null title into the text "null", so the view is hidden just below
        // in that case.
        tv_title.setText(String.valueOf(title));
        if (title == null) {
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            Intrinsics.checkExpressionValueIsNotNull(tv_title, "view.tv_title");
            tv_title.setVisibility(View.GONE);
        }

        builder.setView(view);
        // Back presses and taps outside the dialog don't dismiss it, so the user leaves through
        // one of the two buttons, each of which runs its callback and then dismisses.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Listeners are attached after show(); they look the buttons up again in the same inflated
        // view.
        Button positiveButton = (Button) view.findViewById(R.id.btn_ok);
        positiveButton.setOnClickListener(new PositiveClickListener(positiveCallback, dialog));
        Button negativeButton = (Button) view.findViewById(R.id.btn_cancel);
        negativeButton.setOnClickListener(new NegativeClickListener(negativeCallback, dialog));
    }

    public static final void triggerOpenSettings(PermissionChecker checker) {
        checker.openAppSettings();
    }

    /**
     * Static accessor that the inner action classes use to read the current request when they are
     * tapped.
     */
    public static final PermissionRequest getPermissionRequest(PermissionChecker checker) {
        return checker.permissionRequest;
    }

    public static final void triggerRequest(PermissionChecker checker) {
        checker.requestPermissions();
    }

    /**
     * Rethrows [thrown] without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The activity whose context, package info and dialogs every check and request here uses.
     */
    public final Activity activity;
    public final PermissionRequest permissionRequest;
}
