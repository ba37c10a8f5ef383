/*
 * Field-less event object whose class alone distinguishes it from other events.
 */
package com.ixvonor.events;

public class EventRearMenuUpdated
{
    public EventRearMenuUpdated()
    {
        super();
    }
}
