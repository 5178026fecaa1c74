/*
 * Extends the queried accident bundle with an accident type name and an insurance claim, and adds
 * both to the Parcel form. The parent's fields are written and read first, then these two, so they
 * sit after the parent's data in the Parcel. Its own CREATOR makes unparceling build this
 * subclass, and toString prints only the two added fields.
 */
package cn.com.pelrara.securities.model.accident;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.pelrara.securities.model.entity.InsuranceClaim;

public class InsuranceClaimInfoFromQuery extends AccidentInfoFromQuery implements Parcelable {
  public String accidentTypeName;
  public InsuranceClaim insuranceClaim;

  /**
   * super(in) must run first because it consumes the parent's fields from the front of the Parcel;
   * reading the name earlier would read the parent's data instead.
   */
  protected InsuranceClaimInfoFromQuery(Parcel in) {
    super(in);
    accidentTypeName = in.readString();
    // The class loader lets readParcelable find InsuranceClaim's CREATOR; a null claim round-trips
    // as null.
    insuranceClaim = in.readParcelable(InsuranceClaim.class.getClassLoader());
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // Mirrors the constructor: parent fields first, then the name and the claim in that order.
    super.writeToParcel(dest, flags);
    dest.writeString(accidentTypeName);
    dest.writeParcelable(insuranceClaim, flags);
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Hides the parent's CREATOR; reading through AccidentInfoFromQuery.CREATOR instead would build
   * only the parent type and leave these two fields unread.
   */
  public static final Creator<InsuranceClaimInfoFromQuery> CREATOR =
      new Creator<InsuranceClaimInfoFromQuery>() {
        @Override public InsuranceClaimInfoFromQuery createFromParcel(Parcel in) {
          return new InsuranceClaimInfoFromQuery(in);
        }

        @Override public InsuranceClaimInfoFromQuery[] newArray(int size) {
          return new InsuranceClaimInfoFromQuery[size];
        }
      };

  @Override public String toString() {
    return "InsuranceClaimInfoFromQuery{"
        + "accidentTypeName='"
        + accidentTypeName
        + '\''
        + ", insuranceClaim="
        + insuranceClaim
        + '}';
  }
}
