/*
 * Lists status values grouped into escalation stages, purchase outcomes and solved outcomes.
 */
package com.torrarex.fomobility.constant;

public enum WebSfdcStatus {
	NEW,
	ESCALATED_TO_L1,
	ESCALATED_TO_L2,
	ESCALATED_TO_L3,
	CLOSED,
	
	PURCHASED,
	NOT_PURCHASED,
	
	SOLVED,
	NOT_SOLVED;
}
