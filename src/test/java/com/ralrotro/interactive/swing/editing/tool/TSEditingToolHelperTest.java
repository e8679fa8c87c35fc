package com.ralrotro.interactive.swing.editing.tool;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralrotro.interactive.tool.TSToolManager;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import com.ralrotro.util.TSLicenseRuntimeException;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class TSEditingToolHelperTest
{
    private final TSToolManager tools = new TSToolManager(null);

    @Test
    void withoutALicenceRegisterAllRefusesAndRegistersNothing()
    {
        assertThrows(TSLicenseRuntimeException.class, () -> TSEditingToolHelper.registerAll(tools));
        assertNull(TSEditingToolHelper.getCreateEdgeTool(tools));
    }

    @Test
    void registerAllRegistersTheNineToolsAndUnregisterAllRemovesThem()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            TSEditingToolHelper.registerAll(tools);
        }

        assertNotNull(TSEditingToolHelper.getCreateEdgeTool(tools));
        assertNotNull(TSEditingToolHelper.getCreateNodeTool(tools));
        assertNotNull(TSEditingToolHelper.getCreatePNodeTool(tools));
        assertNotNull(TSEditingToolHelper.getEditTextTool(tools));
        assertNotNull(TSEditingToolHelper.getMoveSelectedTool(tools));
        assertNotNull(TSEditingToolHelper.getTransferSelectedTool(tools));
        assertNotNull(TSEditingToolHelper.getPasteTool(tools));
        assertNotNull(TSEditingToolHelper.getReconnectEdgeTool(tools));
        assertNotNull(TSEditingToolHelper.getResizeGraphObjectTool(tools));

        TSEditingToolHelper.unregisterAll(tools);
        assertNull(TSEditingToolHelper.getResizeGraphObjectTool(tools));
    }

    @Test
    void aToolOfAnotherTypeUnderAToolsNameIsASetupError()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            tools.register("TRANSFER_SELECTED_TOOL", new TSEMoveSelectedTool());
            tools.register("EDIT_TEXT_TOOL", new TSEPasteTool());
        }

        assertThrows(IllegalStateException.class, () -> TSEditingToolHelper.getTransferSelectedTool(tools));
        assertThrows(IllegalStateException.class, () -> TSEditingToolHelper.getEditTextTool(tools));
    }
}
