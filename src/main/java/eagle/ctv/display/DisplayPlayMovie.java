package eagle.ctv.display;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dalrerio.ctv.R;

import eagle.ctv.AbstractMenuActivity;

/**
 * Plays a movie on the phone: the box's stream URL or the path of a downloaded file, from the
 * intent.
 */
public class DisplayPlayMovie extends AbstractMenuActivity {
	/**
	 * This is the same key string the list pages use. Senders put the stream URL or the file path
	 * under it.
	 */
	public final static String EXTRA_MESSAGE = "com.dalrerio.ctv";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.streammovie);

		VideoView video = (VideoView) findViewById(R.id.video_view);
		MediaController controller = new MediaController(this);
		controller.setAnchorView(video);
		video.setMediaController(controller);
		video.setVideoPath(getIntent().getStringExtra(EXTRA_MESSAGE));
		// Started at once; playback begins when the source is prepared.
		video.start();
	}
}
