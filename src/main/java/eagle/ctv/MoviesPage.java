/*
 * Movie menu screen: onClick opens genre browsing for regular or home movies, or the downloaded
 * list, and nowPlaying opens the now-playing screen with no checks. Every onClick button but the
 * downloaded one first needs Wi-Fi and a non-empty stored address; the downloaded button skips
 * both, so it works offline.
 */
package eagle.ctv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dalrerio.ctv.R;

import eagle.ctv.display.DisplayDownloadedMovies;
import eagle.ctv.display.DisplayGenres;
import eagle.ctv.display.DisplayNowPlayingMovie;
import eagle.ctv.util.Flags;
import eagle.ctv.util.networkThings;

public class MoviesPage extends AbstractMenuActivity{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.movies);



    }

    public void onClick(View view){
        Intent newintent;
        networkThings networkObject = new networkThings(tsu.GetCTVAddress(this));

        if (!networkObject.WifiAvailable(this) && (view.getId()!=R.id.DownloadedButton))
            Toast.makeText(this, getString(R.string.warning_need_wifi), Toast.LENGTH_SHORT).show();
        else if (tsu.GetCTVAddress(this).equals("") && (view.getId()!=R.id.DownloadedButton))
            Toast.makeText(this, getString(R.string.warning_connect_ctv), Toast.LENGTH_SHORT).show();
        else
            switch (view.getId()){
                case R.id.MoviesButton:
                    // Both movie buttons open DisplayGenres; the static Flags.isHomeMovie set just
                    // before launch is what tells them apart.
                    Flags.isHomeMovie = false;
                    newintent = new Intent(this, DisplayGenres.class);
                    startActivity(newintent);
                    break;
                case R.id.HomeMoviesButton:
                    Flags.isHomeMovie = true;
                    newintent = new Intent (this, DisplayGenres.class);
                    startActivity(newintent);
                    break;
                case R.id.DownloadedButton:
                    // fileList lists the app's private files; a list that is empty or holds only a
                    // file whose name contains downloadedList.ser counts as no downloaded videos.
                    String[] f = fileList(); // get list of saved files
                    if((fileList().length == 0) || ((fileList().length ==1) && f[0].contains("downloadedList.ser"))) {
                        Toast.makeText(this, getString(R.string.warning_no_videos), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        newintent = new Intent(this, DisplayDownloadedMovies.class);
                        startActivity(newintent);
                    }
                    break;
                default:
                    // Reached only when onClick is wired to a view whose id is not handled here.
                    throw new RuntimeException("Unknown button ID");

                }
    }


    public void nowPlaying(View view){
        Intent NPP = new Intent(this, DisplayNowPlayingMovie.class);
        startActivity(NPP);
    }
}
