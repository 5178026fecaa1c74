/*
 * Filter for the accident query: each criterion is a nullable field that stays null until its
 * setter runs, and no setter checks or converts its value. Times, ids, codes and status are held
 * as plain strings, so their format is whatever the caller supplies; only the coordinates, vehicle
 * count and disable flag are typed.
 */
package cn.com.pelrara.securities.model.requestBO;

/**
 * 查询交通事故请求条件业务对象
 * @Description: 查询交通事故请求条件业务对象
 */

public class AccidentQueryCondition {

	/**
	 * These three getters come before the field list, and their setters sit with the others at the
	 * end of the class.
	 */
	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Integer getVehicleCount() {
		return vehicleCount;
	}

	private String accepter; // 查询条件接警员

	private String acceptTime; // 查询条件接收时间

	private String accidentType; // 查询条件交通事故类型

	private String description; // 查询条件交通事故记录

	/**
	 * Boxed, so it reads null until set; setDisable takes a primitive boolean, so once set it
	 * cannot be put back to null through the setter.
	 */
	private Boolean disable; // 查询条件是否无效交通事故

	private String id; // 查询条件主键

	private String identificationTime; // 查询条件事故识别时间

	private String identifier; // 查询条件事故识别人

	/**
	 * Latitude and longitude are separate boxed Doubles, so one can be set while the other stays
	 * null; nothing links them or checks their range.
	 */
	private Double latitude; // 纬度

	private String phonetic; // 查询条件发音

	private String position; // 查询条件交通事故位置

	private String regionCode; // 查询条件行政区划编号

	private String regionName; // 查询条件行政区划名称

	private Double longitude; // 经度

	private String reportName; // 查询条件上报人名称

	private String reportUser; // 查询条件事故大队人员

	private String roadName; // 查询条件路段名称

	private String status; // 查询条件事故状态

	private String timeStamp; // 查询条件时间戳

	/**
	 * Stays null until setVehicleCount runs, and that setter accepts null or any integer.
	 */
	private Integer vehicleCount; // 查询条件涉及车辆

	public String getAccepter() {
		return accepter;
	}

	public String getAcceptTime() {
		return acceptTime;
	}

	public String getAccidentType() {
		return accidentType;
	}

	public String getDescription() {
		return description;
	}

	public Boolean getDisable() {
		return disable;
	}

	public String getId() {
		return id;
	}

	public String getIdentificationTime() {
		return identificationTime;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getPhonetic() {
		return phonetic;
	}

	public String getPosition() {
		return position;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public String getRegionName() {
		return regionName;
	}

	public String getReportName() {
		return reportName;
	}

	public String getReportUser() {
		return reportUser;
	}

	public String getRoadName() {
		return roadName;
	}

	public String getStatus() {
		return status;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setAccepter(String accepter) {
		this.accepter = accepter;
	}

	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
	}

	public void setAccidentType(String accidentType) {
		this.accidentType = accidentType;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The primitive argument is autoboxed into the Boolean field.
	 */
	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIdentificationTime(String identificationTime) {
		this.identificationTime = identificationTime;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public void setReportUser(String reportUser) {
		this.reportUser = reportUser;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setVehicleCount(Integer vehicleCount) {
		this.vehicleCount = vehicleCount;
	}
}
