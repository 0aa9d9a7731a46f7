/*
 * Tests how the phone finds the box and saves its details. Each test starts a fresh TvBox and puts
 * the phone on loopback Wi-Fi. The discovery tests clear Flags.foundDevices first, and the
 * typed-address tests drive SettingsPage's text field and connect button. Assertions read the
 * saved preferences back through tsUtilities: address, device name, URL and the address list.
 */
package eagle.ctv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrerio.ctv.R;

import eagle.ctv.util.Flags;
import eagle.ctv.util.tsUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Choosing the box: discovery on DevicesPage and a typed address on SettingsPage. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	private TvBox box;
	private final tsUtilities tsu = new tsUtilities();

	@Before
	public void setUp() throws Exception {
		box = TvBox.start();
		Phone.joinLoopbackWifi();
	}

	@Test
	public void discoveryListsTheBoxAndATapChoosesIt() {
		// With foundDevices cleared, the test expects the remote page to show a welcome dialog
		// whose positive button opens DevicesPage.
		Flags.foundDevices = false;
		RemotePage remote = Phone.open(RemotePage.class);
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DevicesPage devices = Phone.next(remote);

		ListView list = (ListView) devices.findViewById(R.id.listView11);
		assertArrayEquals(new String[] {Phone.BOX_NAME}, Phone.rows(list, 1));
		// This checks that the listed row came from a discovery message sent to the box over UDP.
		box.await("UDP areYouTSServer");

		shadowOf(list).performItemClick(0);
		assertEquals("127.0.0.1", tsu.GetCTVAddress(devices));
		assertEquals(Phone.BOX_NAME, tsu.GetPrefString(devices, "selected_device_name"));
		assertEquals("http://127.0.0.1/", tsu.GetCTVURL(devices));
	}

	@Test
	public void discoveryWithTheBoxOffListsNoneAndSaysSo() throws Exception {
		TvBox.stop();
		Flags.foundDevices = false;
		DevicesPage devices = Phone.open(DevicesPage.class);
		final String none = devices.getString(R.string.warning_no_devices);
		Phone.waitFor("the search's end", () -> none.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) devices.findViewById(R.id.listView11)).getAdapter().getCount());
	}

	@Test
	public void typedAddressConnectsAndOpensTheRemote() {
		final SettingsPage settings = Phone.open(SettingsPage.class);
		((EditText) settings.findViewById(R.id.ipAddressText)).setText("127.0.0.1");
		settings.findViewById(R.id.connectButton).performClick();

		final Intent[] started = new Intent[1];
		// The started activity is polled for, because it may appear only after the connection
		// check finishes.
		Phone.waitFor("the remote", () -> (started[0] = shadowOf(settings).getNextStartedActivity()) != null);
		assertEquals(RemotePage.class.getName(), started[0].getComponent().getClassName());
		assertEquals(Phone.BOX_NAME, tsu.GetPrefString(settings, "selected_device_name"));
		assertEquals("127.0.0.1", tsu.GetCTVAddress(settings));
		assertEquals("127.0.0.1", tsu.GetPrefString(settings, "ts_ip_list"));
	}

	@Test
	public void malformedAddressGivesInvalidIpAlert() {
		SettingsPage settings = Phone.open(SettingsPage.class);
		((EditText) settings.findViewById(R.id.ipAddressText)).setText("127.0.0.256");
		// 256 is out of range for an IPv4 octet, so the address is rejected and the stored address
		// stays the empty string.
		settings.findViewById(R.id.connectButton).performClick();
		Phone.waitFor("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Invalid IP", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("", tsu.GetCTVAddress(settings));
	}
}
