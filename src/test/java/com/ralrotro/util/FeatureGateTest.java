package com.ralrotro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralrotro.testsupport.Licensed;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class FeatureGateTest {

    @Test
    void everyEntryPointRefusesAnUnlicensedFeature() {
        assertThrows(TSLicenseRuntimeException.class, () -> FeatureGate.require(FeatureGate.EDITING));
        assertThrows(TSLicenseRuntimeException.class, () -> FeatureGate.check(FeatureGate.CREATE_TOOLS_FLAG));
        assertThrows(TSLicenseRuntimeException.class, () -> FeatureGate.enable(FeatureGate.BROWSER));
    }

    @Test
    void testHelperOpensTheCheckOnlyWhileOpen() {
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            assertEquals(0, FeatureGate.check(FeatureGate.EDITING));
        }
        assertThrows(TSLicenseRuntimeException.class, () -> FeatureGate.check(FeatureGate.EDITING));
    }
}
