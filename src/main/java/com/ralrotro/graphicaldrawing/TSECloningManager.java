package com.ralrotro.graphicaldrawing;

/**
 * The cloning manager of a graph manager of the drawing layer. The graph
 * manager of the clipboard shares the original's, so objects copied between
 * them are copied alike: each copy gets a clone of the original's UI.
 */
public class TSECloningManager
{
}
