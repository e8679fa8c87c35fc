package com.ralrotro.graphicaldrawing.event;

import com.ralrotro.util.event.TSBaseEventManager;

/**
 * The event manager of a graph manager of the drawing layer (see
 * TSEGraphManager). It delivers graph, drawing and complexity change events.
 */
public class TSEEventManager extends TSBaseEventManager
{
}
