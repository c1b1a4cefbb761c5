/*
 * Parts of a generated id: worker, timestamp and sequence.
 */
package com.cyvonix.web.model;

import java.util.Date;

/**
 * @Description: ID明细
 */
public interface IdDetails {

    long getId();

    long getWorkerId();

    Date getTimestamp();

    long getSequence();

}
