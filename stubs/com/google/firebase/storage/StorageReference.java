// Stand-in for Firebase Storage: a file by path. Its download URL is
// https://<host>/<path>, the host being the Java system property "firebase.storage.host"
// (default "localhost"), where whoever serves the files must answer.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public Task<Uri> getDownloadUrl() {
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .encodedAuthority(System.getProperty("firebase.storage.host", "localhost"));
        for (String segment : path.split("/")) {
            if (!segment.isEmpty())
                builder.appendPath(segment);
        }
        return Tasks.forResult(builder.build());
    }
}
