/*
 * Plate-number error that adds the litigant from the name's second segment; toString leaves out
 * the inherited fields.
 */
package cn.com.pelrara.securities.model.accident.error;

public class PlateNoError extends AccidentInfoError {
    public String litigant;

    @Override
    public String toString() {
        return "PlateNoError{" +
                "litigant='" + litigant + '\'' +
                '}';
    }
}
