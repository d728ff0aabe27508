/*
 * Holds one field's status, its raw value and the format that value came in. setValue converts the
 * value through ValueConverter, while setRawValue stores an already encoded value, such as a
 * packed position, unchanged.
 */
package app.device.can.frame;

import app.device.can.format.ValueConverter;

/**
 * One CAN field, filled from the sentences in place of a frame from the boat's bus.
 */
public class MessageField {
    public final int id;
    public byte status;
    public int rawValue;
    public int format;

    public MessageField(int id) {
        this.id = id;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    /** Stores the value, given in format's unit, as the field's raw value. */
    public void setValue(float value, int format) {
        this.rawValue = ValueConverter.toRaw(id, value, format);
        this.format = format;
    }

    public void setRawValue(int raw, byte format) {
        this.rawValue = raw;
        this.format = format;
    }
}
