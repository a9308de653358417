package net.norrania.tdsperplayer;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Starts Mixin before JUnit loads a test class that names a mixin target. */
public class MixinStart implements LauncherSessionListener {
	@Override
	public void launcherSessionOpened(LauncherSession session) {
		try {
			standin.MixinHost.start("truedifficulty_perplayer.mixins.json");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
