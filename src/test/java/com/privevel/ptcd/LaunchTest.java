/*
 * Checks the launch path, where BufferUI's splash timer opens GuideUseUI on the first launch and
 * MainUI later, and that each MainUI button asks for its screen.
 */
package com.privevel.ptcd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** Starts BufferUI as Android would and returns the activity its splash timer asks for. */
	static Intent launch() throws Exception {
		BufferUI buffer = Robolectric.buildActivity(BufferUI.class).setup().get();
		return Screens.waitForStart(buffer);
	}

	@Test
	public void firstLaunchShowsGuideThenLaterLaunchesGoToMain() throws Exception {
		// Two launches in one test: state left by the first sends the second straight to MainUI.
		assertEquals(GuideUseUI.class.getName(), launch().getComponent().getClassName());
		assertEquals(MainUI.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void mainButtonsOpenTheirScreens() {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		assertEquals(ShotUI.class.getName(), Screens.clickAndNext(main, R.id.main_photoBtn));
		assertEquals(AlbumTabUI.class.getName(), Screens.clickAndNext(main, R.id.main_historyBtn));
		assertEquals(SettingUI.class.getName(), Screens.clickAndNext(main, R.id.main_settingBtn));
	}
}
