package fr.solrivo.smartguide.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import fr.solrivo.smartguide.data.xmlfeed.Feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void parseXmlStringMapsAttributesPrefixedElementsAndRepeatedEntries() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:ev=\"http://purl.org/rss/1.0/modules/event/\">"
                + "<title>Agenda</title>"
                + "<entry><title>Concert</title><category term=\"Music\"/>"
                + "<link href=\"https://localhost/concert\"/><summary type=\"html\">Jazz &amp; blues</summary>"
                + "<ev:startdate>2017-05-12T20:00:00+02:00</ev:startdate></entry>"
                + "<entry><title>Play</title><ev:startdate>2017-05-13</ev:startdate></entry>"
                + "</feed>";

        Feed feed = Utils.parseXmlString(xml, Feed.class);

        assertEquals("Agenda", feed.title);
        assertEquals(2, feed.entries.size());
        assertEquals("Concert", feed.entries.get(0).title);
        assertEquals("Music", feed.entries.get(0).category.term);
        assertEquals("https://localhost/concert", feed.entries.get(0).link.href);
        assertEquals("html", feed.entries.get(0).summary.type);
        assertEquals("Jazz & blues", feed.entries.get(0).summary.description);
        assertEquals("2017-05-12T20:00:00+02:00", feed.entries.get(0).startDate);
        assertEquals("2017-05-13", feed.entries.get(1).startDate);
    }

    @Test
    public void parseDateReadsFeedDateTimesAndDays() {
        Date dateTime = CalendarUtils.parseDate("2017-05-12T20:00:00+02:00");
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTime(dateTime);
        assertEquals(18, utc.get(Calendar.HOUR_OF_DAY));
        assertEquals(12, utc.get(Calendar.DAY_OF_MONTH));

        Date day = CalendarUtils.parseDate("2017-05-13");
        assertNotNull(day);
        assertEquals("13/05/2017", CalendarUtils.getFormattedDateString(day, "dd/MM/yyyy"));
        assertEquals("12/05/2017", CalendarUtils.getFormattedDateString("2017-05-12T10:00:00+02:00", "dd/MM/yyyy"));
    }
}
