/*
 * Works out where downloads are stored, estimates how much space a download needs, and reads
 * bundled assets as text. getDownloadFile picks a file for a DownloadRequest from its destination
 * path. When no path is set, it builds one from the article id and extension through
 * buildDownloadFile and getStorageDirectory. getRequiredStorageBytes multiplies the requested size
 * by a factor and adds a base amount read from integer resources.
 */
package com.quaravex.nitro.tools;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.codec.CodecHelper;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.download.DownloadRequest;

import de.o2.android.app.games.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Download files helpers.
 */

public final class DownloadFiles {
    public static File getDownloadFile(DownloadRequest request) {
        if (request == null) {
            return null;
        }

        // A non-empty destination path takes priority. The article id and extension are only used
        // when the path is null or empty.
        if (!TextUtils.isEmpty(request.getDestinationFilePath())) {
            String destinationFilePath = request.getDestinationFilePath();

            if (destinationFilePath != null) {
                // The extension is the text after the last dot. A path with no dot gives one
                // segment and skips the ZIP case.
                String[] split = destinationFilePath.split("\\.");
                if (split.length > 1) {
                    String fileExtension = split[split.length - 1];

                    // Destination paths with the ZIP extension are moved under the app's external
                    // Music files directory, keeping the part of the path after "Music".
                    if (fileExtension.equals(DownloadRequest.FileExtension.ZIP.toString())) {
                        File moviesDirectory = NitroApplication.instance.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
                        // For example, ".../Music/abc/x.ext" gives "Music/abc/x.ext", then
                        // "/abc/x.ext" after the replace. That is appended to the external Music
                        // directory path.
                        String relativeFilePath = request.getDestinationFilePath().substring(request.getDestinationFilePath().indexOf("Music/"));
                        relativeFilePath = relativeFilePath.replace("Music", "");
                        String finalDestionationVideoPath = moviesDirectory + relativeFilePath;
                        File file = new File(finalDestionationVideoPath);

                        // Only the parent folders are created; the file itself is left for the
                        // downloader to write. The result of mkdirs is not checked.
                        if (!file.exists()) {
                            File parentFile = file.getParentFile();
                            if (parentFile != null) {
                                parentFile.mkdirs();
                            }
                        }
                        return file;
                    }
                }
            }

            String path = request.getDestinationFilePath();
            File file = new File(path);

            if (!file.exists()) {
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
            }

            return file;
        }

        return buildDownloadFile(request.getArticleId(), request.getFileExtension(), request.isSavedExternal());
    }

    /**
     * Build download file.
     *
     * @param articleId           - The article id.
     * @param fileExtension       - The file extension.
     * @param isSavedExternalFile - Indicates if the file is stored externally.
     * @return Built file.
     */
    public static File buildDownloadFile(String articleId, DownloadRequest.FileExtension fileExtension, boolean isSavedExternalFile) {
        // Builds the name as "<articleId>.<extension>" in the internal or external app files
        // directory. For example, article "42" gives "42." followed by the extension's string
        // form.
        return new File(getStorageDirectory(isSavedExternalFile), String.format("%s.%s", articleId, fileExtension != null ? fileExtension.toString() : null));
    }

    /**
     * Get storage directory.
     *
     * @param external - Indicates if the storage directory is external or not.
     * @return Storage directory.
     */
    public static File getStorageDirectory(boolean external) {
        if (external) {
            return NitroApplication.instance.getExternalFilesDir(null);
        }

        return NitroApplication.instance.getFilesDir();
    }

    /**
     * Get required storage bytes.
     *
     * @param requiredStorage - Required storage.
     * @param external        - Indicates if the storage is external or not.
     * @return Required storage bytes.
     */
    public static long getRequiredStorageBytes(long requiredStorage, boolean external) {
        // A zero request needs no space at all, so the base amount is not added either.
        if (requiredStorage == 0) {
            return 0;
        }

        long initialMemory;

        if (Build.VERSION.SDK_INT < 23) {
            initialMemory = NitroApplication.instance.getResources().getInteger(R.integer.initial_memory_space_pre_m);
        } else if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 28) {
            initialMemory = NitroApplication.instance.getResources().getInteger(R.integer.initial_memory_space_pre_p);
        } else {
            initialMemory = NitroApplication.instance.getResources().getInteger(R.integer.initial_memory_space_pre_p);
        }

        // Start with four times the requested size. For removable external storage that is
        // currently mounted, use three times instead.
        long doubleMemoryDifferential = 4L;
        if (external) {
            boolean isExternalMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && Environment.isExternalStorageRemovable();
            if (isExternalMounted) {
                doubleMemoryDifferential = 3L;
            }
        }

        // For example, a request of 100 on mounted removable external storage gives 100 * 3 +
        // initialMemory. Anywhere else it gives 100 * 4 + initialMemory.
        return requiredStorage * doubleMemoryDifferential + initialMemory;
    }

    public static String readAssetAsString(String assetPath) {
        StringBuilder buf = new StringBuilder();
        InputStream json = null;
        InputStreamReader in = null;
        BufferedReader reader = null;

        try {
            json = NitroApplication.instance.getResources().getAssets().open(assetPath, Context.MODE_PRIVATE);
            in = new InputStreamReader(json);
            reader = new BufferedReader(in);

            String str;
            while ((str = reader.readLine()) != null) {
                // Every line, including the last, is followed by the platform line separator. A
                // non-empty asset therefore always ends with one.
                buf.append(str).append(System.lineSeparator());
            }
        } catch (Exception e) {
            // On any failure the error is logged, and the text read so far is returned. If the
            // asset cannot be opened, that is an empty string.
            CodecHelper.logError(e.getMessage());
        } finally {
            // Each stream is closed only if it was opened. A failure while closing is logged
            // instead of thrown.
            try {
                if (in != null) {
                    in.close();
                }

                if (json != null) {
                    json.close();
                }

                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                CodecHelper.logError(e.getMessage());
            }
        }

        return buf.toString();
    }
}
