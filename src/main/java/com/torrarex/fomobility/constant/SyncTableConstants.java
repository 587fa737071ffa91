/*
 * Each value is computed once, when this class is initialized, from an entity class's simple name
 * rather than written as a literal.
 */
package com.torrarex.fomobility.constant;

import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.FollowUp;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.db.PronutrivaActivity;
import com.torrarex.fomobility.db.PronutrivaFarmer;
import com.torrarex.fomobility.db.PronutrivaMedia;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.db.SfdcIssue;

/**
 * Sync data type names, taken from the entity class names.
 */
public class SyncTableConstants {

	/**
	 * A value follows its class name exactly, so DATA_TYPE_FARMER is Farmer; renaming an entity
	 * class changes the string itself, so any text compared against it must change too.
	 */
	public static final String DATA_TYPE_FARMER = Farmer.class.getSimpleName();
	public static final String DATA_TYPE_RETAILER = Retailer.class.getSimpleName();
	public static final String DATA_TYPE_FOLLOW_UP = FollowUp.class.getSimpleName();
	public static final String DATA_TYPE_MEETING = Meeting.class.getSimpleName();
	public static final String DATA_TYPE_SFDCISSUE = SfdcIssue.class.getSimpleName();
	public static final String DATA_TYPE_PRONUTRIVA_FARMER = PronutrivaFarmer.class.getSimpleName();
	public static final String DATA_TYPE_PRONUTRIVA_ACTIVITY = PronutrivaActivity.class.getSimpleName();
	public static final String DATA_TYPE_PRONUTRIVA_MEDIA = PronutrivaMedia.class.getSimpleName();

}
