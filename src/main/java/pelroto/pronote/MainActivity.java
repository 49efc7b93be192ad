/*
 * Main editor screen: the user signs in with Google Sign-In, and the toolbar icons are then wired
 * to write, upload and browse notes. onStart checks for an account that is already signed in, and
 * onActivityResult handles a fresh sign-in. Both paths go through afterSignin, which hides the
 * sign-in sheet and calls startOver. startOver saves the email, registers the user through
 * addUser.php and attaches every click handler. A note picked in CloudNotes comes back through the
 * settings store and is loaded in onResume.
 */
package pelroto.pronote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import bullyfox.sangeeth.testube.component.DataRack;
import bullyfox.sangeeth.testube.managers.AppSettings;
import bullyfox.sangeeth.testube.network.WebServer;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import ingore.sangee.ingorelib.Ingore;
import ingore.sangee.ingorelib.ReportMode;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {


    Ingore ingore;
    /**
     * These views are looked up only in startOver, so they stay null until a sign-in has
     * succeeded.
     */
    ImageView newfile,lockfile,clearfile,notes,settings,cloud;
    TextView date;
    EditText heading,body;
    GoogleSignInClient mGoogleSignInClient;
    AppSettings config;
    String BASE_URL;
    /**
     * onActivityResult compares against this code to pick out the sign-in result.
     */
    final int RC_SIGN_IN = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BASE_URL = getString(R.string.baseURL);
        config = new AppSettings(getApplicationContext());
        ingore =new Ingore(ReportMode.RELEASE_MODE,getApplicationContext(), MainActivity.this,"915550100000");
        ingore.initIngore();
        ingore.invokeUpdatePrompt();
        ingore.invokeRateOnPlaystoreOnPrimeIntervals("If you found this application helpfull, Please share your experiance on Google Play and rate us of your choice");
        // signIn uses mGoogleSignInClient, so this must run before the button's listener can be
        // clicked.
        initGoogleSignin();
        SignInButton signInButton = findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
    }


    /**
     * Runs each time afterSignin gets an account, including every onStart that finds a cached
     * account, so the addUser.php post and all listener setup repeat on each start.
     */
    public void startOver(final GoogleSignInAccount account){
        try {
            newfile = findViewById(R.id.new_file);
            lockfile = findViewById(R.id.secure);
            clearfile = findViewById(R.id.clear);
            // CloudNotes reads this EMAIL setting and sends it to getNotes.php.
            config.saveSettings("EMAIL",account.getEmail());
            notes = findViewById(R.id.notes);
            cloud = findViewById(R.id.hashtags);
            settings = findViewById(R.id.sort);
            date = findViewById(R.id.date);
            heading = findViewById(R.id.heading);
            body = findViewById(R.id.body);
            // Display pattern: day without padding, short weekday, full month name and two-digit
            // year; openCloudNote and the new-file button use the same pattern.
            SimpleDateFormat sdf =new SimpleDateFormat("d E, MMMM yy");
            String currentdate = sdf.format(new Date());
            date.setText(currentdate);
            WebServer server = new WebServer(getApplicationContext());
            // The content of the addUser.php reply is not checked: any reply sets the sync icon,
            // and only a failed connection sets the failed-upload icon.
            server.setOnServerStatusListner(new WebServer.OnServerStatusListner() {
                @Override
                public void onServerResponded(String response) {
                    cloud.setImageResource(R.drawable.sync);
                }

                @Override
                public void onServerRevoked() {
                    cloud.setImageResource(R.drawable.cloud_failedupload);
                }
            });
            // After two seconds the icon becomes the ready-to-upload image whether or not
            // addUser.php has answered, so a later reply can replace it again.
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cloud.setImageResource(R.drawable.cloud_beginupload);
                }
            },2000);
            List<DataRack> racks =new ArrayList<>();
            racks.add(new DataRack("Name", account.getDisplayName()));
            racks.add(new DataRack("Email", account.getEmail()));
            // getPhotoUrl is null for accounts without a photo, so an empty string is sent in its
            // place.
            racks.add(new DataRack("Photo", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : ""));
            server.connectWithPOST(MainActivity.this,BASE_URL+"addUser.php",racks);
            cloud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Upload timestamps use the sortable yyyy-MM-dd HH:mm:ss form, which is the
                    // pattern openCloudNote parses back.
                    SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentdate = sdf.format(new Date());
                    // The fields are read when the click happens, so the latest text is sent.
                    uploadNote(account.getEmail(),currentdate,heading.getText().toString(),body.getText().toString());
                }
            });
            notes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this,CloudNotes.class);
                    startActivity(intent);
                }
            });
            newfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new note gets a fresh date line and empty fields; nothing is uploaded or
                    // deleted on the server.
                    SimpleDateFormat sdf =new SimpleDateFormat("d E, MMMM yy");
                    String currentdate = sdf.format(new Date());
                    date.setText(currentdate);
                    heading.setText("");
                    body.setText("");
                }
            });
            lockfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(MainActivity.this,"Feature on development. Will be available on next update",Toast.LENGTH_SHORT).show();
                }
            });
            clearfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the body is cleared; the heading and the date stay as they are.
                    body.setText("");
                }
            });
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu is anchored to the settings icon, so it opens next to it.
                    PopupMenu popupMenu = new PopupMenu(getApplicationContext(),settings);
                    popupMenu.inflate(R.menu.main_menu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Item ids not listed here do nothing; returning true marks every
                            // click as handled.
                            switch (menuItem.getItemId()) {
                                case R.id.rate:
                                    ingore.invokeRateOnPlaystore("Thanks for your rating attempt. Feel free to rate the app based on how you experienced");
                                    break;
                                case R.id.suggest:
                                    ingore.invokeFuturePrompt();
                                    break;
                                case R.id.whatsapp:
                                    ingore.invokeWhatsAppPrompt();
                                    break;
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
        }catch (Exception e){
            ingore.invokeBugPrompt(e);
        }
    }



    /**
     * The heading is checked first, then the body, and both must be non-empty; text made only of
     * spaces still counts. For example, heading "Shopping" with an empty body shows the
     * write-some-note toast and sends no request.
     */
    private void uploadNote(final String email,String date, String heading, String body) {
        try {
            if(!heading.equals("")){
                if(!body.equals("")){
                    // The icon shows the uploading state before the request starts, and the
                    // listener below replaces it.
                    cloud.setImageResource(R.drawable.cloud_onupload);
                    WebServer server = new WebServer(getApplicationContext());
                    server.setOnServerStatusListner(new WebServer.OnServerStatusListner() {
                        @Override
                        public void onServerResponded(String response) {
                            // Only the exact text "success" counts; any other reply, such as
                            // "Success" or "success " with a trailing space, shows the failed
                            // icon.
                            if(response.equals("success")){
                                cloud.setImageResource(R.drawable.cloud_succesupload);
                            }else{
                                cloud.setImageResource(R.drawable.cloud_failedupload);
                            }
                            // Three seconds after any reply the icon goes back to the ready state;
                            // the failed-connection path below sets no such reset.
                            Handler handler=new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cloud.setImageResource(R.drawable.cloud_beginupload);
                                }
                            },3000);
                        }

                        @Override
                        public void onServerRevoked() {
                            cloud.setImageResource(R.drawable.cloud_failedupload);
                        }
                    });
                    List<DataRack> racks =new ArrayList<>();
                    racks.add(new DataRack("Email", email));
                    racks.add(new DataRack("Date", date));
                    racks.add(new DataRack("Heading", heading));
                    racks.add(new DataRack("Body", body));
                    server.connectWithPOST(MainActivity.this,BASE_URL+"addNote.php",racks);
                }else{
                    Toast.makeText(this, "Write Some Note To Solve", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, "Provide A Title For Your Note", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            ingore.invokeBugPrompt(e);
        }
    }

    /**
     * Turns the stored yyyy-MM-dd HH:mm:ss timestamp back into the display pattern. The parsers
     * are not lenient, so a stored month field of 13 throws ParseException. In that case the date
     * line keeps its old text, while the heading and body are still filled in.
     */
    private void openCloudNote(String dateString, String headingString, String noteString, String flagsString) {
        try {
            try {
                DateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                fromFormat.setLenient(false);
                DateFormat toFormat = new SimpleDateFormat("d E, MMMM yy");
                toFormat.setLenient(false);
                Date newdate = fromFormat.parse(dateString);
                date.setText(toFormat.format(newdate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            heading.setText(headingString);
            body.setText(noteString);
        }catch (Exception e){
            ingore.invokeBugPrompt(e);
        }
    }

    /**
     * A null account means that no one is signed in or that sign-in failed; the sheet is then
     * shown so the user can press the sign-in button.
     */
    private void afterSignin(final GoogleSignInAccount account) {
        try {
            if (account != null) {
                LinearLayout signsheet = findViewById(R.id.signinsheet);
                signsheet.setVisibility(View.GONE);
                startOver(account);
                Toast.makeText(MainActivity.this, account.getDisplayName() + " succesfully signed in to ProNote", Toast.LENGTH_SHORT).show();
            } else {
                LinearLayout signsheet = findViewById(R.id.signinsheet);
                signsheet.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            ingore.invokeBugPrompt(e);
        }
    }

    private void signIn() {
       try {
           Intent signInIntent = mGoogleSignInClient.getSignInIntent();
           startActivityForResult(signInIntent, RC_SIGN_IN);
       }catch (Exception e){
           ingore.invokeBugPrompt(e);
       }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A note picked in CloudNotes is handed over through the settings store
            if (config.retriveSettings("cmd").equals("OPEN_CLOUD_NOTE")) {
                // cmd is reset before the note is opened, so coming back to this screen later does
                // not load the same note over newer edits.
                config.saveSettings("cmd", "NULL");
                openCloudNote(config.retriveSettings("date"), config.retriveSettings("heading"), config.retriveSettings("note"), config.retriveSettings("flags"));
            }
        }catch (Exception e) {
            ingore.invokeBugPrompt(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes are passed only to super.
        if (requestCode == RC_SIGN_IN) {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            }catch (Exception e){
                ingore.invokeBugPrompt(e);
            }
        }
    }


    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; the catch sends
            // null to afterSignin so the sign-in sheet shows again.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            afterSignin(account);
        } catch (ApiException e) {
            Log.w("ERROR", "signInResult:failed code=" + e.getStatusCode());
            afterSignin(null);
        }
    }

    @Override
    protected void onStart() {
        try {
            // getLastSignedInAccount returns null when no account is signed in, and afterSignin
            // then shows the sign-in sheet.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            afterSignin(account);
        }catch (Exception e){
            ingore.invokeBugPrompt(e);
        }
        super.onStart();
    }
    public void initGoogleSignin(){
       try {
           // requestEmail makes the account's email available; startOver, uploads and the
           // CloudNotes query all depend on account.getEmail().
           GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                   .requestEmail()
                   .build();
           mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
       }catch (Exception e){
           ingore.invokeBugPrompt(e);
       }
    }

}
