/*
 * Plain holder for one party's plate, license, insurer and type, with a toString that prints each
 * field for logging; unset fields print as null.
 */
package cn.com.pelrara.securities.model.accident;

public class LitigantsInfos {
    //车牌号码
    public String plateNo;
    //号牌种类
    public String plateType;
    //驾驶证号码
    public String licenseNo;
    //保险公司
    public String insuranceId;
    //当事人类型
    public String litigantType;

    @Override
    public String toString() {
        return "LitigantsInfos{" +
                "plateNo='" + plateNo + '\'' +
                ", plateType='" + plateType + '\'' +
                ", licenseNo='" + licenseNo + '\'' +
                ", insuranceId=" + insuranceId +
                ", litigantType='" + litigantType + '\'' +
                '}';
    }
}
