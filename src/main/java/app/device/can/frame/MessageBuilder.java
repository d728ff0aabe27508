/*
 * Returns the same MessageField object for an id and kind on every call, so all later writes for
 * that pair land on one object.
 */
package app.device.can.frame;

import java.util.HashMap;
import java.util.Map;

/**
 * The CAN fields that the parser fills: one field object for each id and kind, made on first use.
 */
public class MessageBuilder {
    public final Map<Integer, MessageField> fields = new HashMap<>();

    public MessageField getField(int id, byte kind) {
        // Id 2 and kind 2 give key 0x202; masking the kind to 0 to 255 keeps a negative byte
        // inside the low eight bits.
        int key = (id << 8) | (kind & 0xFF);
        MessageField field = fields.get(key);
        if (field == null) {
            field = new MessageField(id);
            fields.put(key, field);
        }
        return field;
    }
}
