/*
 * Runs one document-picker request at a time for a GameActivity. open records a Pending request
 * and posts the system open-document screen to the UI thread. onActivityResult either records a
 * cancel or error result, or passes the chosen URI to a single background thread that copies it
 * into an imports folder under the save directory. poll then hands back the finished result and
 * clears the request. Every change to the pending request happens under one shared lock, and
 * attach, saveState and restore point the request at a new activity instance.
 */
package org.fenvedor.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Copies a user-selected .nds or .zip file into application-private storage. */
public final class RomPicker
{
	/**
	 * onActivityResult ignores any result that carries a different request code.
	 */
	private static final int REQUEST_CODE = 20545;
	private static final Object LOCK = new Object();
	/**
	 * The single thread means copies run one after another and never on the caller's thread.
	 */
	private static final ExecutorService COPY_EXECUTOR = Executors.newSingleThreadExecutor();
	private static RomPicker instance;

	/**
	 * There is at most one request at a time; it stays set from open until poll takes its result,
	 * and while it is set open refuses new requests.
	 */
	private Pending pending;

	private RomPicker()
	{
	}

	private static RomPicker get()
	{
		synchronized (LOCK)
		{
			if (instance == null)
				instance = new RomPicker();
			return instance;
		}
	}

	/**
	 * Returns a one-element array with the new request id, or a null id plus a message while an
	 * earlier request is unfinished; the id comes back before the picker appears, because the
	 * launch is only posted to the UI thread.
	 */
	public static String[] open(GameActivity activity, String saveDirectory)
	{
		RomPicker picker = get();
		synchronized (LOCK)
		{
			if (picker.pending != null)
				return new String[] { null, "the previous picker operation is still finishing" };

			String requestId = UUID.randomUUID().toString();
			picker.pending = new Pending(requestId, saveDirectory, activity);
			activity.runOnUiThread(() -> picker.launch(picker.pending));
			return new String[] { requestId };
		}
	}

	/**
	 * A cleared or finishing activity, or an exception from startActivityForResult, ends the
	 * request with an error result, so poll can still return and free the slot.
	 */
	private void launch(Pending pending)
	{
		GameActivity activity = pending.activity.get();
		if (activity == null || activity.isFinishing())
		{
			fail(pending, "the game selection screen is no longer available");
			return;
		}

		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
		try
		{
			activity.startActivityForResult(intent, REQUEST_CODE);
		}
		catch (Exception exception)
		{
			fail(pending, friendly(exception));
		}
	}

	public static void attach(GameActivity activity)
	{
		RomPicker picker = get();
		synchronized (LOCK)
		{
			if (picker.pending != null)
				picker.pending.activity = new WeakReference<>(activity);
		}
	}

	public static void saveState(Bundle outState)
	{
		RomPicker picker = get();
		synchronized (LOCK)
		{
			if (picker.pending != null)
				outState.putString("portemon_rom_picker_request", picker.pending.requestId);
		}
	}

	public static void restore(GameActivity activity, Bundle savedState)
	{
		if (savedState == null || !savedState.containsKey("portemon_rom_picker_request"))
			return;
		RomPicker picker = get();
		synchronized (LOCK)
		{
			// The id must match, so a bundle saved for an earlier request cannot re-point the
			// current one.
			if (picker.pending != null && picker.pending.requestId.equals(
				savedState.getString("portemon_rom_picker_request")))
				picker.pending.activity = new WeakReference<>(activity);
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != REQUEST_CODE)
			return;

		RomPicker picker = get();
		final Pending pending;
		final Uri uri;
		synchronized (LOCK)
		{
			pending = picker.pending;
			// Returning when a copy is running or a result exists makes a repeated delivery of the
			// same result harmless.
			if (pending == null || pending.copying || pending.result != null)
				return;

			if (resultCode == Activity.RESULT_CANCELED)
			{
				pending.result = new Result("cancel", null, null, null);
				return;
			}
			uri = data == null ? null : data.getData();
			if (resultCode != Activity.RESULT_OK || uri == null)
			{
				pending.result = new Result("error", null, null, "no document was selected");
				return;
			}
			// The flag is set under the lock before the copy is queued, so a second delivery stops
			// at the check above.
			pending.copying = true;
		}

		COPY_EXECUTOR.execute(() -> picker.copy(pending, uri));
	}

