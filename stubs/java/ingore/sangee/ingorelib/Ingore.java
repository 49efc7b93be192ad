// Stand-in for the Ingore library (stubs/): counts the app's starts and shows its update, rate, suggestion,
// WhatsApp and bug prompts as AlertDialogs whose buttons hand an ACTION_VIEW intent to the system.
package ingore.sangee.ingorelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.EditText;

public class Ingore {
    private final ReportMode mode;
    private final Context context;
    private final Activity activity;
    private final String number;
    private final SharedPreferences prefs;

    public Ingore(ReportMode mode, Context context, Activity activity, String number) {
        this.mode = mode;
        this.context = context;
        this.activity = activity;
        this.number = number;
        prefs = context.getSharedPreferences("Ingore", Context.MODE_PRIVATE);
    }

    public void initIngore() {
        prefs.edit().putInt("starts", prefs.getInt("starts", 0) + 1).apply();
    }

    public void invokeUpdatePrompt() {
        prompt("Update available", "Get the newest version of this app on Google Play.", "Update", playStore());
    }

    public void invokeRateOnPlaystore(String message) {
        prompt("Rate us", message, "Rate", playStore());
    }

    public void invokeRateOnPlaystoreOnPrimeIntervals(String message) {
        int starts = prefs.getInt("starts", 0);
        boolean prime = starts > 1;
        for (int d = 2; prime && d * d <= starts; d++) prime = starts % d != 0;
        if (prime) invokeRateOnPlaystore(message);
    }

    public void invokeFuturePrompt() {
        final EditText text = new EditText(activity);
        dialog("Suggest a feature", "What should the next update bring?")
                .setView(text)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        view(whatsApp(text.getText().toString()));
                    }
                }).show();
    }

    public void invokeWhatsAppPrompt() {
        prompt("WhatsApp", "Chat with us on WhatsApp.", "Chat", "https://wa.me/" + number);
    }

    public void invokeBugPrompt(Exception e) {
        Log.e("Ingore", "caught", e);
        if (mode == ReportMode.RELEASE_MODE) {
            prompt("Something went wrong", "Report this fault to the developer over WhatsApp?", "Report", whatsApp(Log.getStackTraceString(e)));
        }
    }

    private String playStore() {
        return "market://details?id=" + context.getPackageName();
    }

    private String whatsApp(String text) {
        return "https://wa.me/" + number + "?text=" + Uri.encode(text);
    }

    private AlertDialog.Builder dialog(String title, String message) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setNegativeButton("Not now", null);
    }

    private void prompt(String title, String message, String button, final String uri) {
        dialog(title, message).setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                view(uri);
            }
        }).show();
    }

    private void view(String uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
