package com.sybetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.sybetro.RWS.RWS;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs each test against the game-server stand-in, with a device whose ANDROID_ID is set. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	/**
	 * The value is fixed so that expected request strings can contain the serial.
	 */
	protected static final String ANDROID_ID = "a1b2c3d4e5f6";

	@Rule public TemporaryFolder m_pFolder = new TemporaryFolder();
	protected GameServer m_pServer;
	ActivityController<RWS> m_pStarted;

	@Before
	public void StartServer() throws Exception {
		// Each test gets a new server, so recorded requests never carry over between tests.
		m_pServer = new GameServer(Folder());
		// This is set before any RWS starts, since GetUniqueId falls back to ANDROID_ID.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
	}

	@After
	public void StopServer() {
		Destroy();
		m_pServer.Stop();
	}

	/** Starts RWS; as on a device, the one started before is destroyed first, and the last one after the test. */
	protected ActivityController<RWS> StartRWS() {
		Destroy();
		return m_pStarted = Robolectric.buildActivity(RWS.class).setup();
	}

	void Destroy() {
		// The activity is skipped when a test has already destroyed it, as RWSTest does.
		if (m_pStarted != null && !m_pStarted.get().isDestroyed()) m_pStarted.destroy();
	}

	/** The folder whose files the stand-in answers with. */
	protected File Folder() {
		return m_pFolder.getRoot();
	}

	/** Has the stand-in answer strText for "host/path". */
	protected void Answer(String strHostPath, String strText) throws Exception {
		// "host/path" maps to a file under the temporary root, for example
		// root/ads.example/ads/WRA0028/which.php. This holds even where Folder() is overridden.
		File pFile = new File(m_pFolder.getRoot(), strHostPath);
		pFile.getParentFile().mkdirs();
		Files.writeString(pFile.toPath(), strText);
	}

	protected boolean Requested(String strRequest) {
		// This matches whole recorded lines exactly: method, URL and, for a POST, the body.
		return m_pServer.m_pRequests.contains(strRequest);
	}

	/** The REGISTRATION intent that GCMRegistrar started for the app. */
	protected static Intent Registration() {
		for (Intent pIntent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
			if ("com.google.android.c2dm.intent.REGISTRATION".equals(pIntent.getAction())) return pIntent;
		return null;
	}

	/** Runs the main looper until pCondition holds, for 10 seconds at most; returns whether it held. */
	protected static boolean Wait(BooleanSupplier pCondition) throws InterruptedException {
		// 500 tries of 20 ms each make 10 seconds. Posted work runs before each check, and idle
		// time is not counted.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pCondition.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return false;
	}
}
