/*
 * Serves the one registered file for every URI under the documents authority, answers any query
 * with only its display name, and opens it read-only whatever mode is asked.
 */
package org.fenvedor.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

/**
 * Stand-in for the system's document picker's provider, which is not on this machine: serves one real
 * file under a content:// URI, with the file's name as its display name, opened read-only.
 */
public final class DocumentProviderStandIn extends ContentProvider
{
	private File document;

	/** Registers the provider for the document and returns the URI that the picker hands back. */
	public static Uri serve(File document)
	{
		Robolectric.setupContentProvider(DocumentProviderStandIn.class, "documents").document = document;
		return Uri.parse("content://documents/document");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
		cursor.addRow(new Object[] { document.getName() });
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		return ParcelFileDescriptor.open(document, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
