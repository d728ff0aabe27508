/*
 * Turns one raw NMEA text line into two outputs at once: values written into the fields of a
 * MessageBuilder, and display strings pushed into the DataSink under the same integer key.
 * parseSentence trims the line to the part between the first $ and the two characters after *,
 * splits it into comma fields and hands them to handleSentence. handleSentence dispatches on the
 * sentence type and, for unmatched types, on the full identifier. Numbers pass through
 * convertValue for their text, positions through encodeCoordinates, and PNKEW hex payloads through
 * decodePayload. Version sentences go to SharedPreferences, and keyboard payloads go to the
 * current SessionManager connection or to the ParserController.
 */
package app.nmea;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.device.can.format.ValueConverter;

import app.device.can.frame.FieldSetter;
import app.device.can.frame.MessageBuilder;
import app.device.can.format.FieldRegistry;
import app.device.can.format.ValueFormatter;
import app.unit.UnitTable;
import app.ui.widget.ConnectionHandler;
import app.ui.session.SessionManager;
import app.data.DataSink;
import app.data.ParserController;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 *
 * Traitement des phrases NMEA.
 * Pour mémoire, en global on a une fonction 'parseSentence' 
 * qui constament traite les phrases reçues.
 * En fonction des données, on doit ensuite simuler les trames
 * que l'on a aurait reçu depuis le bateau par le bus CAN, 
 * pour ainsi pouvoir créer les widgets 
 * et remplir les instruments on les valeurs reçues.
 *
 */
public class NmeaParser extends NmeaSentenceHandler {

    /**
     * Receives every display string, keyed by the same integer as the MessageBuilder field it
     * mirrors, so a reader of the sink and a reader of the frame see one value.
     */
    public final DataSink dataSink;
    /**
     * Only used to open the prefsAbout SharedPreferences when a PNKEV sentence arrives.
     */
    public final Context context;
    /**
     * May stay null when the two-argument constructor is used; the F1 branch of PNKEW then returns
     * false instead of calling setRange.
     */
    public ParserController controller = null;


    public NmeaParser(Context context, DataSink dataSink, ParserController controller){
        this.context = context;
        this.dataSink = dataSink;
        this.controller = controller;
    }

    /**
     * Leaves controller null, so PNKEW F1 payloads are rejected with false.
     */
    public NmeaParser(Context context, DataSink dataSink){
        this.context = context;
        this.dataSink = dataSink;
    }

    /**
     * Sets status 1 on a fixed set of field keys, each looked up with selector 2 like every
     * getField call in handleSentence. Every key that handleSentence writes into mb is in this
     * set; keys 48 and 67, which it only sends to the data sink, are not.
     */
    public static void configureFields(MessageBuilder mb) {
        mb.getField(2, (byte) 2).setStatus((byte) 1);
        mb.getField(3, (byte) 2).setStatus((byte) 1);
        mb.getField(4, (byte) 2).setStatus((byte) 1);
        mb.getField(5, (byte) 2).setStatus((byte) 1);
        mb.getField(6, (byte) 2).setStatus((byte) 1);
        mb.getField(9, (byte) 2).setStatus((byte) 1);
        mb.getField(12, (byte) 2).setStatus((byte) 1);
        mb.getField(13, (byte) 2).setStatus((byte) 1);
        mb.getField(18, (byte) 2).setStatus((byte) 1);
        mb.getField(45, (byte) 2).setStatus((byte) 1);
        mb.getField(44, (byte) 2).setStatus((byte) 1);
        mb.getField(47, (byte) 2).setStatus((byte) 1);
        mb.getField(25, (byte) 2).setStatus((byte) 1);
        mb.getField(26, (byte) 2).setStatus((byte) 1);
        mb.getField(24, (byte) 2).setStatus((byte) 1);
        mb.getField(23, (byte) 2).setStatus((byte) 1);
        mb.getField(89, (byte) 2).setStatus((byte) 1);
        mb.getField(68, (byte) 2).setStatus((byte) 1);
        mb.getField(75, (byte) 2).setStatus((byte) 1);
        mb.getField(76, (byte) 2).setStatus((byte) 1);
        mb.getField(77, (byte) 2).setStatus((byte) 1);
        mb.getField(78, (byte) 2).setStatus((byte) 1);
        mb.getField(64, (byte) 2).setStatus((byte) 1);
        mb.getField(65, (byte) 2).setStatus((byte) 1);
        mb.getField(73, (byte) 2).setStatus((byte) 1);
        mb.getField(74, (byte) 2).setStatus((byte) 1);
        mb.getField(70, (byte) 2).setStatus((byte) 1);
        mb.getField(72, (byte) 2).setStatus((byte) 1);
        mb.getField(81, (byte) 2).setStatus((byte) 1);
    }

