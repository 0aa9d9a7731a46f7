package eagle.ctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dalrerio.ctv.R;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The remote, its hidden keyboard and the mouse page, against the stand-in box. */
@RunWith(RobolectricTestRunner.class)
public class RemotePageTest {
	private TvBox box;

	@Before
	public void setUp() throws Exception {
		box = Phone.withBox();
	}

	/**
	 * A single event with the same down and event time and no meta keys, dispatched straight to
	 * the view so its touch listener runs as for a finger.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void buttonSendsItsKeyCode() {
		RemotePage remote = Phone.open(RemotePage.class);
		remote.findViewById(R.id.power).performClick();
		// Power first asks the box for its mode over HTTP; with no file this gets a 404, and the
		// key is sent afterwards anyway.
		box.await("HTTP /getModeXML");
		box.await("UDP XK_F12");
	}

	@Test
	public void aSlowBoxHoldsAButtonForAtMostTheModeQuerysTimeout() throws Exception {
		try (ServerSocket slow = TvBox.slowBox(5000)) {
			RemotePage remote = Phone.open(RemotePage.class);
			long start = System.currentTimeMillis();
			remote.findViewById(R.id.power).performClick();
			assertTrue(System.currentTimeMillis() - start < 3000);
			box.await("UDP XK_F12");
		}
	}

	@Test
	public void heldVolumeButtonRepeatsAndATapSendsOnce() {
		RemotePage remote = Phone.open(RemotePage.class);
		View volumeUp = remote.findViewById(R.id.volumeup);

		// A down and up with no wait between them is a tap and must send exactly one key.
		touch(volumeUp, MotionEvent.ACTION_DOWN, 5, 5);
		touch(volumeUp, MotionEvent.ACTION_UP, 5, 5);
		box.await("UDP XK_Ctrl_alt_v");

		View volumeDown = remote.findViewById(R.id.volumedown);
		touch(volumeDown, MotionEvent.ACTION_DOWN, 5, 5);
		// 500 ms, then 330 and 218 ms between repeats
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		touch(volumeDown, MotionEvent.ACTION_UP, 5, 5);
		Phone.waitFor("three repeats", () -> box.count("UDP XK_alt_v") == 3);
		// Idling another 2000 ms after the release proves the repeats stopped and the tap of the
		// other button was not repeated.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(1, box.count("UDP XK_Ctrl_alt_v"));
		assertEquals(3, box.count("UDP XK_alt_v"));
	}

	@Test
	public void typedTextSendsEachCharacterAndDeletionsSendBackSpace() {
		RemotePage remote = Phone.open(RemotePage.class);
		remote.findViewById(R.id.keyboard).performClick();
		EditText field = (EditText) remote.findViewById(R.id.invisiblekeyboardfield);
		// An uppercase letter is sent with Shift; the lowercase one is sent without it.
		field.append("H");
		box.await("UDP XK_Shift_H");
		field.append("i");
		box.await("UDP XK_i");
		field.getText().delete(field.length() - 1, field.length());
		box.await("UDP XK_BackSpace");
	}

	@Test
	public void mousePageSendsMovesAndClicks() {
		RemotePage remote = Phone.open(RemotePage.class);
		remote.findViewById(R.id.mouse).performClick();
		MousePage mouse = Phone.next(remote);
		View pad = mouse.findViewById(R.id.textView1);

		// Down and up at one point with no move is a left click.
		touch(pad, MotionEvent.ACTION_DOWN, 50, 50);
		touch(pad, MotionEvent.ACTION_UP, 50, 50);
		box.await("UDP XK_LeftClick");

		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pad, MotionEvent.ACTION_MOVE, 100, 100);
		// From (100,100) a move of 50 px right, then 10 px up, then 10 px right and 10 px down,
		// each send their own direction key; the up after moving must not click again.
		touch(pad, MotionEvent.ACTION_MOVE, 150, 100);
		touch(pad, MotionEvent.ACTION_MOVE, 150, 90);
		touch(pad, MotionEvent.ACTION_MOVE, 160, 100);
		touch(pad, MotionEvent.ACTION_UP, 160, 100);
		box.await("UDP XK_MouseRightFast");
		box.await("UDP XK_MouseUp");
		box.await("UDP XK_MouseDownRight");
		assertEquals(1, box.count("UDP XK_LeftClick"));

		View wheel = mouse.findViewById(R.id.textView3);
		touch(wheel, MotionEvent.ACTION_DOWN, 10, 100);
		touch(wheel, MotionEvent.ACTION_MOVE, 10, 100);
		// Dragging 40 px down on the wheel strip sends Down.
		touch(wheel, MotionEvent.ACTION_MOVE, 10, 140);
		box.await("UDP XK_Down");
		assertTrue(box.saw("UDP XK_Down"));
	}
}
