/*
 * Downloads a bitmap from an http or https URL off the main thread, sets it on an optional
 * ImageView, and then runs the completion callback whatever the outcome.
 */
package com.almetro.betsim.android.lib.tasks

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.webkit.URLUtil
import android.widget.ImageView
import java.net.URL

@SuppressLint("StaticFieldLeak")
class LoadImageFromUrlTask(private var imageView: ImageView?, internal val callbackComplete: () -> Unit = {})
    : AsyncTask<String, Void, Bitmap?>() {

    override fun doInBackground(vararg urls: String): Bitmap? {
        // Only the first URL is used; calling execute with no arguments throws an index exception
        // here.
        val urlDisplay = urls[0]
        var bitmap: Bitmap? = null

        if (URLUtil.isHttpsUrl(urlDisplay) || URLUtil.isHttpUrl(urlDisplay)) {
            // Network and malformed-URL errors are swallowed, which leaves the result null.
            try {
                val inStream = URL(urlDisplay).openStream()
                try {
                    // The finally block closes the stream whether decoding succeeds, returns null
                    // for unreadable data, or runs out of memory.
                    bitmap = BitmapFactory.decodeStream(inStream)
                } catch (error: OutOfMemoryError) {
                    bitmap = null
                } finally {
                    inStream.close()
                }
            } catch (e: Exception) {
            }
        } else {
            // Non-http(s) sources get an empty placeholder bitmap
            bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_4444)
        }

        return bitmap
    }

    override fun onPostExecute(result: Bitmap?) {
        // A null bitmap leaves the view unchanged, but the callback below still fires, so callers
        // get one notification for both success and failure.
        if (imageView != null && result != null)
            imageView!!.setImageBitmap(result)

        callbackComplete.invoke()
    }
}
