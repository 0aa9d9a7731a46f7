/*
 * Drives a TV remote-control screen: each button's view id maps through CTVcommand.getXKCode to a
 * key code, which SendUDPCommand sends to the device whose address comes from saved preferences.
 * Ten volume, arrow, zoom and sort buttons get myTouchListener in SetSoundEffects and go through
 * ButtonDown, ButtonUp and ButtonCancel. These send once on a quick tap, or repeatedly at a
 * quickening rate while held, using mUpdateTimeTask posted on mHandler. StandardButton handles a
 * single press: it toggles the soft keyboard, opens MousePage, or queries the TV's mode over HTTP,
 * may remap one key, and then sends it. The repeat fields are shared by the touch handlers and the
 * timer task, so every new press cancels any pending tick before it changes them.
 */
package eagle.ctv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dalrerio.ctv.R;

import eagle.ctv.util.CTVcommand;
import eagle.ctv.util.networkThings;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class RemotePage extends AbstractKeyboardActivity  {

    private static final String TAG = "CTV";
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    Context thisContext;

    /**
     * Fling limits used in MyGestureDetector.onFling: the distance and vertical drift are in
     * pixels, and the velocity is in pixels per second as GestureDetector reports it.
     */
    private final int SWIPE_MIN_DISTANCE = 20;
    private final int SWIPE_MAX_OFF_PATH = 250;
    private final int SWIPE_THRESHOLD_VELOCITY = 20;
    /**
     * Set to 1 just before MousePage is started and back to 0 whenever StandardButton sends a key;
     * it is static so it can be read without a reference to this activity.
     */
    public static int inCursor = 0;
    private boolean soundEnabled = false;

    int invisibleKeyboardLength = 1;
    int textCounter = 0;
    private String lastUrlResponse = "";
    /**
     * Holds the last ACTION_DOWN, ACTION_UP or ACTION_CANCEL seen by the repeat handlers; ButtonUp
     * sends a tap only while it is still ACTION_DOWN.
     */
    int prevButtonAction = -1;

    /**
     * The repeat interval starts at 500 ms; the double copy keeps the exact value through repeated
     * 0.66 scaling so rounding does not build up, and the timer uses the int copy.
     */
    final int INITIAL_REPEAT_RATE_MILLISECONDS = 500; //millisecond
    int REPEAT_RATE_MILLISECONDS = INITIAL_REPEAT_RATE_MILLISECONDS;
    final double F_INITIAL_REPEAT_RATE_MILLISECONDS = INITIAL_REPEAT_RATE_MILLISECONDS;
    double F_REPEAT_RATE_MILLISECONDS = F_INITIAL_REPEAT_RATE_MILLISECONDS;
    /**
     * Repeat state for the held button: its view id (0 means none is held), its key code, and 1
     * plus the number of repeat sends made so far.
     */
    int currentRepeatButton = 0; //resID
    String currentRepeatCode = ""; //keycode
    int currentRepeatCount = 0;
    /**
     * Copy of currentRepeatCount taken at release, before the next press resets it.
     */
    int latchCurrentRepeatCountAtButtonUp = 0;
    ImageButton repeatImageButton=null;
    /**
     * Log of up to 256 touch actions with their uptime stamps, filled by myTouchListener and wiped
     * by StandardButton; actions past the 256th are not recorded.
     */
    long[] timestamps = new long[256];
    int[] motionEvents = new int[256];
    int iMotion = 0;
    /**
     * Latest status word, such as "keyup" or "timerstarted", or the message of the last caught
     * exception.
     */
    String lastAppError = "";
    int debugToggle = 0;

    /**
     * Records whether StandardButton last showed the keyboard, so the keyboard button toggles;
     * onCreate starts it at false and hides the keyboard.
     */
    boolean keyboardVisible =false;




    public void flingDetected() {
        lastAppError = "flingdetected";
    }

    public void fling(int direction) {
        HorizontalScrollView view = (HorizontalScrollView)findViewById(R.id.scrollview1);
    }

    /**
     * Called by mUpdateTimeTask on each tick while a button is held: it counts the send, shortens
     * the interval by a factor of 0.66 until it is no longer above 100 ms, and then sends the held
     * key once.
     */
    private void RepeatButtonFired() {

        currentRepeatCount++;

        // accelerate the repeat rate down to about 100 ms
        if ( F_REPEAT_RATE_MILLISECONDS > 100.0) {

            // Starting from 500 ms the interval goes 330, 218, 144, then 95 (94.88 rounded), where
            // it stays because 94.88 is not above 100.
            F_REPEAT_RATE_MILLISECONDS = F_REPEAT_RATE_MILLISECONDS * 0.66;
            // Adding 0.5 before the int cast rounds a positive value to the nearest millisecond.
            REPEAT_RATE_MILLISECONDS = (int) (F_REPEAT_RATE_MILLISECONDS + 0.5);

        }

        lastAppError = "repeat";

        if (currentRepeatButton == 0) {
            try {
                mHandler.removeCallbacks(mUpdateTimeTask);
            } catch (Exception ex)
            {
                lastAppError = ex.getMessage();
            }
        } else {

            // run the command
            new CTVcommand.SendUDPCommand(this).execute(currentRepeatCode);

        }


    }

    /**
     * Handles ACTION_CANCEL: it stops the repeat timer and clears the held key without sending, so
     * a cancelled tap sends nothing.
     */
    private void ButtonCancel(View view)
    {
        ImageButton aButton = (ImageButton) view;
        aButton.setPressed(false);

        try {
            mHandler.removeCallbacks(mUpdateTimeTask);
        } catch ( Exception ex)
        {
            lastAppError = ex.getMessage();
        }

        currentRepeatButton = 0;
        lastAppError = "cancel";
        currentRepeatCode = "";
        // Marking CANCEL stops a later ButtonUp from treating the gesture as a single tap.
        prevButtonAction = MotionEvent.ACTION_CANCEL;

    }

    /**
     * Ends a press by stopping the timer and clearing the held button. If no repeat tick fired and
     * the press was not cancelled, it sends the key once now. A held press has already sent on
     * every tick and sends nothing on release.
     */
    private void ButtonUp(View view, int fromWhere)
    {


        // A count above three means at least three repeat ticks fired, so a click marks the end of
        // a long hold; repeatImageButton is the view from the last ButtonDown.
        if (currentRepeatCount > 3)
        {

            repeatImageButton.playSoundEffect(SoundEffectConstants.CLICK);

        }

        latchCurrentRepeatCountAtButtonUp = currentRepeatCount;

        ImageButton aButton = (ImageButton) view;

        aButton.setPressed(false);

        try {
            mHandler.removeCallbacks(mUpdateTimeTask);
        } catch (Exception ex) {
            lastAppError = ex.getMessage();
        }

        currentRepeatButton = 0;
        lastAppError = "keyup";

        // Example: a press released within 500 ms gives the timer no chance to run, so the count
        // is 1 and one send follows. Held for 1 s, the ticks at 500 and 830 ms raise the count to
        // 3, so nothing is sent here.
        if (currentRepeatCount == 1 && prevButtonAction == MotionEvent.ACTION_DOWN) {
            // single quick button

            // run the command
            new CTVcommand.SendUDPCommand(this).execute(currentRepeatCode);

        }

        currentRepeatCode = "";
        prevButtonAction = MotionEvent.ACTION_UP;
    }

    /**
     * Starts a press. It cancels any tick still pending from an earlier press and marks the view
     * pressed itself, because myTouchListener consumes the events. For ids outside the listed
     * cases it arms the repeat state and posts the first tick.
     */
    private void ButtonDown(View view)
    {



        try {
            mHandler.removeCallbacks(mUpdateTimeTask);
        } catch ( Exception ex)
        {
            lastAppError = ex.getMessage();
        }




        ImageButton aButton = (ImageButton) view;
        int tmpId = aButton.getId();

        repeatImageButton = aButton;

        aButton.setPressed(true);

        // The listed ids do nothing here; only the default branch starts a repeat, and all ten
        // buttons given myTouchListener in SetSoundEffects fall through to it.
        switch (tmpId) {

            case R.id.keyboard:
                break;

            case R.id.power:
                break;

            case R.id.mute:
                break;

            case R.id.aspect:
                break;

            case R.id.reset:
                break;

            case R.id.clear:
                break;

            case R.id.films:
                break;

            case R.id.music:
                break;

            case R.id.home_movies:
                break;

            case R.id.rewind:
                break;

            case R.id.prev:
                break;

            case R.id.next:
                break;

            case R.id.ff:
                break;

            case R.id.grab:
                break;

            case R.id.select:
                break;

            case R.id.sub:
                break;

            case R.id.audio:
                break;

            case R.id.back:
                break;

            case R.id.info:
                break;

            case R.id.menu:
                break;

            case R.id.play:
                break;

            case R.id.stop:
                break;

            case R.id.pause:
                break;

            default:                 {

                currentRepeatButton = tmpId;
                currentRepeatCode = CTVcommand.getXKCode(aButton.getId());
                currentRepeatCount = 1;
                prevButtonAction = MotionEvent.ACTION_DOWN;
                // each hold starts again from the initial rate
                F_REPEAT_RATE_MILLISECONDS = F_INITIAL_REPEAT_RATE_MILLISECONDS;
                REPEAT_RATE_MILLISECONDS = INITIAL_REPEAT_RATE_MILLISECONDS;

                mHandler.removeCallbacks(mUpdateTimeTask);

                // The first tick comes a full 500 ms after the press, so any shorter press ends as
                // a tap in ButtonUp.
                mHandler.postDelayed(mUpdateTimeTask, INITIAL_REPEAT_RATE_MILLISECONDS);

                this.lastAppError = "timerstarted";

                if (soundEnabled) {
                    aButton.playSoundEffect(SoundEffectConstants.CLICK);
                }

            }

        }

    }

    /**
     * Handles one press of a button view outside the repeat path: it clears the touch log and any
     * active repeat, then acts on the button's key code.
     */
    public void StandardButton(View view)
    {


        iMotion = 0;
        for (int m = 0; m< 256; m++) {
            motionEvents[m] = -1;
            timestamps[m] = 0;
        }


        ImageButton aButton = (ImageButton) view;

        // Clearing the repeat state and removing the timer stops a tick left over from a held
        // button from sending its key after this press.
        currentRepeatButton = 0;
        currentRepeatCode = "";

        String XKCode = CTVcommand.getXKCode(aButton.getId());

        try {
            mHandler.removeCallbacks(mUpdateTimeTask);
        } catch (Exception ex) {
            lastAppError = ex.getMessage();
        }

        // "_keyboard_" and "XK_Enable_Mouse" are handled locally and never sent over UDP.
        if (XKCode.equals("_keyboard_")) {
            if (!keyboardVisible)
            {
                this.setKeyBoard();
                keyboardVisible = true;
            } else {
                hideKeyBoard();
                keyboardVisible = false;
            }
        } else if (XKCode.equals("XK_Enable_Mouse")) {
            RemotePage.inCursor = 1;

            Intent intent2 = new Intent(this, MousePage.class);
            startActivity(intent2);

        } else {

            try {
                // get() waits for the HTTP mode query to finish before the key is sent, so any
                // remapping below uses the current TV mode. The query times out after a second
                // each to connect and to read; if it fails, doInBackground has already reset the
                // response to "", and no remap happens.
                lastUrlResponse = new FindTVMode().execute().get();
            } catch (Exception e) {

                e.printStackTrace();
            }

            // XK_Ctrl_Shift_P is remapped to XK_KP_Enter when the reply contains "Menu", and to
            // XK_cent when it contains "studioMovieMode".
            if (lastUrlResponse.contains("Menu")) {
                if (XKCode.equals("XK_Ctrl_Shift_P")) {
                    XKCode = "XK_KP_Enter";
                }
            } else if ( lastUrlResponse.contains("studioMovieMode") && XKCode.equals("XK_Ctrl_Shift_P")) {
                // code for cent
                XKCode = "XK_cent";
            }
            // inCursor goes back to 0 for every key sent from this branch.
            RemotePage.inCursor = 0;
            Log.i(TAG, lastUrlResponse);

            // run the command
            new CTVcommand.SendUDPCommand(this).execute(XKCode);

        }



    }

    /**
     * Builds the screen and its connection settings. The order matters: SetUpKeyboardField, the
     * scroll view setup and SetSoundEffects all look up views, so they need the layout that
     * setContentView loads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Clearing full screen and forcing non-full-screen keeps the status bar visible on this
        // page.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        thisContext = this;

        // The address given here is later overridden by the saved preferred IP and port.
        networkObject = new networkThings(tsu.GetCTVAddress(this));

        keyboardVisible = false;

        setContentView(R.layout.remote);

        // The hidden EditText is what receives soft-keyboard input once SetUpKeyboardField has set
        // it up.
        EditText aKeyboard = (EditText) findViewById(R.id.invisiblekeyboardfield);
        SetUpKeyboardField(aKeyboard);

        hideKeyBoard();


        // Gesture detection
        gestureDetector = new GestureDetector(this, new MyGestureDetector());
		// Returning the detector's result lets the scroll view still process any touch the
		// detector does not claim, including its own scrolling.
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        HorizontalScrollView hsv = (HorizontalScrollView)findViewById(R.id.scrollview1);
        hsv.setOnTouchListener(gestureListener);

        networkObject.SetPreferredIpAddress(tsu.GetPrefString(getApplicationContext(),"selected_ip"));
        networkObject.SetPreferredPort(tsu.GetPrefString(getApplicationContext(),"preferred_ip_port"));


        // SetSoundEffects runs in both branches because it also attaches myTouchListener to the
        // repeat buttons; only the sound flag differs.
        if (tsu.GetPrefString(this, "sound").equals("on")) {
            this.SetSoundEffects(true);

        } else {
            this.SetSoundEffects(false);

        }


        // Starts with no button held and no repeat pending.
        lastAppError = "start";
        debugToggle = 0;
        currentRepeatButton = 0;
        currentRepeatCode = "";
        currentRepeatCount = 0;
        hsv.setHorizontalScrollBarEnabled(false);


        // When no IP is saved, the welcome dialog asks the user to pick a device; otherwise a
        // toast names the saved device.
        if (tsu.GetPrefString(this, "selected_ip").equals(""))
        {

            // show alert
            showAlert();
        } else {

            Toast.makeText(thisContext, getString(R.string.notify_connected_to) + tsu.GetPrefString(this, "selected_device_name"), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Shows a welcome dialog that cannot be cancelled by back or outside taps: Connect opens
     * DevicesPage, and Later only dismisses it, leaving the remote without a saved IP.
     */
    public void  showAlert() {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(getString(R.string.app_name));

        // set dialog message
        alertDialogBuilder
                .setMessage("Welcome to Carousel TV! \n\nWe need to connect to a Carousel TV in order to use the Remote. Please select the Connect button to get a list of Carousel TVs in your area. \n\nIf you choose to do this later, you can connect to the Carousel TV of your choice by going to the FindDevices section.")
                .setCancelable(false)
                .setPositiveButton("Connect",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Toast.makeText(thisContext,"Press the Find Devices Button",Toast.LENGTH_SHORT).show();

                        // Go to DevicesPage
                        Intent intent = new Intent(thisContext,DevicesPage.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Later",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

// show it
       alertDialog.show();

    }

    /**
     * Runs at the start of every tick of mUpdateTimeTask and only records the status word.
     */
    private void TimerAction() {


        this.lastAppError = "timeraction";
    }

    /**
     * Touch handler for the repeat buttons. It returns true for every event, so the button's own
     * click and pressed-state handling never run; that is why the Button handlers call setPressed
     * themselves.
     */
    public View.OnTouchListener myTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View yourButton, MotionEvent theMotion) {


            // to enable beep on button
            if (theMotion.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // playSoundEffect is silent when the view's sound effects are off, so the "sound"
            // preference applied in SetSoundEffects decides whether this click is heard.
            yourButton.playSoundEffect(SoundEffectConstants.CLICK);
            }
            lastAppError = "ontouch";


            // The touch log stops filling at 256 entries until StandardButton resets it.
            if (iMotion < 256) {
                motionEvents[iMotion] = theMotion.getAction();
                timestamps[iMotion] = SystemClock.uptimeMillis();
                iMotion = iMotion + 1;
            }

            // MOVE and other actions match no case here; they are only logged.
            switch (theMotion.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    ButtonDown(yourButton);
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {

                    ButtonCancel(yourButton);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    ButtonUp(yourButton, 1);
                    break;
                }

            }
            return true;
        }
    };
    /**
     * A Handler created with the activity posts to the main thread, so the timer task never runs
     * at the same time as the touch handlers that share its state.
     */
    private  Handler mHandler = new Handler();

    /**
     * Tick of the repeat timer: it re-posts itself until ButtonDown, ButtonUp, ButtonCancel or
     * StandardButton removes it.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            TimerAction();

            if (currentRepeatButton != 0) {
                RepeatButtonFired();
            }

            long current = SystemClock.uptimeMillis();
            // The delay is read after RepeatButtonFired has shortened it, so the gap after the
            // first repeat send is already 330 ms; postAtTime uses the same uptime clock as
            // SystemClock.uptimeMillis.
            mHandler.postAtTime(this,
                    current + REPEAT_RATE_MILLISECONDS);
        }
    };

    /**
     * Sorts flings on the scroll view into left or right swipes.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            flingDetected();
            try {
                // Example: a fling from x 300 to x 250 with a small vertical change and velocityX
                // -800 moves 50 px leftward, which is more than 20, at a speed above 20, so it
                // gives FOCUS_LEFT.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    fling(View.FOCUS_LEFT);
                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    fling(View.FOCUS_RIGHT);
                }
            } catch (Exception e) {
            }
            // Returning false leaves the fling to the scroll view as well.
            return false;
        }
    }

    // asks the TV for its current mode
    private class FindTVMode extends AsyncTask<Void, Void, String> {

        /**
         * Runs on a worker thread. It writes lastUrlResponse directly as well as returning it, so
         * StandardButton sees the same value whether get() succeeds or throws.
         */
        protected String doInBackground(Void... dummy) {

            lastUrlResponse = "";
            try {


                HttpClient client = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 1000);
                HttpConnectionParams.setSoTimeout(client.getParams(), 1000);
                String urlString = "http://" + networkObject.GetPreferredAddress() + "/getModeXML";

                HttpGet getter = new HttpGet(urlString);


                HttpResponse responseGetter = client.execute(getter);

                HttpEntity responseEntity = responseGetter.getEntity();
                if (responseEntity != null) {
                    lastUrlResponse = EntityUtils.toString(responseEntity);
                }
                client.getConnectionManager().shutdown();

            } catch (Exception e) {
                lastAppError = e.getMessage();
            }

            return lastUrlResponse;
        }

    }

    /**
     * Looks up every remote button and applies the sound flag. The first ten also get
     * myTouchListener, which puts them on the hold-to-repeat path.
     */
    private void SetSoundEffects(Boolean sound) {

        ImageButton ib = (ImageButton) findViewById(R.id.volumedown);
        ib.setOnTouchListener(myTouchListener);
        ib.setSoundEffectsEnabled(sound);
        ImageButton ib1 = (ImageButton) findViewById(R.id.volumeup);
        ib1.setOnTouchListener(myTouchListener);
        ib1.setSoundEffectsEnabled(sound);
        ImageButton ib2 = (ImageButton) findViewById(R.id.up);
        ib2.setOnTouchListener(myTouchListener);
        ib2.setSoundEffectsEnabled(sound);
        ImageButton ib3 = (ImageButton) findViewById(R.id.left);
        ib3.setOnTouchListener(myTouchListener);
        ib3.setSoundEffectsEnabled(sound);
        ImageButton ib4 = (ImageButton) findViewById(R.id.right);
        ib4.setOnTouchListener(myTouchListener);
        ib4.setSoundEffectsEnabled(sound);
        ImageButton ib5 = (ImageButton) findViewById(R.id.down);
        ib5.setOnTouchListener(myTouchListener);
        ib5.setSoundEffectsEnabled(sound);
        ImageButton ib6 = (ImageButton) findViewById(R.id.zoomout);
        ib6.setOnTouchListener(myTouchListener);
        ib6.setSoundEffectsEnabled(sound);
        ImageButton ib7 = (ImageButton) findViewById(R.id.zoomin);
        ib7.setOnTouchListener(myTouchListener);
        ib7.setSoundEffectsEnabled(sound);
        ImageButton ib8 = (ImageButton) findViewById(R.id.sort_up);
        ib8.setOnTouchListener(myTouchListener);
        ib8.setSoundEffectsEnabled(sound);
        ImageButton ib9 = (ImageButton) findViewById(R.id.sort_down);
        ib9.setOnTouchListener(myTouchListener);
        ib9.setSoundEffectsEnabled(sound);

        // From here on, buttons only get the sound flag, and their presses do not pass through
        // myTouchListener.
        ImageButton ib10 = (ImageButton) findViewById(R.id.keyboard);
        ib10.setSoundEffectsEnabled(sound);
        ImageButton ib11 = (ImageButton) findViewById(R.id.power);
        ib11.setSoundEffectsEnabled(sound);

        ImageButton ib12 = (ImageButton) findViewById(R.id.mute);
        ib12.setSoundEffectsEnabled(sound);

        ImageButton ib13 = (ImageButton) findViewById(R.id.rewind);
        ib13.setSoundEffectsEnabled(sound);

        ImageButton ib14 = (ImageButton) findViewById(R.id.prev);
        ib14.setSoundEffectsEnabled(sound);

        ImageButton ib15 = (ImageButton) findViewById(R.id.next);
        ib15.setSoundEffectsEnabled(sound);

        ImageButton ib16 = (ImageButton) findViewById(R.id.ff);
        ib16.setSoundEffectsEnabled(sound);

        ImageButton ib17 = (ImageButton) findViewById(R.id.info);
        ib17.setSoundEffectsEnabled(sound);

        ImageButton ib18 = (ImageButton) findViewById(R.id.play);
        ib18.setSoundEffectsEnabled(sound);

        ImageButton ib19 = (ImageButton) findViewById(R.id.stop);
        ib19.setSoundEffectsEnabled(sound);

        ImageButton ib20 = (ImageButton) findViewById(R.id.pause);
        ib20.setSoundEffectsEnabled(sound);

        ImageButton ib21 = (ImageButton) findViewById(R.id.aspect);
        ib21.setSoundEffectsEnabled(sound);

        ImageButton ib22 = (ImageButton) findViewById(R.id.audio);
        ib22.setSoundEffectsEnabled(sound);

        ImageButton ib23 = (ImageButton) findViewById(R.id.sub);
        ib23.setSoundEffectsEnabled(sound);

        ImageButton ib24 = (ImageButton) findViewById(R.id.films);
        ib24.setSoundEffectsEnabled(sound);

        ImageButton ib25 = (ImageButton) findViewById(R.id.music);
        ib25.setSoundEffectsEnabled(sound);

        ImageButton ib26 = (ImageButton) findViewById(R.id.home_movies);
        ib26.setSoundEffectsEnabled(sound);

        ImageButton ib27 = (ImageButton) findViewById(R.id.reset);
        ib27.setSoundEffectsEnabled(sound);

        ImageButton ib28 = (ImageButton) findViewById(R.id.clear);
        ib28.setSoundEffectsEnabled(sound);

        ImageButton ib29 = (ImageButton) findViewById(R.id.grab);
        ib29.setSoundEffectsEnabled(sound);

        ImageButton ib30 = (ImageButton) findViewById(R.id.select);
        ib30.setSoundEffectsEnabled(sound);

        ImageButton ib31 = (ImageButton) findViewById(R.id.back);
        ib31.setSoundEffectsEnabled(sound);

        ImageButton ib32 = (ImageButton) findViewById(R.id.menu);
        ib32.setSoundEffectsEnabled(sound);



    }



}
