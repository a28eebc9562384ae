/*
 * Tests that Utils.getPath turns picked file and content URIs into file system paths, and that
 * Utils.decodeSampledBitmapFromResource shrinks a picture by a sample factor. A small content
 * provider, registered under the "gallery" authority, answers path queries for the content URI
 * cases.
 */
package app.dalnodor.fakechat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import app.dalnodor.fakechat.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

public class UtilsTest extends AppTestBase {

    /** A gallery that knows one picture. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The row holds one value, so it fits only a query asking for one column; any id other
            // than 7 gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(columns);
            if (uri.getLastPathSegment().equals("7")) {
                cursor.addRow(new Object[]{"/sdcard/DCIM/seven.jpg"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedUrisBecomeFilePaths() {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // The %20 in the file URI comes back as a space.
        assertEquals("/tmp/a b.png", Utils.getPath(RuntimeEnvironment.getApplication(), Uri.parse("file:///tmp/a%20b.png")));
        assertEquals("/sdcard/DCIM/seven.jpg", Utils.getPath(RuntimeEnvironment.getApplication(), Uri.parse("content://gallery/images/7")));
        // Id 8 yields an empty cursor, so no path is found.
        assertNull(Utils.getPath(RuntimeEnvironment.getApplication(), Uri.parse("content://gallery/images/8")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesAreSampledDownWhileAtLeastTheRequestedSize() throws Exception {
        String picture = image(400, 300);
        // Halving 400x300 gives 200x150, still at least 150 each way; halving again to 100x75
        // would be too small.
        Bitmap half = Utils.decodeSampledBitmapFromResource(picture, 150, 150);
        assertEquals(200, half.getWidth());
        assertEquals(150, half.getHeight());
        // The requested width of 500 exceeds 400, so the picture keeps its full size.
        Bitmap whole = Utils.decodeSampledBitmapFromResource(picture, 500, 100);
        assertEquals(400, whole.getWidth());
    }
}
