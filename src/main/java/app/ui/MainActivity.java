/*
 * Builds the app's shared objects when the activity is created and keeps them in public fields.
 * The builder's fields are configured before the parser exists. The parser gets the activity, the
 * sink it writes texts to and the controller for keyboard ranges, while the builder is passed to
 * each parseSentence call instead. The four database helpers take the Application, not the
 * activity.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;

import app.data.DataSink;
import app.data.ParserController;
import app.data.tasks.PageInserter;
import app.data.tasks.PageRepository;
import app.data.tasks.PageWriter;
import app.data.tasks.RangeWriter;
import app.device.can.frame.MessageBuilder;
import app.nmea.NmeaParser;

/**
 * The app's start: creates the parser with its sink, fields and controller, and the database helpers.
 */
public class MainActivity extends Activity {
    public DataSink dataSink;
    public MessageBuilder messageBuilder;
    public ParserController controller;
    public NmeaParser parser;
    public PageWriter pageWriter;
    public RangeWriter rangeWriter;
    public PageInserter pageInserter;
    public PageRepository pageRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSink = new DataSink();
        messageBuilder = new MessageBuilder();
        NmeaParser.configureFields(messageBuilder);
        controller = new ParserController();
        parser = new NmeaParser(this, dataSink, controller);
        pageWriter = new PageWriter(getApplication());
        rangeWriter = new RangeWriter(getApplication());
        pageInserter = new PageInserter(getApplication());
        pageRepository = new PageRepository(getApplication());
    }
}
