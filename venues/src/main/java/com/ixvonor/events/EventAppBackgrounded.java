/*
 * Event object that records the moment it was constructed in timestamp.
 */
package com.ixvonor.events;

import java.util.Date;

public class EventAppBackgrounded
{
    public final Date timestamp;

    public EventAppBackgrounded()
    {
        super();

        this.timestamp = new Date();
    }
}
