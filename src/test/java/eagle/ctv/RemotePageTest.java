package eagle.ctv;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dalrerio.ctv.R;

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
		box = TvBox.start();
		Phone.joinLoopbackWifi();
		Phone.chooseBox();
	}

	@Test
	public void buttonSendsItsKeyCode() {
		RemotePage remote = Phone.open(RemotePage.class);
		remote.findViewById(R.id.power).performClick();
		box.await("UDP XK_F12");
		box.await("HTTP /getModeXML");
	}
}
