/*
 * Pairs one Accident with its litigants behind getters and setters. Unlike AccidentInfoFromQuery
 * it has no proofs and no Parcel support, and both fields stay null until set.
 */
package cn.com.pelrara.securities.model.accident;

import java.util.ArrayList;

public class AccidentInfo {

  private Accident accident;
  private ArrayList<Litigant> litigants;

  public Accident getAccident() {
    return accident;
  }

  public void setAccident(Accident accident) {
    this.accident = accident;
  }

  public ArrayList<Litigant> getLitigants() {
    return litigants;
  }

  public void setLitigants(ArrayList<Litigant> litigants) {
    this.litigants = litigants;
  }

  @Override public String toString() {
    return "AccidentInfo{" + "accident=" + accident + ", litigants=" + litigants + '}';
  }
}
