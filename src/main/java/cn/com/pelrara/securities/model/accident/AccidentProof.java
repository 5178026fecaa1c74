/*
 * Maps proof type codes to Chinese labels and to sample images through index-aligned arrays, and
 * declares the enums for proof type and file type. Both lookup maps are built once by static
 * initializers from those arrays, and getDescrptionFromProofType reads the label map.
 */
package cn.com.pelrara.securities.model.accident;

import cn.com.pelrara.securities.R;

import java.util.HashMap;

/**
 * <b>功能描述：</b>事故凭据类 <br>
 */

public class AccidentProof {
  /**
   * ProofType names both this array and the enum below; in expressions such as ProofType.length
   * Java resolves it to this array, while in declarations like the proofType field it means the
   * enum.
   */
  public static String[] ProofType ={"侧前方","侧后方","碰撞部位","车辆全景",
                                     "行驶证与驾驶证","身份证银行卡","车架号","身份证正反面",
                                     "其它现场图片","录音"};
  public static String[] ProofTypeEn ={"AnteroLateral","PosteriorLateral","CollidingParts","VehiclePanorama",
                                       "Certificate","BankIdentification","VIN","Identification",
                                       "Other","Audio"};
  /**
   * Eight images for ten codes: index i matches ProofTypeEn[i] for the first eight, and the
   * Certificate, BankIdentification and Identification slots share one image.
   */
  public static int[] ProofTypeImg ={R.mipmap.img_car_antero_lateral,R.mipmap.img_car_posterior_lateral,
                                     R.mipmap.img_car_colliding_parts,R.mipmap.img_car_vehicle_panorama,
                                     R.mipmap.img_car_certificate,R.mipmap.img_car_certificate,
                                     R.mipmap.img_car_vin,R.mipmap.img_car_certificate};

  /**
   * Declared after the arrays so the static initializer sees them filled; moving it above them
   * would hand null arrays to initProofTypeMap.
   */
  public static HashMap<String,String> ProofTypeMap = initProofTypeMap();

  public static HashMap<String,Integer> ProofTypeImgMap = initProofTypeImgMap();

  String id;
  String accidentId;
  ProofType proofType;
  String name;
  String filePath;
  ProofFileType fileType;
  boolean deleted;

  /**
   * Returns the Chinese label, e.g. "VIN" gives "车架号"; an unknown code gives null, and a null
   * argument throws NullPointerException.
   */
  public static String getDescrptionFromProofType(String proofTypeEn){
    if(proofTypeEn.equals("Other"))
      return "其它现场图片";
    else
      return ProofTypeMap.get(proofTypeEn);
  }

  private static HashMap<String,String> initProofTypeMap(){
    HashMap<String,String> map = new HashMap<>();
    for(int i=0;i<ProofType.length;++i){
      map.put(ProofTypeEn[i],ProofType[i]);
    }
    return map;
  }

  // 最后两类（其它现场图片、录音）没有示意图
  private static HashMap<String,Integer> initProofTypeImgMap(){
    HashMap<String,Integer> map = new HashMap<>();
    // ProofType.length-2 is 8, matching ProofTypeImg's eight entries; a code without an image gets
    // null from this map.
    for(int i=0;i<ProofType.length-2;++i){
      map.put(ProofTypeEn[i],ProofTypeImg[i]);
    }
    return map;
  }

  public enum ProofType {
    AnteroLateral,//侧前方
    PosteriorLateral,//侧后方
    CollidingParts,//碰撞部位
    VehiclePanorama,//车辆全景
    Certificate,//行驶证与驾驶证
    Other,//其它现场图片
    Audio//录音
  }

  public enum ProofFileType {
    Picture,//图片
    Audio,//录音
    Video//视频
  }
}
