package com.ralrotro.graph;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Base of all graph objects: owner, flags, tag and utility object.
 */
public abstract class TSAbstractGraphObject implements TSGraphObject
{
    /**
     * Set through TSGraphObject.setStoreCloneInUtilityObject.
     */
    static boolean storeCloneInUtilityObject;

    private TSGraphObject owner;
    private boolean owned;
    private boolean discarded;
    private boolean marked;
    private boolean visible = true;
    private Object tag;
    private Object utilityObject;

    /**
     * Returns a copy of this object, made through the factory of its graph
     * manager. The copy is not owned by anything. While clone storing is on,
     * the copy is also put in this object's utility object.
     */
    public Object clone()
    {
        TSAbstractGraphObject copy = newInstance();
        copy.copy(this);
        if (storeCloneInUtilityObject)
        {
            setUtilityObject(copy);
        }
        return copy;
    }

    /**
     * Creates an empty object of the kind clone() returns. Graph objects ask
     * their graph manager's factory; this default uses the no-argument
     * constructor of the object's class.
     */
    protected TSAbstractGraphObject newInstance()
    {
        try
        {
            return getClass().getDeclaredConstructor().newInstance();
        }
        catch (InstantiationException | IllegalAccessException | NoSuchMethodException
            | InvocationTargetException e)
        {
            throw new IllegalStateException("cannot clone " + getClass().getName(), e);
        }
    }

    /**
     * Copies the attributes of the given object into this one. Ownership,
     * marks and the utility object are not copied.
     */
    protected void copy(TSAbstractGraphObject source)
    {
        tag = source.tag;
        visible = source.visible;
    }

    /**
     * Adds the objects this one holds besides nodes and edges (labels,
     * connectors, bends) to the list. Nothing by default.
     */
    protected void collectParts(List<TSAbstractGraphObject> into)
    {
    }

    /**
     * Releases this object: it is discarded and can no longer be inserted.
     */
    public void dispose()
    {
        discarded = true;
        owned = false;
        utilityObject = null;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public TSGraphObject getOwner()
    {
        return owner;
    }

    /**
     * Sets the owner and whether the owner holds this object.
     */
    protected void setOwner(TSGraphObject owner, boolean owned)
    {
        this.owner = owner;
        this.owned = owned;
    }

    /**
     * Marks this object as held or no longer held by its owner, keeping the
     * owner reference.
     */
    protected void setOwned(boolean owned)
    {
        this.owned = owned;
    }

    public TSGraph getOwnerGraph()
    {
        if (owner instanceof TSGraph)
        {
            return (TSGraph) owner;
        }
        return owner == null ? null : owner.getOwnerGraph();
    }

    public TSGraphManager getOwnerGraphManager()
    {
        return owner == null ? null : owner.getOwnerGraphManager();
    }

    public Object getTag()
    {
        return tag;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public Object getUtilityObject()
    {
        return utilityObject;
    }

    public void setUtilityObject(Object o)
    {
        utilityObject = o;
    }

    public void nullifyUtilityObject()
    {
        utilityObject = null;
    }

    public boolean isDiscarded()
    {
        return discarded;
    }

    public boolean isMarked()
    {
        return marked;
    }

    public void setMarked(boolean marked)
    {
        this.marked = marked;
    }

    public boolean isOwned()
    {
        return owned && owner != null;
    }

    public boolean isViewable()
    {
        return isOwned() && owner.isViewable();
    }
}
