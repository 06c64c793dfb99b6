package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's media store (authority media), which Robolectric lacks: the gallery's images.
 * addImage records an image file and gives its content URI, as the gallery app returns it when the user
 * picks that image; a query on that URI answers the file path in the _data column.
 * Register it with Robolectric.setupContentProvider(MediaImagesProvider.class, MediaStore.AUTHORITY).
 */
public class MediaImagesProvider extends ContentProvider {

	private static final List<String> PATHS = new ArrayList<String>();

	public static Uri addImage(String path) {
		PATHS.add(path);
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(PATHS.size()));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		int index = Integer.parseInt(uri.getLastPathSegment()) - 1;
		if (index >= 0 && index < PATHS.size()) {
			cursor.addRow(new Object[] { PATHS.get(index) });
		}
		return cursor;
	}

	/**
	 * MediaStore.scanFile: the platform scans a file:// camera output of an app targeting below R
	 * and hands the camera the content URI of that file instead.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, addImage(arg));
		return out;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
