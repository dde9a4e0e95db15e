package net.ot24.n2d.lib.ui.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.ot24.et.Et;
import net.ot24.et.db.Settings;
import net.ot24.et.logic.entity.BannerAd;
import net.ot24.n2d.lib.AppTest;
import net.ot24.n2d.lib.ui.call.DialActivity;

import org.junit.Test;

public class SecondMainActivityTest extends AppTest {
	@Test
	public void startShowsDialAndSettingTabsAndWritesTheLogoOnANewVersion() {
		Et.DB.save(new BannerAd());
		SecondMainActivity main = start(SecondMainActivity.class, null);
		assertEquals(2, main.mTabHost.getTabWidget().getTabCount());
		assertEquals("DIAL", main.mTabHost.getCurrentTabTag());
		assertNotNull(main.getLocalActivityManager().getActivity("DIAL"));
		assertTrue(main.getLocalActivityManager().getActivity("DIAL") instanceof DialActivity);
		assertTrue(Et.DB.findAllByWhere(BannerAd.class, null).isEmpty());
		assertTrue(new File(main.getFilesDir(), "app_logo.png").length() > 0);
		assertEquals("true", Settings.getString("callNoNetCalling", ""));
	}
}
