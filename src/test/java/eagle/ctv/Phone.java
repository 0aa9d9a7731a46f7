package eagle.ctv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import eagle.ctv.util.tsUtilities;

/**
 * Helpers for the tests and the start: the phone's Wi-Fi joined to this machine's loopback
 * network, the stand-in chosen as the box, and steps from page to page.
 */
public final class Phone {
	public static final String BOX_NAME = "Living Room";

	private Phone() {
	}

	/** Wi-Fi on, joined, with the DHCP address 127.0.0.1/24, so discovery goes to 127.0.0.255. */
	public static void joinLoopbackWifi() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		ShadowWifiManager shadowWifi = shadowOf(wifi);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowWifi.setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo keeps the first octet in the low byte: 0x7f is 127, so this reads 127.0.0.1.
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0x00ffffff;
		shadowWifi.setDhcpInfo(dhcp);
	}

	/** The stand-in saved as the chosen box, as a tap on it in DevicesPage saves it. */
	public static void chooseBox() {
		chooseBox("127.0.0.1");
	}

	public static void chooseBox(String ip) {
		Context app = RuntimeEnvironment.getApplication();
		tsUtilities tsu = new tsUtilities();
		tsu.PutPrefString(app, "selected_ip", ip);
		tsu.PutPrefString(app, "selected_device_name", BOX_NAME);
		tsu.PutPrefString(app, "useable_ip", "http://" + ip + "/");
		tsu.PutPrefString(app, "preferred_ip_port", "7777");
	}

	public static <T extends Activity> T open(Class<T> page) {
		return open(page, null);
	}

	/**
	 * Starts the page with its window laid out first, as a phone has it by the time a download
	 * comes back; the details page scales its poster to its view's size.
	 */
	public static <T extends Activity> T open(Class<T> page, Intent intent) {
		// visible() comes before start(), unlike the usual setup order, so the views have their
		// size by the time start and resume run.
		ActivityController<T> controller = Robolectric.buildActivity(page, intent).create().visible();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return controller.start().postCreate(null).resume().get();
	}

	/** Opens the page that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		// Runs posted work first, so a page started from a posted task is already recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no page was started", intent);
		try {
			// The page is opened with the same intent, so the extras reach it.
			return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The stand-in running with an empty library, the phone on Wi-Fi and the stand-in chosen. */
	public static TvBox withBox() throws Exception {
		TvBox box = TvBox.start();
		joinLoopbackWifi();
		chooseBox();
		return box;
	}

	/** Waits for the list to show this many rows, and gives their texts. */
	public static String[] rows(final ListView list, final int count) {
		// The adapter can still be null while loading. A list that passes count is never accepted.
		waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		String[] rows = new String[count];
		for (int i = 0; i < count; i++) {
			rows[i] = list.getAdapter().getItem(i).toString();
		}
		return rows;
	}

	/** Idles the main looper, where background tasks post their results, until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// This is a 15 s wall-clock limit. The 20 ms sleeps give the background threads time to
		// finish.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}
}
