package com.beldetro.android.caa.config.abtest;

/**
 * Variants are non-negative ints. ABTestsManager passes a config winner to init() for tests
 * created later, and to setVariant() for tests that already exist.
 */
public interface ABTest {

    /**
     * Sets the winning experiment variant.
     * @param winningVariant index of the winning variant
     */
    public void setVariant(int winningVariant);

    /**
     * @return the name of the ABTest
     */
    public String getName();

    /**
     * @return the experiment variant the user has been assigned to (if a variant is selected)
     */
    public int getVariant();

    /**
     * Initializes the ABTest with the given variant.
     * @param variant - the variant from which the ABTest will be initialized
     */
    public void init(int variant);

}