    @Override
    public boolean parseSentence(MessageBuilder mb, String sentence) {

        // Only the text between the first and second $ is used; anything before the first $ is
        // dropped, and a line starting with $ gives an empty first element.
        String valueSplit[] = sentence.split("\\$");
        if (valueSplit.length < 2) {
            return false;
        }
        String nmeaSentence = valueSplit[1];

        // endSentence + 3 must not exceed the length, so the * and both checksum characters are
        // present; for GPHDT,274.07,T*03 the * is at 14 and the length is 17, which passes.
        int endSentence = valueSplit[1].indexOf("*");
        if (endSentence < 0 || endSentence + 3 > nmeaSentence.length()) {
            return false;
        }

        try {
            // Cuts off anything after the two checksum characters, such as a trailing CR/LF.
            nmeaSentence = nmeaSentence.substring(0,endSentence+3);

            String nmeaParts[] = split(nmeaSentence, ",");

            // With exactly one *, the last comma field ends with * and two checksum characters,
            // e.g. T*03, and those three are stripped to leave T so indicator checks can compare
            // it directly.
            if ((split(nmeaSentence, "\\*").length) == 2) {
                nmeaParts[nmeaParts.length - 1] = nmeaParts[nmeaParts.length - 1].substring(0, nmeaParts[nmeaParts.length - 1].length() - 3);
            }else{
                return false;
            }

            return handleSentence(mb, nmeaParts);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * Dispatches on the sentence type. Every recognised type returns true even when its status
     * flag or unit letter skips all writes, and unknown types also end in true, so only the PNKEW
     * checks return false. Each value is usually written twice: into mb with a format code, and as
     * text into the data sink with the same format code, so frame and display agree.
     */
    private boolean handleSentence(MessageBuilder mb, String nmeaParts[]) {

        String valueKey;
        int ivalue;
        String stringValue;
        float floatValue;

        // Full identifier, used only by the proprietary switch in the default branch.
        String type = getSentenceId(nmeaParts);

        switch (getSentenceType(nmeaParts)) {
            case "RMC":

                // Donnée valable
                if (fieldEquals(nmeaParts, 2, "A")) {

                    // The non-short-circuit & evaluates all four checks; position is encoded only
                    // when latitude, its hemisphere, longitude and its hemisphere are all present.
                    if (hasField(nmeaParts, 3) & hasField(nmeaParts, 4) & hasField(nmeaParts, 5) & hasField(nmeaParts, 6)) {

                        // Fields are rejoined as value,hemisphere because encodeCoordinates reads
                        // the hemisphere letter from the last character and strips two characters
                        // from the end.
                        int latAndLong[] = encodeCoordinates(nmeaParts[3] + "," + nmeaParts[4], nmeaParts[5] + "," + nmeaParts[6]);

                        valueKey = "25";
                        ivalue = latAndLong[0];
                        // The packed integer is rendered with toText and format 1 and sent to the
                        // data sink.
                        stringValue = ValueConverter.toText(Integer.valueOf(valueKey), ivalue, 1);
                        this.dataSink.put(Integer.valueOf(valueKey), stringValue);

                        valueKey = "26";
                        ivalue = latAndLong[1];
                        stringValue = ValueConverter.toText(Integer.valueOf(valueKey), ivalue, 1);
                        this.dataSink.put(Integer.valueOf(valueKey), stringValue);

                    }

                    //Vitesse sol nautique
                    if (hasField(nmeaParts, 7)) {
                        valueKey = "24";
                        // The speed text goes through convertValue with format 2, the same key and
                        // format that VTG uses for its N-tagged speed.
                        stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[7], 2);
                        this.dataSink.put(Integer.valueOf(valueKey), stringValue);

                    }

                    //Cap vrai
                    if (hasField(nmeaParts, 8)) {
                        valueKey = "23";
                        // Field 8 goes to key 23 with format 4, the same key and format that VTG
                        // uses for its T value, so either sentence updates it.
                        stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[8], 4);
                        this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                    }
                }
                return true;
            case "GLL":
                // GLL carries its status at field 6 and position at fields 1 to 4; unlike RMC it
                // also stores the packed integers in mb fields 25 and 26.
                if (fieldEquals(nmeaParts, 6, "A")) {
                    if (hasField(nmeaParts, 1) & hasField(nmeaParts, 2) & hasField(nmeaParts, 3) & hasField(nmeaParts, 4)) {
                        int[] latAndLong = encodeCoordinates(nmeaParts[1] + "," + nmeaParts[2], nmeaParts[3] + "," + nmeaParts[4]);

                        valueKey = "25";
                        ivalue = latAndLong[0];
                        // The packed integer is stored as-is through setRawValue rather than
                        // through setValue or FieldSetter, since encodeCoordinates already built
                        // the frame layout.
                        mb.getField(Integer.valueOf(valueKey), (byte) 2).setRawValue(ivalue, (byte) 0);
                        stringValue = ValueConverter.toText(Integer.valueOf(valueKey), ivalue, 1);
                        this.dataSink.put(Integer.valueOf(valueKey), stringValue);

                        valueKey = "26";
                        ivalue = latAndLong[1];
                        mb.getField(Integer.valueOf(valueKey), (byte) 2).setRawValue(ivalue, (byte) 0);
                        stringValue = ValueConverter.toText(Integer.valueOf(valueKey), ivalue, 1);
                        this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                    }
                }
                return true;
            case "VTG":
                //Cap vrai
                if (hasIndicator(nmeaParts, 2, "T")) {
                    valueKey = "23";
                    FieldSetter.setFromText(nmeaParts[1], mb.getField(Integer.valueOf(valueKey), (byte) 2), 4);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[1], 4);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                //vitesse sol nautique
                if (hasIndicator(nmeaParts, 6, "N")) {
                    valueKey = "24";
                    FieldSetter.setFromText(nmeaParts[5], mb.getField(Integer.valueOf(valueKey), (byte) 2), 2);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[5], 2);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                    //vitesse sol metrique
                } else if (hasIndicator(nmeaParts, 8, "K")) {
                    valueKey = "24";
                    FieldSetter.setFromText(nmeaParts[7], mb.getField(Integer.valueOf(valueKey), (byte) 2), 15);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[7], 15);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                return true;
            case "DPT":

                // Depth and offset are summed, e.g. 4.2 and 0.5 give about 4.7, and the sum is set
                // in mb and also converted from its String.valueOf text with format 13.
                if (hasField(nmeaParts, 1) && hasField(nmeaParts, 2)) {

                    floatValue = Float.valueOf(nmeaParts[1]);
                    floatValue = floatValue + Float.valueOf(nmeaParts[2]);

                    valueKey = "81";
                    mb.getField(Integer.valueOf(valueKey), (byte) 2).setValue(floatValue, 13);
                    stringValue = convertValue(Integer.valueOf(valueKey), String.valueOf(floatValue), 13);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);

                }
                return true;
            case "MWV":

