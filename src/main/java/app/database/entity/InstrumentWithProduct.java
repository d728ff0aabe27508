/*
 * Pairs an instrument with a product; product stays null until it is assigned.
 */
package app.database.entity;

/**
 * An instrument read with the product that it is assigned, where the query joins it.
 */
public class InstrumentWithProduct {
    public Instrument instrument;
    public Product product;

    public void setProduct(Product product) {
        this.product = product;
    }
}
