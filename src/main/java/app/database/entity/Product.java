/*
 * A product row keyed by mId; every field is boxed, so any of them may be null, and the DAO stores
 * a null one as SQL NULL.
 */
package app.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Product {
    @PrimaryKey
    public Integer mId;
    public String mName;
    public String mLastVersion;
    public Boolean mAfficheur;
    public Integer mSensorId;

    public Product(Integer mId, String mName, String mLastVersion, Boolean mAfficheur, Integer mSensorId) {
        this.mId = mId;
        this.mName = mName;
        this.mLastVersion = mLastVersion;
        this.mAfficheur = mAfficheur;
        this.mSensorId = mSensorId;
    }
}
