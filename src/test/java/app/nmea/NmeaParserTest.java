/*
 * Drives NmeaParser through a real MainActivity. The tests check the display texts in its sink,
 * the raw values in its message builder, the about preferences and the session's connection.
 * Standard and proprietary sentences are given as strings, and keyboard sentences are built by
 * encoding a payload with decodePayload. Shared static state, the session and the unit indexes, is
 * restored after each test.
 */
package app.nmea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.DataSink;
import app.database.TestDb;
import app.device.can.format.FieldRegistry;
import app.device.can.frame.MessageBuilder;
import app.ui.MainActivity;
import app.ui.session.SessionManager;
import app.ui.widget.ConnectionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NmeaParserTest {
    private MainActivity activity;
    private NmeaParser parser;
    private MessageBuilder mb;
    private Map<Integer, String> shown;
    private final SessionManager session = SessionManager.getInstance();

    @Before
    public void start() {
        // setup runs onCreate, so the parser, builder and sink here are the ones MainActivity
        // wired together.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        parser = activity.parser;
        mb = activity.messageBuilder;
        shown = activity.dataSink.values;
    }

    @After
    public void reset() throws Exception {
        // The session is a process-wide singleton and the unit indexes are static, so changes made
        // here would carry into later tests; 0 and 3 are the kn and m positions in UnitTable.
        session.current = null;
        FieldRegistry.unitIndex.put(24, 0);
        FieldRegistry.unitIndex.put(81, 3);
        TestDb.reset();
    }

    private boolean parse(String sentence) {
        return parser.parseSentence(mb, sentence);
    }

    /** A PNKEW sentence carrying the payload: the coding is its own inverse under one key. */
    private boolean parseKeyboard(String payload) {
        String key = "5A";
        // The payload followed by the key is passed through decodePayload to encode it, then the
        // key and a *00 ending are appended.
        return parse("$PNKEW," + NmeaParser.decodePayload(payload + key) + key + "*00");
    }

    @Test
    public void standardSentencesFillTheTextsAndTheFields() {
        assertEquals(1, mb.getField(2, (byte) 2).status);
        // Most of these sentences end in *00 and are still expected to parse.
        assertTrue(parse("$GPRMC,123519,A,4717.112,N,00833.912,E,022.4,084.4,230394,003.1,W*6A"));
        assertTrue(parse("$WIMWV,45.0,R,10.0,M,A*00"));
        assertTrue(parse("$SDDPT,2.5,0.5*00"));
        assertTrue(parse("$HCHDG,98.3,2.0,E,,*00"));
        assertTrue(parse("$IIXDR,P,1.013,B,Barometer*00"));
        assertTrue(parse("$IIMTW,18.5,C*00"));
        assertTrue(parse("$GPXTE,A,A,0.67,L,N*6F"));

        // Positions come as format 1 text. The wind speed of 10 m/s becomes 19.44 kn, the depth of
        // 2.5 plus the 0.5 offset gives 3.00 m, and the heading of 98.3 plus 2.0 E gives 100.30 °.
        assertEquals("47°17.1120'N", shown.get(25));
        assertEquals("8°33.9120'E", shown.get(26));
        assertEquals("22.40 kn", shown.get(24));
        assertEquals("84.40 °", shown.get(23));
        assertEquals("45.00 °", shown.get(2));
        assertEquals(4500, mb.getField(2, (byte) 2).rawValue);
        assertEquals("19.44 kn", shown.get(3));
        assertEquals(1944, mb.getField(3, (byte) 2).rawValue);
        assertEquals("3.00 m", shown.get(81));
        assertEquals(300, mb.getField(81, (byte) 2).rawValue);
        assertEquals("100.30 °", shown.get(12));
        assertEquals("1013.00 mb", shown.get(47));
        assertEquals("18.50 °C", shown.get(45));
        assertEquals("0.67 NM", shown.get(67));
    }

    @Test
    public void brokenOrUnknownSentencesGiveFalseOrAreIgnored() {
        // A missing $, a missing * ending and a value that is not a number each give false; an
        // unknown type returns true without writing any text.
        assertFalse(parse("GPMTW,18.5,C*00"));
        assertFalse(parse("$GPMTW,18.5,C"));
        assertFalse(parse("$IIMTW,warm,C*00"));
        assertTrue(parse("$GPZZZ,1,2*00"));
        assertTrue(shown.isEmpty());
    }

    @Test
    public void anEmptyValueIsSkipped() {
        // The empty course is skipped, and the speed of 18.52 km/h is stored as 10.00 kn.
        assertTrue(parse("$GPVTG,,T,,M,,N,18.52,K*00"));
        assertNull(shown.get(23));
        assertEquals("10.00 kn", shown.get(24));
    }

    @Test
    public void valuesAreShownInTheFieldsDisplayUnit() {
        // Index 1 is km/h in UnitTable, so field 24 is shown in km/h while its raw value stays at
        // 1000 hundredths of a knot.
        FieldRegistry.unitIndex.put(24, 1);
        parse("$GPVTG,,T,,M,10.0,N,,K*00");
        assertEquals("18.52 km/h", shown.get(24));
        assertEquals(1000, mb.getField(24, (byte) 2).rawValue);

        // 32.8 ft times 0.3048 is 9.99744 m, which rounds to raw 1000 and shows as 10.00 m.
        parse("$SDDBT,32.8,f,,M,,F*00");
        assertEquals("10.00 m", shown.get(81));
        // Index 4 is ft, so raw 1000 (10 m) divided by 0.3048 gives 32.81 ft.
        FieldRegistry.unitIndex.put(81, 4);
        parse("$SDDBT,,f,10.0,M,,F*00");
        assertEquals("32.81 ft", shown.get(81));
    }

    @Test
    public void proprietaryPnkepValues() {
        // Types 01, 03 and 04 fill fields 70 and 72 to 76 in their base units.
        parse("$PNKEP,01,8.5,N,15.7,K*00");
        parse("$PNKEP,03,45.0,75.5,80.0*00");
        parse("$PNKEP,04,12.0,95.0*00");
        assertEquals("8.50 kn", shown.get(70));
        assertEquals("45.00 °", shown.get(72));
        assertEquals("75.50 %", shown.get(73));
        assertEquals("80.00 %", shown.get(74));
        assertEquals("12.00 °", shown.get(75));
        assertEquals("95.00 %", shown.get(76));
        assertEquals(9500, mb.getField(76, (byte) 2).rawValue);
    }

    @Test
    public void pnkevIsKeptInTheAboutPreferences() {
        parse("$PNKEV,NMEA box,1.2.3,2024-05-01,x,00:11:22:33:44:55,2.0*00");
        SharedPreferences prefs = activity.getSharedPreferences("prefsAbout", Context.MODE_PRIVATE);
        assertEquals("NMEA box", prefs.getString("interfaceName", null));
        assertEquals("1.2.3", prefs.getString("interfaceVersion", null));
        assertEquals("2024-05-01", prefs.getString("interfaceCompilationDate", null));
        assertEquals("00:11:22:33:44:55", prefs.getString("interfaceAdresseMac", null));
        assertEquals("2.0", prefs.getString("VersionWifi", null));
    }

    @Test
    public void keyboardFramesDriveTheControllerAndTheConnection() {
        // The F1 frame's range is expected as start 0x10 and end 0x20.
        assertTrue(parseKeyboard("F1102000"));
        assertEquals(0x10, activity.controller.start);
        assertEquals(0x20, activity.controller.end);

        ConnectionHandler compass = new ConnectionHandler("COMPAS");
        session.current = compass;
        session.pressActive = true;
        session.longPressActive = false;
        // With only a press active, the compass takes the display, state and value frames, and a
        // later FC4F frame leaves its display at 9°.
        assertTrue(parseKeyboard("FCC9110E6B"));
        assertEquals("9°", compass.display);
        assertTrue(parseKeyboard("FCC91001"));
        assertTrue(compass.state);
        assertTrue(parseKeyboard("F4C90100FF"));
        assertEquals("255", compass.value);
        assertTrue(parseKeyboard("FC4F110172"));
        assertEquals("9°", compass.display);

        ConnectionHandler rudder = new ConnectionHandler("BARRE");
        session.current = rudder;
        session.pressActive = false;
        session.longPressActive = true;
        // Under a long press the rudder's display becomes a negative angle, -160°.
        assertTrue(parseKeyboard("FC4F1100C8"));
        assertEquals("-160°", rudder.display);
    }

    @Test
    public void keyboardFramesWithoutPayloadConnectionOrControllerGiveFalse() {
        // A payload that is too short, no current connection, and a parser built without a
        // controller each give false.
        assertFalse(parseKeyboard("FCC911"));
        session.current = null;
        assertFalse(parseKeyboard("FCC9110E6B"));
        parser = new NmeaParser(activity, activity.dataSink);
        assertFalse(parseKeyboard("F1102000"));
    }

    @Test
    public void positionsAreEncodedForTheCanFrames() {
        // The high half holds the degrees shifted by 6, the whole minutes and, for latitude N, the
        // flag 0x4000; the low half holds the minutes' four decimals, 1120 and 9120.
        assertArrayEquals(new int[]{(0x4000 | 47 << 6 | 17) << 16 | 1120, (8 << 6 | 33) << 16 | 9120},
                parser.encodeCoordinates("4717.112,N", "00833.912,E"));

        // Latitude S leaves the flag clear, while longitude W sets it, as the expected raw value
        // of field 26 shows.
        parse("$GPGLL,3351.4321,S,15112.5000,W,225444,A*00");
        assertEquals("33°51.4321'S", shown.get(25));
        assertEquals("151°12.5000'W", shown.get(26));
        assertEquals((0x4000 | 151 << 6 | 12) << 16 | 5000, mb.getField(26, (byte) 2).rawValue);
    }
}
