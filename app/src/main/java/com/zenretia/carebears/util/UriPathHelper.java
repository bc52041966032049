/*
 * Turns image URIs into local file paths and reads an image's rotation in degrees. getPathFromUri
 * dispatches on the kind of URI. Document URIs from the external storage, downloads and media
 * providers are built directly or resolved through getDataColumn. Other content URIs are queried
 * for their _data column, and file URIs give their own path. Drive document URIs are copied into a
 * gdrive folder by saveDriveImage. Rotation comes from the media store's ORIENTATION column for
 * content URIs and from EXIF tags otherwise.
 */
package com.zenretia.carebears.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings({"ConstantConditions", "WeakerAccess", "SameParameterValue"})
public class UriPathHelper {

    public static boolean isLocalPath(String imageUri) {
        // Anything not starting with "http" counts as local, including content and file URI
        // strings. Null or empty strings do not.
        return !TextUtils.isEmpty(imageUri) && !imageUri.startsWith("http");
    }

    public static int getUriOrientation(Context context, Uri imageUri) {
        // Only the "content" scheme goes to the media store. Any other scheme is read as a file
        // path through EXIF.
        if (isContentUri(imageUri)) {
            return getContentOrientation(context, imageUri);
        } else {
            return getFileOrientation(imageUri);
        }
    }

    private static int getFileOrientation(Uri imageUri) {
        return getPathOrientation(imageUri.getPath());
    }

    // Reads EXIF from an open descriptor, which needs the API 24 ExifInterface constructor. A read
    // error is logged and gives 0.
    @TargetApi(Build.VERSION_CODES.N)
    public static int getDescriptorOrientation(FileDescriptor fileDescriptor) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(fileDescriptor);
            int exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            orientation = exifToDegrees(exifOrientation);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    // A missing file or unreadable header is logged and gives 0 degrees. A missing tag falls back
    // to ORIENTATION_NORMAL, which is also 0.
    public static int getPathOrientation(String filePath) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            orientation = exifToDegrees(exifOrientation);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    private static int getContentOrientation(Context context, Uri imageUri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            ContentResolver cr = getResolver(context);
            cursor = cr.query(imageUri, projection, null, null, null);
            // Takes the first row only. No cursor, no row, or a runtime error from the provider
            // all give 0, and the cursor is closed on every path.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    private static ContentResolver getResolver(Context context) {
        return context.getContentResolver();
    }

    private static boolean isContentUri(Uri imageUri) {
        return imageUri != null && "content".equals(imageUri.getScheme());
    }

    @SuppressLint("NewApi")
    public static String getPathFromUri(Context context, Uri uri) {

        // Document URIs exist only from KitKat, so older versions skip straight to the scheme
        // checks.
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection;
        String[] selectionArgs;
        Uri contentUri = null;
        if (context != null && uri != null) {
            // DocumentProvider
            if (needToCheckUri && DocumentsContract.isDocumentUri(context, uri)) {

                if (isExternalStorageDocument(uri)) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    // A document id such as "primary:DCIM/a.jpg" names the volume before the colon
                    // and the path after it, giving <external storage>/DCIM/a.jpg. Other volumes
                    // return nothing here and fall through to the Drive check, which gives null.
                    String[] split = docId.split(":");
                    String type = split[0];

                    if ("primary".equalsIgnoreCase(type)) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }

                } else if (isDownloadsDocument(uri)) {
                    String id = DocumentsContract.getDocumentId(uri);
                    // The downloads document id is numeric. It is appended to the public downloads
                    // URI, and the file path is read from that row.
                    Uri contentUriDownloads = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    return getDataColumn(context, contentUriDownloads, null, null);

                } else if (isMediaDocument(uri)) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    // Media ids have the form "image:1234": the prefix picks the media table, and
                    // the number becomes the _id selection argument.
                    String[] split = docId.split(":");
                    String type = split[0];

                    switch (type) {
                        case "image":
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "video":
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "audio":
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            break;
                    }

                    selection = "_id=?";
                    selectionArgs = new String[]{
                            split[1]
                    };
                    return getDataColumn(context, contentUri, selection, selectionArgs);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // Plain content URIs are asked for their _data column and return whatever it
                // holds, possibly null.
                return getDataColumn(context, uri, null, null);
            }
            else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }

        // Drive document URIs get a copy made on external storage, so the caller still receives a
        // file path.
        if (uri!=null && uri.toString().startsWith("content://com.google.android.apps.docs.storage/document/")){
            return saveDriveImage(context, uri);
        }
        return null;
    }

    private static String saveDriveImage(Context context, Uri uri) {
        String fileName = "";
        // The display name becomes the file name. Without a cursor it stays empty, and a null name
        // turns into "null" through String.valueOf.
        Cursor returnCursor =
                getResolver(context).query(uri, null, null, null, null);
        if (returnCursor != null) {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            fileName = returnCursor.getString(nameIndex);

            returnCursor.close();
        }
        try {
            InputStream in = getResolver(context).openInputStream(uri);
            final File dir = new File(Environment.getExternalStorageDirectory() + "/gdrive/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Only the last path element of the name is kept, so "a/b.png" becomes b.png inside
            // the folder. An empty name makes the target the folder itself.
            final File target = new File(dir, new File(String.valueOf(fileName)).getName());

            try {
                // Keeps the file directly inside the gdrive folder. A name such as "..", or an
                // empty name, resolves somewhere whose parent is not the folder, and the method
                // returns null.
                File canonicalParent = target.getCanonicalFile().getParentFile();
                if (canonicalParent == null || !canonicalParent.equals(dir.getCanonicalFile())) {
                    return null;
                }
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // What is not an image leaves no file behind.
                if (bitmap == null) {
                    return null;
                }
                OutputStream fos = new FileOutputStream(target);
                // The image is re-encoded as PNG. PNG is lossless, so the quality value of 85 has
                // no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
                fos.flush();
                fos.close();
                return target.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The input stream is closed on every path out of the inner try, including the
                // early null returns.
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            // Requests only the _data column and returns the first row's value, or null when there
            // is no row. The cursor is closed even when the query or the column lookup throws, and
            // those exceptions pass to the caller.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }


    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }


    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    // Only the three rotation tags map to degrees. Flips, transposes and unknown values all give
    // 0.
    private static int exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
