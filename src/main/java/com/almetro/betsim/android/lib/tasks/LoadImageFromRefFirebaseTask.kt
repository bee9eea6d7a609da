/*
 * Resolves a Firebase Storage path to its download URL and passes any HTTPS result to the
 * ImageView's loadImageUrl extension.
 */
package com.almetro.betsim.android.lib.tasks

import android.os.AsyncTask
import android.util.Log
import android.webkit.URLUtil
import android.widget.ImageView
import com.google.firebase.storage.FirebaseStorage
import com.almetro.betsim.android.extensions.loadImageUrl

class LoadImageFromRefFirebaseTask(
        internal val imageView: ImageView,
        internal var ref: String
) : AsyncTask<String, Void, Unit>() {

    override fun doInBackground(vararg params: String): Unit? {
        try {
            val storageRef = FirebaseStorage.getInstance().getReference(ref)
            // doInBackground only starts the lookup and ignores its params; the success listener
            // runs later, so the task finishes before the image is set.
            storageRef.downloadUrl.addOnSuccessListener { uri ->
                if (URLUtil.isHttpsUrl(uri.toString()))
                    imageView.loadImageUrl(uri.toString())
            }
        } catch (e: Exception) {
            // Only exceptions thrown while starting the lookup are logged; a failed lookup calls
            // no listener, so nothing further happens.
            Log.d("LoadImageByRefFire", e.message)
        }

        return null
    }
}
