/*
 * Checks under Robolectric that the package's launch intent names GameActivity. It also checks
 * that the started activity reports the application id, uses the love drawable as its icon, and
 * has a theme whose primary, dark primary and accent colours equal the app's colour resources.
 */
package org.fenvedor.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.res.TypedArray;

import org.fenvedor.android.executable.BuildConfig;
import org.fenvedor.android.executable.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	@Test
	public void launcherStartsGameActivityWithAppThemeAndIcon()
	{
		// This is null when the manifest declares no launcher activity for the package, and the
		// next line then fails with a NullPointerException.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
		assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
		GameActivity activity = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
		assertEquals(BuildConfig.APPLICATION_ID, activity.getPackageName());
		assertEquals(R.drawable.love, activity.getApplicationInfo().icon);
		// The returned array keeps the order of the requested attributes, so indexes 0, 1 and 2
		// read primary, dark primary and accent.
		TypedArray colors = activity.getTheme().obtainStyledAttributes(new int[] {
			android.R.attr.colorPrimary, android.R.attr.colorPrimaryDark, android.R.attr.colorAccent });
		// The default 0 is what an attribute missing from the theme would read as, so that case
		// fails against any non-zero resource colour.
		assertEquals(activity.getColor(R.color.colorPrimary), colors.getColor(0, 0));
		assertEquals(activity.getColor(R.color.colorPrimaryDark), colors.getColor(1, 0));
		assertEquals(activity.getColor(R.color.colorAccent), colors.getColor(2, 0));
		colors.recycle();
	}
}
