/*
 * Splits each error's dotted name into type, location and info, then reports whether a list holds
 * errors of a given kind, or unhandled ones. Parsing has to run first, because the checks read the
 * parsed fields and the proof check calls a method on errorType. Proof errors are recognized by
 * the first segment, and plate-number and auth-code errors by the third.
 */
package cn.com.pelrara.securities.model.accident.errors;

import java.util.ArrayList;

public class ErrorUtil {
    public static final String ERROR_TYPE_PROOF_KEYWORD = "AccidentProof";
    public static final String ERROR_TYPE__PLATE_NO_KEYWORD = "PlateNo";
    public static final String ERROR_TYPE__AUTH_CODE_KEYWORD = "Authenticode";
    public static final String ERROR_PARSE_SYMBOL = "\\.";

    public static void parseErrors2AccidentDealError(AccidentDealError error) {
        // Parsing resets the handled flag, so parsing an error again marks it unhandled again.
        error.hasDealt=false;
        String[] errorParse = error.name.split(ERROR_PARSE_SYMBOL);
        // A name made only of dots splits to an empty array and leaves all three fields null;
        // "PlateNo.Driver" fills the type and location only.
        if (errorParse.length > 0) {
            error.errorType = errorParse[0];
        }
        if (errorParse.length > 1) {
            error.errorLocation = errorParse[1];
        }
        if (errorParse.length > 2) {
            error.errorInfo = errorParse[2];
        }
    }

    //是否是照片错误
    public static boolean isProofError(AccidentDealError error) {
        // Called on errorType itself, so an unparsed error with a null errorType throws
        // NullPointerException.
        return error.errorType.equals(ERROR_TYPE_PROOF_KEYWORD);
    }

    //是否是车牌号错误
    public static boolean isPlateNoError(AccidentDealError error) {
        // Compares the third segment: "Vehicle.A.PlateNo" matches, but "PlateNo.A.X" does not.
        return ERROR_TYPE__PLATE_NO_KEYWORD.equals(error.errorInfo);
    }

    //是否是授权码错误
    public static boolean isAuthCodeError(AccidentDealError error) {
        return ERROR_TYPE__AUTH_CODE_KEYWORD.equals(error.errorInfo);
    }

    /**
     * 判断是否有未处理的照片错误
     */
    public static boolean hasUnDealtProofError(ArrayList<AccidentDealError> mErrors) {
        for (AccidentDealError error : mErrors) {
            if (isProofError(error) && !error.hasDealt) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasProofError(ArrayList<AccidentDealError> mErrors) {
        for (AccidentDealError error : mErrors) {
            if (isProofError(error)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasUnDealtPlateNoError(ArrayList<AccidentDealError> mErrors) {
        for (AccidentDealError error : mErrors) {
            if (isPlateNoError(error) && !error.hasDealt) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPlateNoError(ArrayList<AccidentDealError> mErrors) {
        for (AccidentDealError error : mErrors) {
            if (isPlateNoError(error)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAuthCodeError(ArrayList<AccidentDealError> mErrors) {
        for (AccidentDealError error : mErrors) {
            if (isAuthCodeError(error)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasUnDealtAuthCodeError(ArrayList<AccidentDealError> mErrors) {
        for (AccidentDealError error : mErrors) {
            if (isAuthCodeError(error) && !error.hasDealt) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when every error is handled, and also for an empty list.
     */
    public static boolean hasErrorsDealt(ArrayList<AccidentDealError> mErrors) {
        for (AccidentDealError error : mErrors) {
            if (!error.hasDealt) {
                return false;
            }
        }
        return true;
    }

}
