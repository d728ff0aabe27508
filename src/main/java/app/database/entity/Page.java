/*
 * An immutable Room row for one page: its id and the value in each of its six slots. The
 * constructor sets every value, and Room reads them through the getters.
 */
package app.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A page of six instrument slots: top, middle and bottom rows, left and right.
 */
@Entity
public class Page {
    @PrimaryKey
    private final Integer id;
    /**
     * The slots are boxed, so a slot can hold null; for example, Page(2, 0, 0, 0, 0, 0, null)
     * leaves the bottom-right slot empty.
     */
    private final Integer tl;
    private final Integer tr;
    private final Integer ml;
    private final Integer mr;
    private final Integer bl;
    private final Integer br;

    public Page(Integer id, Integer tl, Integer tr, Integer ml, Integer mr, Integer bl, Integer br) {
        this.id = id;
        this.tl = tl;
        this.tr = tr;
        this.ml = ml;
        this.mr = mr;
        this.bl = bl;
        this.br = br;
    }

    public Integer getId() {
        return id;
    }

    public Integer getTl() {
        return tl;
    }

    public Integer getTr() {
        return tr;
    }

    public Integer getMl() {
        return ml;
    }

    public Integer getMr() {
        return mr;
    }

    public Integer getBl() {
        return bl;
    }

    public Integer getBr() {
        return br;
    }
}
