/*
 * Binds a list of Note objects to note_sheet rows for CloudNotes, each row showing the heading and
 * body. The delete icon posts the email and heading to deleteNote.php, and on "success" it casts
 * the context to CloudNotes and calls refreshNotes, so the context must be a CloudNotes activity.
 * Tapping a row writes that note's fields and cmd OPEN_CLOUD_NOTE into the settings store and
 * finishes the activity. MainActivity.onResume then reads those values.
 */
package pelroto.pronote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bullyfox.sangeeth.testube.component.DataRack;
import bullyfox.sangeeth.testube.managers.AppSettings;
import bullyfox.sangeeth.testube.network.WebServer;

import java.util.ArrayList;
import java.util.List;

public class NotesAdapter extends BaseAdapter {
    Activity context;
    List<Note> notes;
    String BASE_URL;
    AppSettings config;
    ProgressDialog progress;
    /**
     * notes must not be null because getCount calls size on it; CloudNotes passes an empty list
     * when parsing gives nothing.
     */
    public NotesAdapter(Activity context, List<Note> notes){
        this.context=context;
        this.notes=notes;
        BASE_URL=context.getString(R.string.baseURL);
        config=new AppSettings(context);
        progress=new ProgressDialog(context);
        progress.setCancelable(false);

    }
    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids refer to places in the current list, not to particular
        // notes, and change after a refresh.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Each call inflates a fresh row, and the listeners below capture this call's position.
        View row = View.inflate(context,R.layout.note_sheet,null);
        TextView heading=row.findViewById(R.id.heading);
        TextView body=row.findViewById(R.id.body);
        ImageView delete= row.findViewById(R.id.delete);
        RelativeLayout noteSheet = row.findViewById(R.id.note_sheet);
        heading.setText(notes.get(position).heading);
        body.setText(notes.get(position).note);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progress.setTitle("Deleting Note");
                progress.setMessage("Wait while we are dispossing your note...");
                progress.show();
                WebServer server = new WebServer(context);
                server.setOnServerStatusListner(new WebServer.OnServerStatusListner() {
                    @Override
                    public void onServerResponded(String response) {
                        // Only the exact reply "success" reloads the list; the dialog is dismissed
                        // in every case.
                        if(response.equals("success")){
                           CloudNotes cloudNotes = (CloudNotes)context;
                           cloudNotes.refreshNotes();
                        }
                        progress.dismiss();
                    }
                    @Override
                    public void onServerRevoked() {
                        progress.dismiss();
                    }
                });
                List<DataRack> racks=new ArrayList<>();
                // The request sends only the email and the heading; no date or other id goes with
                // it.
                racks.add(new DataRack("Email",notes.get(position).email));
                racks.add(new DataRack("Heading",notes.get(position).heading));
                server.connectWithPOST(context,BASE_URL+"deleteNote.php",racks);
            }
        });
        noteSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cmd and the four note fields are all written before finish, because
                // MainActivity.onResume reads them when it comes back to the front.
                config.saveSettings("cmd","OPEN_CLOUD_NOTE");
                config.saveSettings("date",notes.get(position).date);
                config.saveSettings("heading",notes.get(position).heading);
                config.saveSettings("note",notes.get(position).note);
                config.saveSettings("flags",notes.get(position).flags);
                // Finishing returns to MainActivity, which started this screen, and its onResume
                // then opens the chosen note.
                context.finish();
            }
        });
        return row;
    }
}
