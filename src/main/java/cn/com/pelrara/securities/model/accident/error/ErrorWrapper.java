/*
 * Pairs a reply error with a handled flag and turns the error's dot-separated name into a typed
 * error object. parse2AccidentInfoError tests the name for the proof, plate-number and auth-code
 * keywords in that order, so a name holding several keywords takes the first match.
 */
package cn.com.pelrara.securities.model.accident.error;

import android.util.Log;

import cn.com.pelrara.securities.model.accident.AccidentInfoReply;

public class ErrorWrapper {
    public AccidentInfoReply.Error mError;
    public boolean errorDealt;

    @Override
    public String toString() {
        return "ErrorWrapper{" +
                "mError=" + mError +
                ", errorDealt=" + errorDealt +
                '}';
    }

    public static final String ERROR_PROOF_KEYWORD = "AccidentProof";
    public static final String ERROR_PLATE_NO_KEYWORD = "PlateNo";
    public static final String ERROR_AUTH_CODE_KEYWORD = "Authenticode";
    /**
     * This is a regex because String.split takes a pattern; an unescaped dot would match every
     * character.
     */
    public static final String ERROR_PASER_SYMBOL = "\\.";

    public static AccidentInfoError parse2AccidentInfoError(ErrorWrapper error) {
        AccidentInfoError info;
        // Each keyword branch reads segments 1 and 2, so a matching name needs at least three
        // dot-separated parts; "A.B.C" splits to [A, B, C].
        String[] errorPaser = error.mError.name.split(ERROR_PASER_SYMBOL);
        // Uses contains rather than equals, so the keyword may sit in any segment of the name.
        if (error.mError.name.contains(ERROR_PROOF_KEYWORD)) {
            ProofError proofError = new ProofError();
            proofError.proof = errorPaser[1];
            proofError.errorInfo = errorPaser[2];
            proofError.errorMsg = error.mError.message;
            info = proofError;
        } else if (error.mError.name.contains(ERROR_PLATE_NO_KEYWORD)) {
            PlateNoError plateNoError = new PlateNoError();
            plateNoError.litigant = errorPaser[1];
            plateNoError.errorInfo = errorPaser[2];
            plateNoError.errorMsg = error.mError.message;
            info = plateNoError;
        } else if (error.mError.name.contains(ERROR_AUTH_CODE_KEYWORD)) {
            AuthcodeError authcodeError = new AuthcodeError();
            authcodeError.litigant = errorPaser[1];
            authcodeError.errorInfo = errorPaser[2];
            authcodeError.errorMsg = error.mError.message;
            info = authcodeError;
            Log.e(AuthcodeError.class.getSimpleName(), "AuthcodeError litigant =" + authcodeError.litigant);
            Log.e(AuthcodeError.class.getSimpleName(), "AuthcodeError errorInfo =" + authcodeError.errorInfo);
            Log.e(AuthcodeError.class.getSimpleName(), "errorPaser[1] =" + errorPaser[1]);
            Log.e(AuthcodeError.class.getSimpleName(), "errorPaser[2] =" + errorPaser[2]);
        } else {
            // Unmatched names keep only the message, and errorInfo stays null.
            info = new AccidentInfoError();
            info.errorMsg = error.mError.message;
        }
        return info;
    }
}
