/*
 * An immutable text stored under an integer id; to change it, a new record is saved with the same
 * id.
 */
package app.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class PageRecord {
    @PrimaryKey
    public final Integer id;
    public final String text;
    public final Long timestamp;

    public PageRecord(Integer id, String text, Long timestamp) {
        this.id = id;
        this.text = text;
        this.timestamp = timestamp;
    }
}
