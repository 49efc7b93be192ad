/*
 * Holds one note as Gson decodes it from the getNotes.php JSON, each field matched to its
 * capitalised key, for example "Heading" to heading.
 */
package pelroto.pronote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Note {
    @SerializedName("Email")
    @Expose
    public String email;
    @SerializedName("Date")
    @Expose
    public String date;
    @SerializedName("Heading")
    @Expose
    public String heading;
    @SerializedName("Note")
    @Expose
    public String note;
    @SerializedName("Flags")
    @Expose
    public String flags;

}
