package com.ralrotro.testsupport;

import com.ralrotro.util.FeatureGate;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/**
 * Lets a test begin behind the licence check: while the returned mock is
 * open (try-with-resources), FeatureGate's checks pass on this thread.
 */
public final class Licensed {

    private Licensed() {
    }

    public static MockedStatic<FeatureGate> open() {
        // a static mock answers 0 from check(...) and does nothing in the void entry points
        return Mockito.mockStatic(FeatureGate.class);
    }
}
