/*
 * Gathers a full Pronutriva campaign view for one FO code. It holds the campaign, farmer and
 * retailer, one harvest record, and lists of spray applications and activities, each with its own
 * media list. The outer class and the application, activity and harvest classes expose only
 * getters, so their fields can be set only by code that writes fields directly, such as
 * reflection. All nested classes are inner (non-static) classes, so each instance is tied to an
 * enclosing WePronutrivaCampaignDetails and cannot be created without one.
 */
package com.torrarex.fomobility.webentities;

import java.util.List;

public class WePronutrivaCampaignDetails extends WeBaseTo {

	private String foCode;

	private WePronutrivaCampaign campaign;

	private WePronutrivaFarmer farmer;

	private WeRetailer retailer;

	private WePronutrivaHarvestDetails harvest;

	/**
	 * Both lists are returned as held, not copied, and stay null until something fills them.
	 */
	private List<WePronutrivaApplicationDetails> applicationList;

	private List<WePronutrivaActivityDetails> activityList;

	public String getFoCode() {
		return foCode;
	}

	public WePronutrivaCampaign getCampaign() {
		return campaign;
	}

	public WePronutrivaFarmer getFarmer() {
		return farmer;
	}

	public WeRetailer getRetailer() {
		return retailer;
	}

	public WePronutrivaHarvestDetails getHarvest() {
		return harvest;
	}

	public List<WePronutrivaApplicationDetails> getApplicationList() {
		return applicationList;
	}

	public List<WePronutrivaActivityDetails> getActivityList() {
		return activityList;
	}

	/**
	 * One spray application: its date, the products used, the pests targeted and the attached
	 * media.
	 */
	public class WePronutrivaApplicationDetails extends WeBaseTo {
		private String sprayDate;
		private List<WePronutrivaProduct> productList;
		private List<WePest> pestList;
		private List<WePronutrivaMedia> pronutrivaApplicationMediaList;

		public String getSprayDate() {
			return sprayDate;
		}

		public List<WePest> getPestList() {
			return pestList;
		}

		public List<WePronutrivaProduct> getProductList() {
			return productList;
		}

		public List<WePronutrivaMedia> getPronutrivaApplicationMediaList() {
			return pronutrivaApplicationMediaList;
		}
	}

	/**
	 * Mirrors the meetingType, activityDate, farmersCount and cropObservations fields of
	 * WePronutrivaActivity, with its own media list added.
	 */
	public class WePronutrivaActivityDetails extends WeBaseTo {
		private String meetingType;
		private String activityDate;
		private Long farmersCount;
		private List<WeCropObservation> cropObservations;
		private List<WePronutrivaMedia> pronutrivaActivityMediaList;

		public List<WeCropObservation> getCropObservations() {
			return cropObservations;
		}

		public String getMeetingType() {
			return meetingType;
		}

		public String getActivityDate() {
			return activityDate;
		}

		public Long getFarmersCount() {
			return farmersCount;
		}

		public List<WePronutrivaMedia> getPronutrivaActivityMediaList() {
			return pronutrivaActivityMediaList;
		}
	}

	/**
	 * Unlike WePronutrivaActivity, these getters keep the field names, for example getYeildUplPlot
	 * rather than getYieldInUplPlotKg. Code that moves values between the two types has to account
	 * for the different names.
	 */
	public class WePronutrivaHarvestDetails extends WeBaseTo {
		private String harvestDate;
		private Float yeildUplPlot;
		private Float yeildFarmerPlot;
		private String farmerTestimonials;
		private List<WePronutrivaMedia> pronutrivaHarvestMedia;
		private String celebrationDay;
		private Long farmersCount;
		/**
		 * Held independently of the two plot yields; nothing here computes it.
		 */
		private Float yeildPercentIncrease;
		private WePronutrivaProductSupply supply;

		public String getHarvestDate() {
			return harvestDate;
		}

		public Float getYeildUplPlot() {
			return yeildUplPlot;
		}

		public Float getYeildFarmerPlot() {
			return yeildFarmerPlot;
		}

		public String getFarmerTestimonials() {
			return farmerTestimonials;
		}

		public List<WePronutrivaMedia> getPronutrivaHarvestMedia() {
			return pronutrivaHarvestMedia;
		}

		public String getCelebrationDay() {
			return celebrationDay;
		}

		public Long getFarmersCount() {
			return farmersCount;
		}

		public Float getYeildPercentIncrease() {
			return yeildPercentIncrease;
		}

		public WePronutrivaProductSupply getSupply() {
			return supply;
		}
	}

	/**
	 * Media entry with two URL strings; it is the only nested class with setters, so it can be
	 * filled through its accessors.
	 */
	public class WePronutrivaMedia extends WeBaseTo {

		private String mediaUrl;
		private String imageUrl;

		public String getMediaUrl() {
			return mediaUrl;
		}

		public void setMediaUrl(String mediaUrl) {
			this.mediaUrl = mediaUrl;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
