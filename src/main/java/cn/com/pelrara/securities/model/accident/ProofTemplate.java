/*
 * Describes one evidence item expected for an accident type: its id, proof type, name,
 * description, required flag, template URL, dynamics flag, sort position, and vehicle count and
 * index. Most fields are private behind getters and setters, while vehicleCount and vehicleIndex
 * are public and have none. The no-argument constructor leaves strings null, flags false and
 * numbers 0.
 */
package cn.com.pelrara.securities.model.accident;

public class ProofTemplate {

    /**
     * The only accident type name defined here; nothing in this class compares against it.
     */
    public static final String PERSONAL_ACCIDENT_TYPE_NAME = "Personal";

    public ProofTemplate() {}

    /**
     * Leaves vehicleCount, vehicleIndex and sort at 0; set them afterwards if they matter.
     */
    public ProofTemplate(String id, String accidentType, String proofType, String name, String decription, boolean required, String templateUrl, boolean dynamics) {
        this.id = id;
        this.accidentType = accidentType;
        this.proofType = proofType;
        this.name = name;
        this.decription = decription;
        this.required = required;
        this.templateUrl = templateUrl;
        this.dynamics = dynamics;
    }

    /**
     * Same as the eight-argument form plus the vehicle fields; sort still stays 0 until setSort is
     * called.
     */
    public ProofTemplate(String id, String accidentType, String proofType, String name, String decription, boolean required, String templateUrl, boolean dynamics, int vehicleCount, int vehicleIndex) {
        this.id = id;
        this.accidentType = accidentType;
        this.proofType = proofType;
        this.name = name;
        this.decription = decription;
        this.required = required;
        this.templateUrl = templateUrl;
        this.dynamics = dynamics;
        this.vehicleCount = vehicleCount;
        this.vehicleIndex = vehicleIndex;
    }

    private String id;
    private String accidentType;
    private String proofType;
    private String name;
    private String decription;
    private boolean required;
    private String templateUrl;
    private boolean dynamics;
    /**
     * Read and written directly, since no getter or setter exists for these two.
     */
    public int vehicleCount;
    public int vehicleIndex;

    /**
     * Set only through setSort, because neither constructor takes it.
     */
    private int sort;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccidentType() {
        return accidentType;
    }

    public void setAccidentType(String accidentType) {
        this.accidentType = accidentType;
    }

    public String getProofType() {
        return proofType;
    }

    public void setProofType(String proofType) {
        this.proofType = proofType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDecription() {
        return decription;
    }

    public void setDecription(String decription) {
        this.decription = decription;
    }

    public boolean getRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public boolean getDynamics() {
        return dynamics;
    }

    public void setDynamics(boolean dynamics) {
        this.dynamics = dynamics;
    }

    /**
     * Lists every field, including sort and the vehicle fields; a null string prints as 'null'
     * inside the quotes.
     */
    @Override
    public String toString() {
        return "ProofTemplate{" +
                "id='" + id + '\'' +
                ", accidentType='" + accidentType + '\'' +
                ", proofType='" + proofType + '\'' +
                ", name='" + name + '\'' +
                ", decription='" + decription + '\'' +
                ", required=" + required +
                ", templateUrl='" + templateUrl + '\'' +
                ", dynamics=" + dynamics +
                ", sort=" + sort +
                ", vehicleCount=" + vehicleCount +
                ", vehicleIndex=" + vehicleIndex +
                '}';
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
