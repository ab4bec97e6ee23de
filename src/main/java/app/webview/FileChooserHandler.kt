/*
 * Answers a WebView file-chooser request with a camera photo. openFileChooser stores the WebView
 * callback and returns a capture intent whose output is a new temporary JPEG in the app's external
 * Pictures directory; that file's path is kept in currentPhotoPath. The caller then passes the
 * activity result to onActivityResult, and parseResult picks the Uris to return. It uses the
 * intent's data Uri, or a bitmap from the extras saved to MediaStore, or else the prepared file; a
 * result that is not OK gives an empty array. openFileChooser must run before onActivityResult,
 * because fileCallback is lateinit.
 */
package app.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class FileChooserHandler {

	/**
	 * Path of the most recently created temp file; getCameraUris turns it into a file Uri.
	 */
	var currentPhotoPath: String? = null
	lateinit var fileCallback: ValueCallback<Array<Uri>>

	fun openFileChooser(activity: Activity, fileCallback: ValueCallback<Array<Uri>>): Intent {
		this.fileCallback = fileCallback

		return createCaptureIntent(activity)
    }

	fun createCaptureIntent(activity: Activity, quickCapture: Boolean = false): Intent {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

		takePictureIntent.resolveActivity(activity.packageManager)

        // Create the File where the photo should go
        var photoFile: File? = null
        try {
            photoFile = createImageFile(activity)
        } catch (ex: IOException) {
            // photoFile stays null
        }

        // Continue only if the File was successfully created
		if (photoFile == null) {
			// When no file could be created, an empty Intent with no action is returned instead of
			// the capture intent.
			return Intent()
		}

        // API 19 and lower get a plain file Uri; newer versions get a content Uri from the
        // FileProvider under this authority, which the camera app is given as its output target.
        val photoURI = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            Uri.fromFile(photoFile)
        } else {
            FileProvider.getUriForFile(
                activity,
                "com.example.walletapp.provider",
                photoFile
            )
        }

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        takePictureIntent.putExtra("android.intent.extra.quickCapture", quickCapture)

        return takePictureIntent
    }

    /**
     * Creates a media store entry for the bitmap and returns its Uri.
     */
    private fun saveBitmapToUri(context: Context, bitmap: Bitmap): Uri {
        // On Q and newer, a MediaStore row is inserted under Pictures, with the current millis as
        // its display name and marked pending until the bitmap is written to it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues()
            contentValues.put(
                MediaStore.Images.Media.DISPLAY_NAME,
                System.currentTimeMillis().toString()
            )
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            contentValues.put(
                MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES
            )
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1)

            val imageUri = context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
            )
            context.contentResolver.openOutputStream(imageUri!!)?.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            // Clearing drops the earlier columns, so the update only sets IS_PENDING back to 0 and
            // the finished image becomes visible.
            contentValues.clear()
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
            context.contentResolver.update(imageUri, contentValues, null, null)
            return imageUri
        }else{
            // Before Q, insertImage stores the bitmap with the title "TempImage" and returns a Uri
            // string, which is parsed here.
            return Uri.parse(MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "TempImage", null))
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Throws(IOException::class)
    fun createImageFile(activity: Activity): File? {
        // Create an image file name

        try {
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            // createTempFile adds a random part before ".jpg", so the names stay unique even
            // within the same second, e.g. JPEG_<timestamp>_<random>.jpg.
            val image = File.createTempFile( "JPEG_${timeStamp}_", ".jpg", storageDir)
            currentPhotoPath = image.absolutePath

            return image
        } catch (e: IOException) {
            // A failure returns null, which createCaptureIntent treats as having no file.
            return null
        }

    }

    fun hasImageData(intent: Intent?): Boolean {
        return when {
            intent == null -> false
            intent.data != null -> true
            // A bitmap under the "data" extra, the small image a camera app may return, also
            // counts as image data.
            intent.extras?.get("data") != null -> true
            else -> false
        }
    }

    fun parseResult(context: Context, resultCode: Int, intent: Intent?): Array<Uri> {
        return when {
            resultCode == Activity.RESULT_OK -> when {
				// intent!! holds here because hasImageData returns false for a null intent.
				hasImageData(intent) -> extractUris(context, intent!!)
                else -> getCameraUris()
            }
            else -> arrayOf()
        }
    }

    /**
     * Fallback for an OK result without data: the camera is expected to have written to the
     * EXTRA_OUTPUT file.
     */
    fun getCameraUris(): Array<Uri> {
        return if (currentPhotoPath != null) {
            arrayOf(Uri.fromFile(File(currentPhotoPath)))
        } else {
            arrayOf()
        }
    }

	private fun extractUris(context: Context, intent: Intent): Array<Uri> {
        var result: Uri? = intent.data
		if (result == null) {
            // Reached only when data is null, so hasImageData must have found the "data" extra.
            val bm = intent.extras?.get("data") as Bitmap
            result = saveBitmapToUri(context, bm)
        }

        return arrayOf(result)
    }

    fun onActivityResult(context: Context, resultCode: Int, intent: Intent?) {
        val uris = parseResult(context, resultCode, intent)
        // The callback always gets an array, which is empty when the result was not OK or no photo
        // path exists.
        fileCallback.onReceiveValue(uris)
    }

}
