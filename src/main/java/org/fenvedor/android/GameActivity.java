/*
 * Forwards the lifecycle steps that a picker request depends on to RomPicker. Saved state is
 * handed back on create, the activity is attached again on every resume, state is written into the
 * instance bundle, and picker results are passed on.
 */
package org.fenvedor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher activity. The game engine that runs in it is not part of this repository; this
 * activity hands RomPicker its lifecycle.
 */
public class GameActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		RomPicker.restore(this, savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		RomPicker.attach(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		RomPicker.saveState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// No request code or result code is checked here; every result goes to RomPicker as
		// received.
		RomPicker.onActivityResult(requestCode, resultCode, data);
	}
}
