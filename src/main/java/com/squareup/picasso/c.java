/*
 * Picasso request handler for content URIs whose authority is the MediaStore. b accepts those
 * URIs. e first reads the image's orientation column, then picks a thumbnail kind from the
 * requested target size, escalating from MICRO to MINI to FULL. Full-size images, unsized requests
 * and thumbnails that fail to load are returned as a raw input stream from the content resolver.
 * Otherwise the MediaStore thumbnail API returns a decoded bitmap. Every result is marked as
 * loaded from DISK and carries the orientation value.
 */
package com.squareup.picasso;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

import unnamed.BaseRequestHandler;
import unnamed.ContentStreamHandler;
import unnamed.ImageRequest;
import unnamed.RequestResult;
import unnamed.SetUtils;
import unnamed.StreamSource;

public final class c extends ContentStreamHandler {
    /**
     * Single-column projection; the value is read at index 0 after the query.
     */
    public static final String[] c = {MediaStore.Images.ImageColumns.ORIENTATION};

    public c(Context context, int progress) {
        super(context, progress);
    }

    @Override
    public final boolean b(ImageRequest request) {
        return ContentResolver.SCHEME_CONTENT.equals(request.uri.getScheme())
                && MediaStore.AUTHORITY.equals(request.uri.getAuthority());
    }

    @Override
    public final RequestResult e(ImageRequest request, int networkPolicy) throws IOException {
        Context context = this.context;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = request.uri;
        Uri originalUri = request.uri;
        int exifOrientation = 0;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, c, null, null, null);
            // A null cursor, an empty result or a RuntimeException during the query all leave the
            // orientation at 0.
            if (cursor != null && cursor.moveToFirst()) {
                exifOrientation = cursor.getInt(0);
            }
        } catch (RuntimeException ignored) {
            // Without a readable orientation, assume no rotation.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String mimeType = contentResolver.getType(uri);
        // A null MIME type counts as an image, not a video.
        boolean isVideo = mimeType != null && mimeType.startsWith("video/");

        if (request.hasSize()) {
            int targetWidth = request.targetWidth;
            int targetHeight = request.targetHeight;
            MediaStoreRequestHandler$PicassoKind picassoKind = MediaStoreRequestHandler$PicassoKind.MICRO;
            // A target dimension larger than MICRO's moves the request to MINI, and one larger
            // than MINI's moves it to FULL. A request that fits inside MICRO stays MICRO.
            if (targetWidth > picassoKind.width || targetHeight > picassoKind.height) {
                picassoKind = MediaStoreRequestHandler$PicassoKind.MINI;
                if (targetWidth > picassoKind.width || targetHeight > picassoKind.height) {
                    picassoKind = MediaStoreRequestHandler$PicassoKind.FULL;
                }
            }
            // Full-size images skip the thumbnail API and stream the original content instead.
            if (!isVideo && picassoKind == MediaStoreRequestHandler$PicassoKind.FULL) {
                StreamSource source = SetUtils.source(context.getContentResolver().openInputStream(originalUri));
                return new RequestResult(null, source, Picasso$LoadedFrom.DISK, exifOrientation);
            }

            // ContentUris.parseId reads the last path segment as a number and throws if it is not
            // numeric.
            long id = ContentUris.parseId(uri);
            BitmapFactory.Options options = BaseRequestHandler.createBitmapOptions(request);
            options.inJustDecodeBounds = true;
            BaseRequestHandler.calculateInSampleSize(request.targetWidth, request.targetHeight, picassoKind.width, picassoKind.height, options, request);

            Bitmap bitmap;
            if (isVideo) {
                // Video thumbnails have no full-screen kind; the mini kind is used instead.
                int bitmapKind = picassoKind == MediaStoreRequestHandler$PicassoKind.FULL ?
                        MediaStore.Images.Thumbnails.MINI_KIND :
                        picassoKind.androidKind;
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, id, bitmapKind, options);
            } else {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, picassoKind.androidKind, options);
            }
            // A null thumbnail falls through to the plain stream below.
            if (bitmap != null) {
                return new RequestResult(bitmap, null, Picasso$LoadedFrom.DISK, exifOrientation);
            }
        }

        // Also reached for requests with no target size.
        StreamSource source = SetUtils.source(context.getContentResolver().openInputStream(originalUri));
        return new RequestResult(null, source, Picasso$LoadedFrom.DISK, exifOrientation);
    }
}
