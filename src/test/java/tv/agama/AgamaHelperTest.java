/*
 * Checks under Robolectric that AgamaHelper passes device facts, measurements, state metadata, a
 * streaming session and shutdown on to the client, by reading back the messages logged under the
 * EMPClient tag. The single test first shows that setStartupTime and shutdown before start log
 * nothing. It then starts the helper with the phone-state permission granted and one Google
 * account added, and matches each expected line exactly, except CPU usage and free memory, which
 * are matched by pattern.
 */
package tv.agama;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import tv.agama.emp.client.Definitions.DsPlaylistType;
import tv.agama.emp.client.Definitions.DsProtocol;
import tv.agama.emp.client.Definitions.StateMetadata;
import tv.agama.emp.client.Definitions.ViewStates;

/** The monitoring helper's calls reach the client (the stand-in logs each under the tag EMPClient). */
@RunWith(RobolectricTestRunner.class)
public class AgamaHelperTest {

	/**
	 * Gathers the message of every log item tagged EMPClient, in logged order; it is read again on
	 * each call, so it sees lines logged since the previous assertion.
	 */
	private static List<String> clientLines() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EMPClient")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/**
	 * On failure the message gives the wanted line followed by everything logged so far, which
	 * shows what was reported instead.
	 */
	private static void assertReported(String line) {
		assertTrue(line + " in " + clientLines(), clientLines().contains(line));
	}

	@Test
	public void helperReportsDeviceFactsMeasurementsSessionsAndShutdown() {
		Application application = RuntimeEnvironment.getApplication();
		// The permission and the account are set up before the helper is built; the account's name
		// is what the USER_ACCOUNT_ID line asserted after start must carry.
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(AccountManager.get(application)).addAccount(new Account("gledalec@example.com", "com.google"));
		AgamaHelper helper = new AgamaHelper(application);
		helper.setStartupTime(1850);
		helper.shutdown();
		// Before start, neither the startup time nor the shutdown may reach the client log.
		assertTrue(clientLines().isEmpty());

		helper.start();
		assertReported("setProbeMetadata 32 DEVICE_ID=" + AgamaUtility.getDeviceUUID(application));
		assertReported("setProbeMetadata 4 STB_MODEL=" + android.os.Build.MODEL);
		assertReported("setProbeMetadata 14 EDID_INFORMATION=byte[128]");
		assertReported("setProbeMetadata 29 USER_ACCOUNT_ID=gledalec@example.com");
		assertReported("setProbeMetadata 30 DEVICE_TYPE=phone");

		// The startup time is set again after start, and the APPLICATION_STARTUP_TIME=1850 line is
		// checked only after this second call.
		helper.setStartupTime(1850);
		helper.updateDataInterval();
		helper.setStateMetadataParam(StateMetadata.CONTENT_TITLE, "Danes");
		// Three playlist types in turn; each must appear as its own line, with the number and the
		// name the client logs: 1 EVENT, 2 VOD, 3 LIVE.
		helper.setStateMetadataParam(StateMetadata.DS_PLAYLIST_TYPE, DsPlaylistType.EVENT);
		helper.setStateMetadataParam(StateMetadata.DS_PLAYLIST_TYPE, DsPlaylistType.VOD);
		helper.setStateMetadataParam(StateMetadata.DS_PLAYLIST_TYPE, DsPlaylistType.LIVE);
		helper.dynamicStreamingSessionParam("http://stream1.example/planet/playlist.m3u8", DsProtocol.APPLE_HLS, ViewStates.PLAYING);
		helper.shutdown();

		assertReported("setMeasurement 106 APPLICATION_STARTUP_TIME=1850");
		// Only the form of these two values is matched: digits with an optional fraction for CPU
		// usage, and whole digits for free memory.
		assertTrue(clientLines().stream().anyMatch(line -> line.matches("setMeasurement 5 CPU_USAGE=\\d+(\\.\\d+)?")));
		assertTrue(clientLines().stream().anyMatch(line -> line.matches("setMeasurement 11 FREE_MEMORY=\\d+")));
		assertReported("setStateMetadata 13 CONTENT_TITLE=Danes");
		assertReported("setStateMetadata 28 DS_PLAYLIST_TYPE=1 EVENT");
		assertReported("setStateMetadata 28 DS_PLAYLIST_TYPE=2 VOD");
		assertReported("setStateMetadata 28 DS_PLAYLIST_TYPE=3 LIVE");
		assertReported("dynamicStreamingSession 1 APPLE_HLS=http://stream1.example/planet/playlist.m3u8 2 PLAYING");
		assertReported("shutdown 1 type=NORMAL_SHUTDOWN");
	}
}
