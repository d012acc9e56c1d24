/*
 * File and storage helpers built on the application context from NitroApplication. They read text
 * from files or assets, write strings into the cache directory, delete files and the cached
 * fragment bundles, and size and create download destinations. The storage checks compare
 * free-space figures against an estimate made of a resource-defined base plus a multiple of the
 * download length.
 */
package com.quaravex.nitro.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.download.DownloadRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
    public static final String PATH_EXTENSION_SEPARATOR = ".";
    public static final int MAXIMUM_FILE_NAME_LENGTH = 127;
    public static final String BUNDLE_FOLDER_SUB_PATH = "fragment_bundles";
    private static final String TAG = "FileUtils";

    /**
     * Free bytes are available blocks times block size, for example 1000 blocks of 4096 bytes
     * giving 4,096,000. A null path yields 0.
     */
    public static long calculateDiskSpace(File path) {
        if (path == null) {
            return 0;
        }

        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();

        return availableBlocks * blockSize;
    }

    public static void clearFragmentsBundleCache() {
        // Removes the fragment_bundles folder under the cache directory, the folder itself
        // included.
        File file = new File(getCacheDirectory(), BUNDLE_FOLDER_SUB_PATH);
        deleteRecursively(file);
    }

    /**
     * Depth-first: children go before their parent because File.delete fails on a non-empty
     * directory. listFiles returns null for a plain file or a missing path, so only the delete
     * runs. Delete results are ignored.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Returns false both when the file is absent and when the deletion fails.
     */
    public static boolean deleteFile(final String filePath) {
        boolean isFileDeleted = false;
        File fileToBeDeleted = new File(filePath);
        if (fileToBeDeleted.exists()) {
            isFileDeleted = fileToBeDeleted.delete();
        }
        return isFileDeleted;
    }

    public static Context getApplicationContext() {
        return NitroApplication.getInstance();
    }

    public static File getCacheDirectory() {
        return getApplicationContext().getCacheDir();
    }

    public static File getFileDirectory(boolean isSavedExternal) {
        // External storage comes from getExternalFilesDir(null), which can be null when shared
        // storage is unavailable.
        return isSavedExternal ? getApplicationContext().getExternalFilesDir(null) : getApplicationContext().getFilesDir();
    }

    public static long getFileFreeSpace(File file) {
        return file.getFreeSpace();
    }

    /**
     * A zero length needs nothing. Otherwise the result is the base bytes plus the length times 3
     * on a mounted removable card with external saving, or times 4 in every other case. With a
     * base of 50 and a length of 100, that gives 350 or 450.
     */
    public static long getRequiredSpaceBeforeInstallation(long length, boolean isSaveExternal) {
        if (length == 0) {
            return 0;
        } else {
            long initialMemorySpace = getInitialRequiredBytes();
            return initialMemorySpace + length * (isSaveExternal && sdCardExists() ? 3 : 4);
        }
    }

    /**
     * The whole file is rebuilt line by line with System.lineSeparator, so each line, the last
     * included, ends in that separator whatever endings the file used. Read exceptions are
     * swallowed: a missing file yields an empty string, and a failure partway yields the lines
     * read so far. Close exceptions are logged.
     */
    public static String readFile(String filePath) {
        Exception processorException;
        Exception closeException;
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        try {
            File file = new File(filePath);
            inputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);

            String currentLine;

            while ((currentLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(currentLine);
                stringBuilder.append(System.lineSeparator());
            }

        } catch (Exception e) {
            processorException = e;
            processorException.getMessage();

        } finally {
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (bufferedReader != null) {
                    bufferedReader.close();
                }

            } catch (Exception e) {
                closeException = e;
                LoggerManager.error(closeException.getMessage());
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Same reading and error handling as readFile, but the path is resolved inside the app's
     * assets through the AssetManager.
     */
    public static String readFileFromAssets(String filePath) {
        Exception processorException;
        Exception closeException;
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        try {
            inputStream = getApplicationContext().getResources().getAssets().open(filePath, AssetManager.ACCESS_UNKNOWN);
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String currentLine;

            while ((currentLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(currentLine);
                stringBuilder.append(System.lineSeparator());
            }

        } catch (Exception e) {
            processorException = e;
            processorException.getMessage();

        } finally {
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (bufferedReader != null) {
                    bufferedReader.close();
                }

            } catch (Exception e) {
                closeException = e;
                LoggerManager.error(closeException.getMessage());
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Returns the absolute path of the written file, or null after logging an I/O failure. mkdir
     * creates only one level, so a nested folderName needs its parents to exist already.
     * content.getBytes() encodes with the platform default charset.
     */
    public static String saveToCache(String fileName, String content, String folderName) {
        File file;
        File dir = getCacheDirectory();
        try {
            if (folderName != null) {
                dir = new File(dir, folderName);
            }
            if (!dir.exists()) {
                dir.mkdir();
            }
            file = new File(dir, fileName);
            // Deleting first means the append-mode stream below starts on an empty file, so old
            // content is replaced rather than extended.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file, true);
            try {
                out.write(content.getBytes());
            } finally {
                out.close();
            }

            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            LoggerManager.error("Saving file to cache failed with: " + e.getMessage());
        } catch (IOException e) {
            LoggerManager.error("Saving file to cache failed with: " + e.getMessage());
        }

        return null;
    }

    public static boolean sdCardExists() {
        // Storage must be both mounted and removable, so built-in storage reports false and the
        // factor of 4 applies in the space estimate.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                Environment.isExternalStorageRemovable();
    }

    /**
     * Creates only the missing parent folders, never the file itself, and leaves an existing path
     * untouched.
     */
    private static File createFile(final String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
        }
        return file;
    }

    private static long getInitialRequiredBytes() {
        // Below API 23 the pre_m integer resource gives the base; on every later level the pre_p
        // resource does.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? (long) getApplicationContext().getResources().getInteger(R.integer.initial_memory_space_pre_m)
                : (long) getApplicationContext().getResources().getInteger(R.integer.initial_memory_space_pre_p);
    }

    /**
     * A null request gives null. A non-empty destination path takes precedence; otherwise the name
     * is built from the article id, extension and storage choice.
     */
    public static File createDownloadFile(DownloadRequest downloadRequest) {
        if (downloadRequest == null) {
            return null;
        }
        if (!TextUtils.isEmpty(downloadRequest.getDestinationFilePath())) {
            return createFile(downloadRequest.getDestinationFilePath());
        }
        return createDownloadFile(downloadRequest.getArticleId(), downloadRequest.getFileExtension(), downloadRequest.isSavedExternal());
    }

    public static File createDownloadFile(String mediaId, DownloadRequest.FileExtension fileExtension, boolean isSavedExternal) {
        // The name is "<id>.<extension>": id abc with an extension whose toString is mp4 gives
        // abc.mp4, and a null extension gives abc.null.
        return new File(getFileDirectory(isSavedExternal), String.format("%s.%s", mediaId, fileExtension != null ? fileExtension.toString() : "null"));
    }

    public static boolean checkStorageAvailabilityWhenSDCardExist(boolean isSavedExternal, long length) {
        long freeSpace = getFileFreeSpace(getFileDirectory(isSavedExternal));
        long requiredSpace = getRequiredSpaceBeforeInstallation(length, isSavedExternal);
        long freeSpaceInSdCard = getFileFreeSpace(Environment.getExternalStorageDirectory());
        // Both tests are strict. The chosen directory must have more free space than the estimate,
        // and the primary external storage must have more than the raw length. With 500 free, 450
        // required and 200 free on external storage for a length of 100, the result is true.
        return freeSpace > requiredSpace && freeSpaceInSdCard > length;
    }
}
