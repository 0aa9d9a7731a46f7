/*
 * Music menu screen: onClick opens the artist or playlist browser, and nowPlaying opens the
 * now-playing song screen with no checks. Unlike the movie menu, every onClick button needs both
 * Wi-Fi and a non-empty stored address.
 */
package eagle.ctv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dalrerio.ctv.R;

import eagle.ctv.display.DisplayArtists;
import eagle.ctv.display.DisplayNowPlayingSong;
import eagle.ctv.display.DisplayPlaylists;
import eagle.ctv.util.networkThings;

public class MusicPage extends AbstractMenuActivity {




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.music);


    }

    public void onClick(View view){
        Intent newintent;
        networkThings networkObject = new networkThings(tsu.GetCTVAddress(this));

        // The Wi-Fi check comes first, so without Wi-Fi the address warning is never shown.
        if (!networkObject.WifiAvailable(this))
            Toast.makeText(this, getString(R.string.warning_need_wifi), Toast.LENGTH_SHORT).show();
        else if (tsu.GetCTVAddress(this).equals(""))
            Toast.makeText(this, getString(R.string.warning_connect_ctv), Toast.LENGTH_SHORT).show();
        else
            switch (view.getId()){
                case R.id.ArtistButton:
                    newintent = new Intent(this, DisplayArtists.class);
                    startActivity(newintent);
                    break;
                case R.id.PlaylistButton:
                    newintent = new Intent(this, DisplayPlaylists.class);
                    startActivity(newintent);
                    break;

                default:
                    // Any other view id wired to onClick throws.
                    throw new RuntimeException("Unknown button ID");

            }

    }

    public void nowPlaying(View view){
        Intent NPP = new Intent(this, DisplayNowPlayingSong.class);
        startActivity(NPP);
    }
}
