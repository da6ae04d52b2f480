/*
 * Process-wide registry of A/B test objects, keyed by class. getABTest creates each test on first
 * request through its no-argument constructor. onConfigServiceLoaded maps configured test names to
 * classes and passes each winning variant to the live instance. If no instance exists yet, the
 * winner is held until getABTest creates one and passes it through init.
 */
package com.beldetro.android.caa.config.abtest;

import com.beldetro.android.caa.config.configservice.model.ConfigABTest;
import com.beldetro.android.caa.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class ABTestsManager {

    private static final String TAG = ABTestsManager.class.getSimpleName();

    /**
     * Volatile together with the double-checked lock in getInstance, so a thread never sees a
     * partly built manager.
     */
    private static volatile ABTestsManager instance;

    /**
     * Holds winners that arrived before their test was created. Each entry is consumed once by
     * getABTest.
     */
    private final Map<Class<? extends ABTest>, ABTest> mTests;
    //winning variants for tests that have never been created will be stored here (e.g. before a test is actually
    //created)
    private final Map<Class<? extends ABTest>, Integer> mInitWinningVariants;

    private ABTestsManager() {
        mTests = new HashMap<>();
        mInitWinningVariants = new HashMap<>();
    }

    public static ABTestsManager getInstance() {
        if (instance == null) {
            synchronized (ABTestsManager.class) {
                if (instance == null) {
                    instance = new ABTestsManager();
                }
            }
        }
        return instance;
    }

    /**
     *
     * @param testClass the ABTest to retrieve
     * @param <T> the type of ABTest this method will return
     * @return the ABTest object for the given class or <code>null</code> if the test can not be created.
     */
    public <T extends ABTest> T getABTest(Class<T> testClass) {
        // Returns null when reflection fails, for example with no accessible no-argument
        // constructor. Nothing is cached then, so the next call tries again.
        @SuppressWarnings("unchecked")
        T test = (T) mTests.get(testClass);
        if (test == null) {
            try {
                test = testClass.newInstance();
                if (mInitWinningVariants.containsKey(testClass)) {
                    test.init(mInitWinningVariants.get(testClass));
                    // Removed after use, so a stored winner initialises only the first instance.
                    mInitWinningVariants.remove(testClass);
                }
                mTests.put(testClass, test);
            } catch (Exception e) {
                Logger.e(TAG, "Cannot instantiate test for " + testClass.getSimpleName(), e);
            }
        }
        return test;
    }

    public void onConfigServiceLoaded(ConfigABTest[] configuredTests) {
        if (configuredTests != null) {
            for (ConfigABTest configABTest : configuredTests) {
                final ABTestType test = ABTestType.parse(configABTest.getName());
                final int winningVariant = configABTest.getWinner();
                // A negative winner or a name with no ABTestType is skipped.
                if (winningVariant >= 0 && test != null) {
                    if (mTests.containsKey(test.testClass)) {
                        mTests.get(test.testClass).setVariant(winningVariant);
                    }
                    else {
                        mInitWinningVariants.put(test.testClass, winningVariant);
                    }
                }
            }
        }
    }

    /**
     * Links config-service test names to their classes. parse matches names ignoring case and
     * returns null for unknown names.
     */
    private enum ABTestType {
        EXAMPLE_ABTEST(ExampleABTest.EXAMPLE_AB_TEST, ExampleABTest.class);

        ABTestType(String testName, Class<? extends ABTest> testClass) {
            this.testName = testName;
            this.testClass = testClass;
        }

        private String testName;
        private Class<? extends ABTest> testClass;

        public static ABTestType parse(String name) {
            for (ABTestType item : values()) {
                if (item.testName.equalsIgnoreCase(name)) {
                    return item;
                }
            }
            return null;
        }

    }

}