                // Status A at field 5 is required; reference R sends angle and speed to keys 2 and
                // 3, reference T sends them to keys 4 and 5.
                if (fieldEquals(nmeaParts, 5, "A")) {
                    //Vents vitesses
                    if (hasIndicator(nmeaParts, 2, "R")) {
                        valueKey = "2";
                        FieldSetter.setFromText(nmeaParts[1], mb.getField(Integer.valueOf(valueKey), (byte) 2), 4);
                        stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[1], 4);
                        this.dataSink.put(Integer.valueOf(valueKey), stringValue);

                        // The speed unit letter at field 4 picks the format: N gives 2, M gives 3,
                        // K gives 15; any other letter writes the angle but no speed.
                        if (hasIndicator(nmeaParts, 4, "N")) {
                            valueKey = "3";
                            FieldSetter.setFromText(nmeaParts[3], mb.getField(Integer.valueOf(valueKey), (byte) 2), 2);
                            stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[3], 2);
                            this.dataSink.put(Integer.valueOf(valueKey), stringValue);

                        } else if (hasIndicator(nmeaParts, 4, "M")) {
                            valueKey = "3";
                            FieldSetter.setFromText(nmeaParts[3], mb.getField(Integer.valueOf(valueKey), (byte) 2), 3);
                            stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[3], 3);
                            this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                        } else if (hasIndicator(nmeaParts, 4, "K")) {
                            valueKey = "3";
                            FieldSetter.setFromText(nmeaParts[3], mb.getField(Integer.valueOf(valueKey), (byte) 2), 15);
                            stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[3], 15);
                            this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                        }
                        //Vents angles et vitesses
                    } else if (hasIndicator(nmeaParts, 2, "T")) {
                        valueKey = "4";
                        FieldSetter.setFromText(nmeaParts[1], mb.getField(Integer.valueOf(valueKey), (byte) 2), 4);
                        stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[1], 4);
                        this.dataSink.put(Integer.valueOf(valueKey), stringValue);

                        if (hasIndicator(nmeaParts, 4, "N")) {
                            valueKey = "5";
                            FieldSetter.setFromText(nmeaParts[3], mb.getField(Integer.valueOf(valueKey), (byte) 2), 2);
                            stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[3], 2);
                            this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                        } else if (hasIndicator(nmeaParts, 4, "M")) {
                            valueKey = "5";
                            FieldSetter.setFromText(nmeaParts[3], mb.getField(Integer.valueOf(valueKey), (byte) 2), 3);
                            stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[3], 3);
                            this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                        } else if (hasIndicator(nmeaParts, 4, "K")) {
                            valueKey = "5";
                            FieldSetter.setFromText(nmeaParts[3], mb.getField(Integer.valueOf(valueKey), (byte) 2), 15);
                            stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[3], 15);
                            this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                        }
                    }
                }
                return true;
            case "VWR":
                // R stores the angle as given. L stores it negated in mb and prefixes - to the
                // display text, e.g. 30 with L becomes -30 on both paths.
                if (hasIndicator(nmeaParts, 2, "R")) {
                    valueKey = "2";
                    FieldSetter.setFromText(nmeaParts[1], mb.getField(Integer.valueOf(valueKey), (byte) 2), 4);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[1], 4);

                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                } else if (hasIndicator(nmeaParts, 2, "L")) {
                    floatValue = -Float.valueOf(nmeaParts[1]);
                    valueKey = "2";
                    mb.getField(Integer.valueOf(valueKey), (byte) 2).setValue(floatValue, 4);
                    stringValue = String.format("-%s", nmeaParts[1]);
                    stringValue = convertValue(Integer.valueOf(valueKey), stringValue, 4);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                //Vitesse nautique
                if (hasIndicator(nmeaParts, 4, "N")) {
                    valueKey = "3";
                    FieldSetter.setFromText(nmeaParts[3], mb.getField(Integer.valueOf(valueKey), (byte) 2), 2);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[3], 2);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                    //Vitesse metrique
                } else if (hasIndicator(nmeaParts, 6, "M")) {
                    valueKey = "3";
                    FieldSetter.setFromText(nmeaParts[5], mb.getField(Integer.valueOf(valueKey), (byte) 2), 3);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[5], 3);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                } else if (hasIndicator(nmeaParts, 8, "K")) {
                    valueKey = "3";
                    FieldSetter.setFromText(nmeaParts[7], mb.getField(Integer.valueOf(valueKey), (byte) 2), 15);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[7], 15);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                return true;
            case "MWD":

                // Field 2 equal to M selects key 9 from field 1, and field 4 equal to M selects
                // key 6 from field 3; the two checks are independent.
                if (hasIndicator(nmeaParts, 2, "M")) {
                    valueKey = "9";
                    FieldSetter.setFromText(nmeaParts[1], mb.getField(Integer.valueOf(valueKey), (byte) 2), 4);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[1], 4);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                //direction vrai vents
                if (hasIndicator(nmeaParts, 4, "M")) {
                    valueKey = "6";
                    FieldSetter.setFromText(nmeaParts[3], mb.getField(Integer.valueOf(valueKey), (byte) 2), 4);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[3], 4);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                //vitesse vents
                if (hasIndicator(nmeaParts, 6, "N")) {
                    valueKey = "5";
                    FieldSetter.setFromText(nmeaParts[5], mb.getField(Integer.valueOf(valueKey), (byte) 2), 2);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[5], 2);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                } else if (hasIndicator(nmeaParts, 8, "M")) {
                    valueKey = "5";
                    FieldSetter.setFromText(nmeaParts[7], mb.getField(Integer.valueOf(valueKey), (byte) 2), 3);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[7], 3);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                return true;
            case "HDG":

                // Field 1 is parsed without a presence check, so an empty heading throws
                // NumberFormatException and parseSentence returns false.
                floatValue = Float.valueOf(nmeaParts[1]);
                float magneticDeviation = 0.0f;

                // Field 2 is added when field 3 is E and subtracted when it is W, e.g. 100.0 with
                // 3.5 and W gives 96.5; with neither letter the heading is used unchanged.
                if (hasIndicator(nmeaParts, 3, "E")) {
                    magneticDeviation = Float.valueOf(nmeaParts[2]);
                }
                if (hasIndicator(nmeaParts, 3, "W")) {
                    magneticDeviation = -Float.valueOf(nmeaParts[2]);
                }
                floatValue = floatValue + magneticDeviation;

                valueKey = "12";
                // The corrected float is set in mb and re-parsed from its String.valueOf text for
                // the display, so both paths use the same number.
                mb.getField(Integer.valueOf(valueKey), (byte) 2).setValue(floatValue, 4);
                stringValue = this.convertValue(Integer.valueOf(valueKey), String.valueOf(floatValue), 4);
                this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                return true;

            case "HDT":

                // Key 13 is also written by VHW, so whichever of the two sentences arrives last
                // wins.
                if (hasIndicator(nmeaParts, 2, "T")) {
                    valueKey = "13";
                    FieldSetter.setFromText(nmeaParts[1], mb.getField(Integer.valueOf(valueKey), (byte) 2), 4);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[1], 4);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                return true;
            case "HDM":
                // Key 12 is shared with HDG and VHW; the last sentence received sets it.
                if (hasIndicator(nmeaParts, 2, "M")) {
                    valueKey = "12";
                    FieldSetter.setFromText(nmeaParts[1], mb.getField(Integer.valueOf(valueKey), (byte) 2), 4);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[1], 4);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                return true;
            case "RSA":
                // The value at field 1 with status at field 2 is preferred; the one at field 3
                // with status at field 4 is used only when the first status is not A. Key 48 only
                // reaches the data sink.
                if (fieldEquals(nmeaParts, 2, "A")) {
                    if (hasField(nmeaParts, 1)) {
                        valueKey = "48";
                        stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[1], 4);
                        this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                    }
                } else if (fieldEquals(nmeaParts, 4, "A")) {
                    if (hasField(nmeaParts, 3)) {
                        valueKey = "48";
                        stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[3], 4);
                        this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                    }
                }
                return true;
            case "XTE":
                // Status at field 2 and value at field 3, with format 7; like key 48, key 67 goes
                // only to the data sink.
                if (fieldEquals(nmeaParts, 2, "A") && hasField(nmeaParts, 3)) {
                    valueKey = "67";
                    stringValue =  convertValue(Integer.valueOf(valueKey), nmeaParts[3], 7);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                return true;
            case "BWC":
                // M at field 9 tags field 8 for key 89, and N at field 11 tags field 10 for key 68
                // with format 7; RMB writes the same two keys.
                if (hasIndicator(nmeaParts, 9, "M")) {
                    valueKey = "89";
                    FieldSetter.setFromText(nmeaParts[8], mb.getField(Integer.valueOf(valueKey), (byte) 2), 4);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[8], 4);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }

                if (hasIndicator(nmeaParts, 11, "N")) {
                    valueKey = "68";
                    FieldSetter.setFromText(nmeaParts[10], mb.getField(Integer.valueOf(valueKey), (byte) 2), 7);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[10], 7);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                return true;
            case "RMB":
                // Status A at field 1 is required; fields 10 and 11 only need to be present, no
                // unit letter is checked.
                if (fieldEquals(nmeaParts, 1, "A")) {

                    if (hasField(nmeaParts, 10)) {
                        valueKey = "68";
                        FieldSetter.setFromText(nmeaParts[10], mb.getField(Integer.valueOf(valueKey), (byte) 2), 7);
                        stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[10], 7);
                        this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                    }
                    if (hasField(nmeaParts, 11)) {
                        valueKey = "89";
                        FieldSetter.setFromText(nmeaParts[11], mb.getField(Integer.valueOf(valueKey), (byte) 2), 4);
                        stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[11], 4);
                        this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                    }
                }
                return true;
            case "VHW":
                //cap vrai
                if (hasIndicator(nmeaParts, 2, "T")) {
                    valueKey = "13";
                    FieldSetter.setFromText(nmeaParts[1], mb.getField(Integer.valueOf(valueKey), (byte) 2), 4);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[1], 4);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                //cap magnétique
                if (hasIndicator(nmeaParts, 4, "M")) {
                    valueKey = "12";

                    FieldSetter.setFromText(nmeaParts[3], mb.getField(Integer.valueOf(valueKey), (byte) 2), 4);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[3], 4);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                //metrique
                if (hasIndicator(nmeaParts, 8, "K")) {
                    valueKey = "18";
                    FieldSetter.setFromText(nmeaParts[7], mb.getField(Integer.valueOf(valueKey), (byte) 2), 15);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[7], 15);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                } else if (hasIndicator(nmeaParts, 6, "N")) {
                    valueKey = "18";
                    FieldSetter.setFromText(nmeaParts[5], mb.getField(Integer.valueOf(valueKey), (byte) 2), 2);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[5], 2);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                return true;
            //profondeur sous le transducteur
            case "DBT":

                // The f reading with format 12 is preferred; the M reading with format 13 is used
                // only when field 2 is not f. Key 81 is shared with DPT.
                if (hasIndicator(nmeaParts, 2, "f")) {

                    FieldSetter.setFromText(nmeaParts[1], mb.getField(81, (byte) 2), 12);
                    stringValue = convertValue(81, nmeaParts[1], 12);
                    this.dataSink.put(81, stringValue);

                } else if (hasIndicator(nmeaParts, 4, "M")) {
                    FieldSetter.setFromText(nmeaParts[3], mb.getField(81, (byte) 2), 13);
                    stringValue = convertValue(81, nmeaParts[3], 13);
                    this.dataSink.put(81, stringValue);
                }
                return true;
            case "VWT":
                //angle
                if (hasIndicator(nmeaParts, 2, "R")) {
                    valueKey = "4";
                    FieldSetter.setFromText(nmeaParts[1], mb.getField(Integer.valueOf(valueKey), (byte) 2), 4);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[1], 4);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                } else if (hasIndicator(nmeaParts, 2, "L")) {

                    // L stores 360 minus the angle in mb, but the display text is built from the
                    // negated value, e.g. 30 with L gives 330 in the field and -30 for
                    // convertValue.
                    floatValue = 360 - Float.valueOf(nmeaParts[1]);
                    valueKey = "4";
                    mb.getField(Integer.valueOf(valueKey), (byte) 2).setValue(floatValue, 4);
                    stringValue = String.format("-%s", nmeaParts[1]);
                    stringValue = convertValue(Integer.valueOf(valueKey), stringValue, 4);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                //Vitesse m/s
                if (hasIndicator(nmeaParts, 6, "M")) {
                    valueKey = "5";
                    FieldSetter.setFromText(nmeaParts[5], mb.getField(Integer.valueOf(valueKey), (byte) 2), 3);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[5], 3);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);

                }
                //Vitesse metrique
                if (hasIndicator(nmeaParts, 8, "K")) {
                    valueKey = "5";
                    FieldSetter.setFromText(nmeaParts[7], mb.getField(Integer.valueOf(valueKey), (byte) 2), 15);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[7], 15);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                return true;
            case "XDR":
                //Temperature
                if (fieldEquals(nmeaParts, 1, "C") && hasIndicator(nmeaParts, 3, "C")) {
                    valueKey = "44";
                    FieldSetter.setFromText(nmeaParts[2], mb.getField(Integer.valueOf(valueKey), (byte) 2), 16);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[2], 16);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                //Pression en hPa avec un nombre décimal
                } else if (fieldEquals(nmeaParts, 1, "P") && fieldEquals(nmeaParts, 3, "B")) {
                    valueKey = "47";
                    // The reading is multiplied by 1000 before it is stored and before conversion
                    // with format 11, e.g. 1.0132 becomes about 1013.2.
                    mb.getField(Integer.valueOf(valueKey), (byte) 2).setValue((Float.valueOf(nmeaParts[2])) * 1000, 11);
                    stringValue = convertValue(Integer.valueOf(valueKey), String.valueOf(Float.valueOf(nmeaParts[2]) * 1000), 11);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                return true;
            case "MMB":
                // Field 3 with B at field 4 takes the same multiply-by-1000 path to key 47 as XDR.
                if (hasIndicator(nmeaParts, 4, "B")) {
                    valueKey = "47";
                    mb.getField(Integer.valueOf(valueKey), (byte) 2).setValue((Float.valueOf(nmeaParts[3])) * 1000, 11);
                    stringValue = convertValue(Integer.valueOf(valueKey), String.valueOf(Float.valueOf(nmeaParts[3]) * 1000), 11);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                return true;
            case "MTW":
                //Temperature
                if (hasIndicator(nmeaParts, 2, "C")) {
                    // Key 45 with format 16; MTA and XDR write key 44 instead.
                    valueKey = "45";
                    FieldSetter.setFromText(nmeaParts[1], mb.getField(Integer.valueOf(valueKey), (byte) 2), 16);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[1], 16);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                return true;

            case "MTA":
                //Temperature
                if (hasIndicator(nmeaParts, 2, "C")) {
                    valueKey = "44";
                    FieldSetter.setFromText(nmeaParts[1], mb.getField(Integer.valueOf(valueKey), (byte) 2), 16);
                    stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[1], 16);
                    this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                }
                return true;
            default:
                // Trames propriétaires, reconnues par leur identifiant complet
                switch (type) {
                    // Field 1 is a subtype: 04 writes keys 75 (format 4) and 76 (format 10) only
                    // when both values are present, 01 writes key 70 from an N or K speed, and 03
                    // writes keys 72, 73 and 74 each when its own field is present.
                    case "PNKEP":
                        if (fieldEquals(nmeaParts, 1, "04")) {
                            if (hasField(nmeaParts, 2) && hasField(nmeaParts, 3)) {
                                valueKey = "75";
                                FieldSetter.setFromText(nmeaParts[2], mb.getField(Integer.valueOf(valueKey), (byte) 2), 4);
                                stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[2], 4);
                                this.dataSink.put(Integer.valueOf(valueKey), stringValue);

                                valueKey = "76";
                                FieldSetter.setFromText(nmeaParts[3], mb.getField(Integer.valueOf(valueKey), (byte) 2), 10);
                                stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[3], 10);
                                this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                            }
                        } else if (fieldEquals(nmeaParts, 1, "01")) {
                            if (hasIndicator(nmeaParts, 3, "N")) {
                                valueKey = "70";
                                FieldSetter.setFromText(nmeaParts[2], mb.getField(Integer.valueOf(valueKey), (byte) 2), 2);
                                stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[2], 2);
                                this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                            } else if (hasIndicator(nmeaParts, 5, "K")) {
                                valueKey = "70";
                                FieldSetter.setFromText(nmeaParts[4], mb.getField(Integer.valueOf(valueKey), (byte) 2), 15);
                                stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[4], 15);
                                this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                            }
                        } else if (fieldEquals(nmeaParts, 1, "03")) {
                            if (hasField(nmeaParts, 2)) {
                                valueKey = "72";
                                FieldSetter.setFromText(nmeaParts[2], mb.getField(Integer.valueOf(valueKey), (byte) 2), 4);
                                stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[2], 4);
                                this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                            }
                            if (hasField(nmeaParts, 3)) {
                                valueKey = "73";
                                FieldSetter.setFromText(nmeaParts[3], mb.getField(Integer.valueOf(valueKey), (byte) 2), 10);
                                stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[3], 10);
                                this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                            }
                            if (hasField(nmeaParts, 4)) {
                                valueKey = "74";
                                FieldSetter.setFromText(nmeaParts[4], mb.getField(Integer.valueOf(valueKey), (byte) 2), 10);
                                stringValue = convertValue(Integer.valueOf(valueKey), nmeaParts[4], 10);
                                this.dataSink.put(Integer.valueOf(valueKey), stringValue);
                            }
                        }
                        // Leaves the inner switch; the outer break then reaches the final return
                        // true.
                        break;
                    case "PNKEV":
                        // Trames de versions PNKEV
                        SharedPreferences prefs = context.getSharedPreferences("prefsAbout", Context.MODE_PRIVATE);

                        if (hasField(nmeaParts, 1)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("interfaceName", nmeaParts[1]);
                            editor.apply();

                        }
                        if (hasField(nmeaParts, 2)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("interfaceVersion", nmeaParts[2]);
                            editor.apply();

                        }
                        if (hasField(nmeaParts, 3)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("interfaceCompilationDate", nmeaParts[3]);
                            editor.apply();

                        }
                        if (hasField(nmeaParts, 5)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("interfaceAdresseMac", nmeaParts[5]);
                            editor.apply();

                        }
                        if (hasField(nmeaParts, 6)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("VersionWifi", nmeaParts[6]);
                            editor.apply();

                        }
                        break;

                    case "PNKEW":
                        // Trame des informations claviers reçues
                        if (nmeaParts.length == 2) {
                            // The hex payload is unmasked first; a result shorter than 8
                            // characters returns false before any substring up to index 6 is
                            // taken.
                            String payload = decodePayload(nmeaParts[1]);
                            Log.v("PNKEW", payload);
                            if (payload.length() < 8) {
                                return false;
                            }
                            if (payload.startsWith("F1")) {
                                if (controller == null) {
                                    return false;
                                }
                                // Hex characters 2-3 and 4-5 are the start and end passed to
                                // setRange, e.g. F1052000 gives 5 and 32.
                                int debut = Integer.parseInt(payload.subSequence(2, 4).toString(), 16);
                                int fin = Integer.valueOf(payload.subSequence(4, 6).toString(), 16);
                                controller.setRange(debut, fin);
                            } else if (payload.startsWith("FC") || payload.startsWith("F4")) {
                                // Clavier
                                ConnectionHandler connection = SessionManager.getInstance().getCurrent();
                                // Keyboard payloads act on the current connection; with none, the
                                // payload is rejected with false.
                                if (connection == null) {
                                    return false;
                                }
                                // Characters 2-3 are the command, 4-5 the key code and the rest
                                // the hex data, e.g. FCC9110D4F gives C9, 11 and 0D4F.
                                String numCmd = payload.subSequence(2, 4).toString();
                                String keyCode = payload.subSequence(4, 6).toString();
                                String data = payload.substring(6);
                                String name = connection.getName();

                                // Appui
                                boolean shortPress = numCmd.equals("C9") && SessionManager.getInstance().isPressActive();
                                // Appui long
                                boolean longPress = numCmd.equals("4F") && SessionManager.getInstance().isLongPressActive();
                                switch (keyCode) {
                                    case "11":
                                        if (shortPress) {
                                            if ("COMPAS".equals(name)) {
                                                // COMPAS divides the hex data by ten and rounds,
                                                // e.g. 0D4F is 3407, giving 341, formatted with byte
                                                // argument 1; the other listed names use the data
                                                // unscaled with byte argument 3.
                                                int angle = Math.round(Integer.valueOf(data, 16) / 10.0f);
                                                String value = ValueFormatter.formatAngle((byte) 1, angle);
                                                connection.setDisplay(value + "°");
                                            } else if ("BARRE".equals(name) ||
                                                    "VENT APP".equals(name) ||
                                                    "VENT REEL".equals(name) ||
                                                    "POLAIRE".equals(name)) {
                                                int value = Integer.valueOf(data, 16);
                                                connection.setDisplay(ValueFormatter.formatAngle((byte) 3, value) + "°");
                                            } else {
                                                // This break exits the keyCode switch, so names not
                                                // listed get no display update.
                                                break;
                                            }
                                        } else {
                                            // A long press uses the data unscaled even for COMPAS,
                                            // and its name list has GPS where the short press has
                                            // POLAIRE.
                                            if (longPress) {
                                                if ("COMPAS".equals(name)) {
                                                    int value = Integer.valueOf(data, 16);
                                                    connection.setDisplay(ValueFormatter.formatAngle((byte) 1, value) + "°");
                                                } else if ("BARRE".equals(name) ||
                                                        "VENT APP".equals(name) ||
                                                        "VENT REEL".equals(name) ||
                                                        "GPS".equals(name)) {
                                                    int value = Integer.valueOf(data, 16);
                                                    connection.setDisplay(ValueFormatter.formatAngle((byte) 3, value) + "°");
                                                }
                                            }
                                        }
                                        break;
                                    case "10":
                                        // Key code 10 accepts a short press or command 4E, not 4F,
                                        // with the long-press flag; bit 0 of the data sets the
                                        // state, e.g. data 03 gives true and 02 gives false.
                                        if (shortPress || (numCmd.equals("4E") && SessionManager.getInstance().isLongPressActive())) {
                                            connection.setState((Integer.valueOf(data, 16) & 1) == 1);
                                        }
                                        break;
                                    case "01":
                                        if (shortPress || longPress) {
                                            // The connection converts the raw hex data itself
                                            // before it is stored with setValue.
                                            data = connection.convert(data);
                                            connection.setValue(data);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
        }

        // Reached by unknown sentence types and by the proprietary cases that do not return
        // earlier.
        return true;

    }

    /**
     * Déchiffre une charge utile hexadécimale : la dernière paire de caractères
     * donne la clé initiale, modifiée à chaque octet.
     */
    public static String decodePayload(String frame) {
        // The last two hex characters are the seed key and are not decoded into the output; a
        // frame shorter than two characters throws from substring.
        int pos = frame.length() - 2;
        char key = (char) Integer.parseInt(frame.substring(pos), 16);
        // One slot per hex pair except the key pair; an odd-length frame makes the first loop
        // write past this array and throw, which parseSentence catches.
        int[] results = new int[(frame.length() / 2) - 1];
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < frame.length() - 2; i += 2) {
            int val = Integer.parseInt(frame.substring(i, i + 2), 16);
            results[i / 2] = val;
        }
        // The key advances before each byte, so the seed itself is never XORed in: shifted left,
        // XORed with 0x1D when the bit shifted out was set, then XORed into the byte. For frame
        // AB80 the seed 0x80 becomes 0x1D, and 0xAB ^ 0x1D = 0xB6 is appended through toHex.
        for (int i=0; i<results.length; i++) {
            char t = (char) (key & 0x80);
            key = (char) (key << 1);
            if (t == 0x80) {
                key ^= 0x1D;
            }
            // Masking keeps the key within 0 to 255; without it the bits shifted above bit 7 would
            // stay in the char and change the following bytes.
            key &= 0xFF;
            results[i] ^= key;
            out.append(ValueConverter.toHex(results[i]));
        }
        return out.toString();
    }

    /**
     * Turns decimal text into display text: parse it to float, let ValueConverter.toRaw scale it
     * by field and format, pick a unit label, then render the raw int with toText. The unit comes
     * from UnitTable when FieldRegistry.unitIndex holds an index other than -1 for the field,
     * otherwise from ValueFormatter.getUnit. Empty or non-numeric text throws
     * NumberFormatException, which parseSentence catches.
     */
    public final String convertValue(int field, String stringValue, int format){

        int ivalue = ValueConverter.toRaw(field,Float.valueOf(stringValue),format);

        int unitIndex = FieldRegistry.unitIndex.get(field);
        String unit;
        if(unitIndex!=-1) {
            unit = UnitTable.units[unitIndex];
        } else{
            unit = ValueFormatter.getUnit(field);
        }
        return ValueConverter.toText(field, ivalue, unit);
    }

    /**
     * Encode latitude et longitude (degrés/minutes NMEA) au format des trames CAN.
     */
    public final int[] encodeCoordinates(String latitude, String longitude) {

        boolean isNorth;
        boolean isWest;

        int result[] = new int[2];
        result[0] = 0; result[1] = 0;
        // Empty input yields {0, 0}; the callers always pass at least the comma they insert
        // between value and hemisphere.
        if (latitude.length() == 0 || longitude.length() == 0) {
            return result;
        }
        char latChar;
        int lastPos;
        int latLength = latitude.length();
        if (latLength == 0) {
            latChar = 0x00;
        } else {
            lastPos = latLength - 1;
            latChar = latitude.charAt(lastPos);
        }

        // Input has the form ddmm.mmmm,H, so substring(2, len-2) keeps the minutes mm.mmmm; the
        // rounding precision is its length minus 3, the count of fraction digits when the minutes
        // have two digits.
        MathContext mtc = new MathContext(latitude.substring(2, latLength - 2).length() - 3);
        float latValue = Float.valueOf(latitude.substring(2, latLength - 2));

        // deg first holds the whole minutes in 6 bits and then gains the degrees shifted left by
        // 6; minute holds the fractional minutes times 10000, masked to 14 bits.
        int deg = (int) latValue & 0x3F;
        int minute = new BigDecimal(((latValue - deg) * 10000)).round(mtc).intValue() & 0x3FFF;
        // For 4807.038,N: minutes 07.038 with precision 3, whole minutes 7, fraction about 380,
        // and degrees 48 give 7 + 3072 = 3079.
        deg = deg + ((int) (Float.parseFloat(latitude.substring(0, 2))) << 6);

        if (latChar == 'N') {
            isNorth = true;
        } else {
            isNorth = false;
        }

        if (isNorth) {
            // Bit 0x4000 flags the hemisphere, set for N here and for W on longitude; 3079 |
            // 0x4000 = 0x4C07.
            deg = deg | 0x4000;
        } else {
            deg = deg & 0xFFFFBFFF;
        }
        deg = 0xFFFF & deg;
        // The 16-bit degree and minute word moves to the upper half and the fractional minutes
        // fill the lower half, so 4807.038,N packs to 0x4C07017C.
        deg = deg << 16;
        minute = minute & 0xFFFFBFFF;
        minute = 0xFFFFF & minute;
        deg = deg + minute;
        result[0] = deg;

        char longChar;
        if (longitude.length() == 0) {
            longChar = 0x00;
        } else {
            lastPos = longitude.length() - 1;
            longChar = longitude.charAt(lastPos);
        }

        // Longitude has three degree digits, so the minutes start at index 3; 01131.000,E gives
        // minutes 31.000, degrees 11, and a word of 31 + 704 = 735 with no flag, packed as
        // 0x02DF0000.
        MathContext longMtc = new MathContext(longitude.substring(3, longitude.length() - 2).length() - 3);
        float longValue = Float.valueOf(longitude.substring(3, longitude.length() - 2));

        deg = (int) longValue & 0x3F;
        minute = new BigDecimal(((longValue - deg) * 10000)).round(longMtc).intValue() & 0x3FFF;
        deg = deg + ((int) (Float.parseFloat(longitude.substring(0,3))) << 6);

        if (longChar == 'W') {
            isWest = true;
        } else {
            isWest = false;
        }

        if (isWest) {
            deg = deg | 0x4000;

        } else {
            deg = deg & 0xFFFFBFFF;
        }
        deg = 0xFFFF & deg;
        deg = deg << 16;
        minute = 0xFFFFF & minute;
        deg = deg + minute;
        result[1] = deg;

        return result;
    }
}
