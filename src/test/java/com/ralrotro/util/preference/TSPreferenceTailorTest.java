package com.ralrotro.util.preference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.canvas.rendering.TSRenderingPreferenceTailor;
import com.ralrotro.interactive.TSInteractivePreferenceTailor;
import com.ralrotro.interactive.command.editing.TSEditingCommandPreferenceTailor;
import com.ralrotro.interactive.swing.editing.tool.TSEditingToolPreferenceTailor;
import com.ralrotro.util.TSRuntimeException;
import org.junit.jupiter.api.Test;

class TSPreferenceTailorTest {

    @Test
    void eachTailorReadsTheDefaultsOfItsDescriptionFile() {
        TSPreferenceData data = new TSPreferenceData();
        TSEditingCommandPreferenceTailor command = new TSEditingCommandPreferenceTailor(data);
        assertTrue(command.isApplyGeometricAdjustment());
        assertTrue(command.isCompressMetaEdges());

        TSEditingToolPreferenceTailor tool = new TSEditingToolPreferenceTailor(data);
        assertFalse(tool.isDrawInvisibleObjectsOnDragging());
        assertFalse(tool.isResizeInversionAllowed());
        assertEquals(10.0, tool.getReconnectEdgeSensitivity());
        // from the file of TSToolPreferenceTailor, which the subclass does not name
        assertTrue(tool.isNestedGraphInteractionEnabled());

        assertTrue(new TSRenderingPreferenceTailor(data).isOpaqueMovement());
        assertEquals(6.0, new TSInteractivePreferenceTailor(data).getHitTolerance());
    }

    @Test
    void aValueSetThroughOneTailorIsReadThroughAnother() {
        TSPreferenceData data = new TSPreferenceData();
        new TSEditingCommandPreferenceTailor(data).setApplyGeometricAdjustment(false);
        new TSEditingToolPreferenceTailor(data).setReconnectEdgeSensitivity(3.5);

        // a new tailor adds its defaults without undoing what was set
        assertFalse(new TSEditingCommandPreferenceTailor(data).isApplyGeometricAdjustment());
        assertEquals(3.5, new TSEditingToolPreferenceTailor(data).getReconnectEdgeSensitivity());
        assertTrue(new TSEditingCommandPreferenceTailor(new TSPreferenceData()).isApplyGeometricAdjustment());
    }

    @Test
    void aMissingDescriptionFileIsReported() {
        assertThrows(TSRuntimeException.class, () -> new TSPreferenceTailor(new TSPreferenceData()) {
            protected String getDescriptionFilePath() {
                return "/com/ralrotro/none.xml";
            }
        });
    }
}
