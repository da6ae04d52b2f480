/*
 * Example A/B test. The first construction draws a variant at random and stores it in the static
 * savedVariant, and later instances in the same process reuse it. init sets both this instance's
 * variant and the stored one. setVariant updates only the stored value, so a winner pushed to an
 * existing instance changes what future instances get, not this instance's getVariant.
 */
package com.beldetro.android.caa.config.abtest;

import java.util.Random;

public class ExampleABTest implements ABTest {

    public static final String EXAMPLE_AB_TEST = "example_test";

    //as variants choice is not deterministic, the first run/variant remains valid during the entire user session
    //the static savedVariant avoids assigning two different variants at different runs
    private static int savedVariant = -1;

    private int mVariant;

    public ExampleABTest() {
        if (savedVariant >= 0) {
            mVariant = savedVariant;
        }
        else {
            mVariant = getRandomVariant();
            setVariant(mVariant);
        }
    }

    public static enum ExampleABTestType {
        /**
         * Thresholds are cumulative upper bounds on a draw in [0,1): below 0.5 gives variant 0,
         * and 0.5 up to 1 gives variant 1.
         */
        VARIANT_0(0, 0.5f), VARIANT_1(1, 1f);

        private final int mVariant;
        private final float mThreshold;

        private ExampleABTestType(int variant, float threshold) {
            mVariant = variant;
            mThreshold = threshold;
        }

        public int getVariant() {
            return mVariant;
        }

        public float getThreshold() {
            return mThreshold;
        }

        /**
         * Returns null for a negative or unknown variant number.
         */
        static ExampleABTestType parse(int variant) {
            if (variant >= 0) {
                for (ExampleABTestType type : values()) {
                    if (type.mVariant == variant) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    private int getRandomVariant() {
        final Random random = getRandomGenerator();
        // The first type whose threshold exceeds the draw wins. A draw of 0.73 fails 0.5, passes
        // 1.0 and gives variant 1.
        final float seed = random.nextFloat();
        for (ExampleABTestType type : ExampleABTestType.values()) {
            if (seed < type.getThreshold()) {
                return type.getVariant();
            }
        }
        return ExampleABTestType.VARIANT_1.getVariant();
    }

    private Random getRandomGenerator(){
        return new Random();
    }

    @Override
    public String getName() {
        return EXAMPLE_AB_TEST;
    }

    @Override
    public void init(int variant) {
        mVariant = variant;
        setVariant(variant);
    }

    @Override
    public void setVariant(int winningVariant) {
        savedVariant = winningVariant;
    }

    @Override
    public int getVariant() {
        return mVariant;
    }

    public ExampleABTestType getExampleABTestType() {
        return ExampleABTestType.parse(getVariant());
    }

}
