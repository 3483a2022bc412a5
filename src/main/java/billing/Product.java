package billing;

/**
 * Items of this type are passed as a Set to PurchasesState.
 */
public interface Product {
    void reset();

    /**
     * @return The id of the product.
     */
    String getId();
}
