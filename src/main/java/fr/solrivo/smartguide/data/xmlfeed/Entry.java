/*
 * Holds one feed entry deserialized by Gson, with the ev: and smartcal: keys mapping event and
 * guide fields onto plain strings. Every value, dates included, stays raw text. The getters turn
 * startDate, endDate and updated into Date objects through CalendarUtils.parseDate on each call.
 * The day-level variants format the parsed value as a yyyy-MM-dd string and parse it again.
 * toString dumps every field for logging.
 */
package fr.solrivo.smartguide.data.xmlfeed;

import com.google.gson.annotations.SerializedName;

import fr.solrivo.smartguide.utils.CalendarUtils;

import java.io.Serializable;
import java.util.Date;

public class Entry implements Serializable {
    public String title;
    public String id;
    public String updated;
    public Category category;
    public Summary summary;
    public String content;
    public Link link;


    @SerializedName("ev:startdate")
    public String startDate;
    @SerializedName("ev:enddate")
    public String endDate;

    @SerializedName("ev:location")
    public String location;

    @SerializedName("smartcal:artist")
    public String artist;

    @SerializedName("smartcal:artisturl")
    public String artistUrl;

    @SerializedName("smartcal:poi")
    public String poiIdx;

    @SerializedName("smartcal:priceinfo")
    public String priceInfo;

    @SerializedName("smartcal:priceurl")
    public String priceUrl;

    @SerializedName("smartcal:rating")
    public String rating;

    @SerializedName("smartcal:image")
    public String imageUrl;

    @SerializedName("smartcal:thumbnail")
    public String thumbnail;



    @Override
    public String toString(){
        // Category and summary are null-checked before their inner values are read, so a missing
        // element prints null. Link is appended through the Object.toString it inherits.
        return "entry : {" + "\n" +
                "title : " + title + "\n" +
                "id : " + id + "\n" +
                "updated : " + updated + "\n" +
                "category : term : " + ((category == null) ? null : category.term) + "\n" +
                "content : " + content + "\n" +
                "summary : " + (( summary != null) ? summary.description : null) + "\n" +
                "link : " + link + "\n" +
                "startDate : " + startDate + "\n" +
                "enDate : " + endDate + "\n" +
                "location : " + location + "\n" +
                "artist : " + artist + "\n" +
                "artistUrl : " + artistUrl + "\n" +
                "poi : " + poiIdx + "\n" +
                "priceInfo : " + priceInfo + "\n" +
                "priceUrl : " + priceUrl + "\n" +
                "rating : " + rating + "\n" +
                "thumbnail : " + thumbnail + "\n" +
                "imageUrl : " + imageUrl + "\n" +
                "}"
                + "\n";
    }

    /**
     * Parses the full start timestamp on every call; nothing is cached, so a changed startDate
     * field shows up at once.
     */
    public Date getStartDateTime() {
        return CalendarUtils.parseDate(startDate);
    }

    public Date getStartDate() {
        // Formats the parsed start instant as yyyy-MM-dd and parses that string back, so the time
        // of day is dropped: an entry starting mid-afternoon yields the Date parsed from its day
        // string alone.
        String startString = CalendarUtils.getFormattedDateString(CalendarUtils.parseDate(startDate), "yyyy-MM-dd");
        return CalendarUtils.parseDate(startString);
    }

    public Date getEndDateTime() {
        return CalendarUtils.parseDate(endDate);
    }

    /**
     * Same day truncation as getStartDate, applied to endDate.
     */
    public Date getEndDate() {
        String endString = CalendarUtils.getFormattedDateString(CalendarUtils.parseDate(endDate), "yyyy-MM-dd");
        return CalendarUtils.parseDate(endString);
    }

    /**
     * Same parse as the start and end getters, applied to the updated string.
     */
    public Date getUpdatedDateTime() {
        return CalendarUtils.parseDate(updated);
    }

    public Date getUpdatedDate() {
        CalendarUtils.getFormattedDateString(CalendarUtils.parseDate(updated), "yyyy-MM-dd");
        return CalendarUtils.parseDate(updated);
    }

}
