/*
 * A row for each instrument, keyed by its address, with the id of its assigned product and its
 * availability and selection flags.
 */
package app.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Instrument {
    @PrimaryKey
    public Integer mAddress;
    public Integer mProductId;
    public Boolean mAvailable;
    public Boolean mSelected;

    public Instrument(Integer mAddress, Integer mProductId, Boolean mAvailable, Boolean mSelected) {
        this.mAddress = mAddress;
        this.mProductId = mProductId;
        this.mAvailable = mAvailable;
        this.mSelected = mSelected;
    }

    public Integer getProductId() {
        return mProductId;
    }

    /**
     * These getters return the boxed flags, which are null for a row stored with null ones;
     * unboxing such a value throws.
     */
    public Boolean isAvailable() {
        return mAvailable;
    }

    public Boolean isSelected() {
        return mSelected;
    }
}
