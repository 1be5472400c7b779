// Stand-in for Firebase Storage (not served here): a path of the store kept on this machine: its metadata, a file put there, a file got from there.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "").replaceAll("/+", "/");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    private StorageException notFound() {
        return new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.", null);
    }

    public Task<StorageMetadata> getMetadata() {
        synchronized (storage) {
            StorageMetadata metadata = storage.metadata.get(path);
            return metadata != null ? Tasks.forResult(metadata) : Tasks.<StorageMetadata>forException(notFound());
        }
    }

    /** Stores a copy of the local file the file: uri names. */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri, StorageMetadata metadata) {
        try {
            // Only the uri's path is read, as a local file, before returning; the real SDK also
            // takes content: uris and uploads in the background.
            byte[] bytes = Files.readAllBytes(new File(uri.getPath()).toPath());
            StorageMetadata stored = new StorageMetadata(bytes.length, System.currentTimeMillis(),
                    new HashMap<>(metadata.custom));
            synchronized (storage) {
                storage.files.put(path, bytes);
                storage.metadata.put(path, stored);
            }
            return Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, "The file could not be read.", e));
        }
    }

    public Task<FileDownloadTask.TaskSnapshot> getFile(File destination) {
        byte[] bytes;
        synchronized (storage) {
            bytes = storage.files.get(path);
        }
        if (bytes == null) {
            return Tasks.forException(notFound());
        }
        // Written before returning, so the task is already complete; the real download runs in the
        // background.
        try (OutputStream out = new FileOutputStream(destination)) {
            out.write(bytes);
            return Tasks.forResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, "The file could not be written.", e));
        }
    }
}
