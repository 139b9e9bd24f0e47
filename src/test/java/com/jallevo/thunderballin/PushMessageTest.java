/*
 * Feeds JSON payloads to MyFcmListenerService as the "jsonMessage" data of a RemoteMessage, then
 * inspects the notifications posted, the draw rows written and the log. A draw payload both stores
 * the draw with its statistics and, when notifications are enabled, posts a notification. Tapping
 * that notification reopens the activity with the payload in EXTRA_MESSAGE. The last test opens
 * the activity with such extras directly and checks the screen or dialog it leads to.
 */
package com.jallevo.thunderballin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import com.google.firebase.messaging.RemoteMessage;
import com.jallevo.educatednumbers.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

/** Push messages through the Firebase stand-in, and the app opened from one. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * Keys are unquoted and strings single-quoted; org.json's lenient parser accepts this form.
     */
    static final String DRAW = "{isDraw:true,generateNotification:true,drawID:'1041',drawDate:'2026-05-23',drawNumbers:[1,8,24,30,34],thunderball:'10'}",
            MESSAGE = "{isMessage:true,messageTitle:'Hi',messageBody:'Body',messageURL:'https://x.example'}";
    Context c = RuntimeEnvironment.getApplication();

    List<Notification> deliver(String json) {
        // A fresh service handles each message, but getAllNotifications returns every notification
        // posted so far in the test, so the sizes checked later count earlier deliveries too.
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage(Collections.singletonMap("jsonMessage", json)));
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void newDraw() {
        DataInfoTest.build(null);
        DataInfoTest.run();
        Notification shown = deliver(DRAW).get(0);
        // The title is repeated at the start of the text, followed by the numbers and the
        // thunderball on separate lines.
        assertEquals("New draw May 23, 2026, 1041/New draw May 23, 2026, 1041\nNumbers: 1,8,24,30,34\nThunder ball: 10", text(shown));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivityFragment.class.getName(), tap.getComponent().getClassName());
        assertEquals(DRAW, tap.getStringExtra(MainActivityFragment.EXTRA_MESSAGE));
        // Statistics are computed on arrival, one row per number; for 34 the total_percent 3.92157
        // matches the 3.922 that DrawServerTest gets for the same draw through the server update.
        assertEquals("1|0|15|1|1;8|34|6.8|23|2.48756;24|2|4.57143|35|3.46535;30|18|2.7|41|4.92611;34|4|2.875|39|3.92157;",
                DataInfoTest.query(c, "select draw_number, delay_order, delay_avg, total_appear_order, total_percent from drawsnumbers where draw_id=1041"));
        assertEquals("10;", DataInfoTest.query(c, "select draw_number_joker from drawsjokers where draw_id=1041"));
    }

    @Test
    public void messagesDisabledAndInvalid() {
        NotificationHelper.setEnabled(c, false);
        // With notifications off nothing is posted, yet the draw is still stored, as the five rows
        // below show.
        assertEquals(0, deliver(DRAW).size());
        assertEquals("5;", DataInfoTest.query(c, "select count(*) from drawsnumbers where draw_id=1041"));
        // A payload without generateNotification and with unsorted numbers; its row for 2 keeps
        // delay_order and total_appear_order null.
        deliver("{isDraw:true,drawID:'1042',drawDate:'2026-05-27',drawNumbers:[8,2,24,30,34],thunderball:'3'}");
        assertEquals("2||;", DataInfoTest.query(c, "select draw_number, delay_order, total_appear_order from drawsnumbers where draw_id=1042 and draw_number=2"));
        NotificationHelper.setEnabled(c, true);
        assertEquals("Hi/Body\nhttps://x.example", text(deliver(MESSAGE).get(0)));
        // The list still holds only the earlier message, so a message without a title posts
        // nothing.
        assertEquals(1, deliver("{isMessage:true,messageBody:'No title'}").size());
        assertEquals(1, deliver("{isDraw:true, drawID:").size());
        // The broken payload stores nothing: 10 rows are draws 1041 and 1042, five each, and it
        // logs exactly one JSONException.
        assertEquals("10;", DataInfoTest.query(c, "select count(*) from drawsnumbers"));
        assertEquals(1, ShadowLog.getLogsForTag("MyFcmListenerService JSONException").size());
    }

    @Test
    public void openedFromNotification() {
        Intent intent = new Intent(c, MainActivityFragment.class);
        Activity a = DataInfoTest.build(intent.putExtra(MainActivityFragment.EXTRA_MESSAGE, DRAW));
        // Opened with a draw payload, the first fragment is created for screen 3; after the tasks
        // run it has become the draw list.
        assertEquals(3, a.getFragmentManager().findFragmentById(R.id.content_frame).getArguments().getInt("selectedScreen"));
        DataInfoTest.run();
        assertTrue(a.getFragmentManager().findFragmentById(R.id.content_frame) instanceof DrawListFragment);
        DataInfoTest.build(intent.putExtra(MainActivityFragment.EXTRA_MESSAGE, MESSAGE));
        // A message payload is shown as an alert dialog whose message holds the body and the URL.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Hi/Body\nhttps://x.example", dialog.getTitle() + "/" + dialog.getMessage());
    }
}
