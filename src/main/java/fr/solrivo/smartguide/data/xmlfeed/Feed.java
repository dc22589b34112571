/*
 * Top-level Gson model for the feed: title, id, an updated string reachable only through the date
 * getters, and the entry list mapped from the "entry" key. getEntriesStringDate gives one date key
 * per entry, with repeats removed.
 */
package fr.solrivo.smartguide.data.xmlfeed;

import com.google.gson.annotations.SerializedName;

import fr.solrivo.smartguide.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Feed {
    public String title;
    public String id;
    private String updated;
    @SerializedName("entry")
    public List<Entry> entries;

    @Override
    public String toString(){
        String res = "feed : {" + "\n" +
                "title : " + title + "\n" +
                "id : " + id + "\n" +
                "updated : " + updated + "\n";


        // Assumes entries is non-null; each entry appends its own multi-line block.
        for(Entry e : entries){
            res += e.toString();
        }
        res +=        "}"
                + "\n";

        return res;

    }

    public Date getUpdatedDateTime() {
        return CalendarUtils.parseDate(updated);
    }

    public Date getUpdatedDate() {
        CalendarUtils.getFormattedDateString(CalendarUtils.parseDate(updated), "yyyy-MM-dd");
        return CalendarUtils.parseDate(updated);
    }

    public List<String> getEntriesStringDate() {
        List<String> res = new ArrayList<>();

        for (Entry e : entries) {
            String s = e.startDate;
            // An entry with a null or empty start date falls back to its updated string, so each
            // entry contributes exactly one key.
            if (s == null || s.equals("")) {
                s = e.updated;
            }

            // Keeps first-seen order and drops repeats: start dates "A", "" and "A", with updated
            // "U" on the middle entry, give ["A", "U"].
            if (!res.contains(s)) {
                res.add(s);
            }
        }
        return res;
    }
}
