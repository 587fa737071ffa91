/*
 * Runs one full data sync as a Callable, feeding the same downloaded sync payload through a
 * DataParser step by step. The steps run in a fixed order, with crops, districts, tehsils and
 * villages stored before the employee, village relations, retailers, farmers and beat plans, and
 * the Pronutriva and configuration data near the end.
 */
package com.torrarex.fomobility.dao;

import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.dataparser.DataParser;
import com.torrarex.fomobility.exceptions.VillageNotAssignedException;
import com.torrarex.fomobility.webentities.WeSyncData;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class CallableTransaction implements Callable<Void> {

	private WeSyncData syncData;
	private DataParser dataParser;

	public CallableTransaction(WeSyncData syncData, DataParser dataParser) {
		this.syncData = syncData;
		this.dataParser = dataParser;
	}

	/**
	 * The first step that throws SQLException or VillageNotAssignedException stops the remaining
	 * steps, and the exception leaves call; on success, null is returned, as Void requires.
	 */
	@Override
	public Void call() throws SQLException, VillageNotAssignedException {
		dataParser.syncCrops(syncData);
		dataParser.syncDistrictList(syncData);
		dataParser.syncTehsilList(syncData);
		dataParser.syncVillageList(syncData);
		dataParser.syncEmployee(syncData);
		dataParser.syncVillageRel(syncData);
		dataParser.syncProductList(syncData);
		dataParser.syncRetailers(syncData);
		dataParser.syncFarmers(syncData);
		dataParser.syncBeatPlanList(syncData);
		// The six meeting lists share one syncMeeting routine and are told apart by the
		// BeatPlanType passed with each.
		dataParser.syncMeeting(syncData.getFarmerOneToOnes(), BeatPlanType.ONE_TO_ONE);
		dataParser.syncMeeting(syncData.getOrganisedMeetings(), BeatPlanType.ORGANISED_MEETING);
		dataParser.syncMeeting(syncData.getUnOrganisedMeetings(), BeatPlanType.UNORGANISED_MEETING);
		dataParser.syncMeeting(syncData.getRetailerOneToOnes(), BeatPlanType.RETAILER_VISIT);
		dataParser.syncMeeting(syncData.getFieldDays(), BeatPlanType.FIELD_DAY);
		dataParser.syncMeeting(syncData.getDemos(), BeatPlanType.DEMO);
		dataParser.syncInvitaions(syncData);
		dataParser.syncEmpGeoRels(syncData);
		dataParser.syncSfdcCases(syncData);
		dataParser.syncPlantixCrops(syncData);
		dataParser.syncPlantixPhotoLimit(syncData);
		dataParser.syncAppVersion(syncData);
		dataParser.syncCropObservations(syncData);
		dataParser.syncPests(syncData);
		dataParser.syncPronutrivaProducts(syncData);
		dataParser.syncPronutrivaProductSupply(syncData);
		dataParser.syncPronutrivaCampaign(syncData);
		dataParser.syncPronutrivaFarmers(syncData);
		dataParser.syncPronutrivaCampaignDetails(syncData);
		dataParser.syncConfigData(syncData);
		dataParser.syncTime(syncData);
		return null;
	}
}
