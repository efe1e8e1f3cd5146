/*
 * Runs one import by hand. It opens a request into the activity's files directory, answers the
 * picker with the file named by -Drom and prints both returned arrays. When the result kind is
 * "path", it also prints the size of the copy under that directory.
 */
package org.fenvedor.android;

import android.app.Activity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start example, not part of the test run: starts GameActivity, does the game's part of
 * an import (open, then poll) and picks the file given as -Drom through the document provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExample
{
	@Test
	public void importGameFile() throws Exception
	{
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		File saveDirectory = activity.getFilesDir();
		System.out.println("open: " + Arrays.toString(RomPicker.open(activity, saveDirectory.getPath())));
		// Without -Drom the property is null and new File(null) throws, so the example only runs
		// with it set.
		String[] result = RomPickerTest.answer(activity, Activity.RESULT_OK, new File(System.getProperty("rom")));
		System.out.println("poll: " + Arrays.toString(result));
		if ("path".equals(result[1]))
			System.out.println("copied " + new File(saveDirectory, result[2]).length() + " bytes");
	}
}