	private void copy(Pending pending, Uri source)
	{
		// Bytes go to <requestId>.part and are renamed only after a full, synced copy; for example
		// "Game.NDS" lowercases to "game.nds", giving <requestId>.nds.
		File root = new File(pending.saveDirectory, "imports");
		File partial = new File(root, pending.requestId + ".part");
		File finalFile = null;
		try
		{
			if (!root.isDirectory() && !root.mkdirs())
				throw new IOException("could not create private import storage");

			ContentResolver resolver = pending.applicationContext.getContentResolver();
			String displayName = displayName(resolver, source);
			String lower = displayName.toLowerCase(Locale.ROOT);
			String extension;
			if (lower.endsWith(".nds"))
				extension = "nds";
			else if (lower.endsWith(".zip"))
				extension = "zip";
			else
				throw new IOException("choose a supported .nds or .zip file");

			finalFile = new File(root, pending.requestId + "." + extension);
			try (InputStream input = resolver.openInputStream(source);
				FileOutputStream output = new FileOutputStream(partial))
			{
				if (input == null)
					throw new IOException("the document provider could not be opened");

				byte[] buffer = new byte[64 * 1024];
				int count;
				while ((count = input.read(buffer)) != -1)
					output.write(buffer, 0, count);
				// Forcing the data to storage before the rename means the final name only ever
				// refers to a complete copy.
				output.getFD().sync();
			}

			if (!partial.renameTo(finalFile))
				throw new IOException("the completed private copy could not be published");

			synchronized (LOCK)
			{
				// The path result is stored only if this request is still the current one.
				if (pending == this.pending)
					pending.result = new Result("path", "imports/" + finalFile.getName(), displayName, null);
			}
		}
		catch (Exception exception)
		{
			// On any failure, both the partial file and the final file are removed and the failure
			// message becomes an error result.
			delete(partial);
			if (finalFile != null)
				delete(finalFile);
			fail(pending, friendly(exception));
		}
	}

	/**
	 * A null or empty cursor, a missing column, or a null or empty name each raise IOException,
	 * which copy turns into an error result.
	 */
	private static String displayName(ContentResolver resolver, Uri source) throws IOException
	{
		String column = OpenableColumns.DISPLAY_NAME;
		try (Cursor cursor = resolver.query(source, new String[] { column }, null, null, null))
		{
			if (cursor == null || !cursor.moveToFirst())
				throw new IOException("the document name could not be read");
			int index = cursor.getColumnIndex(column);
			if (index < 0)
				throw new IOException("the document name could not be read");
			String name = cursor.getString(index);
			if (name == null || name.isEmpty())
				throw new IOException("the document name could not be read");
			return name;
		}
	}

	/**
	 * The first result wins: this never replaces a cancel or path result, and it ignores requests
	 * that are no longer current.
	 */
	private void fail(Pending pending, String message)
	{
		synchronized (LOCK)
		{
			if (this.pending == pending && pending.result == null)
				pending.result = new Result("error", null, null, message);
		}
	}

	/**
	 * Returns null until a result exists. Otherwise it returns id, kind ("cancel", "error" or
	 * "path"), relative path, display name and message, with unused slots null, and clears the
	 * request so open accepts a new one.
	 */
	public static String[] poll()
	{
		RomPicker picker = get();
		synchronized (LOCK)
		{
			if (picker.pending == null || picker.pending.result == null)
				return null;
			Result result = picker.pending.result;
			String requestId = picker.pending.requestId;
			picker.pending = null;
			return new String[] { requestId, result.kind, result.relativePath, result.displayName, result.message };
		}
	}

	private static void delete(File file)
	{
		if (file != null && file.exists())
			file.delete();
	}

	private static String friendly(Exception exception)
	{
		String message = exception.getMessage();
		// A null or empty exception message falls back to a generic copy failure text.
		return message == null || message.isEmpty() ? "the document could not be copied" : message;
	}

	/**
	 * The application context is held strongly for the background copy, while the activity is held
	 * weakly and only checked before launching.
	 */
	private static final class Pending
	{
		final String requestId;
		final String saveDirectory;
		final Context applicationContext;
		WeakReference<GameActivity> activity;
		boolean copying;
		Result result;

		Pending(String requestId, String saveDirectory, GameActivity activity)
		{
			this.requestId = requestId;
			this.saveDirectory = saveDirectory;
			this.applicationContext = activity.getApplicationContext();
			this.activity = new WeakReference<>(activity);
		}
	}

	private static final class Result
	{
		final String kind;
		final String relativePath;
		final String displayName;
		final String message;

		Result(String kind, String relativePath, String displayName, String message)
		{
			this.kind = kind;
			this.relativePath = relativePath;
			this.displayName = displayName;
			this.message = message;
		}
	}
}
