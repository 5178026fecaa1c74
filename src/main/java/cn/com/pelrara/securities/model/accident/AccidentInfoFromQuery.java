/*
 * Groups one accident with its proofs and litigants from a query so they can be passed through a
 * Parcel. The accident is written as a nested Parcelable and both lists as typed lists, which
 * relies on the CREATOR fields of Proof and Litigant. Reads follow the same order as writes.
 */
package cn.com.pelrara.securities.model.accident;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AccidentInfoFromQuery implements Parcelable {

  public Accident accident;
  public ArrayList<Proof> proofs;
  public ArrayList<Litigant> litigants;

  public AccidentInfoFromQuery() {

  }

  protected AccidentInfoFromQuery(Parcel in) {
    // readParcelable needs this class loader to find Accident's CREATOR; a null accident written
    // by writeParcelable reads back as null.
    accident = in.readParcelable(Accident.class.getClassLoader());
    // createTypedArrayList returns null when a null list was written, so proofs and litigants can
    // be null after unparceling.
    proofs = in.createTypedArrayList(Proof.CREATOR);
    litigants = in.createTypedArrayList(Litigant.CREATOR);
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public String toString() {
    return "AccidentInfoFromQuery{"
        + "accident="
        + accident
        + ", proofs="
        + proofs
        + ", litigants="
        + litigants
        + '}';
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(accident, flags);
    dest.writeTypedList(proofs);
    dest.writeTypedList(litigants);
  }

  public static final Creator<AccidentInfoFromQuery> CREATOR =
      new Creator<AccidentInfoFromQuery>() {
        @Override public AccidentInfoFromQuery createFromParcel(Parcel in) {
          return new AccidentInfoFromQuery(in);
        }

        @Override public AccidentInfoFromQuery[] newArray(int size) {
          return new AccidentInfoFromQuery[size];
        }
      };
}
