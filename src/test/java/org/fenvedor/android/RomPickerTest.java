/*
 * Drives RomPicker end to end. Each test opens a request, answers the document picker intent the
 * activity started through ShadowActivity, and polls until a result array arrives. The array holds
 * request id, kind ("path", "error" or "cancel"), path relative to the save directory, display
 * name and message.
 */
package org.fenvedor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RomPickerTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private ActivityController<GameActivity> controller;
	private String saveDirectory;

	@Before
	public void start() throws IOException
	{
		// Reads and discards any pending result, so that a value left by an earlier test is not
		// taken as this test's answer.
		RomPicker.poll();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		saveDirectory = temp.newFolder("save").getPath();
	}

	/** Answers the picker that the activity started as the system's would, and waits for the result. */
	static String[] answer(GameActivity activity, int resultCode, File document) throws InterruptedException
	{
		ShadowActivity shadow = shadowOf(activity);
		// Takes the intent that RomPicker.open made the activity start and consumes it, so every
		// answer needs an open of its own.
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
		assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE));
		assertEquals("*/*", picker.getType());
		Intent data = new Intent();
		// With no document, the result carries no data URI; this is the "no document was selected"
		// case.
		if (document != null)
			data.setData(DocumentProviderStandIn.serve(document));
		// Delivers the result with the picker's request code through GameActivity.onActivityResult
		// to RomPicker.
		shadow.receiveResult(picker, resultCode, data);
		// Polls every 10 ms for up to 10 seconds (10_000_000_000 ns); on timeout the result is
		// null.
		long deadline = System.nanoTime() + 10_000_000_000L;
		String[] result;
		while ((result = RomPicker.poll()) == null && System.nanoTime() < deadline)
			Thread.sleep(10);
		return result;
	}

	private String[] pick(File document) throws InterruptedException
	{
		String requestId = RomPicker.open(controller.get(), saveDirectory)[0];
		String[] result = answer(controller.get(), Activity.RESULT_OK, document);
		// The id from open must come back as element 0 of the result.
		assertEquals(requestId, result[0]);
		return result;
	}

	private File write(String name) throws IOException
	{
		File file = temp.newFile(name);
		Files.write(file.toPath(), ("contents of " + name).getBytes());
		return file;
	}

	@Test
	public void importsTheGameFileUnderTheRequestIdAndAllowsTheNextOpen() throws Exception
	{
		File game = write("Game.NDS");
		String[] result = pick(game);
		// For id X and "Game.NDS", the copy lands at imports/X.nds: the extension is lowercased,
		// and the original name returns only as the display name.
		String path = "imports/" + result[0] + ".nds";
		assertArrayEquals(new String[] { result[0], "path", path, "Game.NDS", null }, result);
		assertArrayEquals(Files.readAllBytes(game.toPath()), Files.readAllBytes(new File(saveDirectory, path).toPath()));
		// Exactly one entry shows that nothing but the copy was written to imports.
		assertArrayEquals(new String[] { result[0] + ".nds" }, new File(saveDirectory, "imports").list());
		// A second pick succeeds only because the first request ended; .zip is also accepted.
		assertEquals("path", pick(write("game.zip"))[1]);
	}

	@Test
	public void openIsRefusedWhileARequestIsOpenAndCancelEndsIt() throws Exception
	{
		GameActivity activity = controller.get();
		RomPicker.open(activity, saveDirectory);
		// A refused open returns a null id with a message, and it leaves nothing to poll.
		assertArrayEquals(new String[] { null, "the previous picker operation is still finishing" },
			RomPicker.open(activity, saveDirectory));
		assertNull(RomPicker.poll());
		assertEquals("cancel", answer(activity, Activity.RESULT_CANCELED, null)[1]);
	}

	@Test
	public void anUnsupportedFileOrNoDocumentIsAnError() throws Exception
	{
		String[] result = pick(write("notes.txt"));
		assertArrayEquals(new String[] { result[0], "error", null, null, "choose a supported .nds or .zip file" }, result);
		// A rejected file leaves imports existing but empty.
		assertEquals(0, new File(saveDirectory, "imports").list().length);
		assertEquals("no document was selected", pick(null)[4]);
	}

	@Test
	public void aRequestSurvivesTheActivityBeingRecreated() throws Exception
	{
		RomPicker.open(controller.get(), saveDirectory);
		// Recreation runs saveState and then restore, and answer uses the new instance from
		// controller.get().
		controller.recreate();
		assertEquals("path", answer(controller.get(), Activity.RESULT_OK, write("Game.nds"))[1]);
	}
}
