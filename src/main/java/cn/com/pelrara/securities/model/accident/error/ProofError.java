/*
 * Proof error that stores the name's second segment as proof; toString leaves out the inherited
 * fields.
 */
package cn.com.pelrara.securities.model.accident.error;

public class ProofError extends AccidentInfoError {
    public String proof;

    @Override
    public String toString() {
        return "ProofError{" +
                "proof='" + proof + '\'' +
                '}';
    }
}
