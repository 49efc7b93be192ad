/*
 * Shows the signed-in user's cloud notes as a list. onCreate sets up the progress dialog, the
 * settings store, ingore and the base URL, then calls refreshNotes. refreshNotes posts the stored
 * EMAIL setting to getNotes.php, parses the JSON reply into Note objects and binds them through a
 * NotesAdapter. NotesAdapter calls refreshNotes again after a successful delete, so the method is
 * public and can run many times on the same activity.
 */
package pelroto.pronote;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import bullyfox.sangeeth.testube.component.DataRack;
import bullyfox.sangeeth.testube.managers.AppSettings;
import bullyfox.sangeeth.testube.network.WebServer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ingore.sangee.ingorelib.Ingore;
import ingore.sangee.ingorelib.ReportMode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CloudNotes extends AppCompatActivity {
    ListView notelist;
    AppSettings config;
    ProgressDialog progress;
    Ingore ingore;
    String BASE_URL;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // progress is built before super.onCreate because refreshNotes shows it; every field it
        // touches must be set before the call at the end of onCreate.
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_notes);
        config = new AppSettings(getApplicationContext());
        ingore =new Ingore(ReportMode.RELEASE_MODE,getApplicationContext(),this,"915550100000");
        ingore.initIngore();
        BASE_URL = getString(R.string.baseURL);
        notelist = findViewById(R.id.notelist);
        refreshNotes();
    }

    public void refreshNotes(){
        progress.setTitle("Refreshing Notes");
        progress.setMessage("Connecting to server...");
        progress.show();
        try {
            WebServer server = new WebServer(getApplicationContext());
            server.setOnServerStatusListner(new WebServer.OnServerStatusListner() {
                @Override
                public void onServerResponded(String response) {
                    try {
                        // The anonymous TypeToken subclass keeps the generic List<Note> type, so
                        // Gson builds Note elements instead of plain maps.
                        Type listType = new TypeToken<List<Note>>(){}.getType();
                        List<Note> notes = new Gson().fromJson(response,listType);
                        // Gson gives null for an empty reply, so an empty list is used instead and
                        // getCount in the adapter never meets null.
                        NotesAdapter adapter = new NotesAdapter(CloudNotes.this,notes != null ? notes : new ArrayList<Note>());
                        notelist.setAdapter(adapter);
                    }catch (Exception e){
                        ingore.invokeBugPrompt(e);
                    }
                    // The dismiss sits after the try/catch, so the dialog closes whether or not
                    // parsing failed.
                    progress.dismiss();
                }

                @Override
                public void onServerRevoked() {
                    // When the connection fails the old list stays on screen; only the dialog is
                    // closed.
                    progress.dismiss();
                }
            });
            List<DataRack> racks=new ArrayList<>();
            // The only key sent is the EMAIL value that MainActivity.startOver saved after
            // sign-in.
            racks.add(new DataRack("Email",config.retriveSettings("EMAIL")));
            server.connectWithPOST(CloudNotes.this,BASE_URL+"getNotes.php",racks);
        }catch (Exception e){
            ingore.invokeBugPrompt(e);
        }
    }
}
