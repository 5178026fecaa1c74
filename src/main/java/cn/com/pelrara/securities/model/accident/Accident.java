/*
 * Carries one traffic accident record as public fields and turns it into either a flat string map
 * or a Parcel. The Parcel constructor and writeToParcel handle all 23 fields in one fixed order,
 * which CREATOR relies on when Android rebuilds the object. getAttributesMap gives the same 23
 * fields as values keyed by field name.
 */
package cn.com.pelrara.securities.model.accident;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class Accident implements Parcelable {

  public String id;//	string	是	Accidnet Key，非空
  public String accidentType;//	string	是	Accidnet 类型
  public String timestamp;//	string	是	发生的UTC 时间
  public int vehicleCount;//	int	是	车辆数量
  public String position;//	string	是	发生的具体地点描述,为行政区划+道路名+门牌号码（如有)
  public String regionCode;//	string	是	发生的地理位置代码
  public String regionName;//	String	是	地理位置名称
  public String description;//	string	是	事故简要描述
  public String longitude;//	string	是	发生位置的经度
  public String latitude;//	string	是	发生位置的纬度
  public String accepter;//	string	是	开始处理人
  public String acceptTime;//	string	是	开始处理的UTC 时间
  public String identifier;//	string	是	责任认定人（处理人）
  public String identificationName;//	string	是	责任认定人（处理人）
  public String identificationTime;//	string	是	责任认定的UTC 时间
  public String reportName;//	string	是	报案人
  public String reportUser;//	string	是	报案人手机号
  public String status;//	string	是	事故状态
  public String roadName;//	string	是	道路名称
  public String weather;//	string	是	事故发生时天气
  public String accidentNo;//	string	是	事故编号
  /**
   * The only boolean field; in a Parcel it travels as one byte, 1 for true and 0 for false.
   */
  public boolean consulted;
  public String accidentSource;//	string	是	事故来源

  /**
   * Leaves every field at its default (null, 0 or false) for callers that fill the public fields
   * directly.
   */
  public Accident() {

  }

  /**
   * Keys are the field names. vehicleCount and consulted become text, e.g. 2 becomes "2" and false
   * becomes "false". Null string fields are stored as null values, except accidentSource, which
   * String.valueOf turns into the text "null". The accident argument must be non-null.
   */
  public static HashMap<String, String> getAttributesMap(Accident accident) {
    HashMap<String, String> mAttributesMap = new HashMap<>();
    mAttributesMap.put("id", accident.id);
    mAttributesMap.put("accidentType", accident.accidentType);
    mAttributesMap.put("timestamp", accident.timestamp);
    mAttributesMap.put("vehicleCount", String.valueOf(accident.vehicleCount));
    mAttributesMap.put("position", accident.position);
    mAttributesMap.put("regionCode", accident.regionCode);
    mAttributesMap.put("regionName", accident.regionName);
    mAttributesMap.put("description", accident.description);
    mAttributesMap.put("longitude", accident.longitude);
    mAttributesMap.put("latitude", accident.latitude);
    mAttributesMap.put("accepter", accident.accepter);
    mAttributesMap.put("acceptTime", accident.acceptTime);
    mAttributesMap.put("identifier", accident.identifier);
    mAttributesMap.put("identificationTime", accident.identificationTime);
    mAttributesMap.put("reportName", accident.reportName);
    mAttributesMap.put("reportUser", accident.reportUser);
    mAttributesMap.put("status", accident.status);
    mAttributesMap.put("roadName", accident.roadName);
    mAttributesMap.put("weather", accident.weather);
    mAttributesMap.put("accidentNo", accident.accidentNo);
    mAttributesMap.put("identificationName", accident.identificationName);
    mAttributesMap.put("consulted", String.valueOf(accident.consulted));
    mAttributesMap.put("accidentSource", String.valueOf(accident.accidentSource));
    return mAttributesMap;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering a
   * field in one method and not the other shifts every later read.
   */
  protected Accident(Parcel in) {
    id = in.readString();
    accidentType = in.readString();
    timestamp = in.readString();
    vehicleCount = in.readInt();
    position = in.readString();
    regionCode = in.readString();
    regionName = in.readString();
    description = in.readString();
    longitude = in.readString();
    latitude = in.readString();
    accepter = in.readString();
    acceptTime = in.readString();
    identifier = in.readString();
    identificationName = in.readString();
    identificationTime = in.readString();
    reportName = in.readString();
    reportUser = in.readString();
    status = in.readString();
    roadName = in.readString();
    weather = in.readString();
    accidentNo = in.readString();
    // Any non-zero byte reads as true, matching the 1 or 0 written by writeToParcel.
    consulted = in.readByte() != 0;
    accidentSource = in.readString();
  }

  /**
   * 0 because no field holds a file descriptor.
   */
  @Override public int describeContents() {
    return 0;
  }

  /**
   * Log form listing every field; string values are quoted, while vehicleCount and consulted are
   * not.
   */
  @Override public String toString() {
    return "Accident{"
        + "id='"
        + id
        + '\''
        + ", accidentType='"
        + accidentType
        + '\''
        + ", timestamp='"
        + timestamp
        + '\''
        + ", vehicleCount="
        + vehicleCount
        + ", position='"
        + position
        + '\''
        + ", regionCode='"
        + regionCode
        + '\''
        + ", regionName='"
        + regionName
        + '\''
        + ", description='"
        + description
        + '\''
        + ", longitude='"
        + longitude
        + '\''
        + ", latitude='"
        + latitude
        + '\''
        + ", accepter='"
        + accepter
        + '\''
        + ", acceptTime='"
        + acceptTime
        + '\''
        + ", identifier='"
        + identifier
        + '\''
        + ", identificationName='"
        + identificationName
        + '\''
        + ", identificationTime='"
        + identificationTime
        + '\''
        + ", reportName='"
        + reportName
        + '\''
        + ", reportUser='"
        + reportUser
        + '\''
        + ", status='"
        + status
        + '\''
        + ", roadName='"
        + roadName
        + '\''
        + ", weather='"
        + weather
        + '\''
        + ", accidentNo='"
        + accidentNo
        + '\''
        + ", consulted="
        + consulted
        + ", accidentSource='"
        + accidentSource
        + '\''
        + '}';
  }

  /**
   * The write order here defines the Parcel layout that the Parcel constructor reads back.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(accidentType);
    dest.writeString(timestamp);
    dest.writeInt(vehicleCount);
    dest.writeString(position);
    dest.writeString(regionCode);
    dest.writeString(regionName);
    dest.writeString(description);
    dest.writeString(longitude);
    dest.writeString(latitude);
    dest.writeString(accepter);
    dest.writeString(acceptTime);
    dest.writeString(identifier);
    dest.writeString(identificationName);
    dest.writeString(identificationTime);
    dest.writeString(reportName);
    dest.writeString(reportUser);
    dest.writeString(status);
    dest.writeString(roadName);
    dest.writeString(weather);
    dest.writeString(accidentNo);
    dest.writeByte((byte) (consulted ? 1 : 0));
    dest.writeString(accidentSource);
  }

  /**
   * Android looks up this static field to rebuild Accident objects from a Parcel; newArray only
   * allocates an empty array of the given size.
   */
  public static final Creator<Accident> CREATOR = new Creator<Accident>() {
    @Override public Accident createFromParcel(Parcel in) {
      return new Accident(in);
    }

    @Override public Accident[] newArray(int size) {
      return new Accident[size];
    }
  };
}
