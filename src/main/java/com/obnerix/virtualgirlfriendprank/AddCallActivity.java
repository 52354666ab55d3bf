/*
 * Builds and schedules one fake call. The form collects a caller name and number (typed, picked
 * from the device contacts or from a generated default list), a photo, a phone-screen style, a
 * call type, a ringtone, an optional recorded voice clip, a talk time and a repeat pattern.
 * Toggles and durations are kept in AISPreference, so they come back on the next launch. Saving
 * asks for a delay, either a preset list entry or a custom date and time. The savecontact task
 * then writes the contact row through DBHelper and sets one wake-up alarm per repetition that
 * broadcasts to CallReceiver, plus a missed-call notification alarm when requested. Dialogs leave
 * their results in shared fields such as timer, audiopath, talktimeduration and
 * repeattimerduration, which the save task reads later.
 */
package com.obnerix.virtualgirlfriendprank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ais.application.AdApplication;
import com.ais.constants.Constants;
import com.aispermission.PermissionUtils;
import com.arthisoft.aispromotion.AisPromotion;
import com.arthisoftlib.AISCommon;
import com.arthisoftlib.ArthisoftActivity;
import com.asipreference.AISPreference;
import com.obnerix.adapter.AudioAdapter;
import com.obnerix.backend.AudioList;
import com.obnerix.backend.DBHelper;
import com.obnerix.backend.User;
import com.obnerix.broadcastreceiver.CallReceiver;
import com.obnerix.broadcastreceiver.NotifyReceiver;
import com.obnerix.custom.TypefaceTextView;
import com.obnerix.dialog.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Every clickable row of the form is routed through onClick below by view id. The three call-type
 * radios also have their own change listeners, so calltype and the message row stay consistent
 * whether the row or the radio itself is tapped.
 */
