// Stands in for the phone's media store (content://media): rows with their files in the device's Pictures folder.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.TreeMap;

/** Insert gives a row a file named after its display name; open, update, query and delete work on rows by id. */
public class MediaStoreProvider extends ContentProvider {
	private final Map<Long, ContentValues> rows = new TreeMap<Long, ContentValues>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		long id = nextId++;
		ContentValues row = new ContentValues(values);
		row.put(MediaStore.MediaColumns._ID, id);
		// The file is always named with the row id first and .jpg last, whatever MIME type the
		// values give, unlike the platform's media store, which picks the extension from the MIME
		// type.
		row.put(MediaStore.MediaColumns.DATA, new File(dir, id + "-" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + ".jpg").getPath());
		rows.put(id, row);
		return ContentUris.withAppendedId(uri, id);
	}

	private synchronized ContentValues row(Uri uri) {
		return rows.get(ContentUris.parseId(uri));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		ContentValues row = row(uri);
		if (row == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ContentValues row = row(uri);
		if (row != null) {
			row.putAll(values);
		}
		return row == null ? 0 : 1;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		ContentValues row = row(uri);
		String[] columns = projection != null ? projection : row == null ? new String[0] : row.keySet().toArray(new String[0]);
		MatrixCursor cursor = new MatrixCursor(columns);
		if (row != null) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row.get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		ContentValues row = rows.remove(ContentUris.parseId(uri));
		if (row != null) {
			new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
		}
		return row == null ? 0 : 1;
	}

	@Override
	public String getType(Uri uri) {
		ContentValues row = row(uri);
		return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
	}
}
