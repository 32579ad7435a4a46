package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMSettingsTest {
	@Test
	public void savedSettingsSurviveARestart() {
		CMSettings set = new CMSettings();
		set.SetBufTime(90);
		set.SetPlayMode(2);
		set.SetFullScreenMode(2);
		set.SetShake(false);
		set.SetAutoLoadMore(false);
		set.Save();
		set.SetBufTime(150); // not saved

		CMSettings again = new CMSettings();
		assertEquals(90, again.GetBufTime());
		assertEquals(2, again.GetPlayMode());
		assertEquals(2, again.GetFullScreenMode());
		assertFalse(again.GetShake());
		assertFalse(again.GetAutoLoadMore());
	}
}