public class AddCallActivity extends ArthisoftActivity implements OnClickListener {
    EditText etName, etNumber;
    LinearLayout llprivatenumbertoggle, llselectphone, llvibratetoogle, llsave, llrepeat, lltalktime, llringtone, llrecorder, llincomingcall, lloutgoingcall, llmessagenotification,
            llmisscall;
    TypefaceTextView tvvibrate, tvprivatenumber, tvringtonename, tvrepeat, tvtalktime;
    ImageView ivvoice, ivvibrate, ivprivate;
    CheckBox checkboxmessage;
    RadioButton radioincomingcall, radiomisscall, radiooutgoingcall;
    RoundedImageView ivroundimageview;
    /**
     * Boxed flags loaded from preferences in onCreate and flipped by the toggle rows; each flip is
     * written straight back to preferences.
     */
    Boolean vibrate, privatenumber;
    /**
     * All three are milliseconds. timer is the delay before the first alarm, 10000 ms until a save
     * choice replaces it. talktimeduration and repeattimerduration are the per-call talk length
     * and the pause between repetitions; preferences store them in seconds and minutes.
     */
    long timer = 10000, talktimeduration = 15000, repeattimerduration;
    Context context;
    /**
     * screen is the phone style returned by the phone picker, calltype is 1, 2 or 3 according to
     * which of the incoming, outgoing or missed-call radios is checked, and notify becomes 1 only
     * when the message checkbox is ticked at save time.
     */
    int screen = 0, calltype = 1, notify = 0;
    /**
     * Request codes for startActivityForResult. They only need to be distinct so onActivityResult
     * can tell the results apart.
     */
    final static int CONTACTS = 456, SELECTPHONE = 3482, CAMERA = 7589, GALLERY = 4325, DEFAULTCONTACTS = 167, SCHEDULE = 4139, RINGTONE = 999;
    /**
     * repeatcount is the chosen number of repetitions. counter is a working copy that savecontact
     * resets from repeatcount before each run and counts down while setting alarms.
     */
    long repeatcount, counter;
    DBHelper database;
    AdApplication app;
    AISCommon aisCommon;
    Bitmap bitmapcontact;
    AudioAdapter adapter;
    AISPreference aisPref;
    /**
     * An empty audiopath means no voice clip is attached. An empty ringtonepath means none was
     * ever picked, and the system default ringtone is shown instead. audiofilename is the base
     * name, without extension, for the next recording.
     */
    String audiopath = "", ringtonepath = "", audiofilename = "";
    /**
     * Folder named audio under the app's external files directory; new recordings are written
     * here.
     */
    File file;
    MediaRecorder myAudioRecorder;
    MediaPlayer mediaPlayer;
    ArrayList<AudioList> list;
    /**
     * Pixel sizes from AISCommon. The dialogs use them to set their widths and the recorder list
     * height.
     */
    int[] size;
    /**
     * Fake numbers for the built-in contacts, kept in preferences so the same list comes back on
     * every launch. The default-contact picker returns an index into it.
     */
    ArrayList<String> defaultno;
    /**
     * Debounce flag for onClick: while it is true, further taps are ignored.
     */
    Boolean clicked = false;
    private DatePickerDialog mDatePicker;
    private TimePickerDialog mTimePicker;
    /**
     * Custom date and time picked for the call. While it is null, the save task stamps the row
     * with the current time instead.
     */
    Calendar date_db;
    /**
     * Raised only by the time picker's OK handlers, so onTimeSet does its work once per confirmed
     * tap.
     */
    private boolean bool_timerset = false;
    private int pickedYear = 0;
    /**
     * Values picked in the date and time dialogs. The month is zero-based, as DatePicker and
     * Calendar use it.
     */
    private int pickedMonth = 0, pickedDay = 0, pickedHour = 0, pickedMinute = 0;
    /**
     * Set when the Custom button of any list dialog is tapped. The save task uses date_db only
     * when this is set and date_db is not null.
     */
    private boolean flagCustom = false;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_call);
        context = this;
        database = new DBHelper(this);
        aisCommon = new AISCommon(this);
        size = aisCommon.getScreenSizeInPixels();
        app = (AdApplication) getApplication();
        defaultno = new ArrayList<String>();
        // The promotion data is loaded once for the whole application; later activities see the
        // flag already set and skip the load.
        if (!app.isAisPromotionLoaded) {
            app.loadAisPromotion(context);
        }

        aisPref = AISPreference.getInstance(this);
        file = new File(context.getExternalFilesDir(null), "audio");
        // mkdirs creates any missing parent folders as well, so recordings can be written to this
        // path later.
        if (!file.exists())
            file.mkdirs();

        aisPref.get(Constants.ACTIVITYRUNNING, Boolean.class);
        // Writes false under ACTIVITYRUNNING every time this screen is created.
        aisPref.put(Constants.ACTIVITYRUNNING, false);
        etName = (EditText) findViewById(R.id.etname);
        etNumber = (EditText) findViewById(R.id.etnumber);
        llprivatenumbertoggle = (LinearLayout) findViewById(R.id.llprivatenumbertoggle);
        llselectphone = (LinearLayout) findViewById(R.id.llselectphone);
        llvibratetoogle = (LinearLayout) findViewById(R.id.llvibratetoogle);
        llsave = (LinearLayout) findViewById(R.id.llsave);
        llrepeat = (LinearLayout) findViewById(R.id.llrepeat);
        lltalktime = (LinearLayout) findViewById(R.id.lltalktime);
        llringtone = (LinearLayout) findViewById(R.id.llringtone);
        llrecorder = (LinearLayout) findViewById(R.id.llrecorder);
        llincomingcall = (LinearLayout) findViewById(R.id.llincomingcall);
        lloutgoingcall = (LinearLayout) findViewById(R.id.lloutgoingcall);
        llmessagenotification = (LinearLayout) findViewById(R.id.llmessagenotification);
        llmisscall = (LinearLayout) findViewById(R.id.llmisscall);
        tvvibrate = (TypefaceTextView) findViewById(R.id.tvvibrate);
        tvprivatenumber = (TypefaceTextView) findViewById(R.id.tvprivate);
        tvringtonename = (TypefaceTextView) findViewById(R.id.tvringtonename);

        tvrepeat = (TypefaceTextView) findViewById(R.id.tvrepeat);
        tvtalktime = (TypefaceTextView) findViewById(R.id.tvtalktime);
        ivroundimageview = (RoundedImageView) findViewById(R.id.ivroundedimageview);
        checkboxmessage = (CheckBox) findViewById(R.id.checkboxmessage);
        radioincomingcall = (RadioButton) findViewById(R.id.radioincoming);
        radiooutgoingcall = (RadioButton) findViewById(R.id.radiooutgoing);
        radiomisscall = (RadioButton) findViewById(R.id.radiomisscall);
        ivvoice = (ImageView) findViewById(R.id.ivvoice);
        ivprivate = (ImageView) findViewById(R.id.ivprivate);
        ivvibrate = (ImageView) findViewById(R.id.ivvibrate);

        llprivatenumbertoggle.setOnClickListener(this);
        llvibratetoogle.setOnClickListener(this);
        llrepeat.setOnClickListener(this);
        lltalktime.setOnClickListener(this);
        llsave.setOnClickListener(this);
        llringtone.setOnClickListener(this);
        llrecorder.setOnClickListener(this);
        llincomingcall.setOnClickListener(this);
        lloutgoingcall.setOnClickListener(this);
        llselectphone.setOnClickListener(this);
        llmisscall.setOnClickListener(this);
        llmessagenotification.setOnClickListener(this);
        ivroundimageview.setOnClickListener(this);
        radioincomingcall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radiooutgoingcall.setChecked(false);
                    radiomisscall.setChecked(false);
                    calltype = 1;
                    llmessagenotification.setVisibility(View.INVISIBLE);
                }
            }
        });
        radiooutgoingcall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    calltype = 2;
                    llmessagenotification.setVisibility(View.INVISIBLE);
                    radioincomingcall.setChecked(false);
                    radiomisscall.setChecked(false);
                }
            }
        });
        radiomisscall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    calltype = 3;
                    radioincomingcall.setChecked(false);
                    radiooutgoingcall.setChecked(false);
                    llmessagenotification.setVisibility(View.VISIBLE);
                }
            }
        });

        Typeface tf = Typeface.createFromAsset(getAssets(), "MyriadPro-Regular_0.otf");
        etName.setTypeface(tf);
        etNumber.setTypeface(tf);
        checkboxmessage.setTypeface(tf);
        Object objnummbers = aisPref.get(Constants.CONTACTPHONE, ArrayList.class);
        if (objnummbers == null || ((ArrayList) objnummbers).size() == 0) {
            // generate random ten-digit numbers for the default contacts
            for (int i = 0; i < 81; i++) {
                // Each pass takes the decimal digits of a random long and keeps the first ten. For
                // example 4611686018427387904 gives "4611686018". The 81 entries are stored so
                // that the default contacts keep the same numbers on later launches.
                Random r = new Random();
                String value = "" + Math.abs(r.nextLong());
                defaultno.add(value.substring(0, 10));
            }
            aisPref.put(Constants.CONTACTPHONE, defaultno);
        }
        else
            defaultno = (ArrayList<String>) objnummbers;
        Object objvibrate = aisPref.get(Constants.VIBRATE, Boolean.class);
        // First launch: vibration defaults to off. The view is left as laid out, because the else
        // branch is the only place that updates the label and icon.
        if (objvibrate == null) {
            aisPref.put(Constants.VIBRATE, false);
            vibrate = false;
        } else {
            vibrate = (Boolean) objvibrate;
            if (vibrate) {
                tvvibrate.setText(getString(R.string.on));
                ivvibrate.setImageResource(R.drawable.vibrateon);
            }
            else {
                tvvibrate.setText(getString(R.string.off));
                ivvibrate.setImageResource(R.drawable.vibrateoff);
            }
        }
        Object objprivatenumber = aisPref.get(Constants.PRIVATE, Boolean.class);
        // On first launch private number defaults to off. When it is on, both text fields are
        // disabled and the name hint shows the private-number text, the same state the toggle row
        // produces.
        if (objprivatenumber == null) {
            aisPref.put(Constants.PRIVATE, false);
            privatenumber = false;
        } else {
            privatenumber = (Boolean) objprivatenumber;
            if (privatenumber) {
                etName.setHint(R.string.privatenumber);
                tvprivatenumber.setText(getString(R.string.on));
                ivprivate.setImageResource(R.drawable.privatenumberon);
                etName.setEnabled(false);
                etNumber.setEnabled(false);
            } else {
                tvprivatenumber.setText(getString(R.string.off));
                etName.setEnabled(true);
                ivprivate.setImageResource(R.drawable.privatenumberoff);
                etNumber.setEnabled(true);
            }
        }
        Object objtalktimeduration = aisPref.get(Constants.TALKINGTIME, Integer.class);
        // Preferences hold talk time in seconds and the field holds milliseconds, so a stored 20
        // becomes 20000 ms. Fifteen seconds is the first-launch default.
        if (objtalktimeduration == null) {
            tvtalktime.setText("15 " + getString(R.string.sec));
            aisPref.put(Constants.TALKINGTIME, 15);
            talktimeduration = 15000;
        } else {
            int value = (Integer) objtalktimeduration;
            tvtalktime.setText(value + " " + getString(R.string.sec));
            talktimeduration = (long) value * 1000;
        }

        Object objrepeat = aisPref.get(Constants.REPEAT, Integer.class);
        Object objrepeatcount = aisPref.get(Constants.REPEATCOUNT, Integer.class);
        // REPEAT is minutes between calls and REPEATCOUNT is how many calls; both start at 0. A
        // stored 5 and 3 show "3 times, 5 min" and give repeattimerduration 300000 ms.
        if (objrepeat == null) {
            tvrepeat.setText("0 " + getString(R.string.times) + ", 0 " + getString(R.string.min));
            repeatcount = 0;
            repeattimerduration = 0;
            aisPref.put(Constants.REPEATCOUNT, 0);
            aisPref.put(Constants.REPEAT, 0);
        } else {
            int value = (Integer) objrepeat;
            // Both keys are written together by the code in this class, so a present REPEAT is
            // read as implying a present REPEATCOUNT.
            int count = (Integer) objrepeatcount;
            tvrepeat.setText(count + " " + getString(R.string.times) + ", " + value + " " + getString(R.string.min));
            repeattimerduration = (long) value * 60 * 1000;
            repeatcount = count;
        }
        Ringtone r;
        Object ringset = aisPref.get(Constants.RINGTONE, String.class);
        // With no saved pick, the system default ringtone URI supplies the title shown;
        // ringtonepath stays empty.
        if (ringset == null) {
            r = RingtoneManager.getRingtone(context, Settings.System.DEFAULT_RINGTONE_URI);
        } else {
            ringtonepath = (String) ringset;
            r = RingtoneManager.getRingtone(context, Uri.parse(ringtonepath));
        }
        // The row shows the ringtone's title, not its URI.
        tvringtonename.setText(r.getTitle(AddCallActivity.this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.showshedule, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share sends a plain-text message with a store link built from one of two string
        // prefixes, chosen by the promotion library's store code, plus the package name. The
        // schedule item opens the schedule list for a result, so an entry chosen there can refill
        // this form.
        switch (item.getItemId()) {
            case R.id.share:
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String link;
                if (AisPromotion.myStore.equals("3"))
                    link = context.getString(R.string.rate_app_amazon) + context.getPackageName();
                else
                    link = context.getString(R.string.rate_app_play) + context.getPackageName();
                i.putExtra(Intent.EXTRA_TEXT, "Check this out\n" + link);
                startActivity(Intent.createChooser(i, "choose one"));
                break;
            case R.id.showshedule:
                startActivityForResult(new Intent(this, SheduleActivity.class), SCHEDULE);
                break;
            default:
                break;
        }
        // Returning true marks every item as handled, including unknown ones.
        return true;
    }

    void loadAd() {
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adlayout);
        // The application object fills the ad container; this runs on every resume.
        app.setAdToLayout(adLayout, context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAd();
        // Clears any custom date left from an earlier save, for example after coming back from the
        // schedule screen, so the next preset save uses the current time again.
        flagCustom = false;
        date_db = null;
    }

    @Override
    public void onBackPressed() {
        // Back always asks first; only Discard finishes the activity, so accidental back presses
        // keep the form.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.discardchages).setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onClick(View v) {
        // Taps that arrive while clicked is true are dropped. The flag is cleared 700 ms after the
        // accepted tap by the handler at the end, whichever row was tapped.
        if (!clicked) {
            clicked = true;

            switch (v.getId()) {
                case R.id.ivroundedimageview:
                    photoDialog();
                    break;
                case R.id.llrecorder:
                    recorddialog();
                    break;
                case R.id.llselectphone:
                    Intent intentselectphone = new Intent(this, CallingScreenActivity.class);
                    startActivityForResult(intentselectphone, SELECTPHONE);
                    break;
                case R.id.llprivatenumbertoggle:
                    // Private on disables both fields; the save task then stores the
                    // private-number text as the name. The new state is saved at once so it
                    // survives a restart.
                    if (privatenumber) {
                        tvprivatenumber.setText(getString(R.string.off));
                        privatenumber = false;
                        ivprivate.setImageResource(R.drawable.privatenumberoff);
                        etName.setEnabled(true);
                        etNumber.setEnabled(true);
                    } else {
                        tvprivatenumber.setText(getString(R.string.on));
                        privatenumber = true;
                        ivprivate.setImageResource(R.drawable.privatenumberon);
                        etName.setEnabled(false);
                        etNumber.setEnabled(false);
                    }
                    aisPref.put(Constants.PRIVATE, privatenumber);
                    break;
                case R.id.llvibratetoogle:
                    if (vibrate) {
                        tvvibrate.setText(getString(R.string.off));
                        ivvibrate.setImageResource(R.drawable.vibrateoff);
                        vibrate = false;
                    } else {
                        vibrate = true;
                        ivvibrate.setImageResource(R.drawable.vibrateon);
                        tvvibrate.setText(getString(R.string.on));
                    }
                    aisPref.put(Constants.VIBRATE, vibrate);
                    break;
                case R.id.llringtone:
                    ringtonePicker();
                    break;
                case R.id.llrepeat:
                    showdialog(getString(R.string.repeattime), getResources().getStringArray(R.array.repeatinterval), getResources().getIntArray(R.array.repeatintervalvalue),
                            Constants.REPEATTIME);
                    break;
                case R.id.lltalktime:
                    showdialog(getString(R.string.talktime), getResources().getStringArray(R.array.talktime), getResources().getIntArray(R.array.talktimevalue), Constants.TALKTIME);
                    break;
                case R.id.llincomingcall:
                    // setChecked(true) also fires the radio's own listener, which repeats this
                    // work. The isChecked guard skips rows whose radio is already selected.
                    if (!radioincomingcall.isChecked()) {
                        calltype = 1;
                        radioincomingcall.setChecked(true);
                        radiomisscall.setChecked(false);
                        radiooutgoingcall.setChecked(false);
                        llmessagenotification.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.lloutgoingcall:
                    if (!radiooutgoingcall.isChecked()) {
                        calltype = 2;
                        radiooutgoingcall.setChecked(true);
                        radiomisscall.setChecked(false);
                        radioincomingcall.setChecked(false);
                        llmessagenotification.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.llmisscall:
                    // Unlike the other two rows, the message row is shown by radiomisscall's
                    // change listener, which setChecked(true) triggers.
                    if (!radiomisscall.isChecked()) {
                        calltype = 3;
                        radiooutgoingcall.setChecked(false);
                        radiomisscall.setChecked(true);
                        radioincomingcall.setChecked(false);
                    }
                    break;
                case R.id.llsave:
                    // Saving needs the permission behind request code 13. Only when it is granted
                    // does the delay list open, and its choice starts the save task.
                    PermissionUtils.requestPermission(AddCallActivity.this, 13,
                            new PermissionUtils.OnRequestedPermissionListener() {

                                @Override
                                public void onPermissionResult(int responsePermission, boolean isPermissionGranted) {
                                    if (responsePermission == 13) {
                                        if (isPermissionGranted) {
                                            showdialog(getString(R.string.settime), getResources().getStringArray(R.array.settime), getResources().getIntArray(R.array.settimevalue),
                                                    Constants.SETTIME);
                                        }
                                    }

                                }
                            });

                    break;
                default:
                    break;
            }
            // A new Handler here is tied to the main thread's looper, so the reset runs on the UI
            // thread after 700 ms.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    clicked = false;
                }
            }, 700);
        }
    }

    /**
     * Lists saved recordings from the database. Tapping an entry selects and plays it, Done keeps
     * the selection, Close (cancel) clears it, a long press deletes it, and the voice button
     * starts a new recording. Dismiss keeps audiopath while cancel clears it, because only cancel
     * runs the cancel listener below.
     */
    public void recorddialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TypefaceTextView title = (TypefaceTextView) dialog.findViewById(R.id.tvdialogtitle);
        title.setText(R.string.voicerecorder);
        ImageButton btnvoice = (ImageButton) dialog.findViewById(R.id.btnvoice);
        final ImageButton btndone = (ImageButton) dialog.findViewById(R.id.btndone);
        ImageView btnclose = (ImageView) dialog.findViewById(R.id.ivcloselist);
        btnclose.setVisibility(View.VISIBLE);
        btnvoice.setVisibility(View.VISIBLE);
        btndone.setVisibility(View.GONE);
        Button btncustom = (Button) dialog.findViewById(R.id.btncustom);
        btncustom.setVisibility(View.GONE);

        list = database.getaudiorecord();
        ListView listview = (ListView) dialog.findViewById(R.id.listView);
        adapter = new AudioAdapter(context, list);
        // Done starts hidden and becomes visible once a clip is tapped. Its enabled state only
        // tracks whether any clips exist.
        if (list.size() > 0) {
            btndone.setAlpha(1f);
            btndone.setEnabled(true);
        } else {
            btndone.setAlpha(0.5f);
            btndone.setEnabled(false);
        }
        listview.setAdapter(adapter);

        listview.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AddCallActivity.this);
                builder.setMessage(R.string.wanttodelete).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Deleting the selected clip clears the selection.
                        if (audiopath.equals(list.get(position).getAudiopath())) {
                            audiopath = "";
                        }
                        // The recording file, its database row and the list entry are all removed,
                        // so the list, the disk and the database stay in step.
                        File file = new File(list.get(position).getAudiopath());
                        if (file.exists()) {
                            file.delete();
                        }
                        database.deleteAudiorecod(list.get(position).getAudioId());
                        // Uses the position captured when the long press happened; the adapter is
                        // then told the list changed.
                        list.remove(position);
                        if (list.isEmpty()) {
                            btndone.setAlpha(0.5f);
                            btndone.setEnabled(false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                android.app.AlertDialog alert = builder.create();
                alert.show();
                return true;
            }
        });
        int[] colors = {0, ContextCompat.getColor(context, R.color.semigrey), 0};
        listview.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, colors));
        listview.setDividerHeight(1);
        // The list height is four fifths of size[1], for example 1920 gives 1920 - 384 = 1536
        // pixels.
        listview.getLayoutParams().height = size[1] - size[1] / 5;

        btnvoice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recording needs the permission behind request code 9. On grant, any playback is
                // stopped before the naming dialog opens.
                PermissionUtils.requestPermission(AddCallActivity.this, 9, new PermissionUtils.OnRequestedPermissionListener() {

                    @Override
                    public void onPermissionResult(int responsePermission, boolean isPermissionGranted) {
                        if (responsePermission == 9) {
                            if (isPermissionGranted) {
                                stopplaying();
                                dialogaudioname();
                            }
                        }

                    }
                });
                // dismiss, not cancel, so the cancel listener does not clear audiopath or reset
                // the voice icon while recording starts.
                dialog.dismiss();

            }
        });
        btnclose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        btndone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Playback stops before the dialog closes. The record_done icon appears only if a
                // clip is still selected, since deleting the selected clip empties audiopath.
                stopplaying();
                if (!audiopath.equals("")) {
                    ivvoice.setImageResource(R.drawable.record_done);
                }
                dialog.dismiss();
            }
        });

        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                btndone.setVisibility(View.VISIBLE);
                // Selecting sets audiopath first, because playrecording reads that field. Any
                // previous player is released before a new one is created.
                audiopath = list.get(position).getAudiopath();
                stopplaying();
                playrecording();

            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = size[0];
        lp.height = LayoutParams.WRAP_CONTENT;
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancel drops the selection: playback stops, the voice icon goes back to its
                // default and audiopath is emptied, so a save attaches no clip.
                stopplaying();
                ivvoice.setImageResource(R.drawable.voice);
                audiopath = "";
            }

        });
        dialog.show();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Attributes are applied after show(), because the dialog's window is used only once it is
        // shown.
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Stops playback if it is running, and releases the player, a finished one too.
     */
    public void stopplaying() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Number entry for the Custom choice of the repeat and talk-time lists. The state decides
     * whether the digits are minutes or seconds. An empty entry just closes the dialog and changes
     * nothing.
     */
    public void dialogCustomtimeadd(final int state) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TypefaceTextView title = (TypefaceTextView) dialog.findViewById(R.id.tvdialogtitle);
        title.setText(R.string.customtime);
        ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progressBar1);
        progress.setVisibility(View.GONE);
        final EditText etcustomvalue = (EditText) dialog.findViewById(R.id.etcustomvalue);
        etcustomvalue.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Nine digits at most keep Integer.parseInt within int range (999999999 is below
        // 2147483647), and TYPE_CLASS_NUMBER allows digits only.
        int maxLength = 9;
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        etcustomvalue.setFilters(fArray);
        if (Constants.REPEATTIME == state) {
            etcustomvalue.setHint(R.string.min);
        } else if (Constants.TALKTIME == state) {
            etcustomvalue.setHint(R.string.sec);
        }
        etcustomvalue.setVisibility(View.VISIBLE);
        Button btnok = (Button) dialog.findViewById(R.id.btnok);
        Button btncancel = (Button) dialog.findViewById(R.id.btncancel);

        btnok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(etcustomvalue.getText().toString())) {
                    if (Constants.REPEATTIME == state) {
                        // The long cast comes before the multiply, so even 999999999 minutes
                        // (about 6e13 ms) fits. The minutes are stored right away, but tvrepeat is
                        // only updated once the count dialog is answered or cancelled.
                        repeattimerduration = (long) Integer.parseInt(etcustomvalue.getText().toString()) * 60 * 1000;
                        aisPref.put(Constants.REPEAT, Integer.parseInt(etcustomvalue.getText().toString()));
                        showDialogRepeatCount(getString(R.string.repeatcount), getResources().getStringArray(R.array.repeatcount), getResources().getIntArray(R.array.repeatcountvalue));

                    } else if (Constants.TALKTIME == state) {

                        String str = etcustomvalue.getText().toString();
                        // Seconds entered become milliseconds for the field; the preference keeps
                        // the seconds, as onCreate expects.
                        talktimeduration = (long) Integer.parseInt(str) * 1000;
                        tvtalktime.setText(str + " " + getString(R.string.sec));
                        aisPref.put(Constants.TALKINGTIME, Integer.parseInt(str));
                    }

                }
                dialog.dismiss();
            }

        });
        btncancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        etcustomvalue.post(new Runnable() {
            @Override
            public void run() {
                // A synthetic down and up at the field's corner, posted so it runs after layout,
                // acts as a user tap and gives the field focus.
                etcustomvalue.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0f, 0f, 0));
                etcustomvalue.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0f, 0f, 0));
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Width is three quarters of size[0]; for example 1080 gives 1080 - 270 = 810.
        lp.width = size[0] - size[0] / 4;
        lp.height = LayoutParams.WRAP_CONTENT;
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }

        });
        dialog.show();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Asks for a name for the next recording. Its Start button goes straight into recording.
     */
    public void dialogaudioname() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TypefaceTextView tvdialogtitle = (TypefaceTextView) dialog.findViewById(R.id.tvdialogtitle);
        tvdialogtitle.setText(R.string.filename);
        ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progressBar1);
        progress.setVisibility(View.GONE);
        final EditText etcustomvalue = (EditText) dialog.findViewById(R.id.etcustomvalue);
        etcustomvalue.setVisibility(View.VISIBLE);
        etcustomvalue.setHint(R.string.filename);
        Button btnok = (Button) dialog.findViewById(R.id.btnok);
        Button btncancel = (Button) dialog.findViewById(R.id.btncancel);
        btnok.setText(R.string.start);
        btnok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etcustomvalue.getText().toString().trim())) {
                    // A blank name falls back to a timestamped one such as audio_ followed by the
                    // current milliseconds, so names stay distinct.
                    audiofilename = "audio_" + System.currentTimeMillis();
                } else {
                    audiofilename = etcustomvalue.getText().toString().trim();
                }
                dialogStartRecoding();
                // The naming dialog is cancelled after the recording dialog has been opened; its
                // cancel listener does nothing.
                dialog.cancel();
            }

        });
        etcustomvalue.post(new Runnable() {
            @Override
            public void run() {
                etcustomvalue.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0f, 0f, 0));
                etcustomvalue.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0f, 0f, 0));
            }
        });
        btncancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = size[0] - size[0] / 4;
        lp.height = LayoutParams.WRAP_CONTENT;
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Recording starts before the dialog appears. The dialog cannot be cancelled by back or
     * outside taps, so only End or Cancel stop it, and both go through cancel() so the cancel
     * listener stops the recorder.
     */
    public void dialogStartRecoding() {
        startRecording();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button btnok = (Button) dialog.findViewById(R.id.btnok);
        Button btncancel = (Button) dialog.findViewById(R.id.btncancel);

        btnok.setText(R.string.end);
        btnok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The database row is added with the name plus .mp3 and the file path while the
                // recorder is still running. The cancel that follows stops it, and the list is
                // reopened with the new clip and audiopath still selected.
                database.insertAudio(audiofilename + ".mp3", audiopath);

                dialog.cancel();
                recorddialog();
            }

        });

        btncancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling also stops the recorder. The file stays in the audio folder but gets
                // no database row, and the form drops it as the list's Close does.
                dialog.cancel();
                // Runs after cancel() has already stopped the recorder through the listener below.
                ivvoice.setImageResource(R.drawable.voice);
                audiopath = "";
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = size[0] - size[0] / 4;
        lp.height = LayoutParams.WRAP_CONTENT;
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Shared by End and Cancel: the recorder is stopped and released, and any playback
                // is stopped too.
                stoprecording();
                stopplaying();
            }
        });
        dialog.show();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Plays whatever audiopath currently names, unless its file can't be read.
     */
    public void playrecording() {
        try {
            // Callers release the previous player with stopplaying first, so this field holds at
            // most one player at a time. On a read error the exception is only logged and
            // mediaPlayer stays unstarted but non-null.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audiopath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the microphone recorder writing to the audio folder. If prepare or start throws, the
     * exception is only logged and myAudioRecorder stays set, so stoprecording can still release
     * it.
     */
    public void startRecording() {
        // audiopath points at the new file from here on. End stores it in the database, and a
        // later save attaches it to the call. Cancel clears it again.
        audiopath = new File(file, audiofilename + ".mp3").getAbsolutePath();
        myAudioRecorder = new MediaRecorder();
        myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        myAudioRecorder.setOutputFile(audiopath);

        try {
            myAudioRecorder.prepare();
            myAudioRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MediaRecorder.stop() throws when it captured no valid data. The catch covers that case, and
     * the recorder is released either way.
     */
    public void stoprecording() {
        try {
            myAudioRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        myAudioRecorder.reset();
        myAudioRecorder.release();
        myAudioRecorder = null;
    }

    /**
     * Opens the system ringtone picker with Silent hidden and Default offered; the result comes
     * back under RINGTONE.
     */
    public void ringtonePicker() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Ringtone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        startActivityForResult(intent, RINGTONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored entirely, so none of the branches below run without
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RINGTONE) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // A null URI leaves the previous ringtone in place. The chosen URI is stored as a
                // string and its title replaces the label.
                if (uri != null) {
                    aisPref.put(Constants.RINGTONE, uri.toString());
                    ringtonepath = uri.toString();
                    Ringtone r = RingtoneManager.getRingtone(context, uri);
                    tvringtonename.setText(r.getTitle(AddCallActivity.this));
                }
            } else if (requestCode == DEFAULTCONTACTS) {
                // Picking a contact or a photo turns private number off, so the filled-in fields
                // can be edited again.
                switchprivate();
                bitmapcontact = ImageLoader.getInstance().loadImageSync(data.getStringExtra(Constants.CONTACTIMAGE), Constants.options);
                etName.setText(data.getStringExtra(Constants.CONTACTNAME));
                // The name and image come from the default-contact screen; the number is that
                // screen's index into defaultno, with index 0 when the extra is missing.
                etNumber.setText(defaultno.get(data.getIntExtra(Constants.POS, 0)));
            } else if (requestCode == GALLERY) {
                switchprivate();
                // The image is loaded synchronously from the URI the gallery returned.
                bitmapcontact = ImageLoader.getInstance().loadImageSync(data.getData().toString(), Constants.options);
            } else if (requestCode == CAMERA) {
                // The camera result is read from the URI AISCommon handed to the camera, not from
                // the returned intent.
                Uri uri = aisCommon.getContentUriForCamera();
                switchprivate();
                bitmapcontact = ImageLoader.getInstance().loadImageSync(uri.toString(), Constants.options);
            } else if (requestCode == CONTACTS) {
                Uri contactData = data.getData();
                Cursor c = getContentResolver().query(contactData, null, null, null, null);
                if (c.moveToFirst()) {
                    String idcnt = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String hasnumMobile = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    // Contacts whose phone-number flag is not "1" change nothing; the cursor is
                    // closed below either way.
                    if (hasnumMobile.equalsIgnoreCase("1")) {
                        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + idcnt, null, null);
                        phones.moveToFirst();
                        String cNumber = phones.getString(phones.getColumnIndex("data1"));
                        phones.close();
                        String nameContact = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                        String imagepath = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI));
                        try {
                            // A contact without a readable photo gets the bundled default image.
                            // Any read failure is only logged and bitmapcontact keeps its old
                            // value.
                            if (imagepath != null) {
                                InputStream is = getContentResolver().openInputStream(Uri.parse(imagepath));
                                if (is != null) {
                                    bitmapcontact = BitmapFactory.decodeStream(is);
                                    is.close();
                                } else {
                                    bitmapcontact = BitmapFactory.decodeResource(getResources(), R.drawable.defaultimage);
                                }
                            } else {
                                bitmapcontact = BitmapFactory.decodeResource(getResources(), R.drawable.defaultimage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        switchprivate();
                        etName.setText(nameContact);
                        etNumber.setText(cNumber);
                    }
                }
                c.close();
            } else if (requestCode == SELECTPHONE) {
                String name = data.getStringExtra(Constants.NAME);
                // Keeps the chosen screen id for the save task; the screen's name is only shown.
                screen = data.getIntExtra(Constants.SCREEN, 0);
                TypefaceTextView tvmodelname = (TypefaceTextView) findViewById(R.id.tvmodelname);
                tvmodelname.setText(name);
            } else if (requestCode == SCHEDULE) {
                etName.setText(data.getStringExtra(Constants.CONTACTNAME));
                etNumber.setText(data.getStringExtra(Constants.CONTACTPHONE));
                String imgpath = data.getStringExtra(Constants.CONTACTIMAGE);
                if (imgpath != null && !imgpath.equals("")) {
                    bitmapcontact = ImageLoader.getInstance().loadImageSync("file://" + imgpath);
                    ivroundimageview.setImageBitmap(bitmapcontact);
                } else {
                    bitmapcontact = null;
                    ivroundimageview.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.defaultimage));
                }

            }
            // Shows the loaded photo only for results that produce one. Ringtone and phone results
            // leave the image alone, and the schedule branch has already set its own.
            if (bitmapcontact != null && requestCode != RINGTONE && requestCode != SELECTPHONE && requestCode != SCHEDULE) {
                ivroundimageview.setImageBitmap(bitmapcontact);
            }

        }
    }

    /**
     * Forces private number off and persists it, the same state the toggle row produces when
     * switching off.
     */
    public void switchprivate() {
        aisPref.put(Constants.PRIVATE, false);
        tvprivatenumber.setText(R.string.off);
        privatenumber = false;
        ivprivate.setImageResource(R.drawable.privatenumberoff);
        etName.setEnabled(true);
        etNumber.setEnabled(true);
    }

    /**
     * Offers four photo and contact sources: device contacts, built-in default contacts, gallery
     * and camera. Each option closes this dialog right away; results come back through
     * onActivityResult.
     */
    public void photoDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogcontact);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TypefaceTextView contact = (TypefaceTextView) dialog.findViewById(R.id.tvdialogcontact);
        TypefaceTextView defaultcontact = (TypefaceTextView) dialog.findViewById(R.id.tvdialogdefault);
        TypefaceTextView gallery = (TypefaceTextView) dialog.findViewById(R.id.tvdialoggallery);
        TypefaceTextView camera = (TypefaceTextView) dialog.findViewById(R.id.tvdialogcamera);
        contact.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Device contacts need the permission behind request code 4. If either field
                // already has text, the user confirms before it is replaced.
                PermissionUtils.requestPermission(AddCallActivity.this, 4, new PermissionUtils.OnRequestedPermissionListener() {

                    @Override
                    public void onPermissionResult(int responsePermission, boolean isPermissionGranted) {
                        if (responsePermission == 4) {
                            if (isPermissionGranted) {
                                if (TextUtils.isEmpty(etName.getText().toString()) && TextUtils.isEmpty(etNumber.getText().toString())) {
                                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                    startActivityForResult(intent, CONTACTS);
                                } else {
                                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AddCallActivity.this);
                                    builder.setMessage(R.string.replacewithcontact).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                            startActivityForResult(intent, CONTACTS);
                                        }
                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                                    android.app.AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                        }
                    }
                });
                dialog.cancel();
            }
        });

        defaultcontact.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The built-in list needs no permission but asks the same replace question when
                // the fields are not empty.
                if (TextUtils.isEmpty(etName.getText().toString()) && TextUtils.isEmpty(etNumber.getText().toString())) {
                    Intent intent = new Intent(AddCallActivity.this, ContactActivity.class);
                    startActivityForResult(intent, DEFAULTCONTACTS);
                } else {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AddCallActivity.this);
                    builder.setMessage(R.string.replacewithdefaultcontact).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(AddCallActivity.this, ContactActivity.class);
                            startActivityForResult(intent, DEFAULTCONTACTS);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    android.app.AlertDialog alert = builder.create();
                    alert.show();
                }
                dialog.cancel();
            }
        });
        gallery.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The gallery needs the permission behind request code 24; AISCommon then starts
                // the picker under GALLERY.
                PermissionUtils.requestPermission(AddCallActivity.this, 24, new PermissionUtils.OnRequestedPermissionListener() {

                    @Override
                    public void onPermissionResult(int responsePermission, boolean isPermissionGranted) {
                        if (responsePermission == 24) {
                            if (isPermissionGranted) {
                                aisCommon.getImageFromGallery(GALLERY);
                            }
                        }

                    }
                });

                dialog.cancel();
            }
        });
        camera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera starts without a permission request here; AISCommon handles the
                // capture under CAMERA.
                aisCommon.getImageFromCamera(CAMERA);
                dialog.cancel();
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Width is five sixths of size[0]; for example 1080 gives 1080 - 180 = 900.
        lp.width = size[0] - size[0] / 6;
        lp.height = LayoutParams.WRAP_CONTENT;
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * A shared list dialog for talk time, repeat interval and save delay. valuearray runs parallel
     * to displayarray, so a row's position picks its value in milliseconds. Custom opens the date
     * and time pickers for a save and the number dialog otherwise.
     */
    public void showdialog(String title, String[] displayarray, final int[] valuearray, final int state) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        ListView listview = (ListView) dialog.findViewById(R.id.listView);
        TypefaceTextView dialogtitle = (TypefaceTextView) dialog.findViewById(R.id.tvdialogtitle);
        dialogtitle.setText(title);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item, displayarray);
        listview.setAdapter(adapter);
        int[] colors = {0, ContextCompat.getColor(context, R.color.semigrey), 0};
        listview.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, colors));

        listview.setDividerHeight(1);
        Button btncustom = (Button) dialog.findViewById(R.id.btncustom);
        btncustom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set here for every state, but only the save path reads it, together with
                // date_db.
                flagCustom = true;
                if (Constants.SETTIME == state) {
                    dialogRemainder();
                } else {
                    dialogCustomtimeadd(state);
                }
                dialog.dismiss();
            }
        });
        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (Constants.TALKTIME == state) {
                    // Talk values are milliseconds: 30000 shows "30 sec" and stores 30 in
                    // preferences.
                    talktimeduration = valuearray[position];
                    tvtalktime.setText(valuearray[position] / 1000 + " " + getString(R.string.sec));
                    aisPref.put(Constants.TALKINGTIME, valuearray[position] / 1000);
                    dialog.dismiss();
                } else if (Constants.REPEATTIME == state) {
                    // Interval values are milliseconds and are stored as minutes, 300000 becoming
                    // 5. The label is updated only after the count dialog that follows.
                    repeattimerduration = valuearray[position];
                    aisPref.put(Constants.REPEAT, valuearray[position] / 60000);
                    dialog.dismiss();
                    showDialogRepeatCount(getString(R.string.repeatcount), getResources().getStringArray(R.array.repeatcount), getResources().getIntArray(R.array.repeatcountvalue));

                } else if (Constants.SETTIME == state) {
                    // The picked value becomes the delay before the first call, measured from when
                    // the alarms are set; the save task starts at once.
                    timer = valuearray[position];
                    dialog.dismiss();
                    new savecontact().execute();
                }

            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = size[0];
        lp.height = LayoutParams.WRAP_CONTENT;
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Second step of the repeat setting: the chosen count completes the label from the interval
     * already picked.
     */
    public void showDialogRepeatCount(String title, String[] displayarray, final int[] valuearray) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        ListView listview = (ListView) dialog.findViewById(R.id.listView);
        TypefaceTextView dialogtitle = (TypefaceTextView) dialog.findViewById(R.id.tvdialogtitle);
        Button btncustom = (Button) dialog.findViewById(R.id.btncustom);
        btncustom.setVisibility(View.GONE);
        dialogtitle.setText(title);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item, displayarray);
        listview.setAdapter(adapter);
        int[] colors = {0, ContextCompat.getColor(context, R.color.semigrey), 0};
        listview.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, colors));

        listview.setDividerHeight(1);

        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Count and interval are written together, so onCreate finds both keys.
                repeatcount = valuearray[position];
                aisPref.put(Constants.REPEATCOUNT, valuearray[position]);
                // 300000 ms is stored as 5 minutes.
                aisPref.put(Constants.REPEAT, (int) (repeattimerduration / 60000));

                // For a count of 3 and 300000 ms the label reads "3 times, 5 min".
                tvrepeat.setText(valuearray[position] + " " + getString(R.string.times) + ", " + repeattimerduration / 60000 + " " + getString(R.string.min));
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = size[0];
        lp.height = LayoutParams.WRAP_CONTENT;
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling still redraws the label with the old count and the new interval,
                // whose minutes are already stored.
                tvrepeat.setText(repeatcount + " " + getString(R.string.times) + ", " + repeattimerduration / 60000 + " " + getString(R.string.min));
            }
        });
        dialog.show();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Saves the form and sets the alarms off the UI thread, behind a progress dialog, then opens
     * the schedule screen.
     */
    private class savecontact extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(AddCallActivity.this, getString(R.string.saving), getString(R.string.pleasewait));
            // counter is reloaded from repeatcount on every save, so earlier runs do not shorten
            // the next one.
            counter = repeatcount;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String imgsavedpath;
            if (bitmapcontact == null) {
                imgsavedpath = "";
            } else {
                // The photo is copied into private storage and the path goes into the row; no
                // photo stores an empty path.
                imgsavedpath = saveToInternalSorage(bitmapcontact);
            }
            String name = etName.getText().toString();
            String contact = etNumber.getText().toString();
            // Blank fields are filled with the private-number and default-number strings.
            if (TextUtils.isEmpty(name)) {
                name = getString(R.string.privatenumber);
            }
            if (TextUtils.isEmpty(contact)) {
                contact = getString(R.string.defaultnumber);
            }
            SimpleDateFormat dateFormat;
            // The date is written in the device's date format setting, falling back to dd/MM/yyyy
            // when none is set.
            String format = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
            if (TextUtils.isEmpty(format)) {
                dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            }
            else {
                dateFormat = new SimpleDateFormat(format);
            }
            // A preset delay stamps the row with the current time and date, while a custom pick
            // stamps it with date_db. Either way, private mode replaces the name.
            if (!flagCustom || date_db == null) {
                if (privatenumber) {
                    database.insertContact("UserDetail", getString(R.string.privatenumber), contact, imgsavedpath, timer, new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()),
                            dateFormat.format(Calendar.getInstance().getTime()), screen, talktimeduration, audiopath, ringtonepath, calltype);
                } else {
                    database.insertContact("UserDetail", name, contact, imgsavedpath, timer, new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()),
                            dateFormat.format(Calendar.getInstance().getTime()), screen, talktimeduration, audiopath, ringtonepath, calltype);
                }
            }
            else {
                if (privatenumber) {
                    database.insertContact("UserDetail", getString(R.string.privatenumber), contact, imgsavedpath, timer, new SimpleDateFormat("HH:mm").format(date_db.getTime()),
                            dateFormat.format(date_db.getTime()), screen, talktimeduration, audiopath, ringtonepath, calltype);
                }
                else {
                    database.insertContact("UserDetail", name, contact, imgsavedpath, timer, new SimpleDateFormat("HH:mm").format(date_db.getTime()),
                            dateFormat.format(date_db.getTime()), screen, talktimeduration, audiopath, ringtonepath, calltype);
                }
            }
            Intent intent = new Intent(context, CallReceiver.class);
            ArrayList<User> detail = database.getContactDetails();
            // The id of the last entry in getContactDetails() is used as the new contact's id for
            // the alarms.
            int userid = (int) detail.get(detail.size() - 1).getuserId();
            if (checkboxmessage.isChecked()) {
                notify = 1;
            }
            else {
                notify = 0;
            }
            intent.putExtra(Constants.USER_ID, userid);
            intent.putExtra(Constants.SCREEN, screen);
            intent.putExtra(Constants.NOTIFY, notify);
            intent.putExtra(Constants.CALLTYPE, calltype);
            // One base time for all alarms, so each repetition's offset is measured from the same
            // moment.
            final long realtime = SystemClock.elapsedRealtime();
            // one alarm per repetition, each shifted by the repeat interval plus the talk time
            do {
                // The do-while sets at least one alarm. A count of 0 drops counter to -1 after one
                // pass, and a count of n sets n alarms. With timer 10000, interval 300000 and talk
                // 15000, a count of 2 rings at 10 s and at 325 s.
                counter--;
                // Records every alarm against the user, one row per repetition. The row's id is the
                // alarm's request code, so codes stay distinct across every pending call alarm. Two
                // alarms with the same code and the same CallReceiver intent would share one
                // PendingIntent, and the later set() would replace the earlier alarm.
                int code = database.inserNotificationId(userid, notify);
                // Notifications go only with missed calls; the checkbox row is shown only when the
                // missed-call type is selected.
                if (notify == 1 && calltype == 3) {
                    if (privatenumber) {
                        scheduleNotification(getNotification(getString(R.string.privatenumber), code), timer, code);
                    } else {
                        scheduleNotification(getNotification(name + " " + contact, code), timer, code);
                    }
                }
                // FLAG_UPDATE_CURRENT keeps the extras up to date if a PendingIntent with this
                // code already exists.
                PendingIntent pi = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, realtime + timer, pi);
                if (counter > 0) {
                    // timer itself advances, so the next pass and the notification for that pass
                    // use the later delay.
                    timer = timer + repeattimerduration + talktimeduration;

                }
            } while (counter > 0);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The schedule screen opens for a result, so picking an entry there can refill this
            // form.
            startActivityForResult(new Intent(AddCallActivity.this, SheduleActivity.class), SCHEDULE);
        }
    }

    /**
     * Writes the bitmap as a full-quality JPEG under the private "imageDir" directory and returns
     * its absolute path, or "" (no photo) when it can't be written. Names differ by the
     * millisecond timestamp.
     */
    private String saveToInternalSorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // The millisecond timestamp keeps file names apart between saves.
        File mypath = new File(directory, "fackcall-" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(mypath);
            boolean written = bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            if (!written) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return mypath.getAbsolutePath();
    }

    DatePickerDialog.OnDateSetListener setdate = new DatePickerDialog.OnDateSetListener() {
        // Only records the date. The time picker opens afterwards from the OK handler, and
        // setMinDate keeps past days out.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            pickedYear = year;
            pickedMonth = monthOfYear;
            pickedDay = dayOfMonth;
        }
    };

    private void dialogRemainder() {
        // Opens on the last picked date; the fields start at zero before any pick.
        mDatePicker = new DatePickerDialog(this, setdate, pickedYear, pickedMonth, pickedDay);
        mDatePicker.setTitle(getString(R.string.selectdate));
        mDatePicker.getDatePicker().setMinDate(mcurrentDate.getTimeInMillis());
        mDatePicker.setCanceledOnTouchOutside(false);
        mDatePicker.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Forwarding the click makes DatePickerDialog call setdate with the picked date
                // before the time picker opens. The time check then sees pickedYear, pickedMonth
                // and pickedDay already set.
                mDatePicker.onClick(dialog, which);
                // The time picker opens only after OK, so Cancel ends the custom save without
                // saving.
                showtimepickerdialog();
            }
        });

        mDatePicker.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Nulling first makes the cancel listener skip its own dismiss, since the dialog
                // is already being cancelled.
                mDatePicker = null;
                dialog.cancel();
            }
        });
        mDatePicker.show();
        mDatePicker.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mDatePicker != null) {
                    mDatePicker.dismiss();
                    mDatePicker = null;
                }
            }
        });
    }

    OnTimeSetListener setTime = new OnTimeSetListener() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            if (bool_timerset) {
                bool_timerset = false;
                pickedHour = hourOfDay;
                pickedMinute = minuteOfHour;
                // reject a time earlier than now on today's date
                if ((pickedDay == date && pickedMonth == month && pickedYear == year) && (pickedHour < hour || pickedHour == hour && pickedMinute < minute)) {
                    // hour and minute were refreshed when the time picker opened, and date, month
                    // and year hold the day this activity was created; the toast says the pick is
                    // in the past and nothing is saved.
                    Toast.makeText(getBaseContext(), "Past date & time inserted.", Toast.LENGTH_SHORT).show();
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    // clear() zeroes the seconds and milliseconds, so the delay is measured to the
                    // whole minute. Picking 10:20 at 10:15:30 gives about 270000 ms.
                    cal.clear();
                    cal.set(pickedYear, pickedMonth, pickedDay, pickedHour, pickedMinute);
                    date_db = Calendar.getInstance();
                    // date_db keeps the current seconds, but only HH:mm and the date are formatted
                    // from it, so that does not matter.
                    date_db.set(pickedYear, pickedMonth, pickedDay, pickedHour, pickedMinute);
                    // timer becomes the delay from now until the picked moment, and it is the
                    // first alarm's offset in the save task.
                    timer = cal.getTimeInMillis() - System.currentTimeMillis();
                    mDatePicker = null;
                    new savecontact().execute();
                }
            }
        }
    };

    /**
     * Captured when the activity instance is created. hour and minute are reassigned each time the
     * time picker opens, and the date fields keep their creation values.
     */
    private Calendar mcurrentTime = Calendar.getInstance();
    private int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
    private int minute = mcurrentTime.get(Calendar.MINUTE);
    private Calendar mcurrentDate = Calendar.getInstance();
    private int year = mcurrentDate.get(Calendar.YEAR), month = mcurrentDate.get(Calendar.MONTH), date = mcurrentDate.get(Calendar.DATE);

    public void showtimepickerdialog() {
        // The assignments inside the call refresh hour and minute to the current time, so the
        // picker opens at now and the past-time check compares against it. The final true selects
        // the 24-hour view.
        mTimePicker = new TimePickerDialog(this, setTime, hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY), minute = Calendar.getInstance().get(Calendar.MINUTE), true);
        mTimePicker.setTitle(getString(R.string.selecttime));
        mTimePicker.setCanceledOnTouchOutside(false);

        mTimePicker.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bool_timerset = true;
                // Forwarding to the dialog's own click makes it call setTime with the picked hour
                // and minute.
                mTimePicker.onClick(dialog, which);
            }
        });
        mTimePicker.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clears the date dialog reference as well, since the custom flow ends here.
                mDatePicker = null;
                dialog.cancel();
            }
        });
        mTimePicker.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mTimePicker != null) {
                    mTimePicker.dismiss();
                    mTimePicker = null;
                }
            }
        });

        mTimePicker.show();
        // From Android 8 on, show() gives the OK button a click handler of its own that skips the
        // listener set above, so OK is handed back to that listener's work here.
        mTimePicker.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bool_timerset = true;
                // Handing BUTTON_POSITIVE to the dialog's onClick delivers the time to setTime;
                // the explicit dismiss closes it, because a replaced button listener no longer
                // closes the dialog by itself.
                mTimePicker.onClick(mTimePicker, AlertDialog.BUTTON_POSITIVE);
                mTimePicker.dismiss();
            }
        });
    }

    /**
     * Sets a one-shot alarm that hands the built notification to NotifyReceiver after delay
     * milliseconds of elapsed real time, which does not move with wall-clock changes. Since API
     * 19, set() may let the system batch the delivery.
     */
    public void scheduleNotification(Notification notification, long delay, int notificationId) {
        Intent notificationIntent = new Intent(this, NotifyReceiver.class);
        notificationIntent.putExtra(NotifyReceiver.NOTIFICATION_ID, notificationId);
        notificationIntent.putExtra(NotifyReceiver.NOTIFICATION, notification);
        // Sharing the request code with the call alarm is fine, because a different receiver class
        // makes a different PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    /**
     * Builds a missed-call notification whose tap opens a view of the call log. The notification
     * id doubles as the request code, so each alarm's content intent stays separate.
     */
    private Notification getNotification(String content, int notificationId) {
        Intent myintent = new Intent();
        myintent.setAction(Intent.ACTION_VIEW);
        myintent.setType(CallLog.Calls.CONTENT_TYPE);
        PendingIntent pIntent = PendingIntent.getActivity(this, notificationId, myintent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getString(R.string.misscall));
        builder.setContentText(content);
        builder.setContentIntent(pIntent);
        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);
        // The small icon depends on the API level, with one drawable from Lollipop on and another
        // before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.bt_0);
        } else {
            builder.setSmallIcon(R.drawable.redcolor);
        }
        return builder.build();
    }
}
