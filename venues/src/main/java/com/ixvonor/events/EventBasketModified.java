/*
 * Empty event object with no fields, so its type is its only content.
 */
package com.ixvonor.events;

public class EventBasketModified
{
    public EventBasketModified()
    {
        super();
    }
}
